package org.eclipse.tm.tcf.extender.message;

/**
 * Interface of a TCF message.
 */
public interface IMessage {
	/**
	 * The type character widened to int, or -1 for EndOfStream.
	 */
	int getType();
	String getToken();
	String getService();
	String getName();
	Object[] getData();
}
