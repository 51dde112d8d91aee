package de.jallefen.view;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.view.widgets.FView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * FViewManager
 * 
 * Places, opens and keeps the open views.
 */
public class FViewManager
{
	private static FViewManager	sManager;
	private final List<FView>	mViews	= new ArrayList<>();

	/**
	 * @return the view manager
	 */
	public static synchronized FViewManager getManager()
	{
		if (sManager == null)
		{
			sManager = new FViewManager();
		}
		return sManager;
	}

	/**
	 * Opens a view beside the main window, each new one a little lower than the one before.
	 */
	public void addView(FView pView)
	{
		Rectangle tMain = FSwtApp.SwtApp.getShell().getBounds();
		addView(pView, tMain.x + tMain.width + 10, tMain.y + 100 * mViews.size());
	}

	/**
	 * Opens a view at the given place.
	 */
	public void addView(FView pView, int pX, int pY)
	{
		mViews.add(pView);
		pView.setLocation(pX, pY);
		pView.open();
	}

	/**
	 * Removes a view which has been closed.
	 */
	public void removeView(FView pView)
	{
		mViews.remove(pView);
	}

	/**
	 * @return the open views
	 */
	public List<FView> getViews()
	{
		return new ArrayList<>(mViews);
	}

	/**
	 * Clears and closes all views.
	 */
	public void closeViews()
	{
		for (FView tView : getViews())
		{
			tView.clear();
			tView.close();
		}
	}
}
