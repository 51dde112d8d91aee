package org.eclipse.tm.tcf.extender.service.provider;

import org.eclipse.tm.tcf.extender.service.IService;

/**
 * Interface of a service provider. The messages sent to the channel will be sent using the underlying stream.
 */
public interface IServiceProvider extends IService{

}
