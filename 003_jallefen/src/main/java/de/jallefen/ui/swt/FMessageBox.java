package de.jallefen.ui.swt;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * FMessageBox
 * 
 * A message box shown in the middle of a monitor.
 */
public class FMessageBox
{
	private final MessageBox	mBox;

	/**
	 * @param pMonitor the monitor to show the box on
	 * @param pShell the box's parent shell, which is moved to the monitor's middle
	 * @param pStyle the style of the message box
	 */
	public FMessageBox(Monitor pMonitor, Shell pShell, int pStyle)
	{
		Rectangle tScreen = pMonitor.getBounds();
		pShell.setLocation(new Point(tScreen.x + tScreen.width / 2, tScreen.y + tScreen.height / 2));
		mBox = new MessageBox(pShell, pStyle);
	}

	public void setText(String pText)
	{
		mBox.setText(pText);
	}

	public void setMessage(String pMessage)
	{
		mBox.setMessage(pMessage);
	}

	/**
	 * @return the id of the button which closed the box
	 */
	public int open()
	{
		return mBox.open();
	}
}
