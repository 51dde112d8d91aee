/*
 * Supplies service infos for one type and later checks whether each ID still holds.
 */
package org.eclipse.soc.discovery;

import java.util.Collection;

public interface IFinder {
	Collection find();

	boolean isStillValid(DiscoveryServiceID serviceID);
}
