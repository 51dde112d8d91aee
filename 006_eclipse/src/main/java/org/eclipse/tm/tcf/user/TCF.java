package org.eclipse.tm.tcf.user;

import java.util.Map;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.peer.IPeerManager;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxy;
import org.eclipse.tm.tcf.internal.TCFManager;
import org.eclipse.tm.tcf.internal.TaskManager;

/**
 * Entry point for users of the framework. Every call is done on the framework's dispatch thread:
 * createPeer, isConnected and getServiceProxy wait for their answer, connect and disconnect only
 * queue their work (the caller polls isConnected; disconnect is also called from a channel's own
 * input thread, which the channel's stop waits for).
 */
public class TCF {

	public static IPeer createPeer(final String name, final String type, final Map<String, String> attributes) throws Exception {
		return (IPeer) invoke(new ITaskUtilities.ReturnRunnable() {
			public Object runAndReturn() throws Exception {
				IPeerManager manager = TCFManager.getPeerManagers().get(type);
				if (manager == null) {
					throw new Exception("No peer manager for type " + type);
				}
				return manager.createPeer(name, attributes);
			}
		});
	}

	public static void connect(final IPeer peer) {
		TCFManager.getTaskManager().invokeLater(new Runnable() {
			public void run() {
				TCFManager.getCommunicationManager().connect(peer);
			}
		});
	}

	public static boolean isConnected(final IPeer peer) throws Exception {
		return (Boolean) invoke(new ITaskUtilities.ReturnRunnable() {
			public Object runAndReturn() throws Exception {
				return TCFManager.getCommunicationManager().isConnected(peer);
			}
		});
	}

	public static IServiceProxy getServiceProxy(final IPeer peer, final String serviceName) throws Exception {
		return (IServiceProxy) invoke(new ITaskUtilities.ReturnRunnable() {
			public Object runAndReturn() throws Exception {
				IServiceProxy proxy = TCFManager.getCommunicationManager().getServiceProxy(peer, serviceName);
				if (proxy == null) {
					throw new Exception("Service " + serviceName + " is not available on " + peer.getName());
				}
				return proxy;
			}
		});
	}

	public static void disconnect(final IPeer peer) {
		TCFManager.getTaskManager().invokeLater(new Runnable() {
			public void run() {
				TCFManager.getCommunicationManager().disconnect(peer);
			}
		});
	}

	/**
	 * Runs the task on the dispatch thread and waits for it; its exception is thrown here.
	 */
	private static Object invoke(final ITaskUtilities.ReturnRunnable task) throws Exception {
		TaskManager taskManager = TCFManager.getTaskManager();
		if (taskManager.isDispatchThread()) {
			return task.runAndReturn();
		}
		final Exception[] error = new Exception[1];
		Object value = taskManager.invokeAndWaitReturn(0, new ITaskUtilities.ReturnRunnable() {
			public Object runAndReturn() {
				try {
					return task.runAndReturn();
				} catch (Exception e) {
					error[0] = e;
					return null;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return value;
	}
}
