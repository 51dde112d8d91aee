package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.ui.swt.FMessageBox;
import de.jallefen.util.FFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.FileBasedConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * FProfileManager
 * 
 * Using this class will do the following:\n
 * - Load and save the application profiles\n
 * - Reload the previously loaded profile\n
 * - Show the profiles manager
 */
public class FProfileManager
{
	// static instance of our profile manager
	private static FProfileManager	sManager;
	/**
	 * Stays null while profiles.properties has never loaded.
	 */
	private Configuration			mConfiguration;
	private FLogger					mLogger;

	/**
	 * Create the profile manager and set this instance to the singleton.
	 */
	protected FProfileManager()
	{
		mLogger = FLoggerFactory.getLogger(getClass());
		// The constructor registers the singleton; getInstance relies on this.
		sManager = this;
	}

	/**
	 * @return this instance of the profile manager
	 */
	public static synchronized FProfileManager getInstance()
	{
		// The first call constructs the instance, which stores itself in sManager; the lock keeps
		// two callers from both creating one.
		return sManager == null ? new FProfileManager() : sManager;
	}

	/**
	 * getPath("etc") is joined directly with "config.xml", so that path must end with a separator.
	 */
	private FAppProfile createEmptyProfile()
	{
		// Don't load any profile, except the independent used config file
		return FAppProfile.createFromFile(new File(FApp.App.getPath("etc") + "config.xml"));
	}

	/**
	 * Load all profiles from the pre-defined profiles directory.
	 * 
	 * @return all found profiles
	 */
	public List<FAppProfile> getProfiles()
	{
		List<FAppProfile> tConfigs;
		
		// Read again on every call, so changes to profiles.properties take effect without a
		// restart.
		loadConfiguration();

		// The order is empty profile first, then prof, user_app and the configured location.
		// Nothing is deduplicated, so a file found twice is listed twice.
		tConfigs = new ArrayList<>();
		// Always add an empty configuration
		tConfigs.add(createEmptyProfile());
		// Add all profiles from the standard /prof directories
		for (String tPath : FFileUtils.listFiles(FApp.App.getPath("prof")))
		{
			addProfile(tPath, tConfigs);
		}
		// Add all profiles from the user application directories
		for (String tPath : FFileUtils.listFiles(FApp.App.getPath("user_app")))
		{
			addProfile(tPath, tConfigs);
		}
		// Add all profiles from the path, which is configured in profiles.properties
		if (mConfiguration != null && mConfiguration.getString("workbench.user.profile.location") != null)
		{
			// Skipped when the properties file failed to load or lacks the key.
			for (String tPath : FFileUtils.listFiles(mConfiguration.getString("workbench.user.profile.location")))
			{
				addProfile(tPath, tConfigs);
			}
		}
		return tConfigs;
	}
	
	/**
	 * Load the configuration file, which we need for getting the path for profiles.
	 * 
	 * @return the loaded configuration
	 */
	private Configuration loadConfiguration() {
		try {
			Parameters params = new Parameters();
			FileBasedConfigurationBuilder<FileBasedConfiguration> builder =
				    new FileBasedConfigurationBuilder<FileBasedConfiguration>(PropertiesConfiguration.class)
				    		.configure(params.properties().setFileName("./etc/profiles.properties"));
					mConfiguration = builder.getConfiguration();
		} catch (Exception e) {
			// On failure only a stack trace is printed, and mConfiguration keeps its previous
			// value, possibly null.
			e.printStackTrace();
		}
		return mConfiguration;
	}

	/**
	 * Add a profile from the given path to the list of profiles.
	 * 
	 * @param pPath is the path of profile in file system
	 * @param pList is the profile list where to add the configuration to
	 */
	private void addProfile(String pPath, List<FAppProfile> pList)
	{
		// Files other than .xml are ignored, and files that yield no profile are skipped.
		if (pPath.endsWith(".xml"))
		{
			FAppProfile tProfile = FAppProfile.createFromFile(new File(pPath));
			if (tProfile != null)
			{
				pList.add(tProfile);
			}
		}
	}

	/**
	 * Show the profile manager.
	 */
	public void manageProfiles()
	{
		FProfileManagerDialog tDialog = new FProfileManagerDialog(((FSwtApp)FApp.App).getShell());
		tDialog.open();
	}

