/*
 * Encodes messages as a byte stream and decodes them back, built on abstract single-symbol read,
 * write and flush. Each message is a type symbol and then string fields, each ended by
 * END_OF_STRING (0), followed by a JSON data sequence ended by END_OF_MESSAGE. END_OF_STREAM marks
 * the end of the connection. Because both markers are negative, they never collide with byte
 * values 0 to 255, and subclasses decide how to carry them. The init and terminate hooks are empty
 * here so that subclasses can override them.
 */
package org.eclipse.tm.tcf.extensions.channel;

import java.io.EOFException;
import java.io.IOException;

import org.eclipse.tm.tcf.extender.channel.IChannelInterface;
import org.eclipse.tm.tcf.extender.message.Command;
import org.eclipse.tm.tcf.extender.message.EndOfStream;
import org.eclipse.tm.tcf.extender.message.Event;
import org.eclipse.tm.tcf.extender.message.IMessage;
import org.eclipse.tm.tcf.extender.message.Progress;
import org.eclipse.tm.tcf.extender.message.Result;
import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.extender.util.JSON;

public abstract class AbstractTCFChannel extends AbstractChannel {

	public static final String ENCODING = "UTF8";
    /**
     * BUFFER_SIZE is only the starting capacity of readBytes; longer fields grow the buffer.
     */
    public static final int
    BUFFER_SIZE = 1024,
    END_OF_MESSAGE = -2,
    END_OF_STREAM = -1,
    END_OF_STRING = 0;
	   
    public AbstractTCFChannel(IPeer peer, IChannelInterface channelInterface, ITaskUtilities taskUtilities) {
    	super(peer, channelInterface, taskUtilities);
    }
    
    public void initRead() throws Exception {
    }
	
    public void initWrite() throws Exception {
    }
	
    public void terminateRead() throws Exception {
    }
	
    public void terminateWrite() throws Exception {
    }
    
    public IMessage readMessage() throws Exception {
    	// Fields a message kind does not carry keep these defaults: Result and Progress get an
    	// empty service and name, and Event gets an empty token.
    	String token = "";
        String service = "";
        String name = "";
        Object[] data = new Object[0];
        int c = 0;

        // A symbol that matches no case, including END_OF_STRING, is skipped, and reading
        // continues until a known type or the end of the stream.
        while (true) {
            c = read();
            
        	switch (c) {

            case END_OF_STREAM:
            	return new EndOfStream();

        	case Command.TYPE : 
        		// Consumes the empty field between the type symbol and its END_OF_STRING, matching
        		// writeMessage; a Command travels as type, 0, token, 0, service, 0, name, 0, data,
        		// END_OF_MESSAGE.
        		readString();
        		token = readString(); 
            	service = readString(); 
            	name = readString(); 
            	data = readData(); 
            	return new Command( token , service , name ,	data );
            	
        	case Result.TYPE : 
        		readString();
        		token = readString(); 
            	data = readData(); 
            	return new Result( token , service , name , data );
            	
        	case Progress.TYPE : 
        		readString();
        		token = readString(); 
            	data = readData(); 
            	return new Progress( token , service , name , data );
            
        	case Event.TYPE : 
        		readString();
            	service = readString(); 
            	name = readString(); 
            	data = readData(); 
            	return new Event( token , service , name , data );
        	}
        }
    }

    public void writeMessage(IMessage message) throws Exception {
    	switch (message.getType()) {
    	// A message whose type equals END_OF_STREAM is sent as the bare marker, with no fields,
    	// and flushed at once.
    	case END_OF_STREAM : 
    		write(END_OF_STREAM);
    		flush();
    		break;
    	// Each kind writes only the fields readMessage expects for it; a message of any other type
    	// writes nothing.
    	case Command.TYPE : 
    		write(message.getType());
            write(END_OF_STRING);
            writeString(message.getToken());
            write(END_OF_STRING);
            writeString(message.getService());
            write(END_OF_STRING);
            writeString(message.getName());
            write(END_OF_STRING);
            writeData(message.getData());
            write(END_OF_MESSAGE);
            // Flushing after every message sends it right away instead of leaving it in an output
            // buffer.
            flush();
            break;
    	case Result.TYPE : 
    		write(message.getType());
            write(END_OF_STRING);
            writeString(message.getToken());
            write(END_OF_STRING);
            writeData(message.getData());
            write(END_OF_MESSAGE);
            flush();
            break;
    	case Progress.TYPE : 
    		write(message.getType());
            write(END_OF_STRING);
            writeString(message.getToken());
            write(END_OF_STRING);
            writeData(message.getData());
            write(END_OF_MESSAGE);
            flush();
            break;
    	case Event.TYPE : 
    		write(message.getType());
            write(END_OF_STRING);
            writeString(message.getService());
            write(END_OF_STRING);
            writeString(message.getName());
            write(END_OF_STRING);
            writeData(message.getData());
            write(END_OF_MESSAGE);
            flush();
            break;
    	}
    }
	     
    private String readString() throws IOException {
        byte[] buf = readBytes(END_OF_STRING);
        return new String(buf, ENCODING);
    }

	private Object[] readData() throws IOException {
		byte[] buf = readBytes(END_OF_MESSAGE);
        return JSON.parseSequence(buf);
	}

	/**
	 * Collects symbols up to, but not including, the end marker. The buffer doubles when full: a
	 * 1500-byte field grows it from 1024 to 2048 at i = 1024, and the result is trimmed to 1500
	 * bytes. An end of stream before the marker throws EOFException, which ends the input thread.
	 */
	private byte[] readBytes(int end) throws IOException {
        int c = 0;
        int i = 0;
        byte[] buf = new byte[BUFFER_SIZE];
        while ((c = read()) != end) {
            if (c == END_OF_STREAM) { // the stream ended inside the message
                throw new EOFException();
            }
            if (i >= buf.length) {
                byte[] tmp = new byte[buf.length * 2];
                System.arraycopy(buf, 0, tmp, 0, i);
                buf = tmp;
            }
            buf[i++] = (byte) c;
        }
        byte[] arr = new byte[i];
        System.arraycopy(buf, 0, arr, 0, i);
        return arr;
	}
	
    private void writeString(String string) throws IOException {
        byte[] bytes = string.getBytes(ENCODING);
        writeBytes(bytes);
    }

	private void writeData(Object[] data) throws IOException {
		byte[] bytes = JSON.toJSONSequence(data);
        writeBytes(bytes);
	}

	/**
	 * A null or empty array writes nothing, so an empty field is sent as its terminator alone.
	 */
	private void writeBytes(byte[] bytes) throws IOException {
		if ( (bytes != null) && (bytes.length != 0) ) {
			for (int i = 0; i < bytes.length; i++) {
			    write(bytes[i]);
			}
		}
	}
	
    /**
     * Returns a byte value or one of the negative markers END_OF_MESSAGE or END_OF_STREAM.
     */
    public abstract int read() throws IOException;
    
    public abstract void write(int n) throws IOException;
	    
    public abstract void flush() throws IOException;
    
}
