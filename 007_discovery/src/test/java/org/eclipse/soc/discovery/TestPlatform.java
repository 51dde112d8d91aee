package org.eclipse.soc.discovery;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Test helper for the discovery bundles: a non-OSGi extension registry serves as the platform's
 * registry, and a BundleContext stand-in offers and records services.
 */
public final class TestPlatform {
	private static final Object TOKEN = new Object();
	private static IExtensionRegistry registry;
	private static final Set<String> added = new HashSet<>();

	/** Adds the plugin.xml beside the class root of {@code c} (its bundle) as {@code bundle}'s. */
	public static void contributeBundle(String bundle, Class<?> c) throws Exception {
		String root = c.getProtectionDomain().getCodeSource().getLocation().toString();
		contribute(bundle, new URL(root.endsWith(".jar") ? "jar:" + root + "!/plugin.xml" : root + "plugin.xml"));
	}

	/** Adds a plugin.xml-style contribution once, setting up the registry on first use. */
	public static synchronized void contribute(String bundle, URL xml) throws Exception {
		if (registry == null) {
			registry = RegistryFactory.createRegistry(null, TOKEN, null);
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
		if (!added.add(xml.toString()))
			return;
		try (InputStream in = xml.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(bundle), false,
					xml.toString(), null, TOKEN);
		}
	}

	/**
	 * A BundleContext that offers {@code offered} (class name to service) to service trackers and
	 * puts what is registered through it into {@code registered}.
	 */
	public static BundleContext context(Map<String, Object> offered, Map<String, Object> registered) {
		Map<Object, Object> refs = new HashMap<>();
		return (BundleContext) proxy(BundleContext.class, (name, a) -> {
			switch (name) {
			case "createFilter":
				return FrameworkUtil.createFilter((String) a[0]);
			case "registerService":
				registered.put((String) a[0], a[1]);
				return null;
			case "getServiceReferences":
				Object service = offered.get(a[0]);
				if (service == null)
					return null;
				Object ref = proxy(ServiceReference.class, (n, b) -> null);
				refs.put(ref, service);
				return new ServiceReference[] { (ServiceReference) ref };
			case "getService":
				return refs.get(a[0]);
			default:
				return null;
			}
		});
	}

	interface Handler {
		Object call(String method, Object[] args) throws Exception;
	}

	private static Object proxy(Class<?> type, Handler h) {
		return Proxy.newProxyInstance(TestPlatform.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "hashCode":
				return System.identityHashCode(p);
			case "equals":
				return p == a[0];
			case "toString":
				return type.getSimpleName();
			}
			Object r = h.call(m.getName(), a);
			if (r == null && m.getReturnType() == boolean.class)
				return false;
			if (r == null && m.getReturnType() == int.class)
				return 0;
			return r;
		});
	}
}
