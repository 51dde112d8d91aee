package org.eclipse.tm.tcf.internal;

import java.util.LinkedList;

import org.eclipse.tm.tcf.extender.service.ITaskUtilities;

/**
 * TaskManager is a base implementation of the ITaskUtilities interface.
 * It dispatch tasks in a specific thread, the Dispatch Thread.
 */
public class TaskManager implements Runnable, ITaskUtilities{

    private   final LinkedList<Runnable> queue = new LinkedList<Runnable>();
    private   final Thread thread; // Dispatch thread
    /**
     * Set only by the dispatch thread just before it blocks, so invokeLater notifies only when the
     * thread is actually waiting.
     */
    private   boolean waiting;
    
    /**
     * Create and run a dispatch thread.
     */
    public TaskManager() {
    	thread = new Thread(this);
    	// Set this thread as a daemon
        thread.setDaemon(true);
        thread.setName("TCF Tasks Dispatch");
        // run the thread
        thread.start();
    }
    public synchronized void error(Throwable x) {
        x.printStackTrace();
    }

    public synchronized void log(int level, String message) {
    }

    public boolean isDispatchThread() {
        if (Thread.currentThread() == thread) return true;
        return false;
    }

    /**
     * Run the dispatch thread.
     * Check if any tasks are available and runs them.
     */
    @SuppressWarnings("deprecation")
	public void run() {
        assert isDispatchThread();
        // A task that throws is passed to error() and the outer loop resumes, so one failing task
        // never stops the dispatch thread.
        while (true) {
            try {
                for (;;) {
                    Runnable task = null;
                    synchronized(this) {
                        // A loop rather than an if, so a wakeup with nothing queued goes back to
                        // waiting.
                        while (queue.isEmpty()) {
                			// wait for new tasks
                            waiting = true;
                            this.wait();
                        }
                        task = queue.removeFirst();
                    }
                    task.run();
                }
            }
            catch (Throwable x) {
                error(x);
            }
        }
    }

    /**
     * Add a task to the dispatch thread.
     */
    public synchronized void invokeLater(Runnable task) {
        queue.add(task);
        if (waiting) {
            waiting = false;
            this.notifyAll();
        }
    }
    
    /**
     * Run a task in the dispatch thread and return.
     */
    @SuppressWarnings("deprecation")
	public Object invokeAndWaitReturn(int waitingTime, final ReturnRunnable runnable) {
	    assert !isDispatchThread();
	    final Object[] lock = new Object[]{ null};
	    // The lock is held before the task is queued, so the task's sync(lock) can only notify
	    // once this thread is inside lock.wait().
	    synchronized (lock) {
	        TCFManager.getTaskManager().invokeLater(new Runnable() {
	            public void run() {
	                try {
	                    lock[0] = runnable.runAndReturn();
	                }
	                catch (Exception e) {
	                	error(e);
	                }
	                finally {
	                    // Runs even when runAndReturn throws, so the waiting caller is released.
	                    sync(lock);
	                }
	            }
	        });
	        try {
	            // Waits at most waitingTime milliseconds; 0 waits until notified.
	            lock.wait(waitingTime);
	        }
	        catch (final Exception e) {
	            invokeLater(new Runnable() {
	                public void run() {
	                	error(e);
	                }
	            });
	        }
	    }
	    // Null if the wait timed out before the task finished, or if runAndReturn threw.
	    return lock[0];
	}
	

	private static void sync(Object lock) {
	    synchronized (lock) {
	        lock.notify();
	    }
	}
}
