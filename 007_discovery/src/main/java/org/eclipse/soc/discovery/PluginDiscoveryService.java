/*
 * Keeps a registry of service infos keyed by ID, the set of known types, listeners per type, and
 * type listeners. The constructor creates the polling monitor and loads consumer listeners from
 * the "consumer" extension point. find(type) runs the matching finders from the "finder" extension
 * point and registers what they return; registerService stores each info, announces a new type to
 * type listeners and then tells the listeners for that type. The monitor, once started, calls
 * getServiceTypes, getServices and unregisterService from its own thread.
 */
package org.eclipse.soc.discovery;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ecf.discovery.IServiceInfo;
import org.eclipse.ecf.discovery.IServiceListener;
import org.eclipse.ecf.discovery.IServiceTypeListener;
import org.eclipse.ecf.discovery.identity.IServiceID;
import org.eclipse.ecf.discovery.service.IDiscoveryService;
import org.eclipse.soc.discovery.internal.UndiscoveryMonitor;
import org.osgi.framework.BundleContext;

public class PluginDiscoveryService implements IDiscoveryService {
	/**
	 * Maps a service type string to a HashSet of IServiceListener; each set is created on first
	 * addServiceListener for that type.
	 */
	Hashtable serviceListeners;
	HashSet serviceTypeListeners;
	HashSet serviceTypes;
	/**
	 * Keyed by IServiceID; since IDs compare by name and type, registering another info with the
	 * same name and type replaces the earlier one.
	 */
	Hashtable services = new Hashtable();

	public static final String pluginID = "org.eclipse.soc.discovery";

	/**
	 * Sent as the local container ID in every DiscoveryServiceEvent this registry fires.
	 */
	static final IServiceID id = new DiscoveryServiceID("Discovery Container",
			"Container");
	
	UndiscoveryMonitor undiscoveryMonitor;

	public PluginDiscoveryService() {
		serviceListeners = new Hashtable();
		serviceTypeListeners = new HashSet();
		serviceTypes = new HashSet();
		undiscoveryMonitor = new UndiscoveryMonitor(this);
		// Consumer listeners are in place before any find call can register services.
		addListenersFromExtensions();
	}
	
	public void startUndiscoveryThread(){
		undiscoveryMonitor.start();
	}
	
	public void stopUndiscoveryThread(){
		undiscoveryMonitor.stopPolling();
	}

	public void addServiceListener(String type, IServiceListener listener) {
		if (serviceListeners.get(type) == null) {
			serviceListeners.put(type, new HashSet());
		}
		((HashSet) serviceListeners.get(type)).add(listener);
	}

