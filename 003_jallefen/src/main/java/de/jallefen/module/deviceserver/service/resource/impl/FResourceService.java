package de.jallefen.module.deviceserver.service.resource.impl;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.resources.manager.FResourceManager;
import de.jallefen.module.deviceserver.resources.resource.FResourceException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageAlreadyExistsException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageFile;
import de.jallefen.module.deviceserver.service.resource.IResourceService;
import de.jallefen.module.deviceserver.service.resource.Resource;
import de.jallefen.module.deviceserver.service.resource.ResourceService;
import de.jallefen.util.FStreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class FResourceService implements IResourceService, ResourceService
{

	private FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private FResourceManager mResourceManager;

	@Override
	public Collection<Resource> getResources() {
		// Copies into a new list, so changes to the returned collection never reach the manager's
		// own collection.
		return mResourceManager.getResources().stream()
				.collect(Collectors.toList());
	}

	@Override
	public Resource getResource( String pResourceKey )
	{
		return this.mResourceManager.getResource(pResourceKey);

	}

	@Override
	public List<FResourcePackageFile> getAvailableResourcePackages()
	{
		return this.mResourceManager.getResourcePackageFiles();
	}

	@Override
	public FResourcePackageFile addResourcePackage( String pPackageName,
			InputStream pPackageStream ) throws FResourceException
	{
		// The name is joined to the resource folder below, so it must be checked first. A path
		// separator, "." or ".." would let the write land outside that folder.
		if( !isPlainFileName(pPackageName) )
		{
			this.mLogger.warn("resource package name {} is invalid",
					pPackageName);
			throw new FResourcePackageException(pPackageName,
					"invalid resource package name", null);
		}

		try
		{
			// first we have to check whether the package with the given file
			// name already exists
			File tResourcePackageFile = new File(this.mResourceManager
					.getResourceFolder(), pPackageName);
			// An existing package is never overwritten. The caller gets
			// FResourcePackageAlreadyExistsException instead.
			if( tResourcePackageFile.exists() )
			{
				this.mLogger.warn("resource package {} already exists",
						pPackageName);
				throw new FResourcePackageAlreadyExistsException(pPackageName);
			}

			// if the file doesn't exist we can write the resource package to
			// the resource folder
			// Closed before the manager reads the file, so it sees the complete written content.
			try( FileOutputStream tResourcePackageStream = new FileOutputStream(
					tResourcePackageFile) )
			{
				FStreamUtils.writeStream(pPackageStream, tResourcePackageStream);
			}
			catch( IOException tException )
			{
				// a partly written package would make a retry with the same name fail
				tResourcePackageFile.delete();
				throw tException;
			}

			try
			{
				// now we have to check whether the resource package is valid
				// the best way to check for errors is to add the resource
				// package
				this.mResourceManager.addResourcePackage(tResourcePackageFile);
			}
			catch( FResourceException tException )
			{
				// if there are errors we have to delete the resource package
				this.mLogger.warn("resource package {} is invalid",
						pPackageName);
				// The rejected file is removed so that it does not stay in the folder. Otherwise a
				// retry with the same name would fail the exists check above.
				tResourcePackageFile.delete();
				// Validation errors reach the caller unchanged; only IOExceptions are wrapped
				// below.
				throw tException;
			}

			return new FResourcePackageFile(tResourcePackageFile);
		}
		catch( IOException tException )
		{
			this.mLogger.warn("failed to store resource package {}",
					pPackageName);
			throw new FResourcePackageException(pPackageName,
					"failed to store resource package", tException);
		}
	}

	@Override
	public boolean removeResourcePackage( String pPackageName )
			throws FResourceException
	{
		try
		{
			return this.mResourceManager.removeResourcePackage(pPackageName);
		}
		catch( FResourcePackageException tException )
		{
			this.mLogger.warn("resource package {} is invalid", pPackageName);
			throw tException;
		}

	}

	/**
	 * True only for a single, non-empty path element. For example "pkg.zip" passes, while
	 * "a/pkg.zip", "..\\pkg.zip", "." and "" fail. The getName check covers the platform
	 * separator, and the explicit checks reject both '/' and '\\' on any platform.
	 */
	private static boolean isPlainFileName( String pName )
	{
		if( pName == null || pName.isEmpty() || ".".equals(pName)
				|| "..".equals(pName) )
		{
			return false;
		}
		return new File(pName).getName().equals(pName)
				&& pName.indexOf('/') < 0 && pName.indexOf('\\') < 0;
	}

	public final FResourceManager getResourceManager()
	{
		return this.mResourceManager;
	}

	public final void setResourceManager( FResourceManager pResourceManager )
	{
		this.mResourceManager = pResourceManager;
	}
}
