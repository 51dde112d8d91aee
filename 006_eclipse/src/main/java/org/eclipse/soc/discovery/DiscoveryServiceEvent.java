/*
 * Carries one service description and an ID to service listeners; the discovery service builds one
 * for each notification, passing its static container ID as the ID.
 */
package org.eclipse.soc.discovery;

import org.eclipse.ecf.core.identity.ID;
import org.eclipse.ecf.discovery.IServiceEvent;
import org.eclipse.ecf.discovery.IServiceInfo;

public class DiscoveryServiceEvent implements IServiceEvent {
    static final long serialVersionUID = 280953L;
    IServiceInfo      serviceInfo;
    ID                id;

    public DiscoveryServiceEvent(IServiceInfo si, ID id) {
        this.serviceInfo = si;
        this.id = id;
    }

    public IServiceInfo getServiceInfo() {
        return this.serviceInfo;
    }

    public ID getLocalContainerID() {
        return null;
    }

}
