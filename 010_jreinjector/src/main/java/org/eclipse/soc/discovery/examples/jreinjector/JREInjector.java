package org.eclipse.soc.discovery.examples.jreinjector;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;

/*
 * This class takes the location of a JRE and registers it as a VM install
 * with the JDT launching runtime
 */
public class JREInjector {

	/**
	 * Creates an IVMInstall that points to the given location.
	 * 
	 * @param location
	 *            the file system path to a JRE install.
	 */
	public void insertJRE(File location) {
		IVMInstallType[] vmTypes = JavaRuntime.getVMInstallTypes();
		int j;
		for (j = 0; j < vmTypes.length; j++) {
			IVMInstallType type = vmTypes[j];
			IStatus status = type.validateInstallLocation(location);
			if (status.isOK()) {
				// check if this location already exists
				if (isJREInstalledThere(location, type))
					continue;
				VMStandin standin = new VMStandin(type, makeVMId(type,
						location.getPath()));
				standin.setName(location.getName());
				standin.setInstallLocation(location);
				standin.convertToRealVM();
				break;
			}
		}
	}

	public void removeJRE(String location) {
		IVMInstallType[] vmTypes = JavaRuntime.getVMInstallTypes();
		for (int j = 0; j < vmTypes.length; j++) {
			IVMInstallType type = vmTypes[j];
			type.disposeVMInstall(makeVMId(type, location));
		}
	}

	private String makeVMId(IVMInstallType type, String installLocation) {
		return type.getId() + "." + installLocation;
	}

	/**
	 * Returns whether a JRE is installed with the given install type at the
	 * given location.
	 * 
	 * @param location
	 *            the file system path to a JRE install.
	 * @param type
	 *            an install type used to locate JRE installs.
	 * @return whether a JRE is already installed with the given install type at
	 *         the given location.
	 */
	public boolean isJREInstalledThere(File location, IVMInstallType type) {
		IVMInstall[] vmInstalls = type.getVMInstalls();
		for (int i = 0; i < vmInstalls.length; i++)
			if (vmInstalls[i].getInstallLocation().equals(location))
				return true;
		return false;
	}
}
