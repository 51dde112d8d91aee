/*
 * Declares how resource packages are handled: one is stored from a stream under a name, the stored
 * package files are listed, and one is removed by name. Adding and removing can throw
 * FResourceException.
 */
package de.jallefen.module.deviceserver.service.resource;

import de.jallefen.module.deviceserver.resources.resource.FResourceException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageFile;

import java.io.InputStream;
import java.util.List;

/**
 * Stores, lists and removes resource packages.
 */
public interface IResourceService
{

	public List<FResourcePackageFile> getAvailableResourcePackages();

	public FResourcePackageFile addResourcePackage(String pPackageName,
			InputStream pPackageStream) throws FResourceException;

	public boolean removeResourcePackage(String pPackageName)
			throws FResourceException;

}
