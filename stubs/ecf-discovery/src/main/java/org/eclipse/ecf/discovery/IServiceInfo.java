/*
 * Stand-in for the old ECF discovery API, which no registry serves: only the members that the
 * plug-in discovery bundles (007 to 010) call.
 */
package org.eclipse.ecf.discovery;

import org.eclipse.ecf.discovery.identity.IServiceID;

public interface IServiceInfo {
	IServiceID getServiceID();
}
