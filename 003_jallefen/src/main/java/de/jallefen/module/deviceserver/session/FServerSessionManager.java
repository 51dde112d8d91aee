package de.jallefen.module.deviceserver.session;

import de.jallefen.FException;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.device.IDevice;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * The {@link FServerSessionManager} is the class that administrates all the
 * sessions that are opened to the server. With this class, all session-related
 * information is spread throughout the whole application.
 * 
 */
@ManagedResource(objectName = "de.jallefen.deviceserver:type=server,name=ServerSessionManager", description = "Session manager for device sessions")
public class FServerSessionManager
{

	/**
	 * The singleton instance of this session manager.
	 */
	private static FServerSessionManager sInstance = new FServerSessionManager();

	/**
	 * The logger instance for this class.
	 */
	private FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/**
	 * The map of all {@link FAbstractServerSession}s.
	 */
	private Map<Long, FAbstractServerSession> mSessions = new ConcurrentHashMap<Long, FAbstractServerSession>();

	/**
	 * The list of all {@link ISessionListener}s
	 */
	private Queue<ISessionListener> mListeners = new ConcurrentLinkedQueue<ISessionListener>();

	/**
	 * Gets the singleton instance of this session manager.
	 * 
	 * @return The singleton instance of this session manager.
	 */
	public static FServerSessionManager getInstance()
	{
		// Created eagerly at class initialisation, so every caller shares this one instance.
		return FServerSessionManager.sInstance;
	}
	
	public void setListeners(List<ISessionListener> listeners){
		// Appends to the listeners already registered rather than replacing them. A null element
		// throws NullPointerException.
		listeners.forEach(mListeners::add);
	}

	/**
	 * Adds a session listener to the list of {@link ISessionListener}s.
	 * 
	 * @param pListener
	 *            The listener to add.
	 * @return true if the listener has been added, otherwise false.
	 */
	public boolean addSessionListener(ISessionListener pListener)
	{
		// ConcurrentLinkedQueue.add always returns true and rejects null. Adding the same listener
		// twice makes it notified twice.
		return this.mListeners.add(pListener);
	}

	/**
	 * Removes a session listener from the list of {@link ISessionListener}s.
	 * 
	 * @param pListener
	 *            The listener to remove.
	 * @return true if the listener has been removed, otherwise false.
	 */
	public boolean removeSessionListener(ISessionListener pListener)
			throws Exception
	{
		// Removes only one occurrence of a listener added more than once.
		return this.mListeners.remove(pListener);
	}

	/**
	 * Adds a session to the map of all sessions.
	 * 
	 * @param pKey
	 *            The key of the session.
	 * @param pSession
	 *            The session that will be added.
	 */
	public void addSession(Long pKey, FAbstractServerSession pSession)
	{
		// An existing session under the same key is overwritten without being closed. Listeners
		// then receive only sessionAdded.
		this.mSessions.put(pKey, pSession);
		this.mLogger.debug("[{}] Session added to pool, new size is [{}]",  pKey, this.mSessions.size());

		// notification of listeners
		for( ISessionListener tListener : this.mListeners )
		{
			tListener.sessionAdded(pSession);
		}
	}

	/**
	 * Closes the {@link FAbstractServerSession} with the given key.
	 * 
	 * @param pKey
	 *            The key of the {@link FAbstractServerSession} that will be
	 *            closed.
	 */
	@ManagedOperation(description = "Close the session of the device")
	@ManagedOperationParameters(
			@ManagedOperationParameter(name = "IMEI", description = "IMEI of the device")
	)
	public void closeSession(Long pKey)
	{
		// Only closes the session. The map entry stays until removeSession is called for the key.
		FAbstractServerSession tServerSession = this.mSessions.get(pKey);
		if( tServerSession != null )
		{
			tServerSession.close();
		}
	}

	/**
	 * Removes a session from the map of all sessions.
	 * 
	 * @param pKey
	 *            The key of the session that will be removed.
	 * @return The removed session.
	 */
	public FAbstractServerSession removeSession(Long pKey)
	{
		FAbstractServerSession tSession = this.mSessions.remove(pKey);
		this.mLogger.debug("[{}] Session removed from pool, new size is [{}]",  pKey, this.mSessions.size());

		// notification of listeners
		for( ISessionListener tListener : this.mListeners )
		{
			// Listeners are notified even when no session was stored under the key, and then
			// receive null.
			tListener.sessionRemoved(tSession);
		}

		return tSession;
	}

	/**
	 * Replaces the old {@link FAbstractServerSession} with the given key with
	 * the provided {@link FAbstractServerSession}.
	 * 
	 * @param pKey
	 *            The key of the servers session that will be replaced.
	 * @param pNewServerSession
	 *            The new server session that replaces the old one.
	 * @throws FException
	 *             Thrown if something goes wrong.
	 */
	public void replaceSession(Long pKey,
			FAbstractServerSession pNewServerSession)
			throws FException
	{
		FAbstractServerSession tOldServerSession = this.mSessions.get(pKey);

		if( tOldServerSession == null )
		{
			throw new FServerSessionException(
					"no old session found for replacement.");
		}

		// The map entry is kept: the old session object stays registered and takes over the new
		// connection. The pool size is therefore unchanged.
		tOldServerSession.replaceWithSession(pNewServerSession);

		// notification of listeners
		for( ISessionListener tListener : this.mListeners )
		{
			tListener.sessionReplaced(tOldServerSession);
		}

		this.mLogger.debug("[{}] Session replaced in pool, new size is [{}]", pKey, this.mSessions.size());
	}

	/**
	 * Retrieves the {@link FAbstractServerSession} that is associated with the
	 * given device.
	 * 
	 * @param pDevice
	 *            The device for which the {@link FAbstractServerSession} is
	 *            retrieved.
	 * @return The given {@link FAbstractServerSession}.
	 */
	public FAbstractServerSession getServerSession(IDevice pDevice)
	{
		// A null device yields null instead of a lookup.
		return (pDevice != null) ? this.getServerSession(pDevice.getImei())
				: null;
	}

	/**
	 * Retrieves the {@link FAbstractServerSession} with the given key.
	 * 
	 * @param pKey
	 *            The key of the given {@link FAbstractServerSession}.
	 * @return The given {@link FAbstractServerSession}.
	 */
	public FAbstractServerSession getServerSession(Long pKey)
	{
		// The null check is needed because ConcurrentHashMap.get(null) throws
		// NullPointerException.
		return (pKey != null) ? this.mSessions.get(pKey) : null;
	}

	/**
	 * Retrieves the number of currently open sessions.
	 * 
	 * @return The number of currently open sessions.
	 */
	@ManagedAttribute(description = "Count of currently active open sessions.")
	public long getSessionCount()
	{
		return this.mSessions.size();
	}

	/**
	 * Retrieves all currently open {@link FAbstractServerSession}s.
	 * 
	 * @return All currently open {@link FAbstractServerSession}s.
	 */
	public Collection<FAbstractServerSession> getServerSessions()
	{
		// A live read-only view: later adds and removes show through it.
		return Collections.unmodifiableCollection(this.mSessions.values());
	}

	@ManagedOperation(description = "Close all device sessions")
	public void closeSessions()
	{
		// ConcurrentHashMap does not lock on its own monitor. This block only excludes other code
		// synchronizing on mSessions, so puts and removes can still run during the loop.
		synchronized( this.mSessions )
		{
			for( FAbstractServerSession tSession : this.mSessions.values() )
			{
				// The iteration is weakly consistent. Sessions removed while it runs cause no
				// ConcurrentModificationException.
				tSession.close();
			}
		}
	}

}
