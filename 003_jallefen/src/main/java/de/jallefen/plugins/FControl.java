package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;

/**
 * FControl
 * 
 * The controller of a plugin's view.
 */
public abstract class FControl
{
	private final FPlugin	mPlugin;

	/**
	 * @param pPlugin the owning plugin
	 * @param pNode the saved configuration, or null
	 */
	public FControl(FPlugin pPlugin, FNode pNode)
	{
		mPlugin = pPlugin;
	}

	/**
	 * @return the owning plugin
	 */
	public FPlugin getPlugin()
	{
		return mPlugin;
	}
}
