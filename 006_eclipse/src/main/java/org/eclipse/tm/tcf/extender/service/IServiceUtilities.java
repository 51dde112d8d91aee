package org.eclipse.tm.tcf.extender.service;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProvider;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxy;

/**
 * This interface is used by services manager to publish and remove services.
 */
public interface IServiceUtilities {
	
	/**
	 * Pubishes a new service proxy instance from the given peer.
	 * 
	 * @param peer
	 * @param serviceProxy
	 */
	void publishServideProxy(IPeer peer, IServiceProxy serviceProxy);
	
	/**
	 * Removes the given service proxy from the given peer.
	 * 
	 * @param peer
	 * @param serviceProxyName
	 */
	void removeServiceProxy(IPeer peer, String serviceProxyName);
	
	/**
	 * Pubishes a new service provider instance from the given peer.
	 * 
	 * @param peer
	 * @param serviceProvider
	 */
	void publishServiceProvider(IPeer peer, IServiceProvider serviceProvider);
	
	/**
	 * Removes the given service provider from the given peer.
	 * 
	 * @param peer
	 * @param serviceProviderName
	 */
	void removeServiceProvider(IPeer peer, String serviceProviderName);
}
