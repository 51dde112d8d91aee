package de.jallefen.module.deviceserver.transmission.data.gps;

import de.jallefen.module.deviceserver.domain.transmission.Gps;

/**
 * The GPS data of a transmission.
 */
public interface IGps extends Gps
{
}
