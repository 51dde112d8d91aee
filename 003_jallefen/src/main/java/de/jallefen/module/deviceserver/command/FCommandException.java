package de.jallefen.module.deviceserver.command;

import de.jallefen.FException;

/**
 * Thrown if a command could not be sent to a device.
 */
public class FCommandException extends FException
{

	private static final long serialVersionUID = 1L;

	public FCommandException(String pMessage)
	{
		super(pMessage);
	}

}
