/*
 * Service type whose SERVICE_NAME constant names it "Locator".
 */
package org.eclipse.tm.tcf.extensions.service;

import org.eclipse.tm.tcf.extender.service.IService;

public interface LocatorService extends IService{
	public static final String SERVICE_NAME="Locator";
}
