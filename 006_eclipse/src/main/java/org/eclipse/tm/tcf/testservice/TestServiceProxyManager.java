/*
 * Keeps one TestServiceProxy per peer: creation wraps the given interface in a new proxy,
 * publishes it through the stored service utilities and records it, while removal unpublishes the
 * ITestService.NAME service for that peer and terminates the recorded proxy. setServiceUtilities
 * has to run before either call, since both use the stored utilities.
 */
package org.eclipse.tm.tcf.testservice;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.IServiceUtilities;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyInterface;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyManager;

public class TestServiceProxyManager implements IServiceProxyManager{

	private IServiceUtilities serviceUtilities;
	private final Map<IPeer,TestServiceProxy> proxies = new HashMap<IPeer,TestServiceProxy>();
	
	public void createServiceProxy(IPeer peer, IServiceProxyInterface serviceInterface) {
		TestServiceProxy proxy = new TestServiceProxy(serviceInterface);
		serviceUtilities.publishServideProxy(peer, proxy);
		// A second create for the same peer replaces the entry, so removal terminates only the
		// latest proxy.
		proxies.put(peer, proxy);
	}

	public String getType() {
		return "TCP";
	}

	public void removeServiceProxy(IPeer peer) {
		serviceUtilities.removeServiceProxy(peer, ITestService.NAME);
		TestServiceProxy proxy = proxies.remove(peer);
		if(proxy != null)
		proxy.terminate();
	}

	public void setServiceUtilities(IServiceUtilities utilities) {
		this.serviceUtilities = utilities;		
	}

	public void setTaskUtilities(ITaskUtilities taskUtilities) {
		
	}

}
