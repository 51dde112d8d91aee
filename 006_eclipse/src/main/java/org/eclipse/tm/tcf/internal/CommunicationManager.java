/*
 * Holds, for each peer, its live PeerCommunication and the proxies and providers published for it,
 * keyed by service name. connect creates the two service maps and then the PeerCommunication,
 * whose constructor asks the registered managers to build proxies and providers; disconnect
 * removes the PeerCommunication and terminates it. A publish is stored only when the peer's map
 * exists. The maps are plain HashMaps with no synchronization; each method instead asserts that it
 * runs on the task manager's dispatch thread.
 */
package org.eclipse.tm.tcf.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.IServiceUtilities;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProvider;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxy;

public class CommunicationManager implements IServiceUtilities{

	/**
	 * A peer counts as connected exactly while it has an entry here; isConnected checks only this
	 * map.
	 */
	private final Map<IPeer, PeerCommunication> coms=new HashMap<IPeer, PeerCommunication>();
	private final Map<IPeer,Map<String, IServiceProxy>> proxies=new HashMap<IPeer,Map<String, IServiceProxy>>();
	private final Map<IPeer,Map<String, IServiceProvider>> providers=new HashMap<IPeer,Map<String, IServiceProvider>>();
	
	@Override
	public boolean isConnected(IPeer peer){
		assert TCFManager.getTaskManager().isDispatchThread();
		if(coms.get(peer)!=null)return true;
		else return false;
	}
	
	@Override
	public void connect(IPeer peer){
		assert TCFManager.getTaskManager().isDispatchThread();
		if(isConnected(peer))return;
		// The maps are put in before the PeerCommunication is built, so a publish made by a
		// manager during that constructor is stored rather than dropped. A peer that connects
		// again gets fresh, empty maps.
		proxies.put(peer, new HashMap<String, IServiceProxy>());
		providers.put(peer, new HashMap<String, IServiceProvider>());
		coms.put(peer,new PeerCommunication(peer));		
	}
	
	@Override
	public void disconnect(IPeer peer)	{
		assert TCFManager.getTaskManager().isDispatchThread();
		if(!isConnected(peer))return;
		// Removing the entry before calling terminate makes isConnected false while terminate
		// runs. The removeServiceProxy and removeServiceProvider calls made then can therefore
		// drop a peer's map once it is empty.
		coms.remove(peer).terminate();
	}

	@Override
	public IServiceProxy getServiceProxy(IPeer peer, String serviceName) {
		assert TCFManager.getTaskManager().isDispatchThread();
		IServiceProxy proxy=null;
		if(proxies.containsKey(peer)){
			proxy=proxies.get(peer).get(serviceName);	
		}
		return proxy;
	}
	
	@Override
	public Collection<IServiceProxy> getServiceProxies(IPeer peer) {
		assert TCFManager.getTaskManager().isDispatchThread();
		Collection <IServiceProxy> proxiesCollection=new ArrayList<IServiceProxy>();
		if(proxies.containsKey(peer)){
			// Returns a copy of the values; an unknown peer gives an empty list, never null.
			proxiesCollection=new ArrayList<IServiceProxy>(proxies.get(peer).values());
		}
		return proxiesCollection;
	}

	@Override
	public IServiceProvider getServiceProvider(IPeer peer, String serviceName) {
		assert TCFManager.getTaskManager().isDispatchThread();
		IServiceProvider provider=null;
		if(providers.containsKey(peer)){
			provider=providers.get(peer).get(serviceName);	
		}
		return provider;
	}

	@Override
	public Collection<IServiceProvider> getServiceProviders(IPeer peer) {
		assert TCFManager.getTaskManager().isDispatchThread();
		Collection <IServiceProvider> providersCollection=new ArrayList<IServiceProvider>();
		if(providers.containsKey(peer)){
			providersCollection=new ArrayList<IServiceProvider>(providers.get(peer).values());
		}
		return providersCollection;
	}

	@Override
	public void publishServiceProvider(IPeer peer, IServiceProvider provider) {
		assert TCFManager.getTaskManager().isDispatchThread();
		// A peer that was never connected has no map, so its provider is discarded without notice.
		if(providers.containsKey(peer)){
			providers.get(peer).put(provider.getName(), provider);
		}
	}
	
	@Override
	public void publishServideProxy(IPeer peer, IServiceProxy proxy) {
		assert TCFManager.getTaskManager().isDispatchThread();
		if(proxies.containsKey(peer)){
			proxies.get(peer).put(proxy.getName(), proxy);
		}
	}

	@Override
	public void removeServiceProvider(IPeer peer, String serviceName) {
		assert TCFManager.getTaskManager().isDispatchThread();
		if(providers.containsKey(peer)){
			providers.get(peer).remove(serviceName);
			// While the peer is still connected, an empty map is kept so that later publishes
			// still land in it.
			if(providers.get(peer).isEmpty()&& !isConnected(peer))providers.remove(peer);
		}
	}

	@Override
	public void removeServiceProxy(IPeer peer, String serviceName) {
		assert TCFManager.getTaskManager().isDispatchThread();
		if(proxies.containsKey(peer)){
			proxies.get(peer).remove(serviceName);
			if(proxies.get(peer).isEmpty()&& !isConnected(peer))proxies.remove(peer);
		}		
	}

}
