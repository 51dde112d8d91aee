package org.eclipse.tm.tcf.extender.service.proxy;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.IServiceUtilities;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;

/**
 * A service proxy manager allows the framework to create and remove services without knowing how creation and removal work.
 */
public interface IServiceProxyManager {
	
	/**
	 * Returns the type of the service proxy manager.
	 * 
	 * @return the type of the service proxy manager.
	 */
	String getType();
	
	/**
	 * Sets the {@link IServiceUtilities} which will be used to publish and remove services.
	 * 
	 * @param serviceUtilities
	 */
	void setServiceUtilities(IServiceUtilities serviceUtilities);
	
	/**
	 * Sets the {@link ITaskUtilities} which will be used to invoke tasks from inside the manager.
	 * 
	 * @param taskUtilities
	 */
	void setTaskUtilities(ITaskUtilities taskUtilities);
	
	/**
	 * Creates a service proxy for the given peer. The given {@link IServiceProxyInterface} is used to send commands
	 * and to receive events.
	 * 
	 * @param peer
	 * @param serviceProxyInterface
	 */
	void createServiceProxy(IPeer peer, IServiceProxyInterface serviceProxyInterface);
	
	/**
	 * Removes the service proxy created for the given peer.
	 * 
	 * @param peer
	 */
	void removeServiceProxy(IPeer peer);
}
