package org.eclipse.soc.discovery.examples.jrefinder.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The folders that hold this machine's JREs: the one that holds the running java.home, then the
 * folders named in the system property "jrefinder.locations" (separated by the path separator).
 */
public class MachineJRELocations implements IPotentialJRELocations {

	public Collection list() {
		Collection locations = new ArrayList();
		locations.add(new File(System.getProperty("java.home")).getParent());
		String more = System.getProperty("jrefinder.locations");
		if (more != null) {
			String[] folders = more.split(File.pathSeparator);
			for (int i = 0; i < folders.length; i++) {
				if (folders[i].length() > 0)
					locations.add(folders[i]);
			}
		}
		return locations;
	}
}
