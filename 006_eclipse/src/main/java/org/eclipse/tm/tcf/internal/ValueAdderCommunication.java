/*
 * Sits between a peer's target side and its channel so that registered listeners, command servers
 * and value adders can intercept messages as they pass. The constructor attaches every value adder
 * manager registered for each of the peer's value adder types, then has the channel manager for
 * the peer's channel type create the channel; terminate undoes both in that same order. Messages
 * from the target go through handleMessageFromTarget, either to a local listener or on to the
 * channel. Messages delivered through sendMessage go through handleMessageFromServer, either to a
 * local command server or on to every message sender. The four handleMessage methods assert they
 * run on the dispatch thread, and the send methods move onto it when called from elsewhere.
 */
package org.eclipse.tm.tcf.internal;

import java.util.Map;

import org.eclipse.tm.tcf.extender.channel.IChannelInterface;
import org.eclipse.tm.tcf.extender.channel.IChannelManager;
import org.eclipse.tm.tcf.extender.message.Command;
import org.eclipse.tm.tcf.extender.message.Event;
import org.eclipse.tm.tcf.extender.message.IMessage;
import org.eclipse.tm.tcf.extender.message.Progress;
import org.eclipse.tm.tcf.extender.message.Result;
import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProviderInterface;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyInterface;
import org.eclipse.tm.tcf.extender.service.valueadder.IServiceValueAdderManager;

/**
 * ValueAdderCommunication extends PeerCommunication.
 * In this class the value added services are intercepted and handled.  
 */
