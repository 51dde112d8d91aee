/*
 * Keeps an in-memory registry of service descriptions keyed by service ID and notifies listeners
 * as services are added, resolved and removed. Service listeners are grouped by type string, and
 * each service event goes only to the group matching the service ID's type. Callbacks run
 * synchronously on the caller's thread. registerSelf publishes the instance in the OSGi registry
 * under its class name, the name the JRE finder's tracker looks for.
 */
package org.eclipse.soc.discovery;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.ecf.discovery.IServiceInfo;
import org.eclipse.ecf.discovery.IServiceListener;
import org.eclipse.ecf.discovery.IServiceTypeListener;
import org.eclipse.ecf.discovery.identity.IServiceID;
import org.eclipse.ecf.discovery.service.IDiscoveryService;
import org.osgi.framework.BundleContext;

public class PluginDiscoveryService implements IDiscoveryService {

    /**
     * Maps a type string to a HashSet of listeners; a set is created on the first add for that
     * type and kept even when emptied.
     */
    Hashtable serviceListeners;
    HashSet serviceTypeListeners;
    HashSet serviceTypes;
    Hashtable services = new Hashtable();
    
    /**
     * Passed as the ID of every event this service sends.
     */
    static final IServiceID id = new DiscoveryServiceID("Discovery Container", "Container");
    
    public PluginDiscoveryService() {
        serviceListeners = new Hashtable();
        serviceTypeListeners = new HashSet();
        serviceTypes = new HashSet();
    }
    
    public void addServiceListener(String type, IServiceListener listener) {
        if(serviceListeners.get(type) == null) {
            serviceListeners.put(type, new HashSet());
        }
        ((HashSet) serviceListeners.get(type)).add(listener); 
    }

    public void removeServiceListener(String type, IServiceListener listener) {
        Set listeners = (Set) serviceListeners.get(type);
        if(listeners != null) {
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
     * Listeners are told even when the type was already registered, since the result of add is not
     * checked.
     */
    public void registerServiceType(String serviceType) {
        serviceTypes.add(serviceType);
        Iterator i = serviceTypeListeners.iterator();
        while(i.hasNext()) {
            ((IServiceTypeListener) i.next()).serviceTypeAdded(new DiscoveryServiceTypeEvent(serviceType));
        } 
    }

    public void registerService(IServiceInfo serviceInfo) {
        // The info is stored before listeners run, so a listener can fetch it with getServiceInfo
        // during serviceAdded; an ID equal by name and type replaces the earlier entry.
        services.put(serviceInfo.getServiceID(), serviceInfo);
        HashSet set = ((HashSet) serviceListeners.get(serviceInfo.getServiceID().getServiceType()));
        if(set != null) {
           Iterator i = set.iterator();
           while(i.hasNext()) {
               ((IServiceListener) i.next()).serviceAdded(new DiscoveryServiceEvent(serviceInfo, this.id));
           } 
        }    
    }

    /**
     * The timeout is not used; an unknown ID gives null at once.
     */
    public IServiceInfo getServiceInfo(IServiceID service, int timeout) {
        return (IServiceInfo) services.get(service);
    }

    public void requestServiceInfo(IServiceID service, int timeout) {
        Set set =  (Set) serviceListeners.get(service.getServiceType());
                 // The event goes out even for an ID never registered, carrying a null info.
                 if(set != null) {
               		Iterator i = set.iterator();
               		while(i.hasNext()) {
               		    ((IServiceListener) i.next()).serviceResolved(new DiscoveryServiceEvent((IServiceInfo) services.get(service), this.id));
               		} 
            }    
    }

    public void unregisterService(IServiceInfo serviceInfo) {
        HashSet set = ((HashSet) serviceListeners.get(serviceInfo.getServiceID().getServiceType()));
        if(set != null) {
            Iterator i = set.iterator();
            while(i.hasNext()) {
                ((IServiceListener) i.next()).serviceRemoved(new DiscoveryServiceEvent(serviceInfo, this.id));
            }
        }
        // Removal comes after the callbacks, so listeners can still look the service up during
        // serviceRemoved.
        services.remove(serviceInfo.getServiceID());        
    }

    public IServiceInfo[] getServices(String type) {
        // The set drops duplicates when several IDs map to one info object; array order follows
        // the set's iteration, not registration order, and no match gives an empty array.
        HashSet returnList = new HashSet();
        Enumeration e = services.keys();
        while(e.hasMoreElements()) {
            IServiceID id = (IServiceID) e.nextElement();
            if(id.getServiceType().equals(type)) {
                returnList.add(services.get(id));
            }    
        }
        IServiceInfo[] infos = new IServiceInfo[returnList.size()];
        int j = 0;
        Iterator i = returnList.iterator();
        while(i.hasNext()) {
            infos[j] = (IServiceInfo) i.next();
            j++;
        }
        return infos;
    }

    public Object getAdapter(Class adapter) {
        return null;
    }
    
    public void registerSelf(BundleContext bc) {
        bc.registerService(this.getClass().getName(), this, null);
    }
}
