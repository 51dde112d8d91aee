package org.eclipse.tm.tcf.extender.service.proxy;

/**
 * This interface is implemented by the framework and can be used by service proxies for sending messages.
 */

public interface IServiceProxyInterface {
	/**
	 * Creates and sends a command.
	 * 
	 * @param service
	 * @param command
	 * @param args
	 * @param commandListener
	 * @return
	 */
	String sendCommand(String service, String command, Object[] args, ICommandListener commandListener);
	
	/**
	 * This interface must be implemented when sending commands with the {@link #sendCommand(String, String, Object[], ICommandListener)} method.
	 *
	 */
	public static interface ICommandListener {
		/**
		 * Every callback carries the command's token, so one listener can serve several commands.
		 * progress may arrive before the result, and terminated passes a non-null error when the
		 * command failed.
		 */
		void terminated(String token, Exception error);
		void progress(String token, Object[] args);
		void result(String token, Object[] args);
	}
	
	/**
	 * Add an event listener to allow receiving events from the event listener with the given name. 
	 * 
	 * @param name
	 * @param listener
	 */
	void addEventListener(String name, IEventListener listener);
	
	/**
	 * Removes a listener.
	 * 
	 * @param name
	 * @param listener
	 */
	void removeEventListener(String name, IEventListener listener);
	
	/**
	 * This interface must be implemented when receiving events using the {@link #addEventListener(String, IEventListener)} and
	 * {@link #removeEventListener(String, IEventListener)} methods. 
	 */
	public static interface IEventListener {
		void event(String name, Object[] args);
	}
}
