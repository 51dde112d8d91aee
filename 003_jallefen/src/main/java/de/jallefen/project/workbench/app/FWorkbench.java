/*
 * Starts the workbench. It loads the application settings, lets the profile manager pick the start
 * profile, and builds a main window with a Profile menu and a Plugins menu. It then opens the
 * window, restores the views saved in the active profile and runs the SWT event loop until the
 * window is disposed. Loading a profile replaces all open views with the views saved in that
 * profile. A saved view is recreated by the plugin whose name and create action match the view
 * node's properties.
 */
package de.jallefen.project.workbench.app;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.script.FScriptPlugin;
import de.jallefen.plugins.stopwatch.FStopWatchPlugin;
import de.jallefen.project.workbench.app.profile.FProfileLoadDialog;
import de.jallefen.project.workbench.app.profile.FProfileManager;
import de.jallefen.view.FViewManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * FWorkbench
 * 
 * The start of the workbench: loads the settings, picks the start profile and opens the main
 * window, whose menu loads, saves and manages profiles and opens the plugins' views.
 */
public class FWorkbench
{
	/**
	 * The order of this list is both the order of the Plugins menu and the order in which plugins
	 * are tried when views are restored.
	 */
	private static final List<FPlugin>	sPlugins	= List.of(new FStopWatchPlugin(), new FScriptPlugin());

	public static void main(String[] pArgs)
	{
		FSwtApp tApp = new FSwtApp("Workbench");
		// Settings are loaded before the profile manager picks a profile, since the profile comes
		// from them.
		FApp.AppDb.load();
		FProfileManager tManager = FProfileManager.getInstance();
		tManager.loadProfile();
		Shell tShell = tApp.getShell();
		Menu tBar = new Menu(tShell, SWT.BAR);
		Menu tProfile = menu(tBar, "&Profile");
		item(tProfile, "&Load...", FWorkbench::loadProfile);
		item(tProfile, "&Save", tManager::saveProfile);
		item(tProfile, "Save &as...", tManager::saveProfileAs);
		item(tProfile, "&Manage...", tManager::manageProfiles);
		Menu tPlugins = menu(tBar, "P&lugins");
		for (FPlugin tPlugin : sPlugins)
		{
			// A null node makes the plugin open a new view with no saved configuration.
			item(tPlugins, tPlugin.getName(), () -> tPlugin.create(null));
		}
		tShell.setMenuBar(tBar);
		tShell.setBounds(20, 20, 400, 150);
		tShell.open();
		// Runs after the shell is open, so restored views appear over the main window.
		restoreViews();
		Display tDisplay = tApp.getDisplay();
		// Events are dispatched until the main window is disposed; while none are pending the
		// thread sleeps.
		while (!tShell.isDisposed())
		{
			if (!tDisplay.readAndDispatch())
			{
				tDisplay.sleep();
			}
		}
		tDisplay.dispose();
	}

	/**
	 * Shows the load dialog on the active profile; a profile chosen with OK becomes active and its
	 * views are restored.
	 */
	static void loadProfile()
	{
		FProfileLoadDialog tDialog = new FProfileLoadDialog(FSwtApp.SwtApp.getShell());
		// The new profile is activated only if OK was pressed and a profile was chosen.
		if ((tDialog.open() == Dialog.OK) && (tDialog.getProfile() != null))
		{
			FApp.AppDb.setProfile(tDialog.getProfile());
			restoreViews();
		}
	}

	/**
	 * Closes the open views and recreates the views of the active profile.
	 */
	static void restoreViews()
	{
		FViewManager.getManager().closeViews();
		FSwtApp.SwtApp.getShell().setText(
						FApp.App.getVersion().getName() + " - " + FApp.AppDb.getProfile().getShortDescription());
		for (FPlugin tPlugin : sPlugins)
		{
			// Each view count starts at 1 again for the restored profile.
			tPlugin.setViewCounter(1);
		}
		// node("views") creates the node if it is missing, so a profile without views yields an
		// empty list. The loop runs over a copy, so any change that creating a view makes to that
		// list does not disturb the iteration.
		for (FNode tNode : new ArrayList<>(FApp.AppDb.getProfile().getNode().node("views").getNodes()))
		{
			for (FPlugin tPlugin : sPlugins)
			{
				// property() returns "" for a missing key, so a node without these properties
				// matches no plugin. Example: a script view saves plugin "Script" and create
				// "script_show", which match FScriptPlugin.
				if (tPlugin.getName().equals(tNode.property("plugin"))
								&& tPlugin.getCreateAction().equals(tNode.property("create")))
				{
					tPlugin.create(tNode);
				}
			}
		}
	}

	/**
	 * Adds a cascading bar item and returns the drop-down menu attached to it.
	 */
	private static Menu menu(Menu pBar, String pText)
	{
		MenuItem tItem = new MenuItem(pBar, SWT.CASCADE);
		tItem.setText(pText);
		Menu tMenu = new Menu(tItem);
		tItem.setMenu(tMenu);
		return tMenu;
	}

	/**
	 * Adds a push item to pMenu that runs pAction each time it is selected.
	 */
	private static void item(Menu pMenu, String pText, Runnable pAction)
	{
		MenuItem tItem = new MenuItem(pMenu, SWT.PUSH);
		tItem.setText(pText);
		tItem.addListener(SWT.Selection, pEvent -> pAction.run());
	}
}