	public void removeServiceListener(String type, IServiceListener listener) {
		Set listeners = (Set) serviceListeners.get(type);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public void addServiceTypeListener(IServiceTypeListener listener) {
		serviceTypeListeners.add(listener);
	}

	public void removeServiceTypeListener(IServiceTypeListener listener) {
		serviceTypeListeners.remove(listener);
	}

	/**
	 * Notifies every type listener even for a type already known; registerService calls this only
	 * when the type is new.
	 */
	public void registerServiceType(String serviceType) {
		serviceTypes.add(serviceType);
		Iterator i = serviceTypeListeners.iterator();
		while (i.hasNext()) {
			((IServiceTypeListener) i.next())
					.serviceTypeAdded(new DiscoveryServiceTypeEvent(serviceType));
		}
	}

	/**
	 * The info is stored before any listener runs, so a listener calling getServiceInfo during
	 * serviceAdded finds it.
	 */
	public void registerService(IServiceInfo serviceInfo) {

		/* first we add the serviceInfo to the hashtable */
		services.put(serviceInfo.getServiceID(), serviceInfo);

		/* see if this is a new type of service */
		String type = serviceInfo.getServiceID().getServiceType();
		if (!serviceTypes.contains(type)) {
			registerServiceType(type);
		}

		/* and then alert any listeners that this service is now discovered */
		HashSet set = (HashSet) serviceListeners.get(serviceInfo.getServiceID()
				.getServiceType());
		// With no listeners for the type, the info stays stored and nothing is fired.
		if (set == null) {
			return;
		} else {
			Iterator i = set.iterator();
			while (i.hasNext()) {
				((IServiceListener) i.next())
						.serviceAdded(new DiscoveryServiceEvent(serviceInfo, id));
			}
		}
	}

	public void registerServices(Collection serviceInfos) {
		Iterator iterator = serviceInfos.iterator();
		while (iterator.hasNext()) {
			registerService((IServiceInfo)iterator.next());
		}
	}

	public IServiceInfo getServiceInfo(IServiceID service, int timeout) {
		// Lookup by ID equality, so any ID with the same name and type finds the info.
		return (IServiceInfo) services.get(service);
	}

	public void requestServiceInfo(IServiceID service, int timeout) {
		Set set = (Set) serviceListeners.get(service.getServiceType());
		if (set == null) {
			return;
		} else {
			Iterator i = set.iterator();
			while (i.hasNext()) {
				((IServiceListener) i.next())
						.serviceResolved(new DiscoveryServiceEvent(
								(IServiceInfo) services.get(service), id));
			}
		}

	}

	/**
	 * Listeners are told before the entry is removed, so during serviceRemoved the info is still
	 * stored.
	 */
	public synchronized void unregisterService(IServiceInfo serviceInfo) {
		HashSet set = (HashSet) serviceListeners.get(serviceInfo.getServiceID()
				.getServiceType());
		if (set != null) {
			Iterator i = set.iterator();
			while (i.hasNext()) {
				((IServiceListener) i.next())
						.serviceRemoved(new DiscoveryServiceEvent(serviceInfo,
								id));
			}
		}
		services.remove(serviceInfo.getServiceID());
	}

	/**
	 * Scans every key and keeps those whose type equals the argument; with two http services and
	 * one ftp service, getServices("http") returns an array of two in no fixed order.
	 */
	public synchronized IServiceInfo[] getServices(String type) {
		HashSet returnList = new HashSet();
		Enumeration e = services.keys();
		while (e.hasMoreElements()) {
			IServiceID id = (IServiceID) e.nextElement();
			if (id.getServiceType().equals(type)) {
				returnList.add(services.get(id));
			}
		}
		IServiceInfo[] infos = new IServiceInfo[returnList.size()];
		int j = 0;
		Iterator i = returnList.iterator();
		while (i.hasNext()) {
			infos[j] = (IServiceInfo) i.next();
			j++;
		}
		return infos;
	}

	public synchronized Collection getServiceTypes() {
		// Returns the set itself, not a copy, so types added later by registerServiceType show up
		// in it.
		return serviceTypes;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public void registerSelf(BundleContext context) {
		// Registered in OSGi under the concrete class name with no properties.
		context.registerService(this.getClass().getName(), this, null);
	}

	
	/**
	 * For each "consumer" element, pairs its serviceType attribute with a listener built from its
	 * listenerClass attribute; a CoreException skips all remaining elements.
	 */
	private void addListenersFromExtensions() {
		IExtension[] extensions = getExtensions("consumer");
		try {
			for (int j = 0; j < extensions.length; j++) {
				IConfigurationElement[] configElements = extensions[j]
						.getConfigurationElements();
				for (int i = 0; i < configElements.length; i++) {
					if (configElements[i].getName().equals("consumer")) {
						addServiceListener(configElements[i]
								.getAttribute("serviceType"),
								(IServiceListener) configElements[i]
										.createExecutableExtension("listenerClass"));
					}
				}
			}
		} catch (CoreException e) {
			System.out
					.println("[PluginDiscoveryService] Core Exception in getListenersFromExtensions");
		}
	}

	/**
	 * Each "finder" element whose type attribute equals the argument yields a new IFinder
	 * instance, and everything its find returns is registered; a CoreException stops the remaining
	 * elements.
	 */
	public void find(String type) {
		IExtension[] extensions = getExtensions("finder");
		try {
			for (int j = 0; j < extensions.length; j++) {
				IConfigurationElement[] configElements = extensions[j]
						.getConfigurationElements();
				for (int i = 0; i < configElements.length; i++) {
					if (configElements[i].getName().equals("finder")) {
						if (configElements[i].getAttribute("type").equals(type)) {
							IFinder finder = (IFinder) configElements[i]
									.createExecutableExtension("class");
							registerServices(finder.find());
						}
					}
				}
			}
		} catch (CoreException e) {
			System.out
					.println("[PluginDiscoveryService] Core Exception in getListenersFromExtensions");
		}
	}

	private IExtension[] getExtensions(String extensionPoint) {
		// Both extension points are looked up under this plugin's ID.
		return Platform.getExtensionRegistry()
				.getExtensionPoint(pluginID, extensionPoint).getExtensions();
	}
}
