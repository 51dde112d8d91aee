package org.eclipse.tm.tcf.extender.service.valueadder;

import org.eclipse.tm.tcf.extender.message.IMessage;

public interface IServiceValueAdder {
	/**
	 * to manage different serviceValueAdder
	 */
	String getType();

	String getServiceId();

	boolean isInput();

	boolean isOutPut();

	/**
	 * treat a message
	 * 
	 * @param message
	 */
	IMessage treatMessage(IMessage message);
}
