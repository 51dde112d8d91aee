/*
 * Runs JREListener inside an Equinox framework built by TestPlatform. It checks that registering a
 * "jre" discovery entry whose location is a link to the running JDK adds exactly one JDT VM
 * install there, and that unregistering it removes that install. Bundle classes are reached by
 * reflection through a loader with no parent that asks each chosen bundle in turn. JREListener is
 * loaded again from its own class folder on top of that loader, so its references resolve to the
 * bundle copies rather than the test's class path.
 */
package org.eclipse.soc.discovery.examples.jreinjector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.soc.discovery.IFinder;
import org.eclipse.soc.discovery.TestPlatform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * JDT's JavaRuntime works only in OSGi: the injector's listener runs against the discovery
 * registry and JDT in Equinox. Its own bundle needs the workbench, so its classes are loaded
 * beside the bundles they use.
 */
class JREInjectorInEquinoxTest {

	@Test
	void aFoundJREBecomesAVMInstallAndLeavesWhenUnfound(@TempDir Path dir) throws Exception {
		// The link is a fresh path inside the temp directory, so the counts below match only
		// installs that point at it.
		File link = Files.createSymbolicLink(dir.resolve("linked-jre"), Path.of(System.getProperty("java.home"))).toFile();
		Framework framework = TestPlatform.equinox(dir, "org.eclipse.soc.discovery");
		try {
			List<Bundle> used = new ArrayList<>();
			for (Bundle b : framework.getBundleContext().getBundles())
				if (List.of("org.eclipse.jdt.launching", "org.eclipse.ecf.discovery.standin", "org.eclipse.soc.discovery")
						.contains(b.getSymbolicName()))
					used.add(b);
			// With a null parent only the bootstrap loader is asked first, so these classes come
			// from the bundles. A bundle that lacks the class is skipped and the next one is
			// tried.
			ClassLoader bundles = new ClassLoader(null) {
				protected Class<?> findClass(String name) throws ClassNotFoundException {
					for (Bundle b : used)
						try {
							return b.loadClass(name);
						} catch (ClassNotFoundException e) {
						}
					throw new ClassNotFoundException(name);
				}
			};
			URL classes = JREListener.class.getProtectionDomain().getCodeSource().getLocation();
			ClassLoader injector = new URLClassLoader(new URL[] { classes }, bundles);
			Object registry = TestPlatform.registry(framework);
			TestPlatform.call(registry, "addServiceListener", "jre",
					injector.loadClass(JREListener.class.getName()).getConstructor().newInstance());
			// The constructor takes two strings and an IFinder: here the link path, the type "jre"
			// and no finder.
			Object info = bundles.loadClass("org.eclipse.soc.discovery.DiscoveryServiceInfo")
					.getConstructor(String.class, String.class, bundles.loadClass(IFinder.class.getName()))
					.newInstance(link.getPath(), "jre", null);

			TestPlatform.call(registry, "registerService", info);
			assertEquals(1, installsAt(bundles, link));
			TestPlatform.call(registry, "unregisterService", info);
			assertEquals(0, installsAt(bundles, link));
		} finally {
			framework.stop();
			// Waits at most 10 seconds for the stop to complete.
			framework.waitForStop(10000);
		}
	}

	/** How many of JavaRuntime's VM installs lie at {@code location}. */
	private static int installsAt(ClassLoader bundles, File location) throws Exception {
		int n = 0;
		// Goes through every VM install type and counts the installs whose location equals the
		// given File. File.equals compares paths, so the link is not replaced by its target.
		for (Object type : (Object[]) bundles.loadClass("org.eclipse.jdt.launching.JavaRuntime").getMethod("getVMInstallTypes").invoke(null))
			for (Object vm : (Object[]) TestPlatform.call(type, "getVMInstalls"))
				if (location.equals(TestPlatform.call(vm, "getInstallLocation")))
					n++;
		return n;
	}
}
