package org.eclipse.tm.tcf.extender.service.proxy;

import org.eclipse.tm.tcf.extender.service.IService;

/**
 * Interface for a service proxy. A proxy can be used to send and receive messages using the message sender.
 *
 */
public interface IServiceProxy extends IService {
	
}
