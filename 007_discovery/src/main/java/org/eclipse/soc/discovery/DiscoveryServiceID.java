/*
 * Service identity made of a name and a type, plus an optional IFinder that can later confirm the
 * service still exists. Equality, hashing and ordering all rest on name and type alone, so it
 * works as a key in PluginDiscoveryService's service table no matter which finder produced it.
 */
package org.eclipse.soc.discovery;

import java.util.Objects;

import org.eclipse.ecf.core.identity.Namespace;
import org.eclipse.ecf.discovery.identity.IServiceID;

public class DiscoveryServiceID implements IServiceID {
	static final long serialVersionUID = 252308601;

	String name;

	String type;

	Namespace namespace;

	/**
	 * Null when built with the two-argument constructor; UndiscoveryMonitor never checks such IDs.
	 */
	IFinder finder;

	public DiscoveryServiceID(String name, String type) {
		init(name, type);
	}

	public DiscoveryServiceID(String name, String type, IFinder finder) {
		init(name, type);
		this.finder = finder;
	}

	private void init(String name, String type) {
		this.name = name;
		this.type = type;
		// Each ID gets its own namespace whose name and description are both the type.
		this.namespace = new DiscoveryNamespace(type, type);
	}

	public String getServiceName() {
		return name;
	}

	public String getServiceType() {
		return type;
	}

	public String getName() {
		return this.name;
	}

	public Namespace getNamespace() {
		return this.namespace;
	}

	public IFinder getFinder() {
		return this.finder;
	}

	public String toExternalForm() {
		// For type "http" and name "web" this gives "http web"; a null name gives "http null".
		return type + " " + name;
	}

	public int compareTo(Object another) throws ClassCastException {
		IServiceID serviceID = (IServiceID) another;
		// Casting null does not throw, so the null case is thrown here explicitly.
		if (serviceID == null)
			throw new ClassCastException();
		return (this.toExternalForm().compareTo(serviceID
				.toExternalForm()));
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public int hashCode() {
		// Consistent with equals: equal name and type always give the same external form and so
		// the same hash.
		return toExternalForm().hashCode();
	}

	/**
	 * Only DiscoveryServiceID instances can be equal, and both name and type must match, a null
	 * name only another null name. The finder is ignored.
	 */
	public boolean equals(Object other) {
		if (other instanceof DiscoveryServiceID) {
			IServiceID otherID = (IServiceID) other;
			if (Objects.equals(name, otherID.getServiceName())
					&& Objects.equals(type, otherID.getServiceType())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
