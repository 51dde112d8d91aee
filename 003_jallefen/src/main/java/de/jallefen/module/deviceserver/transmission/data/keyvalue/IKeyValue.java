package de.jallefen.module.deviceserver.transmission.data.keyvalue;

/**
 * A key/value pair of a transmission.
 */
public interface IKeyValue
{

	public String getKey();

	public String getValue();

}
