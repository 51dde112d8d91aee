package de.jallefen.module.deviceserver.session;

import de.jallefen.FException;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.command.FCommandException;
import de.jallefen.module.deviceserver.command.ICommand;
import de.jallefen.module.deviceserver.device.IDevice;

/**
 * A session of a device with the server.
 */
public abstract class FAbstractServerSession
{

	protected FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/**
	 * @return The key of the session (the IMEI of the device).
	 */
	public abstract Long getSessionKey();

	/**
	 * @return The device of this session.
	 */
	public abstract IDevice getDevice();

	/**
	 * Sends a command to the device.
	 * 
	 * @param pCmd
	 *            The command to send.
	 * @throws FException
	 *             Thrown if the command could not be sent.
	 */
	public void send(ICommand pCmd) throws FException
	{
		this.mLogger.debug("[{}] Sending command {}", getSessionKey(), pCmd);
	}

	/**
	 * Sends bytes to the device.
	 */
	public abstract void send(byte[] pBytes) throws FCommandException;

	/**
	 * Hands the connection of the given session over to this session.
	 */
	public abstract void replaceWithSession(
			FAbstractServerSession pNewServerSession) throws FException;

	/**
	 * Closes the session.
	 */
	public abstract void close();

}
