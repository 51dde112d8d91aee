/*
 * Builds command messages with type 'C' and renders them as text for display.
 */
package org.eclipse.tm.tcf.extender.message;

import org.eclipse.tm.tcf.extender.util.JSON;

/**
 * Class for tcf messages of type: Command
 */
public class Command extends AbstarctTCFMessage{
	
	public static final char TYPE = 'C';

	
	public Command(String token, String service, String name, Object[] data) {
		super(TYPE, token, service, name, data);
	}

	public String toString() {
		String dataString;
		// Null or empty data yields empty brackets; otherwise the arguments are JSON-encoded, and
		// an encoding failure substitutes a fixed placeholder rather than throwing.
		if(getData() == null || getData().length ==0) {
			dataString = "";
		} else {
			try {
				dataString = new String(JSON.toJSONSequence(getData()),"UTF8");
			} catch(Exception e) {
				dataString = "DATA NOT SERIAZIABLE WITH JASON";
			}
		}
		
		return TYPE + " . " + getToken() + " . " + getService() + " . " + getName() + " . "  + "["
		+ dataString + "]";
	}
}
