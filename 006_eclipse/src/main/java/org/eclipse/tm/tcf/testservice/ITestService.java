/*
 * Names shared by the Test service's provider and proxy: the service, its Run and Status commands,
 * the Status event and the error tag.
 */
package org.eclipse.tm.tcf.testservice;

import org.eclipse.tm.tcf.extender.service.IService;

public interface ITestService extends IService{
	public static final String NAME = "Test";
	
	public static final String RUN_TEST_COMMAND = "Run";
	
	public static final String GET_STATUS_COMMAND = "Status";
	 
	public static final String STATUS_EVENT = "Status";
	
	public static final String ERROR_TAG = "Error";
}
