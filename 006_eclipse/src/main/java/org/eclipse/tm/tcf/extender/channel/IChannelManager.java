package org.eclipse.tm.tcf.extender.channel;

import java.util.Map;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;

/**
 * A channel manager deals with the events when a new peer was created and removed. 
 */
public interface IChannelManager  {
	/**
	 * Returns the type of the channel manager.
	 * 
	 * @return the type of the channel manager.
	 */
	String getType();

	/**
	 * Sets the {@link ITaskUtilities} which can be used to invoke tasks from inside the manager.
	 * 
	 * @param taskUtilities
	 */
	void setTaskUtilities(ITaskUtilities taskUtilities);

	/**
	 * Creates a new channel for the given peer. The given {@link IChannelInterface} is used to send and receive messages.
	 * 
	 * @param peer
	 * @param service
	 */
	void createChannel(IPeer peer, IChannelInterface service);
	
	/**
	 * Removes the channel created for the given peer.
	 * 
	 * @param peer
	 */
	void removeChannel(IPeer peer);
	
	/**
	 * Acts as a communication server using the given channel configuration.
	 * 
	 * @param channelTypeAttributes the channel configuration
	 */
	void actAsComServer(Map<String, String> channelTypeAttributes);
}
