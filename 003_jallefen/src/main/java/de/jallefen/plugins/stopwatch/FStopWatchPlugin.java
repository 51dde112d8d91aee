package de.jallefen.plugins.stopwatch;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;

/**
 * FStopWatchPlugin
 * 
 * The stop-watch plugin: its create action "stopwatch_show" opens a stop watch.
 */
public class FStopWatchPlugin extends FPlugin
{
	public FStopWatchPlugin()
	{
		super("Stopwatch", "stopwatch_show");
	}

	public void create(FNode pNode)
	{
		new FStopWatchControl(this, pNode);
	}
}
