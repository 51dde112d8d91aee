/*
 * Bundle activator that, on start, creates the registry, publishes it as an OSGi service and
 * starts the polling thread; stop only asks that thread to stop.
 */
package org.eclipse.soc.discovery.internal;

import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final boolean DEBUG = true;
	PluginDiscoveryService pds;

	public void start(BundleContext context) throws Exception {
		pds = new PluginDiscoveryService();
		pds.registerSelf(context);
		pds.startUndiscoveryThread();
		System.out.println("Discovery Registry started.");
	}

	public void stop(BundleContext context) throws Exception {
		// The thread leaves its loop only after its current pass and sleep finish.
		pds.stopUndiscoveryThread();
	}

}