	/**
	 * @return the active profile
	 */
	public FAppProfile getActiveProfile()
	{
		return FApp.AppDb.getProfile();
	}

	/**
	 * Set if we should use autoload of certain profile at startup.
	 * 
	 * @param pAuto If set to true, the autoload profile will be always tried to load firstly.
	 */
	public void useAutoload(boolean pAuto)
	{
		// Stored as "1" or "0"; the getter treats every value but "1" as false.
		FApp.AppDb.getSettings().node("profiles").putProperty("use_autoload", pAuto ? "1" : "0");
	}

	/**
	 * @return true,if it is actived, that the default profile should be loaded.
	 */
	public boolean useAutoload()
	{
		return FApp.AppDb.getSettings().property("profiles", "use_autoload").equals("1");
	}

	/**
	 * Set if we should use last active profile, which our user really used.
	 * 
	 * @param pAuto If this is set to true, we use the last active profile, if it could be found.
	 */
	public void useLastActive(boolean pAuto)
	{
		FApp.AppDb.getSettings().node("profiles").putProperty("use_lastactive", pAuto ? "1" : "0");
	}

	/**
	 * @return true,if it is actived, that the last used profile should be loaded.
	 */
	public boolean useLastActive()
	{
		// Any value other than "1" counts as false.
		return FApp.AppDb.getSettings().property("profiles", "use_lastactive").equals("1");
	}


	/**
	 * Save path and file for the configured profile as special profile root.
	 * 
	 * @param pProfile is the configuration, where to read the paths from
	 * @param type is the type of special profile to save
	 */
	private void setSpecialProfile(FAppProfile pProfile, String type)
	{
		if (pProfile != null)
		{
			// Path and file are stored separately under profiles/<type>.
			FApp.AppDb.getSettings().node("profiles", type).putProperty("path", pProfile.getPath());
			FApp.AppDb.getSettings().node("profiles", type).putProperty("file", pProfile.getFile());
		}
		else
		{
			// A null profile clears the entry, so getSpecialProfile returns null for this type.
			FApp.AppDb.getSettings().node("profiles", type).removeProperty("path");
			FApp.AppDb.getSettings().node("profiles", type).removeProperty("file");
		}
	}

	/**
	 * Gets the profile by knowing its special type.
	 * 
	 * @param type is the profile's type to get
	 * @return a configured profile of that special type
	 */
	private FAppProfile getSpecialProfile(String type)
	{
		String tDir;
		String tPath = FApp.AppDb.getSettings().property("profiles", type, "path");
		String tFile = FApp.AppDb.getSettings().property("profiles", type, "file");
		// tPath is first resolved through getPath; if that yields an empty string, tPath itself is
		// used as the directory.
		String tFilePath = FApp.App.getPath(tPath);
		// A file name is required, plus either a resolved or a literal directory.
		if (((tFilePath.length() > 0) || (tPath.length() > 0)) && (tFile.length() > 0))
		{
			tDir = tFilePath.length() > 0 ? tFilePath : tPath;
			// Directory and file are joined with no separator in between.
			return FAppProfile.createFromFile(new File(tDir + tFile));
		}
		// No profile of that type found
		return null;
	}

	/**
	 * Save path and file for the configured profile as the new default profile root.
	 * 
	 * @param pProfile is the configuration, where to read from
	 */
	public void setDefaultProfile(FAppProfile pProfile)
	{
		setSpecialProfile(pProfile, "default");
	}

	/**
	 * @return the default profile
	 */
	public FAppProfile getDefaultProfile()
	{
		return getSpecialProfile("default");
	}

	/**
	 * Save path and file for the configured profile as the new last used profile.
	 * 
	 * @param pProfile is the configuration, where to read from
	 */
	public void setLastUsedProfile(FAppProfile pProfile)
	{
		setSpecialProfile(pProfile, "lastused");
	}

	/**
	 * @return the last used profile
	 */
	public FAppProfile getLastUsedProfile()
	{
		return getSpecialProfile("lastused");
	}

