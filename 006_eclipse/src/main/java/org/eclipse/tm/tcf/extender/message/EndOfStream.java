package org.eclipse.tm.tcf.extender.message;

/**
 * This is only a dummy TCF message. It is used when the channel was stopped.
 */
public class EndOfStream implements IMessage{
	
	/**
	 * -1 lies outside the char range used by the other message types, so it matches none of them.
	 */
	public static final int TYPE = -1;

	public Object[] getData() {
		return new Object[]{};
	}

	
	public String getName() {
		return "EndOfCommunication";
	}


	public String getService()  {
		return "Locator";
	}


	public String getToken()  {
		return "0";
	}


	public int getType() {
		return TYPE;
	}
	
	public String toString() {
		return "END OF STREAM";
	}
}
