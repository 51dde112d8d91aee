package de.jallefen.module.deviceserver.resources.resourcepackage;

/**
 * Thrown if a resource package of the same name already exists.
 */
public class FResourcePackageAlreadyExistsException extends FResourcePackageException
{

	private static final long serialVersionUID = 1L;

	public FResourcePackageAlreadyExistsException(String pPackageName)
	{
		super(pPackageName, "resource package already exists", null);
	}

}
