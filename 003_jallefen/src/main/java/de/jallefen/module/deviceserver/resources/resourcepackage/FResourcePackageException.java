package de.jallefen.module.deviceserver.resources.resourcepackage;

import de.jallefen.module.deviceserver.resources.resource.FResourceException;

/**
 * Thrown if a resource package could not be handled.
 */
public class FResourcePackageException extends FResourceException
{

	private static final long serialVersionUID = 1L;

	public FResourcePackageException(String pPackageName, String pMessage,
			Throwable pCause)
	{
		super(pMessage + ": " + pPackageName, pCause);
	}

}
