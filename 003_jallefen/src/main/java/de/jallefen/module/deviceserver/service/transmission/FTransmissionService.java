/*
 * Answers queries about a device's latest transmission, latest position and latest key-value data,
 * and returns filtered transmission lists. Each call goes to one of two DAOs that are injected
 * through setters. Both DAOs must be set before any query runs. The GPS DAO serves only
 * getLastPosition, and the transmission DAO serves every other query.
 */
package de.jallefen.module.deviceserver.service.transmission;

import de.jallefen.module.deviceserver.dao.IGpsDao;
import de.jallefen.module.deviceserver.dao.ITransmissionDao;
import de.jallefen.module.deviceserver.dao.filter.FTransmissionFilter;
import de.jallefen.module.deviceserver.transmission.ITransmission;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;
import de.jallefen.module.deviceserver.transmission.data.keyvalue.IKeyValue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FTransmissionService implements ITransmissionService, TransmissionService
{

	private ITransmissionDao mTransmissionDao;

	private IGpsDao mGpsDao;

	@Override
	public ITransmission getLastTransmission(long pImei)
	{
		return this.mTransmissionDao.findLastValid(pImei);
	}

	@Override
	public <T extends ITransmission> T getLastTransmission(Class<T> pTransmissionClass, long pImei)
	{
		// The class argument lets the DAO narrow the result to one transmission subtype, so the
		// caller receives that type without a cast.
		return this.mTransmissionDao.findLastValid(pTransmissionClass, pImei);
	}

	@Override
	public IGps getLastPosition(long pImei)
	{
		return this.mGpsDao.findLastValid(pImei);
	}

	/* (non-Javadoc)
	 * @see de.jallefen.module.deviceserver.service.transmission.TransmissionService#getLastKeyValues(long)
	 */
	@Override
	public Map<String, String> getLastKeyValues(long imei)
	{
		List<? extends IKeyValue> keyValues = mTransmissionDao.findLastValidKeyValues(imei);
		// Collectors.toMap throws IllegalStateException on duplicate keys: entries with keys a, b,
		// a fail instead of keeping one value. A null value throws NullPointerException.
		return keyValues.stream().collect(Collectors.toMap(IKeyValue::getKey, IKeyValue::getValue));
	}

	@Override
	public List<ITransmission> getTransmissions(FTransmissionFilter pTransmissionFilter)
	{
		return this.mTransmissionDao.findFiltered(pTransmissionFilter);
	}

	@Override
	public <T extends ITransmission> List<T> getTransmissions(Class<T> pTransmissionClass,
			FTransmissionFilter pTransmissionFilter)
	{
		return this.mTransmissionDao.findFiltered(pTransmissionClass, pTransmissionFilter);
	}

	public void setTransmissionDao(ITransmissionDao pTransmissionDao)
	{
		this.mTransmissionDao = pTransmissionDao;
	}

	public void setGpsDao(IGpsDao pGpsDao)
	{
		this.mGpsDao = pGpsDao;
	}

}
