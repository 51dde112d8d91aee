/*
 * Prints the service name of each JRE as discovery reports it appearing or disappearing, and
 * ignores resolution events.
 */
package org.eclipse.soc.discovery.example.jreconsumer;

import org.eclipse.ecf.discovery.IServiceEvent;
import org.eclipse.ecf.discovery.IServiceListener;

public class JREListener implements IServiceListener {
	
	public void serviceAdded(IServiceEvent event) {
		System.out.print("[JRE Consumer] Found JRE: ");
		// The name and the explicit newline complete the line begun by the prefix print above.
		System.out.print(event.getServiceInfo().getServiceID().getServiceName() + "\n");
	}
	
	public void serviceRemoved(IServiceEvent event) {
		System.out.print("[JRE Consumer] Unfound JRE: ");
		System.out.print(event.getServiceInfo().getServiceID().getServiceName() + "\n");
	}
	
	public void serviceResolved(IServiceEvent event) {
		
	}
}
