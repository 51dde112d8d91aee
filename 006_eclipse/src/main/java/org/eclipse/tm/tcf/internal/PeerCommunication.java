/*
 * Links one peer's service proxies and providers to its channel and routes every message between
 * them on the dispatch thread. The constructor asks the registered managers for the peer's
 * provider and proxy types to attach to this object. It then opens a channel, either through the
 * channel manager or through a ValueAdderCommunication, and the channel registers message senders
 * here. Outgoing commands, events, progress and results go to every sender. Incoming messages
 * reach command servers and event listeners by service id, or command listeners by token. Public
 * entry points called from another thread re-run themselves on the dispatch thread, and terminate
 * fails pending commands and detaches everything.
 */
package org.eclipse.tm.tcf.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.tcf.extender.channel.IChannelInterface;
import org.eclipse.tm.tcf.extender.message.Command;
import org.eclipse.tm.tcf.extender.message.Event;
import org.eclipse.tm.tcf.extender.message.IMessage;
import org.eclipse.tm.tcf.extender.message.Progress;
import org.eclipse.tm.tcf.extender.message.Result;
import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProviderInterface;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProviderManager;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyInterface;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyManager;

public class PeerCommunication implements IServiceProviderInterface,IServiceProxyInterface,IChannelInterface {
	
	/**
	 * Passed as the wait limit to invokeAndWaitReturn when sendCommand is called off the dispatch
	 * thread.
	 */
	public static final int WAITING_TIME = 500;
	/**
	 * Next token to hand out. Commands and events share this one sequence, so tokens run "0", "1",
	 * "2" and so on in call order.
	 */
	protected long tokenCnt;	
	protected IPeer peer;	
	/**
	 * One listener per service id; adding another for the same id replaces the first.
	 */
	protected Map<String,IEventListener> eventListeners = new HashMap<String,IEventListener>();
	/**
	 * Listeners of commands still waiting for their result, keyed by the command's token.
	 */
	protected Map<String,ICommandListener> commandListeners = new HashMap<String,ICommandListener>();	
	protected Map<String,ICommandServer> commandServers = new HashMap<String, ICommandServer>();
	/**
	 * Every outgoing message goes to each sender in this list; with no senders, the message goes
	 * nowhere.
	 */
	protected Collection<IMessageSender> messageSenders = new ArrayList<IMessageSender>();
	protected ValueAdderCommunication valueAdderCom;
	
	public PeerCommunication(IPeer peer){
		assert TCFManager.getTaskManager().isDispatchThread();
		this.peer=peer;
		
		String[] types = peer.getServiceValueAdderTypes();
		// A value adder is used only when the peer names at least one value adder type.
		if(types==null || types.length==0 )valueAdderCom=null;
		else {
			valueAdderCom=new ValueAdderCommunication(peer);
		}
		types =peer.getServiceProviderTypes();		
		for (String type : types) {	
			for (IServiceProviderManager manager :TCFManager.getServiceProviderManagers().get(type)) {
				manager.createServiceProvider(peer, this);
			}
		}
		types=peer.getServiceProxyTypes();
		for (String type : types) {
			for (IServiceProxyManager manager : TCFManager.getServiceProxyManagers().get(type)) {
				manager.createServiceProxy(peer, this);
			}
		}
		
		// Providers and proxies are created first, so the servers and listeners they register here
		// are in place before createChannel hands this object to the channel.
		if(valueAdderCom==null)TCFManager.getChannelManagers().get(peer.getChannelType()).createChannel(peer, this);
		else valueAdderCom.createChannel(peer, this);
	}

	
	protected PeerCommunication(){
		
	}

	protected void error(Exception e){
		assert TCFManager.getTaskManager().isDispatchThread();
		
	}

	protected void terminate(){
		assert TCFManager.getTaskManager().isDispatchThread();
		// iterate over a copy, the listeners are removed while looping
		for (String token : new ArrayList<String>(commandListeners.keySet())) {
			ICommandListener listener=commandListeners.remove(token);
			// Each pending command is told that its channel has closed, because its listener will
			// now get no result.
			listener.terminated(token, new Exception("Channel is closed"));
		}
		// Proxies are removed before providers, the reverse of the order in which the constructor
		// created them.
		String[] types = peer.getServiceProxyTypes();
		for (String type : types) {
			for (IServiceProxyManager manager : TCFManager.getServiceProxyManagers().get(type)) {
				manager.removeServiceProxy(peer);
			}
		}
		types = peer.getServiceProviderTypes();
		for (String type : types) {
			for (IServiceProviderManager manager : TCFManager.getServiceProviderManagers().get(type)) {
				manager.removeServiceProvider(peer);
			}
		}
		
		// The channel is closed the same way it was opened. peer is still needed here for its
		// channel type, so it is cleared only afterwards.
		if(valueAdderCom==null)TCFManager.getChannelManagers().get(peer.getChannelType()).removeChannel(peer);
		else valueAdderCom.terminate();	
		valueAdderCom=null;
		// After terminate the object holds no peer; a command sent to it is terminated at once.
		peer=null;
	}

	protected String generateToken() {
		assert TCFManager.getTaskManager().isDispatchThread();
		// Post-increment: with tokenCnt at 7 this returns "7" and leaves tokenCnt at 8.
		return Long.toString(tokenCnt++);
	
		}
	
