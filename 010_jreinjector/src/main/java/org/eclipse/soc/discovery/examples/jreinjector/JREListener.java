/*
 * Maps discovery events onto JDT JREs, treating each service name as a JRE path: added services
 * are registered and removed ones disposed through one shared JREInjector.
 */
package org.eclipse.soc.discovery.examples.jreinjector;

import java.io.File;

import org.eclipse.ecf.discovery.IServiceEvent;
import org.eclipse.ecf.discovery.IServiceListener;

public class JREListener implements IServiceListener {

	JREInjector injector = new JREInjector();

	public void serviceAdded(IServiceEvent event) {
		System.out.print("[JRE Injector] inserting JRE: ");
		String jreLocation = event.getServiceInfo().getServiceID().getServiceName();
		injector.insertJRE(new File(jreLocation));
		System.out.print(jreLocation + "\n");
	}

	public void serviceRemoved(IServiceEvent event) {
		System.out.print("[JRE Injector] Unfound JRE: ");
		String location = event.getServiceInfo().getServiceID()
				.getServiceName();
		System.out.print(location + "\n");
		// Removal rebuilds each install id from this name, so it must equal the path used on
		// insert.
		injector.removeJRE(location);
	}

	public void serviceResolved(IServiceEvent event) {
		// not implemented
	}

}
