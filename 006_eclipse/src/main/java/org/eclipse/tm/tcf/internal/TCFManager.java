/*
 * Loads, once and lazily, every extension contributed to the "tcf" extension point of
 * org.eclipse.tm.tcf and keeps the results in static registries keyed by type. There is one peer
 * manager and one channel manager per type, plus lists of service proxy, provider and value adder
 * managers. Each getter except isActivated triggers init on first use. init builds the task and
 * communication managers first, so it can hand them to each loaded manager and report load
 * failures. The activated flag is set last, so a getter that sees it true finds the maps fully
 * filled.
 */
package org.eclipse.tm.tcf.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tm.tcf.extender.channel.IChannelManager;
import org.eclipse.tm.tcf.extender.peer.IPeerManager;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProviderManager;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyManager;
import org.eclipse.tm.tcf.extender.service.valueadder.IServiceValueAdderManager;

public class TCFManager {

	private static final String EXTPT_TCF = "tcf";
	private static final String ELEM_PEER_MANAGER_NAME = "peerManager";
	private static final String ELEM_CHANNEL_MANAGER_NAME = "channelManager";
	private static final String ELEM_SERVICE_PROXY_MANAGER_NAME = "serviceProxyManager";
	private static final String ELEM_SERVICE_PROVIDER_MANAGER_NAME = "serviceProviderManager";
	private static final String ELEM_SERVICE_VALUE_ADDER_MANAGER_NAME = "serviceValueAdderManager";
	private static final String ATTR_CLASS = "class";
	
	private static Map<String,IPeerManager> peerManagers;
	private static Map<String,IChannelManager> channelManagers;
	/**
	 * Several managers may share a type; all of them are kept, in the order they are loaded.
	 */
	private static Map<String,Collection<IServiceProxyManager>> serviceProxyManagers;
	private static Map<String,Collection<IServiceProviderManager>> serviceProviderManagers;
	private static Map<String,Collection<IServiceValueAdderManager>> serviceValueAdderManagers;
	private static TaskManager taskManager;
	private static CommunicationManager communicationManager;
	
	/**
	 * Volatile, so the unlocked check in each getter sees the maps that init wrote before it set
	 * the flag.
	 */
	private static volatile boolean activated = false;
	
