package de.jallefen.app;

import de.jallefen.object.tree.FNode;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.File;

/**
 * FAppDb
 * 
 * The application's settings tree, kept in "settings.xml" in the user's folder, and the active
 * profile.
 */
public class FAppDb
{
	/**
	 * save(SETTINGS) writes the settings.
	 */
	public static final int	SETTINGS	= 4;
	/**
	 * save(PROFILE) writes the active profile with the open views.
	 */
	public static final int	PROFILE		= 2;

	private FNode			mSettings	= new FNode("settings");
	private FAppProfile		mProfile;

	/**
	 * Loads the settings; without a settings file they stay empty.
	 */
	public void load()
	{
		File tFile = getSettingsFile();
		try
		{
			mSettings = tFile.exists() ? FNode.read(tFile) : new FNode("settings");
		}
		catch (Exception tEx)
		{
			tEx.printStackTrace();
		}
	}

	/**
	 * Writes the settings and/or the active profile.
	 * 
	 * @param pWhat SETTINGS, PROFILE or both added
	 * @return true, if all has been written
	 */
	public boolean save(int pWhat)
	{
		try
		{
			if ((pWhat & SETTINGS) != 0)
			{
				mSettings.write(getSettingsFile());
			}
			if ((pWhat & PROFILE) != 0)
			{
				FNode tViews = mProfile.getNode().node("views");
				tViews.getNodes().clear();
				for (FView tView : FViewManager.getManager().getViews())
				{
					tViews.addNode(tView.getConfigNode());
				}
				mProfile.getNode().write(new File(getAbsolutePath(mProfile.getPath(), mProfile.getFile())));
			}
			return true;
		}
		catch (Exception tEx)
		{
			tEx.printStackTrace();
			return false;
		}
	}

	private File getSettingsFile()
	{
		return new File(FApp.App.getPath("user_app") + "settings.xml");
	}

	/**
	 * @param pPath a folder's key in FApp.getPath or a folder ending in a separator
	 * @param pFile a file name
	 * @return the file's path, or "" if folder or file are not given
	 */
	public static String getAbsolutePath(String pPath, String pFile)
	{
		String tDir = FApp.App.getPath(pPath);
		if (tDir.length() == 0)
		{
			tDir = pPath;
		}
		return (tDir.length() > 0) && (pFile.length() > 0) ? tDir + pFile : "";
	}

	/**
	 * @return the settings tree
	 */
	public FNode getSettings()
	{
		return mSettings;
	}

	/**
	 * @return the active profile
	 */
	public FAppProfile getProfile()
	{
		return mProfile;
	}

	/**
	 * @param pProfile the new active profile
	 */
	public void setProfile(FAppProfile pProfile)
	{
		mProfile = pProfile;
	}
}
