package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FView;

/**
 * FSingleViewControl
 * 
 * A controller of one view.
 */
public abstract class FSingleViewControl extends FControl
{
	private FView	mView;

	/**
	 * @param pPlugin the owning plugin
	 * @param pNode the saved configuration, or null
	 */
	public FSingleViewControl(FPlugin pPlugin, FNode pNode)
	{
		super(pPlugin, pNode);
	}

	public FView getView()
	{
		return mView;
	}

	public void setView(FView pView)
	{
		mView = pView;
	}
}
