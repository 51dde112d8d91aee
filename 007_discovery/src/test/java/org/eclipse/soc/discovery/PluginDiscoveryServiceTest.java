/*
 * Checks PluginDiscoveryService: its activator registers it, find asks the contributed finders for
 * a type and announces each service found, and the monitor thread removes services whose finder
 * reports them gone.
 */
package org.eclipse.soc.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ecf.discovery.IServiceEvent;
import org.eclipse.ecf.discovery.IServiceListener;
import org.eclipse.ecf.discovery.identity.IServiceID;
import org.eclipse.soc.discovery.internal.Activator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PluginDiscoveryServiceTest {
	/**
	 * Synchronized because the monitor test reads it while the undiscovery thread is running.
	 */
	static final List<String> heard = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Names that Finder.isStillValid reports as no longer valid.
	 */
	static final Set<String> gone = Collections.synchronizedSet(new HashSet<>());

	public static class Consumer implements IServiceListener {
		public void serviceAdded(IServiceEvent e) {
			heard.add("added " + e.getServiceInfo().getServiceID().getServiceName());
		}

		public void serviceRemoved(IServiceEvent e) {
			heard.add("removed " + e.getServiceInfo().getServiceID().getServiceName());
		}

		public void serviceResolved(IServiceEvent e) {
		}
	}

	public static class Finder implements IFinder {
		public Collection find() {
			// Finds two services, "a" and "b", both of type "t", on every call.
			return Arrays.asList(new DiscoveryServiceInfo("a", "t", this), new DiscoveryServiceInfo("b", "t", this));
		}

		public boolean isStillValid(DiscoveryServiceID id) {
			return !gone.contains(id.getServiceName());
		}
	}

	@BeforeEach
	void setUp() throws Exception {
		TestPlatform.contributeBundle(PluginDiscoveryService.pluginID, PluginDiscoveryService.class);
		TestPlatform.contribute("test", getClass().getResource("/test-plugin.xml"));
		// Both collections are static, so they are cleared so one test's events never reach the
		// next.
		heard.clear();
		gone.clear();
	}

	@Test
	void registryRegistersItselfAndAnnouncesWhatFindersFind() throws Exception {
		Map<String, Object> registered = new HashMap<>();
		Activator activator = new Activator();
		activator.start(TestPlatform.context(Map.of(), registered));
		PluginDiscoveryService pds = (PluginDiscoveryService) registered.get(PluginDiscoveryService.class.getName());
		assertNotNull(pds);
		List<String> types = new ArrayList<>();
		pds.addServiceTypeListener(e -> types.add(e.getServiceInfo().getServiceID().getServiceType()));

		pds.find("t");
		// Asking for a type no finder serves must add nothing and fire no event.
		pds.find("unknown");

		// Compared as sets so the order in which a and b were announced does not matter.
		assertEquals(Set.of("added a", "added b"), new HashSet<>(heard));
		// The type listener hears "t" once, even though two services of that type were found.
		assertEquals(List.of("t"), types);
		assertEquals(2, pds.getServices("t").length);
		assertEquals(0, pds.getServices("unknown").length);
		assertEquals("a", pds.getServiceInfo(new DiscoveryServiceID("a", "t"), 0).getServiceID().getServiceName());
		// an ID made by the namespace from the type alone has no name
		pds.registerService(new DiscoveryServiceInfo(null, "t", null));
		assertNotNull(pds.getServiceInfo((IServiceID) new DiscoveryNamespace("t", "t").createInstance(new Object[] { "t" }), 0));
		activator.stop(null);
	}

	@Test
	void monitorDropsServicesWhoseFinderSaysGone() throws Exception {
		PluginDiscoveryService pds = new PluginDiscoveryService();
		pds.find("t");
		gone.add("a");
		pds.startUndiscoveryThread();
		try {
			// Polls up to 50 × 100 ms = 5 s for the monitor to drop "a".
			for (int i = 0; i < 50 && pds.getServices("t").length > 1; i++)
				Thread.sleep(100);
		} finally {
			// Stopped in finally so the thread does not outlive a failed test.
			pds.stopUndiscoveryThread();
		}
		assertEquals(1, pds.getServices("t").length);
		assertEquals("b", pds.getServices("t")[0].getServiceID().getServiceName());
		// Only the first three events are sorted and compared, so the check does not depend on the
		// order they arrived in.
		assertEquals(List.of("added a", "added b", "removed a"), heard.subList(0, 3).stream().sorted().toList());
	}
}
