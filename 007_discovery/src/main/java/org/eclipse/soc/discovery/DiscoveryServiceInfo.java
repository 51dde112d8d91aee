package org.eclipse.soc.discovery;

import org.eclipse.ecf.discovery.ServiceInfo;

public class DiscoveryServiceInfo extends ServiceInfo {
	public static final long serialVersionUID = 722830456L;

	/**
	 * Info whose only data is its ID, holding the name, type and finder f.
	 */
	public DiscoveryServiceInfo(String name, String type, IFinder f) {
		super(null, new DiscoveryServiceID(name, type, f), 0, 0, 0, null);
	}
}
