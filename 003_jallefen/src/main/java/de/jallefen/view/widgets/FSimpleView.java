package de.jallefen.view.widgets;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;

/**
 * FSimpleView
 * 
 * A view with a single pane.
 */
public abstract class FSimpleView extends FView
{
	/**
	 * @param pControl the view's controller
	 * @param pSaved the saved configuration, or null for a new view
	 * @param pStyle the shell's style
	 */
	public FSimpleView(FControl pControl, FNode pSaved, int pStyle)
	{
		super(pControl, pSaved, pStyle);
	}
}
