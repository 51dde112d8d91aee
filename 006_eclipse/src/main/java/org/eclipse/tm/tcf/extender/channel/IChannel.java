package org.eclipse.tm.tcf.extender.channel;

import org.eclipse.tm.tcf.extender.message.IMessage;

/**
 * Interface for a channel. A channel is an IO stream for messages. 
 */
public interface IChannel {
	/**
	 * Write the given message to the channel. 
	 * 
	 * @param msg
	 * @throws Exception
	 */
	void writeMessage(IMessage msg) throws Exception;

	/**
	 * Read the next message from the channel. 
	 * 
	 * @return
	 * @throws Exception
	 */
	IMessage readMessage() throws Exception;

	/**
	 * Starts the channel. The {@link #initRead()} and {@link #initWrite()} methods must be called or the
	 * channel will not work properly.
	 * 
	 * @throws Exception
	 */
	void start() throws Exception;

	/**
	 * Stops the channel. The {@link #terminateRead()} and {@link #terminateWrite()} methods must be called or the
	 * channel will not work properly.
	 * @throws Exception
	 */
	void stop() throws Exception;
	
	/**
	 * Initializes the read operation of the channel. After this operation, messages can be read from the channel using the 
	 * {@link #readMessage()} method.
	 * 
	 * @throws Exception
	 */
	void initRead() throws Exception;
	
	/**
	 * Terminates the read operation of the channel. After that, no more messages can be read from the channel.
	 * 
	 * @throws Exception
	 */
	void terminateRead() throws Exception;
	
	/**
	 * Initializes the write operation of the channel. After this operation, messages can be written to the channel using the 
	 * {@link #writeMessage(IMessage)} method.
	 * 
	 * @throws Exception
	 */
	void initWrite() throws Exception ;
	
	/**
	 * Terminates the write operation of the channel. After that, no more messages can be written to the channel.
	 * 
	 * @throws Exception
	 */
	void terminateWrite() throws Exception;
}
