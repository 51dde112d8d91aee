package de.jallefen.plugins.script;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

/**
 * FScriptControl
 * 
 * The controller of a script plugin displays the script and runs the commands.
 */
public class FScriptControl extends FSingleViewControl
{
	private FScriptPlugin		mPlugin;

	/**
	 * Construct a script plugin by using the passed saved node for configuration.
	 * 
	 * @param pPlugin the owning plugin
	 * @param pNode the saved configuration
	 */
	public FScriptControl(FPlugin pPlugin, FNode pNode)
	{
		super(pPlugin, pNode);
		// The view is built from pNode, so a restored view takes its caption and bounds from the
		// saved configuration.
		setView(new FScriptView(this, pNode));
		mPlugin = (FScriptPlugin)pPlugin;
		// Change caption of view to ensure unique names
		FView tView = getView();
		// A suffix from the plugin's counter keeps captions unique, e.g. caption "X" with counter
		// 2 becomes "X 2".
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		// Advanced only after use, so the next view gets the following number.
		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
		// Register view to the view manager
		if (pNode == null)
		{
			// A new view gets its position from the view manager.
			FViewManager.getManager().addView(tView);
		}
		else
		{
			// Dont use default location, but last know place instead
			Rectangle tBounds = getView().getBounds();
			// A restored view keeps the position read from its saved bounds.
			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
		}
	}
}
