package de.jallefen.app;

import de.jallefen.object.tree.FNode;

import java.io.File;

/**
 * FAppProfile
 * 
 * A profile: an XML file whose root "profile" holds id, path (a folder's key in FApp.getPath or a
 * folder), file, the read-only flag and the short and long description, and whose node "views"
 * holds the configuration nodes of the views.
 */
public class FAppProfile
{
	private final FNode	mNode;

	/**
	 * @param pNode the profile's root node
	 */
	public FAppProfile(FNode pNode)
	{
		mNode = pNode;
	}

	/**
	 * @param pFile the profile's file
	 * @return the profile, or null if the file is no readable profile
	 */
	public static FAppProfile createFromFile(File pFile)
	{
		try
		{
			FNode tNode = FNode.read(pFile);
			return tNode.getName().equals("profile") ? new FAppProfile(tNode) : null;
		}
		catch (Exception tEx)
		{
			return null;
		}
	}

	/**
	 * @return the profile's root node
	 */
	public FNode getNode()
	{
		return mNode;
	}

	public String getId()
	{
		return mNode.property("id");
	}

	public void setId(String pId)
	{
		mNode.putProperty("id", pId);
	}

	public String getPath()
	{
		return mNode.property("path");
	}

	public void setPath(String pPath)
	{
		mNode.putProperty("path", pPath);
	}

	public String getFile()
	{
		return mNode.property("file");
	}

	public void setFile(String pFile)
	{
		mNode.putProperty("file", pFile);
	}

	/**
	 * @return 1 for a read-only profile, else 0
	 */
	public int getReadonly()
	{
		return mNode.property("readonly").equals("1") ? 1 : 0;
	}

	public void setReadonly(int pReadonly)
	{
		mNode.putProperty("readonly", String.valueOf(pReadonly));
	}

	public String getShortDescription()
	{
		return mNode.property("short");
	}

	public void setShortDescription(String pDescription)
	{
		mNode.putProperty("short", pDescription);
	}

	public String getLongDescription()
	{
		return mNode.property("long");
	}

	public void setLongDescription(String pDescription)
	{
		mNode.putProperty("long", pDescription);
	}
}
