package de.jallefen.app;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * FApp
 * 
 * The application: its name, its folders and its database of settings and profile.
 */
public class FApp
{
	/**
	 * The running application.
	 */
	public static FApp		App;
	/**
	 * The settings and the profile of the running application.
	 */
	public static FAppDb	AppDb;

	private final Version				mVersion;
	private final Map<String, String>	mPaths	= new HashMap<>();

	/**
	 * Create the application and its database. The folders are "etc" (the program's settings in
	 * the working folder), "prof" (the program's profiles in the working folder) and "user_app"
	 * (the user's settings and profiles in the home folder).
	 * 
	 * @param pName the application's name
	 */
	public FApp(String pName)
	{
		mVersion = new Version(pName);
		setPath("etc", "etc");
		setPath("prof", "prof");
		setPath("user_app", System.getProperty("user.home") + File.separator + ".jallefen");
		App = this;
		AppDb = new FAppDb();
	}

	/**
	 * @param pKey the folder's key
	 * @return the folder's absolute path ending in a separator, or "" if it is not set
	 */
	public String getPath(String pKey)
	{
		String tPath = mPaths.get(pKey);
		return tPath == null ? "" : tPath;
	}

	/**
	 * @param pKey the folder's key
	 * @param pPath the folder
	 */
	public void setPath(String pKey, String pPath)
	{
		mPaths.put(pKey, new File(pPath).getAbsolutePath() + File.separator);
	}

	/**
	 * @return the application's version
	 */
	public Version getVersion()
	{
		return mVersion;
	}

	/**
	 * The version of an application.
	 */
	public static class Version
	{
		private final String	mName;

		Version(String pName)
		{
			mName = pName;
		}

		/**
		 * @return the application's name
		 */
		public String getName()
		{
			return mName;
		}
	}
}
