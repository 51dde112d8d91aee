/*
 * Builds progress messages with type 'P', which carry a token and arguments; toString prints only
 * those two.
 */
package org.eclipse.tm.tcf.extender.message;

import org.eclipse.tm.tcf.extender.util.JSON;

/**
 * Class for tcf messages of type: Progress
 */
public class Progress extends AbstarctTCFMessage{
	
	public static final char TYPE = 'P';

	
	public Progress( String token, String service, String name, Object[] data) {
		super(TYPE, token, service, name, data);
		
	}

	
	public String toString() {
		String dataString;
		if(getData() == null || getData().length ==0) {
			dataString = "";
		} else {
			try {
				dataString = new String(JSON.toJSONSequence(getData()),"UTF8");
			} catch(Exception e) {
				dataString = "DATA NOT SERIAZIABLE WITH JASON";
			}
		}
		
		// Service and name are left out: token 7 with no data prints P . 7 . []
		return TYPE + " . " + getToken() + " . " + "["
		+ dataString + "]";
	}
}
