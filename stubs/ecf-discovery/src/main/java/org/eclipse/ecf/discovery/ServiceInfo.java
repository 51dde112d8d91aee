/*
 * Stand-in for the old ECF discovery API, which no registry serves: only the members that the
 * plug-in discovery bundles (007 to 010) call.
 */
package org.eclipse.ecf.discovery;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Properties;

import org.eclipse.ecf.discovery.identity.IServiceID;

/**
 * Info about one service. Only the ID is kept: the callers pass no address, port, priority,
 * weight or properties.
 */
public class ServiceInfo implements IServiceInfo, Serializable {
	private static final long serialVersionUID = 1L;

	private final IServiceID serviceID;

	public ServiceInfo(InetAddress address, IServiceID serviceID, int port, int priority,
			int weight, Properties properties) {
		this.serviceID = serviceID;
	}

	public IServiceID getServiceID() {
		return serviceID;
	}
}
