package org.eclipse.soc.discovery;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Test helper for the discovery bundles: a non-OSGi extension registry serves as the platform's
 * registry, and a BundleContext stand-in offers and records services. Where JDT's JavaRuntime is
 * needed, which works only in OSGi, the bundles of the class path run in Equinox instead.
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

	/**
	 * Starts Equinox in {@code dir} with every bundle of the class path installed and the named
	 * ones started, after the runtime (Declarative Services included, which core.resources needs).
	 */
	public static Framework equinox(Path dir, String... start) throws Exception {
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(
				Map.of("org.osgi.framework.storage", dir.resolve("framework").toString(),
						"osgi.instance.area", dir.resolve("workspace").toUri().toString()));
		framework.start();
		BundleContext context = framework.getBundleContext();
		Map<String, Bundle> bundles = new HashMap<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String name = symbolicName(new File(entry));
			if (name != null && !name.equals("org.eclipse.osgi"))
				bundles.put(name, context.installBundle("reference:" + new File(entry).toURI()));
		}
		for (String name : List.of("org.eclipse.equinox.common", "org.apache.felix.scr", "org.eclipse.core.runtime"))
			bundles.get(name).start();
		for (String name : start)
			bundles.get(name).start();
		return framework;
	}

	/** The discovery registry running in {@code framework}, as an object of the bundle's classes. */
	public static Object registry(Framework framework) throws Exception {
		BundleContext context = framework.getBundleContext();
		// all references: this class path's copy of the class is not the bundle's
		return context.getService(context.getAllServiceReferences(PluginDiscoveryService.class.getName(), null)[0]);
	}

	/** Calls the public method {@code name} that takes {@code args.length} arguments. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(target, args);
		throw new NoSuchMethodException(name);
	}

	private static String symbolicName(File entry) throws Exception {
		Manifest manifest = null;
		if (entry.isDirectory()) {
			File file = new File(entry, "META-INF/MANIFEST.MF");
			if (file.isFile())
				try (InputStream in = Files.newInputStream(file.toPath())) {
					manifest = new Manifest(in);
				}
		} else {
			try (JarFile jar = new JarFile(entry)) {
				manifest = jar.getManifest();
			}
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		return name == null ? null : name.split(";")[0].trim();
	}
}
