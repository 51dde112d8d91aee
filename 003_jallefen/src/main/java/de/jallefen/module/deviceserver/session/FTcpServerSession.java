package de.jallefen.module.deviceserver.session;

import de.jallefen.FException;
import de.jallefen.module.deviceserver.command.FCommandException;
import de.jallefen.module.deviceserver.command.ICommand;
import de.jallefen.module.deviceserver.device.IDevice;
import de.jallefen.module.deviceserver.device.manager.FDeviceManager;
import de.jallefen.net.mina.common.SessionConfig;

import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

/**
 * Implementation of the {@link FAbstractServerSession} that handles
 * communication via TCP/IP.
 * 
 */
public class FTcpServerSession extends FAbstractServerSession
{

	/**
	 * The session with which data can be sent to the device.
	 */
	private IoSession mSession;

	/**
	 * One listener instance is shared by every write of this session.
	 */
	private SendListener mSendListener;

	/**
	 * {@link IoFutureListener} that triggers if a command has been sent to the
	 * device.
	 * 
	 */
	protected class SendListener implements IoFutureListener<WriteFuture>
	{

		/**
		 * Called when the write-operation on the future has finished.
		 * 
		 * @param pFuture
		 *            The future on which the operation has been performed.
		 */
		@Override
		public void operationComplete( WriteFuture pFuture )
		{
			// Called once per finished write; the outcome of the future is not examined here.
			FTcpServerSession.this.mLogger.debug("[{}] Command written ...",
					FTcpServerSession.this.getSessionKey());
		}

	}

	/**
	 * Creates a new TCP server session.
	 * 
	 * @param pSession
	 *            The session that has been created by MINA Framework.
	 */
	public FTcpServerSession(IoSession pSession)
	{
		mSession = pSession;

		// create listener
		this.mSendListener = new SendListener();
	}

	/**
	 * Retrieves the session with which data can be sent to the device.
	 * 
	 * @return The session with which data can be sent to the device.
	 */
	private final IoSession getIoSession()
	{
		return this.mSession;
	}

	/**
	 * @see de.jallefen.module.deviceserver.session.FAbstractServerSession#getSessionKey()
	 */
	@Override
	public Long getSessionKey()
	{
		if( this.mSession == null )
		{
			return null;
		}
		// The key exists only while the "CONFIG" attribute is set. closeIoSession and
		// replaceWithSession remove it, after which this returns null.
		SessionConfig tConfig = (SessionConfig) this.mSession.getAttribute("CONFIG");
		if( tConfig == null )
		{
			return null;
		}
		return tConfig.getSessionId();
	}

	/**
	 * @see de.jallefen.module.deviceserver.session.FAbstractServerSession#getDevice()
	 */
	@Override
	public IDevice getDevice()
	{
		Long tSessionKey = this.getSessionKey();
		if( tSessionKey == null )
		{
			return null;
		}
		else
		{
			// The device is resolved through the session key, so a closed or replaced session
			// yields no device.
			return FDeviceManager.getInstance().getDevice(tSessionKey);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws FCommandException
	 *             Thrown if the {@link ICommand} could not be sent to the
	 *             client.
	 */
	@Override
	public void send(ICommand pCmd) throws FException
	{
		// These checks run before super.send, so a command is not handed on for a session that
		// cannot write it.
		if( !this.mSession.isConnected() )
		{
			throw new FCommandException("The session is not connected.");
		}
		else if( this.mSession.isClosing() )
		{
			throw new FCommandException("The session is closing.");
		}

		super.send(pCmd);

		// The write is asynchronous; this method returns before the data is sent.
		this.mSession.write(pCmd).addListener(this.mSendListener);
	}

	@Override
	public void send( byte[] pBytes ) throws FCommandException
	{
		if(!this.mSession.isConnected())
		{
			throw new FCommandException("The session is not connected.");

		}
		else if(this.mSession.isClosing())
		{
			throw new FCommandException("The session is closing.");
		}
		
		this.mSession.write(pBytes).addListener(this.mSendListener);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws FServerSessionException
	 *             Thrown if the provided {@link FAbstractServerSession} is not
	 *             of the same type.
	 */
	@Override
	public void replaceWithSession(
			FAbstractServerSession pNewServerSession) throws FServerSessionException
	{
		// check if the same types of sessions are
		// in place
		if( !(pNewServerSession instanceof FTcpServerSession) )
		{
			throw new FServerSessionException("session is not compatible");
		}

		// get the new session
		FTcpServerSession tNewTcpServerSession = (FTcpServerSession) pNewServerSession;

		// remove self from MINA session
		this.mSession.removeAttribute("CONFIG");

		// close the old MINA session
		this.closeIoSession();

		// set the new MINA session
		this.mSession = tNewTcpServerSession.getIoSession();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close()
	{
		this.closeIoSession();
	}

	/**
	 * Closes the {@link IoSession}.
	 */
	private void closeIoSession()
	{
		// Skipped when already closing, so repeated close calls do nothing.
		if( (this.mSession != null) && (!this.mSession.isClosing()) )
		{
			// invalidate session
			this.mSession.removeAttribute("CONFIG");

			// close
			this.mSession.suspendRead();
			this.mSession.suspendWrite();
			this.mSession.close(true);
		}
	}

	/** @see java.lang.Object#toString() */
	@Override
	public String toString()
	{
		// Yields "null" once the session has no key.
		return String.valueOf(this.getSessionKey());
	}

}
