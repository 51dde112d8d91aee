/*
 * Checks that the Activator gets hold of a PluginDiscoveryService registered only after start has
 * run. A proxy around a TestPlatform context records the listener the activator adds, and the test
 * then offers the service and sends that listener a REGISTERED event itself.
 */
package org.eclipse.soc.discovery.examples.jreinjector;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.soc.discovery.PluginDiscoveryService;
import org.eclipse.soc.discovery.TestPlatform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

class JREInjectorActivatorTest {

	@Test
	void startTracksTheDiscoveryServiceRegisteredAfterIt() throws Exception {
		// in the IDE, 007 builds its service (which starts this bundle) before it registers it
		TestPlatform.contributeBundle(PluginDiscoveryService.pluginID, PluginDiscoveryService.class);
		PluginDiscoveryService pds = new PluginDiscoveryService();
		Map<String, Object> offered = new HashMap<>();
		BundleContext stub = TestPlatform.context(offered, new HashMap<>());
		ServiceListener[] listener = new ServiceListener[1];
		// Every call is passed on to the stub context; addServiceListener is also recorded, so the
		// test can later fire an event at the listener the activator added.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> {
					if (m.getName().equals("addServiceListener"))
						listener[0] = (ServiceListener) a[0];
					return m.invoke(stub, a);
				});
		Activator activator = new Activator();
		activator.start(context);
		// The service is offered only after start, as when registration follows the bundle's
		// start.
		offered.put(PluginDiscoveryService.class.getName(), pds);
		// If start added no listener, listener[0] is still null here and this line throws
		// NullPointerException.
		listener[0].serviceChanged(new ServiceEvent(ServiceEvent.REGISTERED,
				stub.getServiceReferences(PluginDiscoveryService.class.getName(), null)[0]));
		assertSame(pds, activator.getDiscoveryService());
		activator.stop(context);
	}
}
