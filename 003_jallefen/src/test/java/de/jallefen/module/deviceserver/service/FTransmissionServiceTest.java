/*
 * Tests that the transmission service answers by delegating to the DAOs it is handed. A
 * hand-written transmission DAO knows only device 7, and a lambda GPS DAO returns a marker
 * position for device 7 alone. The checks cover pass-through of the last transmission, typed
 * lookups, filtered lists, and turning the last key-values into a map, which fails with
 * IllegalStateException when a key occurs twice.
 */
package de.jallefen.module.deviceserver.service;

import static org.junit.jupiter.api.Assertions.*;

import de.jallefen.module.deviceserver.dao.ITransmissionDao;
import de.jallefen.module.deviceserver.dao.filter.FTransmissionFilter;
import de.jallefen.module.deviceserver.service.transmission.FTransmissionService;
import de.jallefen.module.deviceserver.transmission.ITransmission;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;
import de.jallefen.module.deviceserver.transmission.data.keyvalue.IKeyValue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FTransmissionServiceTest
{

	/**
	 * An empty marker, so assertSame can show that the service returns the DAO's own object.
	 */
	static class Transmission implements ITransmission
	{
	}

	static IKeyValue kv(String pKey, String pValue)
	{
		return new IKeyValue()
		{
			public String getKey()
			{
				return pKey;
			}

			public String getValue()
			{
				return pValue;
			}
		};
	}

	/** Holds the transmissions of device 7 only. */
	static class Dao implements ITransmissionDao
	{
		Transmission mLast = new Transmission();

		List<IKeyValue> mKeyValues;

		FTransmissionFilter mFilter = new FTransmissionFilter();

		public ITransmission findLastValid(long pImei)
		{
			return pImei == 7 ? mLast : null;
		}

		public <T extends ITransmission> T findLastValid(Class<T> pClass, long pImei)
		{
			// Casting null is allowed, so a typed lookup for an unknown device also yields null.
			return pClass.cast(findLastValid(pImei));
		}

		public List<? extends IKeyValue> findLastValidKeyValues(long pImei)
		{
			// Returns the configured list for any IMEI.
			return mKeyValues;
		}

		public List<ITransmission> findFiltered(FTransmissionFilter pFilter)
		{
			// Compares by identity: only the DAO's own filter object yields the transmission, so
			// the service must pass the caller's filter through unchanged.
			return pFilter == mFilter ? List.of(mLast) : List.of();
		}

		public <T extends ITransmission> List<T> findFiltered(Class<T> pClass, FTransmissionFilter pFilter)
		{
			return findFiltered(pFilter).stream().map(pClass::cast).toList();
		}
	}

	@Test
	void answersFromTheDaosItIsHanded()
	{
		Dao tDao = new Dao();
		tDao.mKeyValues = List.of(kv("speed", "12"), kv("fuel", "80"));
		IGps tGps = new IGps()
		{
		};
		FTransmissionService tService = new FTransmissionService();
		tService.setTransmissionDao(tDao);
		// The GPS DAO is given as a lambda, answering only for device 7.
		tService.setGpsDao(pImei -> pImei == 7 ? tGps : null);

		assertSame(tDao.mLast, tService.getLastTransmission(7));
		assertSame(tDao.mLast, tService.getLastTransmission(Transmission.class, 7));
		assertNull(tService.getLastTransmission(8));
		assertSame(tGps, tService.getLastPosition(7));
		// Map equality ignores order, so only the pairs themselves matter.
		assertEquals(Map.of("speed", "12", "fuel", "80"), tService.getLastKeyValues(7));
		assertEquals(List.of(tDao.mLast), tService.getTransmissions(tDao.mFilter));
		assertEquals(List.of(tDao.mLast), tService.getTransmissions(Transmission.class, tDao.mFilter));
	}

	@Test
	void duplicateKeyValuesAreRefused()
	{
		Dao tDao = new Dao();
		tDao.mKeyValues = List.of(kv("speed", "12"), kv("speed", "13"));
		FTransmissionService tService = new FTransmissionService();
		tService.setTransmissionDao(tDao);
		// Two values for "speed" cannot both go into one map, and the service refuses them with
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> tService.getLastKeyValues(7));
	}

}
