/*
 * Info that stands for a service type alone: its ID uses the type as both name and type.
 */
package org.eclipse.soc.discovery;

import org.eclipse.ecf.discovery.ServiceInfo;

public class ServiceTypeInfo extends ServiceInfo {
	static final long serialVersionUID = 636802777;

	public ServiceTypeInfo(String type) {
		super(null, new DiscoveryServiceID(type, type), 0, 0, 0, null);
	}
}
