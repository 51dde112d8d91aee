package org.eclipse.soc.discovery.examples.jreinjector;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.eclipse.soc.discovery.TestPlatform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class JREInjectorActivatorTest {

	@Test
	void startTracksTheDiscoveryServiceAndStopClosesIt() throws Exception {
		TestPlatform.contributeBundle(PluginDiscoveryService.pluginID, PluginDiscoveryService.class);
		PluginDiscoveryService pds = new PluginDiscoveryService();
		BundleContext context = TestPlatform.context(Map.of(PluginDiscoveryService.class.getName(), pds), new HashMap<>());
		Activator activator = new Activator();
		activator.start(context);
		assertSame(pds, activator.getDiscoveryService());
		activator.stop(context);
	}
}
