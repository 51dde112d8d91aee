package org.eclipse.tm.tcf.extender.service;

/**
 * Some methods to deal with UI and multi threading.
 */
public interface ITaskUtilities {
	/**
	 * Severity values for log. INFO, WARNING, ERROR and CANCEL are distinct powers of two, so each
	 * takes its own bit, and OK is zero.
	 */
	static final int OK = 0;
	static final int INFO = 1;
	static final int WARNING = 2;
	static final int ERROR = 4;
	static final int CANCEL = 8;
	
	/**
	 * Should return true if the current thread is an UI thread.
	 * 
	 * @return true of the current thread is an UI thread.
	 */
	boolean isDispatchThread();
	
	/**
	 * Logs the given exception.
	 * 
	 * @param e
	 */
	void error(Throwable e);
	
	/**
	 * Logs the given message.
	 * 
	 * @param severity
	 * @param message
	 */
	void log(int severity, String message);
	
	/**
	 * Schedules a {@link Runnable} in the UI thread.
	 * 
	 * @param runnable
	 */
	void invokeLater(Runnable runnable);
	
	/**
	 * Invokes a {@link Runnable} in the UI thread, returns an object if necessary.
	 * 
	 * @param options
	 * @param runnable
	 * @return
	 */
	Object invokeAndWaitReturn(int options, ReturnRunnable runnable);
	
	/**
	 * In contrast to {@link Runnable}, this interface has a return value.
	 */
	public static interface ReturnRunnable {
		/**
		 * Unlike Runnable.run, this returns a value for invokeAndWaitReturn to hand back, and it
		 * may throw a checked exception.
		 */
		Object runAndReturn() throws Exception;
	}
}
