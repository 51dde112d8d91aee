package de.jallefen.logging;

import org.slf4j.LoggerFactory;

/**
 * FLoggerFactory
 * 
 * Creates the loggers of the framework.
 */
public class FLoggerFactory
{
	/**
	 * @param pClass the class which logs
	 * @return a logger named after the class
	 */
	public static FLogger getLogger(Class<?> pClass)
	{
		return new FLogger(LoggerFactory.getLogger(pClass));
	}
}
