/*
 * Read-only lookup of resources, one by key or all at once.
 */
package de.jallefen.module.deviceserver.service.resource;

import java.util.Collection;

public interface ResourceService
{
	public Resource getResource( String pResourceKey );
	
	public Collection<Resource> getResources();
	
}
