package de.jallefen.module.deviceserver.device.manager;

import de.jallefen.module.deviceserver.device.IDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the known devices by their IMEI.
 */
public class FDeviceManager
{

	private static FDeviceManager sInstance = new FDeviceManager();

	private Map<Long, IDevice> mDevices = new ConcurrentHashMap<Long, IDevice>();

	public static FDeviceManager getInstance()
	{
		return FDeviceManager.sInstance;
	}

	/**
	 * Retrieves the device with the given IMEI; a device is known from the
	 * first time it is asked for.
	 */
	public IDevice getDevice(Long pImei)
	{
		return this.mDevices.computeIfAbsent(pImei, tImei -> () -> tImei);
	}

}
