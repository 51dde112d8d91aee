package org.eclipse.tm.tcf.extender.service.provider;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.IServiceUtilities;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;

/**
 * A service provider manager cares about the creation and removing of service providers. 
 */
public interface IServiceProviderManager {
	
	/**
	 * Returns the type of the service provider manager. 
	 *
	 * @return the type of the service provider manager.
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
	 * Creates a new service provider for the given peer.
	 * 
	 * @param peer
	 * @param serviceProviderInterface provider interface
	 */
	void createServiceProvider(IPeer peer, IServiceProviderInterface serviceProviderInterface);
	
	/**
	 * Removes a service provider for the given peer.
	 * 
	 * @param peer
	 */
	void removeServiceProvider(IPeer peer);
}
