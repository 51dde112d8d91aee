/*
 * Stand-in for the old ECF discovery API, which no registry serves: only the members that the
 * plug-in discovery bundles (007 to 010) call.
 */
package org.eclipse.ecf.discovery.identity;

import org.eclipse.ecf.core.identity.ID;

/**
 * The ID of a discovered service: its type and its name.
 */
public interface IServiceID extends ID {
	String getServiceType();

	String getServiceName();
}
