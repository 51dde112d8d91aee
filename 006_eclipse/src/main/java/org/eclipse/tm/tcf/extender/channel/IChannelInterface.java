package org.eclipse.tm.tcf.extender.channel;

import org.eclipse.tm.tcf.extender.message.IMessage;

/**
 * Interface for accessing a channel from outside.
 */
public interface IChannelInterface {
	/**
	 * An instance of this interface can be used to send messages using a channel. 
	 */
	static interface IMessageSender {
		/**
		 * Sends a message using an underlying channel.
		 * 
		 * @param message the message to be send.
		 */
		public void sendMessage(IMessage message);
	}
	
	/**
	 * Handles incoming messages from the channel. 
	 * 
	 * @param message the received message.
	 */
	public void handleMessage(IMessage message);
	
	/**
	 * Adds a message sender which can be used to send messages using a channel.
	 * 
	 * @param sender the message sender to add.
	 */
	public void addMessageSender(IMessageSender sender);
	
	/**
	 * Removes a message sender which was registered previously. 
	 * 
	 * @param sender the message sender to remove.
	 */
	public void removeMessageSender(IMessageSender sender);
}
