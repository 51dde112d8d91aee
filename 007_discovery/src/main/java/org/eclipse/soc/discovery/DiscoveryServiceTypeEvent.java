/*
 * Event sent to type listeners when a type is registered; it wraps a ServiceTypeInfo for that type
 * and has no local container ID.
 */
package org.eclipse.soc.discovery;

import org.eclipse.ecf.core.identity.ID;
import org.eclipse.ecf.discovery.IServiceEvent;
import org.eclipse.ecf.discovery.IServiceInfo;

public class DiscoveryServiceTypeEvent implements IServiceEvent {
	static final long serialVersionUID = 280953;

	IServiceInfo info;

	public DiscoveryServiceTypeEvent(String type) {
		info = new ServiceTypeInfo(type);
	}

	public IServiceInfo getServiceInfo() {
		return info;
	}

	public ID getLocalContainerID() {
		return null;
	}
}
