package de.jallefen.module.deviceserver.dao.filter;

/**
 * The filter a transmission DAO applies to its query.
 */
public class FTransmissionFilter
{
}
