/*
 * Runs workbench flows against a real SWT display. Each test points user.home at a temporary
 * folder, creates the SWT app and loads the empty profile from etc/config.xml; afterwards all
 * views are closed and the main shell is disposed. Events are pumped on the test thread by
 * dispatch, so timers, async runnables and label updates run between steps. The tests cover
 * stop-watch views updating their time, saving a profile and restoring views at their places,
 * cancelling the load dialog, running the script view, and the Lua demo.
 */
package de.jallefen.project.workbench.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.script.FScriptPlugin;
import de.jallefen.plugins.script.FScriptView;
import de.jallefen.plugins.script.LuaJavaTest;
import de.jallefen.plugins.stopwatch.FStopWatchControl;
import de.jallefen.plugins.stopwatch.FStopWatchPlugin;
import de.jallefen.project.workbench.app.profile.FProfileLoadDialog;
import de.jallefen.project.workbench.app.profile.FProfileManager;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FWorkbenchTest
{
	@TempDir
	Path	mHome;

	@BeforeEach
	void setUp()
	{
		// Redirects the home folder so the saved profile lands in the temporary folder, under
		// .jallefen.
		System.setProperty("user.home", mHome.toString());
		new FSwtApp("test");
		FApp.AppDb.setProfile(FAppProfile.createFromFile(new File("etc/config.xml")));
	}

	@AfterEach
	void tearDown()
	{
		// Views are closed before the main shell that parents them is disposed.
		FViewManager.getManager().closeViews();
		FSwtApp.SwtApp.getShell().dispose();
	}

	static void dispatch(long pMillis)
	{
		// Runs the event loop for the given time. When the queue is empty, a 10 ms no-op timer is
		// queued first so sleep wakes up and the end time is checked again instead of blocking
		// indefinitely.
		long tEnd = System.currentTimeMillis() + pMillis;
		while (System.currentTimeMillis() < tEnd)
		{
			if (!FSwtApp.SwtApp.getDisplay().readAndDispatch())
			{
				FSwtApp.SwtApp.getDisplay().timerExec(10, () -> {});
				FSwtApp.SwtApp.getDisplay().sleep();
			}
		}
	}

	static Label label(Composite pParent, int pIndex)
	{
		for (Control tChild : pParent.getChildren())
		{
			// The decrement runs only for labels directly in pParent. A child composite that
			// contains any label returns its first label instead, whatever index is left, so index
			// 0 finds the first label either directly or in the first composite that holds one.
			if (tChild instanceof Label && pIndex-- == 0)
			{
				return (Label)tChild;
			}
			if (tChild instanceof Composite && label((Composite)tChild, 0) != null)
			{
				return label((Composite)tChild, 0);
			}
		}
		return null;
	}

	@Test
	void viewsRunAndAreRestoredFromSavedProfileAtTheirPlaceAndKeptWhenLoadIsCancelled()
	{
		FStopWatchPlugin tPlugin = new FStopWatchPlugin();
		tPlugin.create(null);
		tPlugin.create(null);
		new FScriptPlugin().create(null);
		// Two stop watches and then a script view were created, so index 1 is the second stop
		// watch.
		FView tView = FViewManager.getManager().getViews().get(1);
		assertEquals("Stopwatch 2", tView.getCaption());
		FStopWatchControl tControl = (FStopWatchControl)tView.getControl();
		Label tTime = label(tView, 0);
		tControl.start();
		// Pumping for 300 ms lets ticks update the label; the 100 ms after stop lets the stopped
		// time be shown.
		dispatch(300);
		tControl.stop();
		dispatch(100);
		String tStopped = tTime.getText();
		assertNotEquals("00:00:00.000", tStopped);
		// The label must be at least as wide as its preferred size, so the formatted time is not
		// truncated.
		assertTrue(tTime.getSize().x >= tTime.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, "time cut off");
		dispatch(150);
		// No ticks arrive once the watch is stopped, so the text stays the same.
		assertEquals(tStopped, tTime.getText());
		tControl.reset();
		dispatch(50);
		assertEquals("00:00:00.000", tTime.getText());

		// The views are moved so the restored places can be told apart from the defaults.
		tView.setLocation(600, 400);
		FViewManager.getManager().getViews().get(2).setLocation(430, 120);
		FAppProfile tProfile = new FAppProfile(new FNode("profile"));
		tProfile.setPath("user_app");
		tProfile.setFile("w.xml");
		FApp.AppDb.setProfile(tProfile);
		FProfileManager.getInstance().saveProfile();
		// The profile saved under the "user_app" key is read back from .jallefen/w.xml in the
		// temporary home.
		FApp.AppDb.setProfile(FAppProfile.createFromFile(mHome.resolve(".jallefen/w.xml").toFile()));
		FWorkbench.restoreViews();
		List<FView> tViews = FViewManager.getManager().getViews();
		// Still three views, so restoring replaced the open views instead of adding to them.
		assertEquals(3, tViews.size());
		assertEquals("Stopwatch 2", tViews.get(1).getCaption());
		assertEquals(new Point(600, 400), tViews.get(1).getLocation());
		assertEquals(new Point(430, 120), tViews.get(2).getLocation());

		// Load... cancelled keeps the profile, the title and the views
		FAppProfile tLoaded = FApp.AppDb.getProfile();
		String tTitle = FSwtApp.SwtApp.getShell().getText();
		Display tDisplay = FSwtApp.SwtApp.getDisplay();
		// Queued before loadProfile opens its dialog; it runs once the dialog's event loop
		// dispatches, finds the dialog through the shell data and presses cancel.
		tDisplay.asyncExec(() -> Arrays.stream(tDisplay.getShells()).map(Shell::getData)
						.filter(FProfileLoadDialog.class::isInstance)
						.forEach(tDialog -> ((FProfileLoadDialog)tDialog).buttonPressed(IDialogConstants.CANCEL_ID)));
		FWorkbench.loadProfile();
		assertSame(tLoaded, FApp.AppDb.getProfile());
		assertEquals(tTitle, FSwtApp.SwtApp.getShell().getText());
		// Equal lists of the same view objects show that the views were neither closed nor
		// rebuilt.
		assertEquals(tViews, FViewManager.getManager().getViews());
	}

	@Test
	void scriptViewRunsItsScript()
	{
		new FScriptPlugin().create(null);
		FScriptView tView = (FScriptView)FViewManager.getManager().getViews().get(0);
		tView.run();
		// The script sums 1 to 10 and writes the result into the view's first label.
		assertEquals("sum of 1..10 = 55", label(tView, 0).getText());
	}

	@Test
	void luaJavaTestRunsLuaLogic() throws Exception
	{
		PrintStream tOut = System.out;
		ByteArrayOutputStream tBuffer = new ByteArrayOutputStream();
		// Standard output is captured in a buffer and restored in finally, so a failing run does
		// not leave it redirected.
		System.setOut(new PrintStream(tBuffer, true));
		try
		{
			LuaJavaTest.main(new String[0]);
		}
		finally
		{
			System.setOut(tOut);
		}
		// The whole captured output is passed as the failure message to show what was printed.
		assertTrue(tBuffer.toString().contains("business logic loaded"), tBuffer.toString());
		assertTrue(tBuffer.toString().contains("doLogic called"), tBuffer.toString());
	}
}
