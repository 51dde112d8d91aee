/*
 * Tests the profile manager: storing the default and last-used profiles in the app settings, the
 * order autoload uses, listing profiles from several folders, the load dialog's choice surviving a
 * restart, and Save As naming the window. Each test points user.home at a temporary folder and
 * creates a fresh FApp whose "prof" path key points to prof in that folder. write stores profiles
 * directly as XML, so the manager is tested against files it did not write itself.
 */
package de.jallefen.project.workbench.app.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FProfileManagerTest
{
	@TempDir
	Path			mHome;
	FProfileManager	mManager;

	@BeforeEach
	void setUp()
	{
		System.setProperty("user.home", mHome.toString());
		new FApp("test").setPath("prof", mHome.resolve("prof").toString());
		mManager = FProfileManager.getInstance();
	}

	/** Writes a profile into a folder given by its key in FApp.getPath or by itself. */
	static FAppProfile write(String pPath, String pFile, String pShort) throws Exception
	{
		FAppProfile tProfile = new FAppProfile(new FNode("profile"));
		tProfile.setPath(pPath);
		tProfile.setFile(pFile);
		tProfile.setShortDescription(pShort);
		// A known path key gives its folder; otherwise pPath itself is the folder. The folder is
		// joined to the file name with no separator, so it must already end with one.
		String tDir = FApp.App.getPath(pPath).length() > 0 ? FApp.App.getPath(pPath) : pPath;
		tProfile.getNode().write(new File(tDir + pFile));
		return tProfile;
	}

	static void texts(Control pControl, List<Text> pTexts)
	{
		// Collects Text widgets depth first, in child order, which fixes the order the Save As
		// test relies on.
		if (pControl instanceof Text)
		{
			pTexts.add((Text)pControl);
		}
		else if (pControl instanceof Composite)
		{
			for (Control tChild : ((Composite)pControl).getChildren())
			{
				texts(tChild, pTexts);
			}
		}
	}

	@Test
	void specialProfilesAreStoredByPathAndFileAndCleared() throws Exception
	{
		mManager.setDefaultProfile(write(mHome + File.separator, "a.xml", "A"));
		mManager.setLastUsedProfile(FAppProfile.createFromFile(new File("etc/config.xml")));
		assertEquals("A", mManager.getDefaultProfile().getShortDescription());
		// etc/config.xml holds the profile described as "Empty profile", and the settings record
		// "etc" as its path.
		assertEquals("Empty profile", mManager.getLastUsedProfile().getShortDescription());
		assertEquals("etc", FApp.AppDb.getSettings().property("profiles", "lastused", "path"));
		// Setting null clears the stored default, so the getter returns null.
		mManager.setDefaultProfile(null);
		assertNull(mManager.getDefaultProfile());
	}

	@Test
	void autoloadTakesLastActiveElseDefaultElseEmpty() throws Exception
	{
		mManager.setDefaultProfile(write("user_app", "a.xml", "A"));
		mManager.setLastUsedProfile(write("user_app", "b.xml", "B"));
		mManager.useAutoload(true);
		mManager.useLastActive(true);
		// With last-active on, autoload takes B; with it off, the default A; with no default, the
		// profile with id "empty".
		assertTrue(mManager.loadProfile());
		assertEquals("B", mManager.getActiveProfile().getShortDescription());
		mManager.useLastActive(false);
		assertTrue(mManager.loadProfile());
		assertEquals("A", mManager.getActiveProfile().getShortDescription());
		mManager.setDefaultProfile(null);
		assertTrue(mManager.loadProfile());
		assertEquals("empty", mManager.getActiveProfile().getId());
	}

	@Test
	void profilesListEmptyFirstThenProfUserAppAndConfiguredLocation() throws Exception
	{
		write("user_app", "b.xml", "B");
		write("prof", "p.xml", "P");
		write(mHome.resolve(".jallefen/profiles") + File.separator, "c.xml", "C");
		// A .txt file holding profile XML and an .xml file that is not XML both stay out of the
		// list below.
		Files.writeString(mHome.resolve(".jallefen/notes.txt"), "<profile/>");
		Files.writeString(mHome.resolve(".jallefen/broken.xml"), "no xml");
		List<String> tNames = mManager.getProfiles().stream().map(FAppProfile::getShortDescription)
						.collect(Collectors.toList());
		// The empty profile comes first, then P from prof, B from user_app and C from
		// .jallefen/profiles.
		assertEquals(List.of("Empty profile", "P", "B", "C"), tNames);
	}

	@Test
	void loadDialogStoresChoiceAndNextStartTakesItWithoutDialog() throws Exception
	{
		// The load dialog needs the SWT app and its main shell as parent.
		new FSwtApp("test");
		write("user_app", "b.xml", "B");
		FApp.AppDb.setProfile(FAppProfile.createFromFile(new File("etc/config.xml")));
		FProfileLoadDialog tDialog = new FProfileLoadDialog(FSwtApp.SwtApp.getShell());
		// A non-blocking open lets the test drive the dialog directly.
		tDialog.setBlockOnOpen(false);
		tDialog.open();
		assertEquals("Empty profile", tDialog.mComboProfile.getText());
		// Index 1 is B, after the empty profile at index 0.
		tDialog.mComboProfile.select(1);
		// A selection set in code sends no selection event in SWT, so the dialog's profile is
		// updated by hand before OK.
		tDialog.updateProfile();
		tDialog.buttonPressed(IDialogConstants.OK_ID);
		assertEquals("B", tDialog.getProfile().getShortDescription());
		mManager.useAutoload(true);
		mManager.useLastActive(true);
		// The settings are saved so the fresh FApp below can load the stored choice.
		FApp.AppDb.save(FAppDb.SETTINGS);
		// the next start
		new FApp("test");
		FApp.AppDb.load();
		assertTrue(mManager.loadProfile());
		assertEquals("B", mManager.getActiveProfile().getShortDescription());
	}

	@Test
	void saveAsWithoutXmlEndingIsListedAndNamesTheWindow()
	{
		new FSwtApp("test");
		FApp.AppDb.setProfile(FAppProfile.createFromFile(new File("etc/config.xml")));
		Display tDisplay = FSwtApp.SwtApp.getDisplay();
		// Queued before saveProfileAs opens its dialog; it runs inside the dialog's event loop,
		// finds the dialog through the shell data and fills it in.
		tDisplay.asyncExec(() -> {
			for (Shell tShell : tDisplay.getShells())
			{
				if (tShell.getData() instanceof FProfileSaveDialog)
				{
					// the first four texts are description, long description, folder and file
					List<Text> tTexts = new ArrayList<>();
					texts(tShell, tTexts);
					tTexts.get(0).setText("Desk 2");
					// The file name is given without ".xml".
					tTexts.get(3).setText("desk2");
					((FProfileSaveDialog)tShell.getData()).buttonPressed(IDialogConstants.OK_ID);
				}
			}
		});
		mManager.saveProfileAs();
		// The window title becomes the app name, a dash and the new description, and the profile
		// saved under a name without ".xml" still appears in the list.
		assertEquals("test - Desk 2", FSwtApp.SwtApp.getShell().getText());
		assertEquals(List.of("Empty profile", "Desk 2"), mManager.getProfiles().stream()
						.map(FAppProfile::getShortDescription).collect(Collectors.toList()));
	}
}