public class ValueAdderCommunication extends PeerCommunication implements IChannelManager,
																		  IChannelInterface.IMessageSender{
	
	/**
	 * the channelInterface gives access to the channel for this communication
	 */
	protected IChannelInterface channelInterface;
	
	/**
	 * Create a new object that includes all the needed information for terminate the value adders
	 * and send/receive messages.
	 * 
	 * @param peer connects to
	 */
	public ValueAdderCommunication(IPeer peer) {
		// Must be built on the dispatch thread, the same thread that later runs every routing
		// method.
		assert TCFManager.getTaskManager().isDispatchThread();
		this.peer = peer; 
		valueAdderCom = null;
		// A type with no registered manager list is skipped; for every other type, each manager in
		// its list creates a value adder for this peer, with this object passed in both remaining
		// arguments.
		String[] types = peer.getServiceValueAdderTypes();
		for (String type : types) {
			if (TCFManager.getServiceValueAdderManagers().get(type) != null) {
				for (IServiceValueAdderManager manager : TCFManager.getServiceValueAdderManagers().get(type)) {
						manager.createServiceValueAdder(peer, this, this);
				}
			}
		}
	    // The channel is created last, after every value adder for the peer exists, and its
	    // manager is chosen by the peer's channel type.
	    TCFManager.getChannelManagers().get(peer.getChannelType()).createChannel(peer, this);
	}
	
	/**
	 * Removes the value adders and then the channel, mirroring the constructor, and clears peer
	 * only at the end because every step before it reads peer.
	 */
	public void terminate() {
		String[] types = peer.getServiceValueAdderTypes();
		for (String type : types) {
			if (TCFManager.getServiceValueAdderManagers().get(type) != null) {
				for (IServiceValueAdderManager manager : TCFManager.getServiceValueAdderManagers().get(type)) {
					manager.removeServiceValueAdder(peer);
				}
			}
		}
		TCFManager.getChannelManagers().get(peer.getChannelType()).removeChannel(peer);
		valueAdderCom = null;
		this.peer = null;
				
	}
	
	
	/**
	 * Routes a message from the target: an event goes to the listener registered for its service,
	 * and a result or progress goes to the command listener for its token. Anything with no
	 * matching listener goes on to the channel.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessageFromTarget(IMessage msg) {
		assert TCFManager.getTaskManager().isDispatchThread();
		IServiceProxyInterface.IEventListener eListener;
		IServiceProxyInterface.ICommandListener cRListener, cPListener;
		switch (msg.getType()) {
			    case Event.TYPE :
			    	if ( (eListener = eventListeners.get(msg.getService())) != null) {
			    		eListener.event(msg.getName(), msg.getData());
			    		return;
			    	}
			    	break;
			    case Result.TYPE :
			    	// A result removes the listener because it ends the command, while progress
			    	// only reads it; after a result for token T, a later progress for T finds no
			    	// listener and falls through to the channel.
			    	if ( (cRListener = commandListeners.remove(msg.getToken())) != null) {
			    		cRListener.result(msg.getToken(), msg.getData());
			    		return;
			    	}
			    	break;
			    case Progress.TYPE :
			    	if ( (cPListener = commandListeners.get(msg.getToken())) != null) {
			    		cPListener.progress(msg.getToken(), msg.getData());
			    		return;
			    	}
			    	break;
			}
			// Reached by every other message type, and by any event, result or progress that no
			// listener claimed.
			this.handleMessageToServer(msg);
		
	}

	@Override
	protected void handleMessageToTarget(IMessage msg) {
		assert TCFManager.getTaskManager().isDispatchThread();
		// Every registered sender gets the same message object; with no senders, the message is
		// not passed on.
		for (IChannelInterface.IMessageSender sender : messageSenders) {
			sender.sendMessage(msg);
		}
	}
	

	
	/**
	 * A command whose service has a registered command server is handled here; every other message
	 * continues toward the target.
	 */
	@SuppressWarnings("unchecked")
	protected void handleMessageFromServer(IMessage msg) {
	 assert TCFManager.getTaskManager().isDispatchThread();
	 IServiceProviderInterface.ICommandServer cServer;
	 switch (msg.getType()) {
	      case Command.TYPE :
	    	  if ( (cServer = commandServers.get(msg.getService())) != null) {
	    		  cServer.command(msg.getToken(), msg.getName(), msg.getData());
	    		  return;
	    	  }
	    	  break;
	      }
	 handleMessageToTarget(msg);
	 }

	
	protected void handleMessageToServer(IMessage msg) {
	 assert TCFManager.getTaskManager().isDispatchThread();
	 // channelInterface is set only in createChannel, so that call must have happened before any
	 // message reaches this point.
	 channelInterface.handleMessage(msg);
	 }

			
		
		/**
		 * Off the dispatch thread, the call re-posts itself through invokeLater and returns at
		 * once; on the dispatch thread, it wraps the data in an Event with a freshly generated
		 * token and passes it to the channel. sendProgress and sendResult follow the same pattern.
		 */
		public void sendEvent(final String serviceId, final String name, final Object[] data) {
			if (!TCFManager.getTaskManager().isDispatchThread()) {
	            TCFManager.getTaskManager().invokeLater(new Runnable() {
	                public void run() {
	                	sendEvent(serviceId, name, data);
	                }
	            });
	        }
			else {
				String token = generateToken();
				IMessage msg = new Event(token, serviceId, name, data);
				this.handleMessageToServer(msg);
			}
		}


		public void sendProgress(final String token, final Object[] data) {
			if (!TCFManager.getTaskManager().isDispatchThread()) {
	            TCFManager.getTaskManager().invokeLater(new Runnable() {
	                public void run() {
	                	sendProgress(token, data);
	                }
	            });
	        }
			else {
				// Progress and result messages carry a null service and name; only the caller's
				// token ties them to their command.
				IMessage msg = new Progress(token, null, null, data);
				this.handleMessageToServer(msg);
			}
		}


		public void sendResult(final String token, final Object[] data) {
			if (!TCFManager.getTaskManager().isDispatchThread()) {
	            TCFManager.getTaskManager().invokeLater(new Runnable() {
	                public void run() {
	                	sendResult(token, data);
	                }
	            });
	        }
			else{
				IMessage msg = new Result(token, null, null, data);
				this.handleMessageToServer(msg);
			}
		}

		
		/* (non-Javadoc)
		 * @see org.eclipse.tm.tcf.extender.channel.IChannelManager#createChannel(org.eclipse.tm.tcf.extender.peer.IPeer, org.eclipse.tm.tcf.extender.channel.IChannelInterface)
		 */
		public void createChannel(IPeer peer, IChannelInterface channelInterface) {
			// Storing the interface lets handleMessageToServer reach the channel, and registering
			// as a message sender lets the channel call sendMessage on this object.
			this.channelInterface = channelInterface;
			channelInterface.addMessageSender(this);
		}


		/* (non-Javadoc)
		 * @see org.eclipse.tm.tcf.extender.channel.IChannelManager#getType()
		 */
		public String getType() {
			return null;
		}


		
		/**
		 * @see org.eclipse.tm.tcf.extender.channel.IChannelManager#isConnected(org.eclipse.tm.tcf.extender.peer.IPeer)
		 */
		public boolean isConnected(IPeer peer) {
			return false;
		}


		
		/**
		 * @see org.eclipse.tm.tcf.extender.channel.IChannelManager#removeChannel(org.eclipse.tm.tcf.extender.peer.IPeer)
		 */
		public void removeChannel(IPeer peer) {
			// Detaches from the channel first, then terminate tears down the value adders and the
			// channel itself.
			this.channelInterface.removeMessageSender(this);
			terminate();
		}


		
		/**
		 * @see org.eclipse.tm.tcf.extender.channel.IChannelManager#setTaskUtilities(org.eclipse.tm.tcf.extender.service.ITaskUtilities)
		 */
		public void setTaskUtilities(ITaskUtilities taskUtilities) {
			
		}


		
		/**
		 * @see org.eclipse.tm.tcf.extender.channel.IChannelManager#actAsComServer(java.util.Map)
		 */
		public void actAsComServer(Map<String, String> serverConfigurations) {
			
		}

	
		/**
		 * @see org.eclipse.tm.tcf.extender.channel.IChannelInterface.IMessageSender#sendMessage(org.eclipse.tm.tcf.extender.message.IMessage)
		 */
		public void sendMessage(IMessage message) {
			// Every message the channel delivers to this object enters the server-to-target route
			// here.
			this.handleMessageFromServer(message);
		}
		
	
}
