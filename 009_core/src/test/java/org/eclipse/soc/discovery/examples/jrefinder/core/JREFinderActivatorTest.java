package org.eclipse.soc.discovery.examples.jrefinder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.eclipse.soc.discovery.TestPlatform;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JREFinderActivatorTest {

	@BeforeEach
	void setUp() throws Exception {
		TestPlatform.contributeBundle(PluginDiscoveryService.pluginID, PluginDiscoveryService.class);
		TestPlatform.contributeBundle(Activator.PluginID, Activator.class);
	}

	@Test
	void startReadsContributedLocationsAndAsksDiscoveryToFindJREs() throws Exception {
		List<String> asked = new ArrayList<>();
		PluginDiscoveryService pds = new PluginDiscoveryService() {
			public void find(String type) {
				asked.add(type);
			}
		};
		System.setProperty("jrefinder.locations", "/tmp/jres" + File.pathSeparator + "/opt/jres");
		Activator activator = new Activator();
		try {
			activator.start(TestPlatform.context(Map.of(PluginDiscoveryService.class.getName(), pds), new HashMap<>()));
			assertEquals(List.of(new File(System.getProperty("java.home")).getParent(), "/tmp/jres", "/opt/jres"),
					new ArrayList<>(Activator.getDefault().getPotentialJRELocations()));
			assertEquals(List.of("jre"), asked);
		} finally {
			System.clearProperty("jrefinder.locations");
			activator.stop(null);
		}
	}

	@Test
	void registeringNeedsTheDiscoveryService() {
		assertThrows(NullPointerException.class,
				() -> new Activator().start(TestPlatform.context(Map.of(), new HashMap<>())));
	}
}
