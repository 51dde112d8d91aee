package de.jallefen.module.deviceserver.session;

import de.jallefen.FException;

/**
 * Thrown if a server session could not be handled.
 */
public class FServerSessionException extends FException
{

	private static final long serialVersionUID = 1L;

	public FServerSessionException(String pMessage)
	{
		super(pMessage);
	}

}
