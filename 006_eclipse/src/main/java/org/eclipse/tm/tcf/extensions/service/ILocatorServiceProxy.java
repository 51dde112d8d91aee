/*
 * Marker type for locator service proxies; it adds nothing to IServiceProxy.
 */
package org.eclipse.tm.tcf.extensions.service;

import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxy;

public interface ILocatorServiceProxy extends IServiceProxy{
	
}