	protected void handleMessageFromTarget(IMessage msg){
		assert TCFManager.getTaskManager().isDispatchThread();
		switch (msg.getType()) {
		case Command.TYPE:{
			ICommandServer cServer=commandServers.get(msg.getService());
			// A message with no matching handler breaks out of the switch and is dropped without
			// calling error.
			if(cServer==null)break;
			cServer.command(msg.getToken(), msg.getName(), msg.getData());
			return;
		}
		case Event.TYPE:{
			IEventListener eListener=eventListeners.get(msg.getService());
			if(eListener==null)break;
			eListener.event(msg.getName(), msg.getData());
			return;
		}
		case Progress.TYPE:{
			// Progress leaves the listener registered, so a command can report progress several
			// times before its result arrives.
			ICommandListener cPListener=commandListeners.get(msg.getToken());
			if(cPListener==null)break;
			cPListener.progress(msg.getToken(), msg.getData());
			return;
			
		}
		case Result.TYPE:{
			// Result removes the listener, so it is the last message delivered for that token; any
			// later message with the same token finds no listener.
			ICommandListener cRListener=commandListeners.remove(msg.getToken());
			if(cRListener==null)break;
			cRListener.result(msg.getToken(), msg.getData());
			return;
			
		}
		default:
			// Any other message type is reported through error, with no exception.
			error(null);
			break;
		}
	}
	
	protected void handleMessageToTarget(IMessage msg){
		assert TCFManager.getTaskManager().isDispatchThread();
		for (IMessageSender sender : messageSenders) {
			sender.sendMessage(msg);
		}
	}
	
	//Start IServiceProxyInterface
	@Override
	public String sendCommand(final String serviceId, final String commandName,
			final Object[] data, final ICommandListener commandListener) {
		Object value=null;
		if(!TCFManager.getTaskManager().isDispatchThread()){
			// Off the dispatch thread, the call re-runs on that thread and this one waits for the
			// token it returns, with WAITING_TIME as the limit.
			value=TCFManager.getTaskManager().invokeAndWaitReturn(WAITING_TIME,
				new ITaskUtilities.ReturnRunnable(){
				public Object runAndReturn() throws Exception {
					return sendCommand(serviceId, commandName, data, commandListener);
				}	
				});
			return (String) value;		
		}
		else{
			// A token is drawn even when the object has been terminated, so the listener can be
			// told which command failed.
			String token=generateToken();
			if (peer == null) { // terminated: the channel is closed, no reply can come
				if (commandListener != null) commandListener.terminated(token, new Exception("Channel is closed"));
				return token;
			}
			// The listener is stored before the command goes out. A null listener stores nothing,
			// so the reply to that command is dropped.
			if (commandListener != null) commandListeners.put(token,commandListener);
			IMessage msg = new Command(token, serviceId, commandName, data);
			handleMessageToTarget(msg);
			return token;
		}
	}

	@Override
	public void addEventListener(final String serviceId,final IEventListener eventListener) {
		// From another thread the change is queued with invokeLater, so it takes effect only after
		// this call returns.
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					addEventListener(serviceId, eventListener);					
				}
			});
		else eventListeners.put(serviceId, eventListener);
	}

	@Override
	public void removeEventListener(final String serviceId,final IEventListener eventListener) {
		// The entry for serviceId is removed whichever listener is passed in.
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					removeEventListener(serviceId, eventListener);					
				}
			});
		else eventListeners.remove(serviceId);
	}
	//End

	//Start IServiceProviderInterface
	@Override
	public void addCommandServer(final String serviceId,final ICommandServer commandServer) {
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					addCommandServer(serviceId, commandServer);					
				}
			});
		else	commandServers.put(serviceId, commandServer);
	}

	@Override
	public void removeCommandServer(final String serviceId,final ICommandServer commandServer) {
		// As with events, the server registered for serviceId is removed regardless of which
		// server is passed.
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					removeCommandServer(serviceId, commandServer);					
				}
			});
		else commandServers.remove(serviceId);
	}

	@Override
	public void sendEvent(final String serviceId, final String name,final Object[] data) {
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					sendEvent(serviceId, name, data);					
				}
			});
		else{
			// Events take a fresh token from the same counter that commands use.
			String token=generateToken();
			IMessage msg= new Event(token, serviceId, name, data);
			handleMessageToTarget(msg);
		}		
	}
	
	@Override
	public void sendProgress(final String token, final Object[] data) {
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					sendProgress(token, data);					
				}
			});
		else{
			IMessage msg;
			// Progress and result carry the original command's token, with null service and name;
			// the token alone identifies the command.
			msg = new Progress(token, null, null, data);
			handleMessageToTarget(msg);
		}		
	}

	@Override
	public void sendResult(final String token, final Object[] data) {
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					sendResult(token, data);					
				}
			});
		else{
			IMessage msg;
			msg = new Result(token, null, null, data);
			handleMessageToTarget(msg);															
		}
	}
	//End

	//Start IChannelInterface
	@Override
	public void addMessageSender(final IMessageSender sender) {
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					addMessageSender(sender);				
				}
			});
		else messageSenders.add(sender);		}

	@Override
	public void handleMessage(final IMessage message) {
		// Incoming messages from any thread are queued onto the dispatch thread before they are
		// routed.
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					handleMessage(message);				
				}
			});
		else handleMessageFromTarget(message);
	}

	@Override
	public void removeMessageSender(final IMessageSender sender) {
		if(!TCFManager.getTaskManager().isDispatchThread())
			TCFManager.getTaskManager().invokeLater(new Runnable() {				
				@Override
				public void run() {
					removeMessageSender(sender);				
				}	
			});
		else messageSenders.remove(sender);	
	}
	//End
}
