package de.jallefen.module.deviceserver.resources.resource;

import de.jallefen.FException;

/**
 * Thrown if a resource could not be handled.
 */
public class FResourceException extends FException
{

	private static final long serialVersionUID = 1L;

	public FResourceException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}

}
