/*
 * Stores a message's one-character type code, token, service, name and argument array, set in the
 * constructor and returned by the IMessage getters without copying.
 */
package org.eclipse.tm.tcf.extender.message;

/**
 * Abstract class for tcf messages of type: Command, Result, Event,... 
 */
public abstract class AbstarctTCFMessage implements IMessage {
	char Type;
	private String token;
	private String service;
	private String name;
	private Object[] data;

	public AbstarctTCFMessage(char type, String token, String service, String name, Object[] data) {
		this.Type = type;
		this.data = data;
		this.name = name;
		this.service = service;
		this.token = token;
	}

	/**
	 * Widens the char to int, so 'C' reports 67.
	 */
	public int getType() {
		return Type;
	}

	public String getToken() {
		return token;
	}

	public String getService() {
		return service;
	}

	public String getName() {
		return name;
	}

	public Object[] getData() {
		return data;
	}
}
