/*
 * Moves messages between a peer and the local channel interface on two threads that subclasses
 * feed with their read and write methods. The input thread reads messages and hands each to the
 * dispatch thread through taskUtilities.invokeLater, so handleMessage runs there. The output
 * thread drains a FIFO queue that sendMessage fills from the dispatch thread. The constructor only
 * creates the threads: start() must be called to run them, and stop() ends output by queuing an
 * EndOfStream and then waits for both threads.
 */
package org.eclipse.tm.tcf.extensions.channel;

import java.util.LinkedList;

import org.eclipse.tm.tcf.extender.channel.IChannel;
import org.eclipse.tm.tcf.extender.channel.IChannelInterface;
import org.eclipse.tm.tcf.extender.message.EndOfStream;
import org.eclipse.tm.tcf.extender.message.IMessage;
import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.user.TCF;

public abstract class AbstractChannel implements IChannelInterface.IMessageSender, IChannel {
	
	protected IPeer peer;
	protected IChannelInterface channelInterface;
	protected ITaskUtilities taskUtilities;

    protected Thread inThread;
    protected Thread outThread;
    
    /**
     * Shared by the dispatch thread, which adds in sendMessage, and the output thread, which
     * removes in outProcess; every access holds this list's monitor, which also carries the
     * wait/notify signal.
     */
    protected LinkedList<IMessage> outMessages = new LinkedList<IMessage>();
    
    public AbstractChannel(IPeer peer, IChannelInterface channelInterface, ITaskUtilities taskUtilities) {
    	this.peer = peer;
    	this.channelInterface = channelInterface;
    	// Registered at once, but nothing is written until start() runs the output thread, so
    	// messages sent before that wait in outMessages.
    	channelInterface.addMessageSender(this);
    	this.taskUtilities = taskUtilities;
        inThread = new Thread() {
            public void run() { inProcess(); }
        };
        inThread.setName("TCF Input Process of peer " + peer.getName());

        outThread = new Thread() {
            public void run() { outProcess(); }
        };
        outThread.setName("TCF Output Process of peer " + peer.getName());
    	   	
    }
    
	@Override
	public void start() throws Exception {
		inThread.start();
		outThread.start();
	}

	@Override
	public void stop() throws Exception {
		channelInterface.removeMessageSender(this);
		// The queued EndOfStream makes the output thread write it and leave its loop; the joins
		// then also wait for the input thread, which only ends when it reads an end of stream or
		// fails.
		sendMessage(new EndOfStream());
		inThread.join();
		outThread.join();
	}

    private void inProcess() {
        assert Thread.currentThread() == inThread;
        try {
            initRead();
            for (;;) {
                final IMessage msg = readMessage();
                System.out.println("[" + System.currentTimeMillis() + "] " + "[READ  : " + peer.getName() + "] " + msg.toString());
                // Reading an end of stream ends only the input thread and disconnects the peer;
                // the output thread keeps running until it writes its own EndOfStream.
                if (msg instanceof EndOfStream) {
                	// end of stream: disconnect the peer
                	TCF.disconnect(peer);
                    terminateRead();
                    return;
                } else {
                	// sending of incoming message
                	taskUtilities.invokeLater(new Runnable() {
						public void run() {
							channelInterface.handleMessage(msg);
						}                		
                	});
                }
            }
        }
        catch (final Throwable x) {
        	// Any failure, including an EOFException when the stream ends inside a message, is
        	// reported on the dispatch thread, and terminateRead is not called.
        	taskUtilities.invokeLater(new Runnable() {
				public void run() {
					taskUtilities.error(x);		
				}
			});
        	// no more input: the peer is disconnected, as at the end of the stream
        	TCF.disconnect(peer);
        }
    }

    private void outProcess() {
        assert Thread.currentThread() == outThread;
        try {
            initWrite();
            for (;;) {
                IMessage msg = null;
                synchronized (outMessages) {
                    // A while loop rather than an if re-checks the queue after each wakeup, so a
                    // spurious wakeup cannot reach removeFirst on an empty list.
                    while( outMessages.isEmpty() ) {
                        outMessages.wait();
                    }
                    msg = outMessages.removeFirst();
                }
                System.out.println("[" + System.currentTimeMillis() + "] " + "[WRITE : " + peer.getName() + "] " + msg.toString());
                // Writing happens outside the lock, so sendMessage on the dispatch thread is not
                // blocked by slow I/O.
                writeMessage(msg);
                // The EndOfStream is written before the loop breaks, so the peer receives the end
                // marker before terminateWrite runs.
                if (msg instanceof EndOfStream) {
                	break;
                }
            }
            terminateWrite();
        }
        catch (final Throwable x) {
        	taskUtilities.invokeLater(new Runnable() {
				public void run() {
					taskUtilities.error(x);		
				}
			});
        }
    }    
    
	@Override
	public void sendMessage(IMessage message) {
		// Callers must be on the dispatch thread when assertions are on; notify wakes the single
		// output thread that waits on this monitor.
		assert taskUtilities.isDispatchThread();
		synchronized (outMessages) {
			outMessages.addLast(message);
			outMessages.notify();
		}
	}
    
}
