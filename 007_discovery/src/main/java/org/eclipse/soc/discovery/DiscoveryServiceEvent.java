/*
 * Event carrying a service info and the ID of the reporting container; PluginDiscoveryService
 * passes its own fixed container ID for added, resolved and removed services.
 */
package org.eclipse.soc.discovery;

import org.eclipse.ecf.core.identity.ID;
import org.eclipse.ecf.discovery.IServiceEvent;
import org.eclipse.ecf.discovery.IServiceInfo;

public class DiscoveryServiceEvent implements IServiceEvent {
	static final long serialVersionUID = 280953;

	IServiceInfo serviceInfo;

	ID id;

	public DiscoveryServiceEvent(IServiceInfo serviceInfo, ID id) {
		this.serviceInfo = serviceInfo;
		this.id = id;
	}

	public IServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public ID getLocalContainerID() {
		return id;
	}
}
