package de.jallefen.app.swt;

import de.jallefen.app.FApp;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * FSwtApp
 * 
 * An application with an SWT display and a main shell.
 */
public class FSwtApp extends FApp
{
	/**
	 * The running SWT application.
	 */
	public static FSwtApp	SwtApp;

	private final Display	mDisplay;
	private final Shell		mShell;

	/**
	 * Create the application, its display and its (not yet opened) main shell.
	 * 
	 * @param pName the application's name
	 */
	public FSwtApp(String pName)
	{
		super(pName);
		Display.setAppName(pName);
		mDisplay = Display.getDefault();
		mShell = new Shell(mDisplay);
		mShell.setText(pName);
		SwtApp = this;
	}

	public Display getDisplay()
	{
		return mDisplay;
	}

	/**
	 * @return the main shell
	 */
	public Shell getShell()
	{
		return mShell;
	}

	/**
	 * @return the primary monitor
	 */
	public Monitor getMonitor()
	{
		return mDisplay.getPrimaryMonitor();
	}
}
