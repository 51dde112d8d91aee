/*
 * Creates and tracks one TCP channel per peer, and can also listen for incoming connections.
 * actAsComServer starts a daemon thread whose run accepts sockets and passes each to the dispatch
 * thread. There, handleSocket stores the socket under a host:port id, creates a peer with that id
 * and connects it. createChannel reuses a stored socket when the peer's name equals that id, and
 * otherwise dials out. The methods that touch the maps assert that they run on the dispatch
 * thread.
 */
package org.eclipse.tm.tcf.extensions.channel;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.tcf.extender.channel.IChannelInterface;
import org.eclipse.tm.tcf.extender.channel.IChannelManager;
import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.user.TCF;

public class TCPChannelManager implements IChannelManager, Runnable {

	/**
	 * Accepted sockets that are waiting for createChannel, keyed by host:port; an entry is removed
	 * once a channel adopts it.
	 */
	private final Map<String, Socket> servedPeer = new HashMap<String, Socket>();
	private final Map<IPeer, TCPChannel> channels = new HashMap<IPeer, TCPChannel>();
	private ITaskUtilities utilities = null;
	private Thread thread;
	private int port;
	
	@Override
	public String getType() {
		return "TCP";
	}

	@Override
	public void run() {
		try {
		    // An IOException, such as the port already being in use, ends the accept loop and the
		    // server thread.
		    ServerSocket server = new ServerSocket(port);
		    while (true) {
		        final Socket socket = server.accept();
		        // Accepting happens on the server thread, while creating and connecting the peer
		        // is deferred to the dispatch thread.
		        utilities.invokeLater(new Runnable() {
                    public void run() { handleSocket(socket); }
		        });
		    }
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void handleSocket(Socket socket) {
        assert utilities.isDispatchThread();
        Map<String,String> attrs = new HashMap<String,String>();
        String host = socket.getInetAddress().getHostAddress();
        String port = Integer.toString(socket.getPort());
        attrs.put("Host", host);
        attrs.put("Port", port);
        String id = host + ":" + port;
        // A second socket with the same host:port replaces the earlier entry.
        servedPeer.put(id, socket);
        IPeer peer = null;
		try {
			peer = TCF.createPeer(id ,  getType() , attrs);
			TCF.connect(peer);
		}
		catch (Exception e) {
			utilities.error(e);
		}
	}


	@Override
	public void createChannel(IPeer peer, IChannelInterface channelInterface) {
        assert utilities.isDispatchThread();
		try {
			// Adopting a socket needs the peer's name to equal the host:port id built in
			// handleSocket; any other peer gets a new outgoing connection.
			Socket socket = servedPeer.get(peer.getName());
			if (socket == null) {
				channels.put(peer, new TCPChannel(peer, channelInterface, utilities));
			} else {
				channels.put(peer, new TCPChannel(peer, channelInterface, utilities, socket));
				// Removed only after the TCPChannel is built; if construction throws, the entry
				// stays.
				servedPeer.remove(peer.getName());
			}
		} catch (final Exception e) {
        	// The error is reported later on the dispatch thread, and no entry is put into
        	// channels.
        	utilities.invokeLater(new Runnable() {
				public void run() {
						utilities.error(e);
				}
        	});
			// no channel to the peer: it is disconnected, as at the end of a channel's stream
			TCF.disconnect(peer);
		}
	}

	@Override
	public void removeChannel(IPeer peer) {
        assert utilities.isDispatchThread();
		TCPChannel channel = channels.remove(peer);
        try {
            // Stopping blocks until both channel threads have ended.
            channel.stop();
        }
        catch (Exception x) {
        	utilities.error(x);
        }
	}

	@Override
	public void setTaskUtilities(ITaskUtilities utilities) {
		this.utilities = utilities;
	}
		
	@Override
	public void actAsComServer(Map<String,String> serverConfigurations) {
		thread = new Thread(this);
		// As a daemon, the server thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.setName("TCF : TCP Server");
		String portValue = serverConfigurations.get("Port");
		if (portValue == null) {
			// Without a "Port" setting the server listens on 1534; a given value may use a hex or
			// octal prefix through Integer.decode.
			port = 1534;
		} else {
			port = Integer.decode(portValue);
		}
        thread.start();
	}
}
