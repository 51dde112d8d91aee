package org.eclipse.tm.tcf.extender.service;

import java.util.Collection;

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

	/**
	 * Returns true if a communication with the given peer is open.
	 */
	boolean isConnected(IPeer peer);
	
	/**
	 * Opens a communication with the given peer: its providers, proxies, value adders and channel.
	 */
	void connect(IPeer peer);
	
	/**
	 * Closes the communication with the given peer.
	 */
	void disconnect(IPeer peer);
	
	IServiceProxy getServiceProxy(IPeer peer, String serviceName);
	
	Collection<IServiceProxy> getServiceProxies(IPeer peer);
	
	IServiceProvider getServiceProvider(IPeer peer, String serviceName);
	
	Collection<IServiceProvider> getServiceProviders(IPeer peer);
}
