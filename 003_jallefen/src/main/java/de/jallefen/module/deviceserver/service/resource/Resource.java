package de.jallefen.module.deviceserver.service.resource;

/**
 * A resource of a resource package, known by its key.
 */
public class Resource
{

	private final String mKey;

	private final byte[] mData;

	public Resource(String pKey, byte[] pData)
	{
		this.mKey = pKey;
		this.mData = pData;
	}

	public String getKey()
	{
		return this.mKey;
	}

	public byte[] getData()
	{
		return this.mData;
	}

	@Override
	public String toString()
	{
		return this.mKey;
	}

}
