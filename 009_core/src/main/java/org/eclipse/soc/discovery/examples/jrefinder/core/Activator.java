package org.eclipse.soc.discovery.examples.jrefinder.core;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ecf.core.util.LogHelper;
import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {

	public static final boolean DEBUG = true;
	BundleContext bundleContext;

	public static final String PluginID = "org.eclipse.soc.discovery.examples.jrefinder";
	private static Activator plugin=null;

	ServiceTracker logServiceTracker;
	ServiceTracker discoveryTracker;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		bundleContext = context;
		// Set before anything else in start, because getDefault returns this instance and
		// JREFinder.find depends on it until stop clears it.
		plugin=this;
		// Logged through the OSGi LogService when one is registered; otherwise the status is
		// dropped.
		this.log(new Status(IStatus.OK, "org.eclipse.soc.discovery.jrefinder","JREFinder started"));
		
		// Print the potential JRE locations contributed through the extension point
		System.out.println("Potential JRE Locations from extensions: ");
		System.out.println(getPotentialJRELocations());
		registerJREsWithDiscovery();
	}

	
	/** Looks up the plugin discovery service and asks it to find services of type "jre".
	 */
	public void registerJREsWithDiscovery() {
		// The service is asked when the tracker gets it: at open if it is registered already, else
		// once it is registered. The tracker stays open until stop.
		discoveryTracker = new ServiceTracker(bundleContext, PluginDiscoveryService.class.getName(), null) {
			public Object addingService(ServiceReference reference) {
				PluginDiscoveryService discoveryService = (PluginDiscoveryService) super.addingService(reference);
				discoveryService.find("jre");
				return discoveryService;
			}
		};
		System.out.println("[JRE Finder] Started");
		discoveryTracker.open();
	}
	
	/** Searches over the JRE Locations extension point to get all of the potential locations of where JREs are at. 
	 *  These will be checked out later to see if they actually contain a JRE
	 */
	public Collection getPotentialJRELocations(){
		Collection locations=new ArrayList();
		// The extension point id is this bundle's PluginID plus "potentialJRELocations".
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(PluginID, "potentialJRELocations");
		IExtension[] extensions = extensionPoint.getExtensions();
		try {
			for(int j = 0; j < extensions.length; j++) {
				IExtension extension = extensions[j];
				IConfigurationElement[] configElements = extension.getConfigurationElements();
				for(int i=0;i<configElements.length;i++){
					// Only "locations" elements count; each one's "class" attribute must name an
					// IPotentialJRELocations implementation.
					if(configElements[i].getName().equals("locations")){
						IPotentialJRELocations potentialLocations = (IPotentialJRELocations) configElements[i].createExecutableExtension("class");
						locations.addAll(potentialLocations.list());
					}
				}
			}
		} catch (CoreException e) {
			// A CoreException from any contributor ends the scan, but locations gathered before it
			// are still returned.
			System.out.println("[JREFinder] Core Exception in getPotentialJRELocations");
		}
		return locations;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		discoveryTracker.close();
		// From here on, getDefault returns null.
		plugin=null;
	}

	public static Activator getDefault() {

		return plugin;
	}

	/**
	 * The tracker is created on first use and reused afterwards. Returns null while no LogService
	 * is registered.
	 */
	protected LogService getLogService() {
		if (logServiceTracker == null) {
			logServiceTracker = new ServiceTracker(bundleContext, LogService.class.getName(), null);
			logServiceTracker.open();
		}
		return (LogService) logServiceTracker.getService();
	}

	public void log(IStatus status) {
		LogService logService = getLogService();
		if (logService != null) {
			// LogHelper derives the log level and message from the status.
			logService.log(LogHelper.getLogCode(status), LogHelper.getLogMessage(status), status.getException());
		}
	}

}
