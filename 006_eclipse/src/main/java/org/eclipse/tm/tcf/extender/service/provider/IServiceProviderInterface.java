package org.eclipse.tm.tcf.extender.service.provider;

/**
 * This interface is used by services to send messages using the underlying channel. 
 */

public interface IServiceProviderInterface {
	
	/**
	 * Creates and sends an event using the underlying channel.
	 * 
	 * @param service service name
	 * @param event name of the event
	 * @param args argument of the the event
	 */
	void sendEvent(String service, String event, Object[] args);
	
	/**
	 * Creates and sends a result using the underlying channel.
	 * 
	 * @param token token to identify the corresponding command
	 * @param args argument of the result
	 */
	void sendResult(String token, Object[] args);
	
	/**
	 * Creates and sends a progress using the underlying channel.
	 * 
	 * @param token token to identify the corresponding command
	 * @param args argument of the result
	 */
	void sendProgress(String token, Object[] args);
	
	/**
	 * This interface is implemented by a class to deal with incoming commands.
	 */
	static interface ICommandServer {
		/**
		 * Called for incoming commands of the service it was registered for. Pass the given token
		 * to sendResult and sendProgress so each reply can be matched to this command.
		 */
		void command(String token, String name, Object[] args);
	}
	
	/**
	 * Adds a commands process interface. The given {@link ICommandServer} will be used from now on to handle commands for the given 
	 * service.
	 * 
	 * @param service the service name
	 * @param commandServer the command process
	 */
	void addCommandServer(String service, ICommandServer commandServer);
	
	/**
	 * Removes the given command process for the given service. 
	 * 
	 * @param service service name
	 * @param commandServer the command process
	 */
	void removeCommandServer(String service, ICommandServer commandServer);
	
	
	
}
