package de.jallefen.module.deviceserver.transmission;

/**
 * A transmission a device has sent.
 */
public interface ITransmission
{
}
