package org.eclipse.tm.tcf.extender.peer;

import java.util.Collection;
import java.util.Map;

import org.eclipse.tm.tcf.extender.service.ITaskUtilities;

/**
 * A peer manager contains a list of the found peers.
 */
public interface IPeerManager {
	
	/**
	 * Returns the type of this peer manager.
	 * 
	 * @return the type of this peer manager.
	 */
	String geType();
	
	/**
	 * Sets the {@link ITaskUtilities} which will be used to invoke tasks from inside the manager.
	 * 
	 * @param taskUtilities
	 */
	void setTaskUtilities(ITaskUtilities taskUtilities);
	
	/**
	 * Creates a new peer with the given name and attributes.
	 * 
	 * @param name
	 * @param attributes
	 * @return
	 */
	IPeer createPeer(String name, Map<String, String> attributes);
	
	/**
	 * Removes the given peer.
	 * 
	 * @param peer
	 */
	void removePeer(IPeer peer);
	
	/**
	 * Returns a list of the created peers.
	 * 
	 * @return
	 */
	Collection<IPeer> getPeers();
}
