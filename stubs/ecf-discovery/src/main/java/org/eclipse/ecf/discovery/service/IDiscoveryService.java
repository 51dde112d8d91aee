/*
 * Stand-in for the old ECF discovery API, which no registry serves: only the members that the
 * plug-in discovery bundles (007 to 010) call.
 */
package org.eclipse.ecf.discovery.service;

import org.eclipse.ecf.discovery.IServiceInfo;
import org.eclipse.ecf.discovery.IServiceListener;

/**
 * A registry of services: listeners per service type, registration and lookup by type.
 */
public interface IDiscoveryService {
	void addServiceListener(String type, IServiceListener listener);

	void registerService(IServiceInfo serviceInfo);

	void unregisterService(IServiceInfo serviceInfo);

	IServiceInfo[] getServices(String type);
}
