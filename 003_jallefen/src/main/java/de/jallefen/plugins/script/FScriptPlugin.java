package de.jallefen.plugins.script;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;

/**
 * FScriptPlugin
 * 
 * The script plugin: its create action "script_show" opens a script view.
 */
public class FScriptPlugin extends FPlugin
{
	public FScriptPlugin()
	{
		super("Script", "script_show");
	}

	public void create(FNode pNode)
	{
		new FScriptControl(this, pNode);
	}
}
