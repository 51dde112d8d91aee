package org.eclipse.soc.discovery.examples.jrefinder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.soc.discovery.TestPlatform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * JDT's JavaRuntime, which judges JRE folders, works only in OSGi: the finder's location scan
 * through the discovery registry, and the monitor dropping a JRE whose folder is gone, in Equinox.
 */
class JREFinderInEquinoxTest {

	@Test
	void findsTheJREsInTheContributedFoldersAndDropsOneThatIsGone(@TempDir Path dir) throws Exception {
		Path jres = Files.createDirectories(dir.resolve("jres"));
		Path link = Files.createSymbolicLink(jres.resolve("linked-jre"), Path.of(System.getProperty("java.home")));
		Files.createDirectories(jres.resolve("not-a-jre"));
		System.setProperty("jrefinder.locations", jres.toString());
		Framework framework = TestPlatform.equinox(dir, Activator.PluginID);
		try {
			Object registry = TestPlatform.registry(framework);
			assertEquals(List.of(link.toString()), jreNames(registry, jres));
			Files.delete(link);
			for (int i = 0; i < 50 && !jreNames(registry, jres).isEmpty(); i++)
				Thread.sleep(100);
			assertTrue(jreNames(registry, jres).isEmpty());
		} finally {
			System.clearProperty("jrefinder.locations");
			framework.stop();
			framework.waitForStop(10000);
		}
	}

	/** The names of the registry's "jre" services that lie in {@code folder}. */
	private static List<String> jreNames(Object registry, Path folder) throws Exception {
		Object infos = TestPlatform.call(registry, "getServices", "jre");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < Array.getLength(infos); i++) {
			String name = (String) TestPlatform.call(TestPlatform.call(Array.get(infos, i), "getServiceID"), "getServiceName");
			if (name.startsWith(folder.toString()))
				names.add(name);
		}
		return names;
	}
}
