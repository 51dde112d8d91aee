/*
 * Proxy manager whose callbacks take no action: creating or removing a proxy and receiving the
 * task or service utilities leave its state as it was. getType returns null, so TCFManager files
 * this manager under a null type key.
 */
package org.eclipse.tm.tcf.extensions.service;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.IServiceUtilities;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyInterface;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyManager;

public class LocatorServiceProxyManager implements IServiceProxyManager {
	
	private IServiceUtilities utilities;
	private Map<IPeer,ILocatorServiceProxy > proxies =new HashMap<IPeer, ILocatorServiceProxy>();
	
	@Override
	public void createServiceProxy(IPeer peer,
			IServiceProxyInterface communication) {
		
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public void removeServiceProxy(IPeer peer) {
		
	}

	@Override
	public void setTaskUtilities(ITaskUtilities taskHandler) {
		
	}

	@Override
	public void setServiceUtilities(IServiceUtilities serviceHandler) {
		
	}

}
