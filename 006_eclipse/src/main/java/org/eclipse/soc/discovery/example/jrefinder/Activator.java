package org.eclipse.soc.discovery.example.jrefinder;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.ecf.discovery.ServiceInfo;
import org.eclipse.soc.discovery.DiscoveryServiceID;
import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {

    ServiceTracker tracker;
    
    public void start(BundleContext context) throws Exception {
        // Tracks the discovery service by class name. The JREs are registered with it when the
        // tracker gets it: at open if it is registered already, else once it is registered.
        tracker = new ServiceTracker(context, PluginDiscoveryService.class.getName(), null) {
            public Object addingService(ServiceReference reference) {
                PluginDiscoveryService serviceContainer = (PluginDiscoveryService) super.addingService(reference);
        
                Collection jres = new JREFinder().findJREs();
                Iterator i = jres.iterator();
                while(i.hasNext()) {
                    // Each JRE directory is registered with its path as the name and "jre" as the type, so
                    // listeners for "jre" hear of it.
                    serviceContainer.registerService(new ServiceInfo(null, new DiscoveryServiceID(((File) i.next()).getPath(), "jre"), 0, 0, 0, null));
                }
                return serviceContainer;
            }
        };
        System.out.println("[JRE Finder] Started");
        tracker.open();
    }

    public void stop(BundleContext context) throws Exception {
        // The tracker is kept open until then, so a discovery service registered late is served.
        tracker.close();
    }

}
