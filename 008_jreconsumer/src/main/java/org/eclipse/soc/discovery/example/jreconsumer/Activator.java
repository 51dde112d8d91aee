/*
 * Attaches one JREListener, under the "jre" key, to each PluginDiscoveryService the framework
 * offers, using a ServiceTracker opened in start and closed in stop.
 */
package org.eclipse.soc.discovery.example.jreconsumer;

import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {
	public final static boolean DEBUG = true;
	ServiceTracker tracker;
	
	public void start(BundleContext context) throws Exception {
		// One listener instance is shared by every tracked discovery service.
		JREListener listener = new JREListener();
		tracker = new ServiceTracker(context, PluginDiscoveryService.class.getName(), null) {
			// Called for a PluginDiscoveryService registered before this bundle starts and for one
			// registered after it.
			public Object addingService(ServiceReference reference) {
				PluginDiscoveryService serviceContainer = (PluginDiscoveryService) super.addingService(reference);
				serviceContainer.addServiceListener("jre", listener);
				// Returning the service, not null, keeps the tracker tracking it.
				return serviceContainer;
			}
		};
		// Until open is called, addingService never runs and no listener is attached.
		tracker.open();
		
		System.out.println("[JRE Consumer] Started");
	}

	public void stop(BundleContext context) throws Exception {
		tracker.close();
		System.out.println("[JRE Consumer] Stopped");
	}
}
