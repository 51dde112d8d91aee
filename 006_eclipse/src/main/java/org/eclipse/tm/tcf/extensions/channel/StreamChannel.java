/*
 * Carries the negative markers over a plain byte stream by escaping: ESC (3) is sent as ESC,0,
 * END_OF_MESSAGE as ESC,1 and END_OF_STREAM as ESC,2, and read reverses the mapping. Subclasses
 * supply raw get and put.
 */
package org.eclipse.tm.tcf.extensions.channel;

import java.io.IOException;

import org.eclipse.tm.tcf.extender.channel.IChannelInterface;
import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;

public abstract class StreamChannel extends AbstractTCFChannel {

	public static final int ESC = 3;

	public StreamChannel(IPeer peer, IChannelInterface channelInterface, ITaskUtilities taskUtilities) {
		super(peer, channelInterface, taskUtilities);
	}

	public final int read() throws IOException {
	    int c = get();
	    // A negative get, meaning the stream is closed, becomes END_OF_STREAM, both here and after
	    // an ESC.
	    if (c < 0) { // end of stream, not escaped
	        return END_OF_STREAM;
	    }
	    if (c != ESC) { // not escaped, return as is
	        return c;
	    }
	    c = get();
	    switch (c) {
	    case 0:
	        return ESC;
	    case 1:
	        return END_OF_MESSAGE;
	    case 2:
	        return END_OF_STREAM;
	    }
	    if (c < 0) { // end of stream
	        return END_OF_STREAM;
	    }
	    // An unknown escape code yields 0, the same value as END_OF_STRING.
	    return 0; // undefined
	}

	public final void write(int n) throws IOException {
	    switch (n) {
	    case ESC:
	        put(ESC);
	        put(0);
	        break;
	    case END_OF_STREAM:
	        put(ESC);
	        put(2);
	        break;
	    case END_OF_MESSAGE:
	        put(ESC);
	        put(1);
	        break;
	    default:
	        // All other values, including END_OF_STRING (0), are put unchanged.
	        put(n);
	        break;
	    }
	}

	public abstract int get() throws IOException;
	public abstract void put(int n) throws IOException;
	
}
