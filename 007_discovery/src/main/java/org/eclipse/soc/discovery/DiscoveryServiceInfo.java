package org.eclipse.soc.discovery;

import org.eclipse.ecf.discovery.ServiceInfo;

public class DiscoveryServiceInfo extends ServiceInfo {
	public static final long serialVersionUID = 722830456L;

	/**
	 * Info whose only data is its ID, holding the name, type and finder.
	 */
	public DiscoveryServiceInfo(String name, String type, IFinder finder) {
		super(null, new DiscoveryServiceID(name, type, finder), 0, 0, 0, null);
	}
}
