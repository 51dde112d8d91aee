package de.jallefen;

/**
 * The checked base exception of the framework.
 */
public class FException extends Exception
{

	private static final long serialVersionUID = 1L;

	public FException(String pMessage)
	{
		super(pMessage);
	}

	public FException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}

}
