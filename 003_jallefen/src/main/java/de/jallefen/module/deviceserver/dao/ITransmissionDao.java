/*
 * Declares read access to stored transmissions: a device's last valid transmission or its
 * key/value pairs by IMEI, and lists matching a filter.
 */
package de.jallefen.module.deviceserver.dao;

import de.jallefen.module.deviceserver.dao.filter.FTransmissionFilter;
import de.jallefen.module.deviceserver.transmission.ITransmission;
import de.jallefen.module.deviceserver.transmission.data.keyvalue.IKeyValue;

import java.util.List;

/**
 * Reads the stored transmissions.
 */
public interface ITransmissionDao
{

	public ITransmission findLastValid(long pImei);

	/**
	 * The class argument fixes the result type T, so callers get that transmission type without a
	 * cast.
	 */
	public <T extends ITransmission> T findLastValid(Class<T> pTransmissionClass, long pImei);

	public List<? extends IKeyValue> findLastValidKeyValues(long pImei);

	public List<ITransmission> findFiltered(FTransmissionFilter pTransmissionFilter);

	/**
	 * Like the untyped filter query, but each element is typed as pTransmissionClass.
	 */
	public <T extends ITransmission> List<T> findFiltered(Class<T> pTransmissionClass,
			FTransmissionFilter pTransmissionFilter);

}
