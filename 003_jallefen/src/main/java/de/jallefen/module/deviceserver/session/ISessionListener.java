package de.jallefen.module.deviceserver.session;

/**
 * Hears the changes of the session pool.
 */
public interface ISessionListener
{

	public void sessionAdded(FAbstractServerSession pSession);

	public void sessionReplaced(FAbstractServerSession pSession);

	public void sessionRemoved(FAbstractServerSession pSession);

}
