package org.eclipse.tm.tcf.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Headless application "org.eclipse.tm.tcf.server": the target side. The TCP channel manager acts
 * as communication server on the port given by the system property org.eclipse.tm.tcf.port
 * (default 1534); every client becomes a peer with the services registered for it.
 */
public class TCFServer implements IApplication {

	private final Object lock = new Object();
	private boolean stopped;

	public Object start(IApplicationContext context) throws Exception {
		Map<String, String> attrs = new HashMap<String, String>();
		String port = System.getProperty("org.eclipse.tm.tcf.port");
		if (port != null) {
			attrs.put("Port", port);
		}
		TCFManager.getChannelManagers().get("TCP").actAsComServer(attrs);
		System.out.println("TCF target serving on port " + (port == null ? "1534" : port));
		synchronized (lock) {
			while (!stopped) {
				lock.wait();
			}
		}
		return EXIT_OK;
	}

	public void stop() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
	}
}
