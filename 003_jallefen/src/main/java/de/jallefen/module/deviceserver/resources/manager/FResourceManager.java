package de.jallefen.module.deviceserver.resources.manager;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.resources.resource.FResourceException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageFile;
import de.jallefen.module.deviceserver.service.resource.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Manages the resource folder: every file in it is a resource package, a ZIP
 * file whose entries are the resources, keyed by the entry names.
 */
public class FResourceManager
{

	private FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private final File mResourceFolder;

	/**
	 * The resources of each loaded package, by package name.
	 */
	private final Map<String, Map<String, Resource>> mPackages = new TreeMap<String, Map<String, Resource>>();

	/**
	 * Creates the manager and loads the packages the resource folder holds.
	 */
	public FResourceManager(File pResourceFolder)
	{
		this.mResourceFolder = pResourceFolder;
		pResourceFolder.mkdirs();
		File[] tFiles = pResourceFolder.listFiles(File::isFile);
		for( File tFile : (tFiles != null) ? tFiles : new File[0] )
		{
			try
			{
				addResourcePackage(tFile);
			}
			catch( FResourceException tException )
			{
				this.mLogger.warn("resource package {} is invalid", tFile.getName());
			}
		}
	}

	public File getResourceFolder()
	{
		return this.mResourceFolder;
	}

	/**
	 * Validates and loads the given package file.
	 * 
	 * @throws FResourceException
	 *             Thrown if the file is no ZIP file or holds no resources.
	 */
	public synchronized void addResourcePackage(File pPackageFile)
			throws FResourceException
	{
		Map<String, Resource> tResources = new TreeMap<String, Resource>();
		try( ZipFile tZip = new ZipFile(pPackageFile) )
		{
			Enumeration<? extends ZipEntry> tEntries = tZip.entries();
			while( tEntries.hasMoreElements() )
			{
				ZipEntry tEntry = tEntries.nextElement();
				if( !tEntry.isDirectory() )
				{
					try( InputStream tIn = tZip.getInputStream(tEntry) )
					{
						tResources.put(tEntry.getName(),
								new Resource(tEntry.getName(), tIn.readAllBytes()));
					}
				}
			}
		}
		catch( IOException tException )
		{
			throw new FResourcePackageException(pPackageFile.getName(),
					"invalid resource package", tException);
		}
		if( tResources.isEmpty() )
		{
			throw new FResourcePackageException(pPackageFile.getName(),
					"resource package holds no resources", null);
		}
		this.mPackages.put(pPackageFile.getName(), tResources);
	}

	/**
	 * Removes the package with the given name and deletes its file.
	 * 
	 * @return true if the package has been removed, false if there is none of
	 *         that name.
	 */
	public synchronized boolean removeResourcePackage(String pPackageName)
			throws FResourceException
	{
		if( pPackageName == null || !this.mPackages.containsKey(pPackageName) )
		{
			return false;
		}
		if( !new File(this.mResourceFolder, pPackageName).delete() )
		{
			throw new FResourcePackageException(pPackageName,
					"failed to delete resource package", null);
		}
		this.mPackages.remove(pPackageName);
		return true;
	}

	public synchronized List<FResourcePackageFile> getResourcePackageFiles()
	{
		List<FResourcePackageFile> tFiles = new ArrayList<FResourcePackageFile>();
		for( String tName : this.mPackages.keySet() )
		{
			tFiles.add(new FResourcePackageFile(new File(this.mResourceFolder, tName)));
		}
		return tFiles;
	}

	public synchronized Collection<Resource> getResources()
	{
		List<Resource> tResources = new ArrayList<Resource>();
		this.mPackages.values().forEach(tMap -> tResources.addAll(tMap.values()));
		return tResources;
	}

	/**
	 * @return The resource with the given key, or null.
	 */
	public synchronized Resource getResource(String pResourceKey)
	{
		for( Map<String, Resource> tResources : this.mPackages.values() )
		{
			if( tResources.containsKey(pResourceKey) )
			{
				return tResources.get(pResourceKey);
			}
		}
		return null;
	}

}
