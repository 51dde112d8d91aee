/*
 * Background thread that every 2000 ms walks each known type, asks each service's finder whether
 * the service is still valid and unregisters it if not. stopPolling clears a volatile flag that
 * run checks before each pass, so the thread ends after the pass and sleep in progress.
 */
package org.eclipse.soc.discovery.internal;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.ecf.discovery.IServiceInfo;
import org.eclipse.soc.discovery.DiscoveryServiceID;
import org.eclipse.soc.discovery.IFinder;
import org.eclipse.soc.discovery.PluginDiscoveryService;

public class UndiscoveryMonitor extends Thread{
	
	private PluginDiscoveryService discoveryService;
	private final int interval = 2000; //ms
	/**
	 * Volatile so a write from stopPolling on another thread is seen by run.
	 */
	private volatile boolean poll = true;
	
	public UndiscoveryMonitor(PluginDiscoveryService pds){
		this.discoveryService = pds;
	}
	
	public void run(){
		System.out.println("[UndiscoveryMonitor] Started");
		while (poll){
			/*get service ids*/
			/*for each service id, ask it if it is still alive */
			Collection serviceTypes = discoveryService.getServiceTypes();
			Iterator iterator = serviceTypes.iterator();
			while (iterator.hasNext()){
				String serviceType = (String) iterator.next(); 
				IServiceInfo[] infos = discoveryService.getServices(serviceType);
				for (int i = 0; i<infos.length; i++){
					// Every registered ID must be a DiscoveryServiceID, or this cast throws and
					// ends the thread.
					DiscoveryServiceID id = (DiscoveryServiceID) infos[i].getServiceID();
					IFinder finder= id.getFinder();
					// IDs without a finder are kept for as long as the registry holds them.
					if (finder != null){
						if (!finder.isStillValid(id)){
							discoveryService.unregisterService(infos[i]);
						}
					}
				}
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// An interrupt only cuts the sleep short; the loop goes on while poll is true.
				System.out.println("[UndiscoveryMonitor] Thread, interrupted");
			}
		}
	}
	
	public void stopPolling(){
		poll = false;
	}
}
