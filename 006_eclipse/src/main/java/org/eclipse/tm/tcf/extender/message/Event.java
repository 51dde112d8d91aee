/*
 * Builds event messages with type 'E' and renders them as text.
 */
package org.eclipse.tm.tcf.extender.message;

import org.eclipse.tm.tcf.extender.util.JSON;

/**
 * Class for tcf messages of type: Event
 */
public class Event extends AbstarctTCFMessage{
	public static final char TYPE = 'E';
	
	
	public Event( String token, String service, String name, Object[] data) {
		super(TYPE, token, service, name, data);
	}

	public String toString() {
		String dataString;
		// Null or empty data gives empty brackets; a JSON encoding failure gives a placeholder.
		if(getData() == null || getData().length ==0) {
			dataString = "";
		} else {
			try {
				dataString = new String(JSON.toJSONSequence(getData()),"UTF8");
			} catch(Exception e) {
				dataString = "DATA NOT SERIAZIABLE WITH JASON";
			}
		}
		
		// Token is omitted: service S, event N and no data print as E . S . N . []
		return TYPE + " . " + getService() + " . " + getName() + " . "  + "["
		+ dataString + "]";
	}
}
