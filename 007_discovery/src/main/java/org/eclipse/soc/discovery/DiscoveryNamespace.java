/*
 * Namespace whose createInstance builds a DiscoveryServiceID from an argument array: element 0 is
 * the service type and the optional element 1 is the name, so {"http"} gives type http with a null
 * name.
 */
package org.eclipse.soc.discovery;

import org.eclipse.ecf.core.identity.ID;
import org.eclipse.ecf.core.identity.IDCreateException;
import org.eclipse.ecf.core.identity.Namespace;

public class DiscoveryNamespace extends Namespace {
	public static final long serialVersionUID = 413689668L;

	public static final String DISCOVERY_SCHEME = "discovery scheme";

	public DiscoveryNamespace(String name, String desc) {
		super(name, desc);
	}

	public ID createInstance(Object[] args) throws IDCreateException {
		String type = (String) args[0];
		String name = null;
		if (args.length > 1) {
			name = (String) args[1];
		}
		return new DiscoveryServiceID(name, type);
	}

	public String getScheme() {
		return DISCOVERY_SCHEME;
	}
}
