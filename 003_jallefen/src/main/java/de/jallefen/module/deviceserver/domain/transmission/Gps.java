package de.jallefen.module.deviceserver.domain.transmission;

/**
 * A position a device has sent.
 */
public interface Gps
{
}
