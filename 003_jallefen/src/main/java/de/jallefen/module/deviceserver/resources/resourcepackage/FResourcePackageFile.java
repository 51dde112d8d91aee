package de.jallefen.module.deviceserver.resources.resourcepackage;

import java.io.File;

/**
 * A resource package file in the resource folder.
 */
public class FResourcePackageFile
{

	private final File mFile;

	public FResourcePackageFile(File pFile)
	{
		this.mFile = pFile;
	}

	public String getName()
	{
		return this.mFile.getName();
	}

	@Override
	public String toString()
	{
		return getName();
	}

}
