/*
 * Bundle activator that opens an OSGi tracker for the discovery service on start and closes it on
 * stop, so getDiscoveryService returns whichever tracked instance is current; calling it before
 * start would hit a null tracker.
 */
package org.eclipse.soc.discovery.examples.jreinjector;

import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.eclipse.soc.discovery.examples.jreinjector";
	public static final boolean DEBUG = true;
	ServiceTracker tracker;

	// The constructor
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		tracker = new ServiceTracker(context, PluginDiscoveryService.class.getName(), null);
		tracker.open();
		System.out.println("[JRE Injector] Started");
	}

	public void stop(BundleContext context) throws Exception {
		tracker.close();
		super.stop(context);
	}

	public PluginDiscoveryService getDiscoveryService() {
		// Returns null while no discovery service is registered, so callers must check.
		return (PluginDiscoveryService) tracker.getService();
	}
}
