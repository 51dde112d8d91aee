/*
 * Runs a stream channel over a TCP socket. It either connects out to the peer's Host and Port
 * attributes or adopts a socket already accepted by TCPChannelManager. Both constructors wrap the
 * socket streams in buffers and end by calling start(), so the channel threads are already running
 * when construction returns.
 */
package org.eclipse.tm.tcf.extensions.channel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.eclipse.tm.tcf.extender.channel.IChannelInterface;
import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;

public class TCPChannel extends StreamChannel {

	private final Socket socket;
	private InputStream in;
	private OutputStream out;

	public TCPChannel(IPeer peer, IChannelInterface channelInterface, ITaskUtilities taskUtilities) throws Exception {
		super(peer, channelInterface, taskUtilities);
		
		// Integer.decode also accepts ports with a hex or octal prefix; if the connection fails,
		// the constructor throws and the threads are never started.
		socket = new Socket(peer.getAttribute("Host"), Integer.decode(peer.getAttribute("Port")));
		socket.setTcpNoDelay(true);
	    in = new BufferedInputStream( socket.getInputStream() );
	    out = new BufferedOutputStream( socket.getOutputStream() );
		// start() must come after in and out are set, because the threads immediately call get and
		// put.
		start();
	}

	public TCPChannel(IPeer peer, IChannelInterface channelInterface, ITaskUtilities taskUtilities, Socket socket) throws Exception {
		super(peer, channelInterface, taskUtilities);
		
		this.socket = socket;
	    in = new BufferedInputStream( socket.getInputStream() );
	    out = new BufferedOutputStream( socket.getOutputStream() );
		start();		
	}
	
	@Override
	public int get() throws IOException {
		return in.read();
	}

	@Override
	public void put(int n) throws IOException {
		out.write(n);
	}

	@Override
	public void flush() throws IOException {
		// Buffered output only reaches the socket here, and writeMessage calls it after each
		// message.
		out.flush();
	}


	@Override
	public void stop() throws Exception {
		// super.stop() waits for both threads before the socket and streams are closed.
		super.stop();
		socket.close();
		in.close();
		out.close();
	}

}
