/*
 * Checks the JRE consumer's Activator, which prints a Found or Unfound line as "jre" services are
 * registered or unregistered with the discovery service. The service may be offered at start or
 * reach the activator later through its tracker.
 */
package org.eclipse.soc.discovery.example.jreconsumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.soc.discovery.DiscoveryServiceInfo;
import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.eclipse.soc.discovery.TestPlatform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class JREConsumerTest {

	@Test
	void printsFoundAndUnfoundJREs() throws Exception {
		TestPlatform.contributeBundle(PluginDiscoveryService.pluginID, PluginDiscoveryService.class);
		PluginDiscoveryService pds = new PluginDiscoveryService();
		Activator activator = new Activator();
		// The context offers pds at start, so the activator's tracker picks it up without further
		// steps.
		activator.start(TestPlatform.context(Map.of(PluginDiscoveryService.class.getName(), pds), new HashMap<>()));
		DiscoveryServiceInfo info = new DiscoveryServiceInfo("/jvm/jre1", "jre", null);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for an auto-flushing capture stream and restored in finally, even
		// if a call throws.
		System.setOut(new PrintStream(printed, true));
		try {
			pds.registerService(info);
			pds.unregisterService(info);
		} finally {
			System.setOut(out);
		}
		// One register followed by one unregister of the same info gives exactly one Found line
		// and then one Unfound line.
		assertEquals("[JRE Consumer] Found JRE: /jvm/jre1\n[JRE Consumer] Unfound JRE: /jvm/jre1\n", printed.toString());
		activator.stop(null);
	}

	@Test
	void listensToADiscoveryServiceRegisteredAfterTheStart() throws Exception {
		TestPlatform.contributeBundle(PluginDiscoveryService.pluginID, PluginDiscoveryService.class);
		Map<String, Object> offered = new HashMap<>();
		BundleContext context = TestPlatform.context(offered, new HashMap<>());
		Activator activator = new Activator();
		activator.start(context);
		PluginDiscoveryService pds = new PluginDiscoveryService();
		// Offered only after start, so the activator found no discovery service while starting.
		offered.put(PluginDiscoveryService.class.getName(), pds);
		// what the framework does when the service is registered
		activator.tracker.addingService(context.getServiceReferences(PluginDiscoveryService.class.getName(), null)[0]);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			pds.registerService(new DiscoveryServiceInfo("/jvm/jre2", "jre", null));
		} finally {
			System.setOut(out);
		}
		// Only a registration took place, so the output is a single Found line.
		assertEquals("[JRE Consumer] Found JRE: /jvm/jre2\n", printed.toString());
		activator.stop(null);
	}
}
