/*
 * Keeps one peer per channel id for the "TCP" type. createPeer either builds a Peer whose type
 * arrays all hold just "TCP", or copies the given properties onto the peer already stored for that
 * id; getPeers hands out a snapshot of the stored peers.
 */
package org.eclipse.tm.tcf.extensions.peer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.peer.IPeerManager;
import org.eclipse.tm.tcf.extender.peer.Peer;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;

public class TCPPeerManager implements IPeerManager{

	/**
	 * Entries are put under the channel id given to createPeer, while removePeer looks them up by
	 * the peer's name.
	 */
	private final Map <String,IPeer>peers = new HashMap<String, IPeer>();
	
	@Override
	public String geType() {
		return "TCP";
	}

	@Override
	public IPeer createPeer(String channelId,Map<String,String> properties) {
		IPeer peer;
		if(peers.containsKey(channelId))
		{
			peer=peers.get(channelId);
			for (Map.Entry<String, String> attr : properties.entrySet()) {
				peer.setAttribute(attr.getKey(), attr.getValue());
			}
		}
		else{
			String[]types={"TCP"};
			peer = new Peer(properties, "TCP", channelId,types,types,types,"TCP");	
			peers.put(channelId, peer);
		}
		return peer;
	}

	@Override
	public Collection<IPeer> getPeers() {	
		// Returns a copy, so callers can iterate over it while peers are added or removed.
		return new ArrayList<IPeer>(peers.values());
	}

	@Override
	public void removePeer(IPeer peer) {
		peers.remove(peer.getName());		
	}

	/**
	 * Not needed so it is empty!
	 */
	@Override
	public void setTaskUtilities(ITaskUtilities taskHandler) {
		
	}

}
