/*
 * Declares the lookup of a device's last valid stored position, by IMEI.
 */
package de.jallefen.module.deviceserver.dao;

import de.jallefen.module.deviceserver.transmission.data.gps.IGps;

/**
 * Reads the stored positions.
 */
public interface IGpsDao
{

	public IGps findLastValid(long pImei);

}