	private static synchronized void init(){
		// Getters called at once from several threads wait here; only the first one loads.
		if(activated){
			return;
		}
		// The task and communication managers exist before any extension loads, because each
		// loaded manager receives them and any load failure is reported through taskManager.
		taskManager = new TaskManager();
		communicationManager = new CommunicationManager();
		peerManagers = new HashMap<String, IPeerManager>();
		channelManagers = new HashMap<String,IChannelManager>();
		serviceProxyManagers = new HashMap<String, Collection<IServiceProxyManager>>();
		serviceProviderManagers = new HashMap<String, Collection<IServiceProviderManager>>();
		serviceValueAdderManagers = new HashMap<String, Collection<IServiceValueAdderManager>>();
		
		IExtensionPoint tcf = Platform.getExtensionRegistry()
				.getExtensionPoint("org.eclipse.tm.tcf", EXTPT_TCF);
		
		for(IExtension extension : tcf.getExtensions()){
			for(IConfigurationElement element : extension.getConfigurationElements()){
				// The element name picks the registry. An element with an unknown name, or whose
				// object lacks the expected interface, is still instantiated but then ignored.
				String name = element.getName();
				Object obj;
				try {
					obj = element.createExecutableExtension(ATTR_CLASS);
				} catch (CoreException e) {
					// An element whose class cannot be instantiated is skipped; the failure is reported.
					taskManager.error(e);
					continue;
				}
				if(name.equals(ELEM_PEER_MANAGER_NAME)){
					if(obj instanceof IPeerManager){
						IPeerManager manager = (IPeerManager) obj;
						manager.setTaskUtilities(taskManager);
						// Keyed by geType; a later peer manager of the same type replaces an
						// earlier one.
						peerManagers.put(manager.geType(), manager);
					}
				}
				else if(name.equals(ELEM_CHANNEL_MANAGER_NAME)){
					if(obj instanceof IChannelManager){
						IChannelManager manager = (IChannelManager) obj;
						manager.setTaskUtilities(taskManager);
						// Only one channel manager per type is kept; PeerCommunication looks it up
						// by the peer's channel type.
						channelManagers.put(manager.getType(), manager);
					}
				}
				else if(name.equals(ELEM_SERVICE_PROXY_MANAGER_NAME)){
					if(obj instanceof IServiceProxyManager){
						IServiceProxyManager manager = (IServiceProxyManager) obj;
						manager.setTaskUtilities(taskManager);
						// Service managers also receive the shared CommunicationManager as their
						// service utilities.
						manager.setServiceUtilities(communicationManager);
						// Lists grow per type: two proxy managers of type "TCP" both end up in the
						// list under "TCP", and PeerCommunication calls each of them.
						Collection<IServiceProxyManager> managers = serviceProxyManagers.get(manager.getType());
						if(managers == null){
							managers = new ArrayList<IServiceProxyManager>();
						}
						managers.add(manager);
						serviceProxyManagers.put(manager.getType(), managers);
					}
						
				}
				else if(name.equals(ELEM_SERVICE_PROVIDER_MANAGER_NAME)){
					if(obj instanceof IServiceProviderManager){
						IServiceProviderManager manager = (IServiceProviderManager) obj;
						manager.setTaskUtilities(taskManager);
						manager.setServiceUtilities(communicationManager);
						Collection<IServiceProviderManager> managers = serviceProviderManagers.get(manager.getType());
						if(managers == null){
							managers = new ArrayList<IServiceProviderManager>();
						}
						managers.add(manager);
						serviceProviderManagers.put(manager.getType(), managers);
					}
				}
				else if(name.equals(ELEM_SERVICE_VALUE_ADDER_MANAGER_NAME)){
					if(obj instanceof IServiceValueAdderManager){
						IServiceValueAdderManager manager = (IServiceValueAdderManager) obj;
						manager.setTaskUtilities(taskManager);
						manager.setServiceUtilities(communicationManager);
						Collection<IServiceValueAdderManager> managers = serviceValueAdderManagers.get(manager.getType());
						if(managers == null){
							managers = new ArrayList<IServiceValueAdderManager>();
						}
						managers.add(manager);
						serviceValueAdderManagers.put(manager.getType(), managers);
					}
				}
			}
		}
		// Set only after all maps are filled; the volatile write publishes them to threads that
		// read the flag without the lock.
		activated = true;
	}
	
	public static Map<String,IPeerManager> getPeerManagers(){
		if(!activated){
			init();
		}
		// Returns the live map, not a copy.
		return peerManagers;
	}
	
	public static Map<String,IChannelManager> getChannelManagers(){
		if(!activated){
			init();
		}
		return channelManagers;
	}
	
	public static Map<String, Collection<IServiceProxyManager>> getServiceProxyManagers(){
		if(!activated){
			init();
		}
		return serviceProxyManagers;
	}
	
	public static Map<String, Collection<IServiceProviderManager>> getServiceProviderManagers(){
		if(!activated){
			init();
		}
		return serviceProviderManagers;
	}
	
	public static Map<String, Collection<IServiceValueAdderManager>> getServiceValueAdderManagers(){
		if(!activated){
			init();
		}
		return serviceValueAdderManagers;
	}
	
	/**
	 * The dispatch-thread asserts in PeerCommunication and CommunicationManager call this getter,
	 * so the first of them can trigger the full load.
	 */
	public static TaskManager getTaskManager(){
		if(!activated){
			init();
		}
		return taskManager;
	}
	
	public static CommunicationManager getCommunicationManager(){
		if(!activated){
			init();
		}
		return communicationManager;
	}
	
	public static boolean isActivated(){
		// Reads the flag without triggering init.
		return activated;
	}
}
