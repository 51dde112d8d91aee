package org.eclipse.tm.tcf.extender.service.valueadder;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.IServiceUtilities;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProviderInterface;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyInterface;

public interface IServiceValueAdderManager {
	/**
	 * to get the type of ServiceValueAdder created
	 */
	String getType();

	void setServiceUtilities(IServiceUtilities serviceUtilities);

	void setTaskUtilities(ITaskUtilities taskUtilities);

	/**
	 * creation of new ServiceValueAdder
	 * 
	 * @param peer
	 *            for which the ServiceValueAdder is created
	 */
	void createServiceValueAdder(IPeer peer,
			IServiceProxyInterface serviceProxy,
			IServiceProviderInterface serviceProvider);

	/**
	 * remove of the ServiceValueAdder of a peer
	 * 
	 * @param peer
	 */
	void removeServiceValueAdder(IPeer peer);
}
