/*
 * Command-line check, given the configuration folder as its only argument, that reports which
 * bundles of a launch configuration cannot resolve, taking the reason from the Equinox container's
 * own resolution report.
 */
package eclipsehost;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.osgi.container.Module;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Installs the bundles of a configuration folder's config.ini (start.sh writes it) into a fresh
 * framework without starting any, resolves them, prints each one left only installed with the
 * reason and exits with 1 if there is one.
 */
public class Check {

	public static void main(String[] args) throws Exception {
		Path config = Path.of(args[0]);
		Properties ini = new Properties();
		try (Reader in = Files.newBufferedReader(config.resolve("config.ini"))) {
			ini.load(in);
		}
		// Storage goes to a check subfolder and is cleaned on first init, so bundles left there by
		// an earlier run are not mixed in.
		Framework framework = new EquinoxFactory().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, config.resolve("check").toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		// Only init, not start: bundles are installed and resolved, but none of them is started.
		framework.init();
		BundleContext context = framework.getBundleContext();
		List<Bundle> bundles = new ArrayList<>();
		// If config.ini has no osgi.bundles entry, getProperty gives null and this line throws
		// NullPointerException.
		for (String entry : ini.getProperty("osgi.bundles").split(",")) {
			// Strips a trailing start marker: "reference:file:a.jar@4:start" and
			// "reference:file:a.jar@start" both install as "reference:file:a.jar". Other suffixes
			// stay in the location.
			bundles.add(context.installBundle(entry.replaceFirst("@(\\d+:)?start$", "")));
		}
		framework.adapt(FrameworkWiring.class).resolveBundles(bundles);
		int unresolved = 0;
		for (Bundle bundle : bundles) {
			// A bundle still INSTALLED after resolveBundles did not resolve.
			if (bundle.getState() == Bundle.INSTALLED) {
				unresolved++;
				Module module = bundle.adapt(Module.class);
				// Resolves this one module again with a report, to get the text that explains the
				// failure.
				System.out.println("NOT RESOLVED: " + bundle.getSymbolicName() + " (" + bundle.getLocation() + ")\n"
						+ module.getContainer().resolve(List.of(module), true).getResolutionReportMessage(module.getCurrentRevision()));
			}
		}
		System.out.println(bundles.size() + " bundles, " + unresolved + " not resolved");
		framework.stop();
		framework.waitForStop(10000);
		System.exit(unresolved == 0 ? 0 : 1);
	}
}
