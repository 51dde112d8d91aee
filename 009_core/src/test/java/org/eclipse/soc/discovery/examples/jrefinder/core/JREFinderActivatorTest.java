/*
 * Checks the JRE finder's Activator: on start it collects the potential JRE locations, including
 * those from the jrefinder.locations property, and asks the discovery service to find "jre". It
 * does this also when that service arrives after the start.
 */
package org.eclipse.soc.discovery.examples.jrefinder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.eclipse.soc.discovery.TestPlatform;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class JREFinderActivatorTest {

	@BeforeEach
	void setUp() throws Exception {
		TestPlatform.contributeBundle(PluginDiscoveryService.pluginID, PluginDiscoveryService.class);
		TestPlatform.contributeBundle(Activator.PluginID, Activator.class);
	}

	@Test
	void startReadsContributedLocationsAndAsksDiscoveryToFindJREs() throws Exception {
		List<String> asked = new ArrayList<>();
		// Overriding find records the asked type instead of scanning, so no real JRE folders are
		// needed.
		PluginDiscoveryService pds = new PluginDiscoveryService() {
			public void find(String type) {
				asked.add(type);
			}
		};
		// Two folders joined by the platform's path separator, split back into separate entries by
		// MachineJRELocations.
		System.setProperty("jrefinder.locations", "/tmp/jres" + File.pathSeparator + "/opt/jres");
		Activator activator = new Activator();
		try {
			activator.start(TestPlatform.context(Map.of(PluginDiscoveryService.class.getName(), pds), new HashMap<>()));
			// The expected order is the parent of java.home first, then the property's folders as
			// given.
			assertEquals(List.of(new File(System.getProperty("java.home")).getParent(), "/tmp/jres", "/opt/jres"),
					new ArrayList<>(Activator.getDefault().getPotentialJRELocations()));
			// Exactly one find call for "jre" is expected during start.
			assertEquals(List.of("jre"), asked);
		} finally {
			// Cleared in finally so the property does not leak into other tests in the same JVM.
			System.clearProperty("jrefinder.locations");
			activator.stop(null);
		}
	}

	@Test
	void asksADiscoveryServiceRegisteredAfterTheStart() throws Exception {
		List<String> asked = new ArrayList<>();
		Map<String, Object> offered = new HashMap<>();
		BundleContext context = TestPlatform.context(offered, new HashMap<>());
		Activator activator = new Activator();
		activator.start(context);
		// Offered only after start, so find can be called only once the tracker is told of the
		// service.
		offered.put(PluginDiscoveryService.class.getName(), new PluginDiscoveryService() {
			public void find(String type) {
				asked.add(type);
			}
		});
		// what the framework does when the service is registered
		activator.discoveryTracker.addingService(context.getServiceReferences(PluginDiscoveryService.class.getName(), null)[0]);
		// The late-arriving service is asked exactly once for "jre".
		assertEquals(List.of("jre"), asked);
		activator.stop(null);
	}
}
