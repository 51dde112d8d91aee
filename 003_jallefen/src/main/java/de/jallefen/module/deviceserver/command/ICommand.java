package de.jallefen.module.deviceserver.command;

/**
 * A command that is sent to a device.
 */
public interface ICommand
{

	/**
	 * @return The bytes that are written to the device.
	 */
	public byte[] getBytes();

}
