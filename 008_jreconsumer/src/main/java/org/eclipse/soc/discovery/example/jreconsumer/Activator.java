package org.eclipse.soc.discovery.example.jreconsumer;

import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {
	public final static boolean DEBUG = true;
	ServiceTracker tracker;
	
	public void start(BundleContext context) throws Exception {
		tracker = new ServiceTracker(context, PluginDiscoveryService.class.getName(), null);
		tracker.open();
		
		// Expects a PluginDiscoveryService to be registered before this bundle starts, because
		// getService() returns only what is tracked now and does not wait.
		PluginDiscoveryService serviceContainer = (PluginDiscoveryService) tracker.getService();
		JREListener listener = new JREListener();
		// Only services of type "jre" reach this listener.
		serviceContainer.addServiceListener("jre", listener);
		
		System.out.println("[JRE Consumer] Started");
	}

	public void stop(BundleContext context) throws Exception {
		tracker.close();
		System.out.println("[JRE Consumer] Stopped");
	}
}
