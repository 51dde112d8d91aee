package org.eclipse.soc.discovery.examples.jrefinder.core;

import java.util.Collection;

/**
 * Other plug-ins can add java.util.Collection-s of potential JRE locations 
 *
 */
public interface IPotentialJRELocations {

	/**
	 * Elements must be String directory paths; JREFinder scans their direct children.
	 */
	Collection list();
	
}
