/*
 * Finds JRE directories by taking candidate parent paths from the Activator's extension point,
 * listing each one's direct children and keeping any child that some installed VM install type
 * validates. Kept directories become DiscoveryServiceInfo entries of type "jre" that point back to
 * this finder, and isStillValid reruns the same check later. find needs Activator.getDefault(),
 * which is only set between the bundle's start and stop.
 */
package org.eclipse.soc.discovery.examples.jrefinder.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.soc.discovery.DiscoveryServiceID;
import org.eclipse.soc.discovery.DiscoveryServiceInfo;
import org.eclipse.soc.discovery.IFinder;

/**
 * The main class that finds the JREs available on the machine
 */

public class JREFinder implements IFinder {

	/* (non-Javadoc)
	 * @see org.eclipse.soc.discovery.IFinder#find()
	 */
	public Collection find() {
		Collection verifiedJRELocations = new ArrayList();
		Collection potentialJRELocations = new ArrayList();
		// Candidates are parent directories: only their direct children are tested, never the
		// candidate itself or deeper levels.
		potentialJRELocations.addAll(Activator.getDefault()
				.getPotentialJRELocations());
		File[] subDirectories;

		Iterator iter = potentialJRELocations.iterator();
		while (iter.hasNext()) {
			// Each candidate must be a String path. listFiles gives null for a missing path or a
			// non-directory, so those candidates are skipped.
			subDirectories = new File((String) iter.next()).listFiles();
			if (subDirectories == null) {
				continue;
			}
			for (int i = 0; i < subDirectories.length; i++) {
				if (isJREDirectory(subDirectories[i])) {
					verifiedJRELocations.add(subDirectories[i]);
				}
			}
		}
		return filesToServiceInfos(verifiedJRELocations);
	}

	private Collection filesToServiceInfos(Collection files) {
		Collection ret = new ArrayList();
		Iterator iterator = files.iterator();
		while (iterator.hasNext()) {
			// The path becomes the service name, which isStillValid turns back into a File.
			ret.add(new DiscoveryServiceInfo(
					((File) iterator.next()).getPath(), "jre", this));
		}

		return ret;

	}

	// A directory is a JRE if any installed VM type accepts it as an install location
	public boolean isJREDirectory(File directory) {
		IVMInstallType[] vmTypes = JavaRuntime.getVMInstallTypes();
		for (int j = 0; j < vmTypes.length; j++) {
			IVMInstallType type = vmTypes[j];
			IStatus status = type.validateInstallLocation(directory);
			// The first OK status settles it. With no VM install types, nothing counts as a JRE.
			if (status.isOK())
				return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.soc.discovery.IFinder#isStillValid(org.eclipse.soc.discovery.DiscoveryServiceID)
	 */
	public boolean isStillValid(DiscoveryServiceID id) {
		return isJREDirectory(new File(id.getServiceName()));
	}

}
