/*
 * Exposes a device's latest position and its latest key-value pairs, each looked up by IMEI.
 */
package de.jallefen.module.deviceserver.service.transmission;

import de.jallefen.module.deviceserver.domain.transmission.Gps;

import java.util.Map;

public interface TransmissionService
{

	public Gps getLastPosition(long pImei);

	public Map<String, String> getLastKeyValues(long imei);

}
