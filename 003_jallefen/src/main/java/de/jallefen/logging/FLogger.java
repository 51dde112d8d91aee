package de.jallefen.logging;

import org.slf4j.Logger;

/**
 * FLogger
 * 
 * The logger of the framework. Messages take "{}" placeholders for their arguments.
 */
public class FLogger
{
	private final Logger	mLogger;

	/**
	 * Create a logger writing to the given SLF4J logger.
	 * 
	 * @param pLogger the logger to write to
	 */
	FLogger(Logger pLogger)
	{
		mLogger = pLogger;
	}

	/**
	 * Log a debug message.
	 * 
	 * @param pFormat the message with "{}" placeholders
	 * @param pArgs the arguments for the placeholders
	 */
	public void debug(String pFormat, Object... pArgs)
	{
		mLogger.debug(pFormat, pArgs);
	}

	/**
	 * Log a warning.
	 * 
	 * @param pFormat the message with "{}" placeholders
	 * @param pArgs the arguments for the placeholders
	 */
	public void warn(String pFormat, Object... pArgs)
	{
		mLogger.warn(pFormat, pArgs);
	}
}
