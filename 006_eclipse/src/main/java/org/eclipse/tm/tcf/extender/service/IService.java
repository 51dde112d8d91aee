package org.eclipse.tm.tcf.extender.service;

/**
 * This interface specifies the base method all services have to implement.
 */
public interface IService{
	/**
	 * Returns the name of the service. This name is used to assign messages to this service.
	 * 
	 * @return the name of the service.
	 */
	String getName();
}
