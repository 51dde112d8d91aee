package org.eclipse.tm.tcf.extender.peer;

/**
 * Interface of a TCF peer. A peer has a name, which identifies the peer, and some attributes. The channel type describes how to 
 * communicate with the peer. The service provider types specify all offered services.
 */
public interface IPeer {
	String getName();
	String getType();
	String getChannelType();
	String[] getServiceProxyTypes();
	String[] getServiceProviderTypes();
	String[] getServiceValueAdderTypes();
	/**
	 * Attributes map string names to string values. Unlike the other properties, they can be
	 * changed after creation.
	 */
	String getAttribute(String attributeName);
	void setAttribute(String attributeName, String attributeValue);
}
