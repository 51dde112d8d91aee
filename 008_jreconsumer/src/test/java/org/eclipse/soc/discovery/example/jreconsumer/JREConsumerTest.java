package org.eclipse.soc.discovery.example.jreconsumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.soc.discovery.DiscoveryServiceInfo;
import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.eclipse.soc.discovery.TestPlatform;
import org.junit.jupiter.api.Test;

class JREConsumerTest {

	@Test
	void printsFoundAndUnfoundJREs() throws Exception {
		TestPlatform.contributeBundle(PluginDiscoveryService.pluginID, PluginDiscoveryService.class);
		PluginDiscoveryService pds = new PluginDiscoveryService();
		Activator activator = new Activator();
		activator.start(TestPlatform.context(Map.of(PluginDiscoveryService.class.getName(), pds), new HashMap<>()));
		DiscoveryServiceInfo info = new DiscoveryServiceInfo("/jvm/jre1", "jre", null);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			pds.registerService(info);
			pds.unregisterService(info);
		} finally {
			System.setOut(out);
		}
		assertEquals("[JRE Consumer] Found JRE: /jvm/jre1\n[JRE Consumer] Unfound JRE: /jvm/jre1\n", printed.toString());
		activator.stop(null);
	}

	@Test
	void startNeedsTheDiscoveryService() {
		assertThrows(NullPointerException.class,
				() -> new Activator().start(TestPlatform.context(Map.of(), new HashMap<>())));
	}
}
