/*
 * Holds one status string and converts it to and from a map under STATUS_ATTR_KEY.
 */
package org.eclipse.tm.tcf.testservice;

import java.util.HashMap;
import java.util.Map;

public class TestServiceStatus {

	public static final String UNDEFINED_STATE = "Undefined";
	public static final String BUSY_STATE = "Busy";
	public static final String AVAIABLE_STATE = "Avaiable";
	public static final String STATUS_ATTR_KEY = "status";
	
	private String status;

	public TestServiceStatus(String status)
	{
		this.status = status;
	}
	
	public TestServiceStatus(Map map) {
		// A map without the key gives a null status, and a non-String value throws
		// ClassCastException.
		String status = (String) map.get(STATUS_ATTR_KEY);
		this.status = status;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public Map toMap()
	{
		Map map = new HashMap();
		map.put(STATUS_ATTR_KEY, status);
		return map;
	}
}