	/**
	 * Load profiles during the start. If no autoload is active, we will announce the profile loader
	 * dialog.
	 * 
	 * @return true, if loading has been successfull
	 */
	public boolean loadProfile()
	{
		// Falls back from the last used profile (if enabled) to the default profile, then to the
		// empty one.
		FAppProfile tProfile = null;
		// If the user says that we should use last active profile, then get
		if (useLastActive())
		{
			tProfile = getLastUsedProfile();
		}
		// If no last used profile has been found, then try to load the default
		if (tProfile == null)
		{
			tProfile = getDefaultProfile();
		}
		// If still no profile has been found, then create an empty one
		if (tProfile == null)
		{
			tProfile = createEmptyProfile();
		}
		// If a profile exists, load it
		if ((tProfile != null) && useAutoload())
		{
			// With autoload on, the found profile is used and no dialog is shown.
			FApp.AppDb.setProfile(tProfile);
			return true;
		}
		// Load the profile
		FApp.AppDb.setProfile(tProfile);
		// The fallback profile is set before the dialog opens, so the dialog preselects it through
		// getActiveProfile.
		FProfileLoadDialog tDialog = new FProfileLoadDialog(((FSwtApp)FApp.App).getShell());
		// On cancel or with no choice, the fallback profile stays set but false is returned.
		if (tDialog.open() == Dialog.OK)
		{
			// Take the profile chosen in the dialog
			if (tDialog.getProfile() != null)
			{
				tProfile = tDialog.getProfile();
				FApp.AppDb.setProfile(tProfile);
				return true;
			}
		}
		// No new profile has been set
		return false;
	}

	/**
	 * Save the profile as the current one, when it is no readonly profile. Otherwise call
	 * saveProfileAs offering the user a chance to save it in another directory.
	 */
	public void saveProfile()
	{
		FAppProfile tProfile = FApp.AppDb.getProfile();
		String tPath = tProfile.getPath();
		String tFile = tProfile.getFile();
		// Readonly profiles or profiles without a location are saved under a new name
		if ((tProfile.getReadonly() > 0) || (tFile.length() == 0) || (FAppDb.getAbsolutePath(tPath, tFile).length() == 0))
		{
			// Read-only profiles, profiles without a file, and profiles whose location resolves to
			// an empty path go through the save dialog instead.
			saveProfileAs();
		}
		else
		{
			if (!FApp.AppDb.save(FAppDb.PROFILE))
			{
				// Only a failed save in place shows this error.
				Shell tShell = new Shell(FSwtApp.SwtApp.getDisplay());
				FMessageBox tMessageBox = new FMessageBox(((FSwtApp)FApp.App).getMonitor(), tShell,
								SWT.OK | SWT.ICON_ERROR);
				tMessageBox.setText("Save profile");
				tMessageBox.setMessage("Error occured while saving a profile.");
				tMessageBox.open();
				tShell.dispose();
			}
		}
	}

	/**
	 * Save the profile in another directory by showing the save dialog.
	 */
	public void saveProfileAs()
	{
		FProfileSaveDialog tDialog = new FProfileSaveDialog(((FSwtApp)FApp.App).getShell());
		loadConfiguration();
		// Save the settings first
		FApp.AppDb.save(FAppDb.SETTINGS);
		// Show the save dialog
		if (tDialog.open() == Dialog.OK)
		{
			// The dialog's values are copied into the active profile rather than replacing it, so
			// AppDb keeps the same object.
			FAppProfile tProfile = tDialog.getProfile();
			FApp.AppDb.getProfile().setId(tProfile.getId());
			FApp.AppDb.getProfile().setPath(tProfile.getPath());
			FApp.AppDb.getProfile().setFile(tProfile.getFile());
			FApp.AppDb.getProfile().setReadonly(tProfile.getReadonly());
			FApp.AppDb.getProfile().setShortDescription(tProfile.getShortDescription());
			FApp.AppDb.getProfile().setLongDescription(tProfile.getLongDescription());
			((FSwtApp)FApp.App).getShell().setText(
							FApp.App.getVersion().getName() + " - " + tProfile.getShortDescription());
			// Saved only after the new id, path and file are set.
			FApp.AppDb.save(FAppDb.PROFILE);
		}
	}
}
