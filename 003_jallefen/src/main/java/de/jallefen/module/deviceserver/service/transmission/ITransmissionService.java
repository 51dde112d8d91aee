/*
 * Declares queries on the transmissions of devices: a device's last transmission and its last
 * position by IMEI, and the transmissions matching a filter. The variants with a class argument
 * return results typed as that transmission class.
 */
package de.jallefen.module.deviceserver.service.transmission;

import de.jallefen.module.deviceserver.dao.filter.FTransmissionFilter;
import de.jallefen.module.deviceserver.transmission.ITransmission;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;

import java.util.List;

/**
 * Answers queries for the transmissions of the devices.
 */
public interface ITransmissionService
{

	public ITransmission getLastTransmission(long pImei);

	/**
	 * pTransmissionClass sets the returned type T.
	 */
	public <T extends ITransmission> T getLastTransmission(Class<T> pTransmissionClass, long pImei);

	public IGps getLastPosition(long pImei);

	public List<ITransmission> getTransmissions(FTransmissionFilter pTransmissionFilter);

	public <T extends ITransmission> List<T> getTransmissions(Class<T> pTransmissionClass,
			FTransmissionFilter pTransmissionFilter);

}
