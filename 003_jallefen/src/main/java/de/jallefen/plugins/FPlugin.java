package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;

/**
 * FPlugin
 * 
 * A plugin: its name, its create action, which opens a view and is named in the view's
 * configuration, and the counter which numbers its views.
 */
public abstract class FPlugin
{
	private final String	mName;
	private final String	mCreateAction;
	private int				mViewCounter	= 1;

	/**
	 * @param pName the plugin's name
	 * @param pCreateAction the name of the plugin's create action
	 */
	protected FPlugin(String pName, String pCreateAction)
	{
		mName = pName;
		mCreateAction = pCreateAction;
	}

	/**
	 * Creates a view.
	 * 
	 * @param pNode the view's saved configuration, or null for a new view
	 */
	public abstract void create(FNode pNode);

	public String getName()
	{
		return mName;
	}

	public String getCreateAction()
	{
		return mCreateAction;
	}

	public int getViewCounter()
	{
		return mViewCounter;
	}

	public void setViewCounter(int pCounter)
	{
		mViewCounter = pCounter;
	}
}
