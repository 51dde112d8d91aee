package org.eclipse.soc.discovery.example.jrefinder;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.ecf.discovery.ServiceInfo;
import org.eclipse.soc.discovery.DiscoveryServiceID;
import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {

    static Class pluginDiscoveryServiceClass;
    
    public void start(BundleContext context) throws Exception {
        // The class is resolved once and cached in a static field for later starts.
        Class cls = pluginDiscoveryServiceClass;
        if (cls == null) {
            try {
                cls = Class.forName("org.eclipse.soc.discovery.PluginDiscoveryService");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            pluginDiscoveryServiceClass = cls;
        }        
        // Tracks the discovery service by class name. getService returns null if none is
        // registered yet.
        ServiceTracker tracker = new ServiceTracker(context, cls.getName(), null);
        tracker.open();
        
        System.out.println("[JRE Finder] Started");
        PluginDiscoveryService serviceContainer = (PluginDiscoveryService) tracker.getService();
        
        Collection jres = new JREFinder().findJREs();
        Iterator i = jres.iterator();
        while(i.hasNext()) {
            // Each JRE directory is registered with its path as the name and "jre" as the type, so
            // listeners for "jre" hear of it.
            serviceContainer.registerService(new ServiceInfo(null, new DiscoveryServiceID(((File) i.next()).getPath(), "jre"), 0, 0, 0, null));
        }
        // The tracker is closed once registration is done, and the service reference is not kept.
        tracker.close();
    }

    public void stop(BundleContext context) throws Exception {
    }

}
