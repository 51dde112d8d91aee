package de.jallefen.module.deviceserver.device;

/**
 * A device that connects to the server, known by its IMEI.
 */
public interface IDevice
{

	public Long getImei();

}
