package de.jallefen.plugins.stopwatch;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.util.FStopWatch;
import de.jallefen.util.ITimerEvent;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

/**
 * FStopWatchControl
 * 
 * The controller of a simple-timer plugin displays the timer and calculates the time.
 */
public class FStopWatchControl extends FSingleViewControl implements ITimerEvent
{
	/**
	 * Created in initialize, with this control as the receiver of its timer events.
	 */
	private FStopWatch			mWatch;
	private FStopWatchPlugin	mPlugin;

	/**
	 * Construct a simple-timer plugin by using the passed saved node for configuration.
	 * 
	 * @param pPlugin the owning plugin
	 * @param pNode the saved configuration
	 */
	public FStopWatchControl(FPlugin pPlugin, FNode pNode)
	{
		super(pPlugin, pNode);
		// Initialize controller's values
		initialize();
		mPlugin = (FStopWatchPlugin)pPlugin;
		// The view's createContents reads getTime(), so mWatch must already exist here or building
		// the view fails.
		setView(new FStopWatchView(this, pNode));
		// Change caption of view to ensure unique names
		FView tView = getView();
		// A counter suffix keeps captions unique, e.g. "X" with counter 4 becomes "X 4".
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		Rectangle tBounds = getView().getBounds();
		// Advanced after use, so every view gets its own number.
		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
		// Register view to the view manager
		if (pNode == null)
		{
			// A new view is placed by the view manager.
			FViewManager.getManager().addView(tView);
		}
		else
		{
			// A restored view keeps its saved position.
			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
		}
		// Set period to 50ms for stop watch
		mWatch.setPeriod(50L);
	}

	/**
	 * Initialize control's values.
	 */
	private void initialize()
	{
		// This control is passed as the ITimerEvent receiver, so the callbacks below drive the
		// label.
		mWatch = new FStopWatch(this);
	}

	/**
	 * Start the stop watch.
	 */
	public void start()
	{
		mWatch.start();
	}

	/**
	 * Stop the stop watch.
	 */
	public void stop()
	{
		mWatch.stop();
	}

	/**
	 * Resets the stop watch.
	 */
	public void reset()
	{
		mWatch.reset();
	}

	/**
	 * Implement the ITimerEvent for updating the view, if timer has been resetted.
	 */
	public void resetted()
	{
		((FStopWatchView)getView()).updateTime(mWatch.format(0));
	}

	/**
	 * Implement the ITimerEvent for updating the view, if timer has been started.
	 */
	public void started(long pTime)
	{
		((FStopWatchView)getView()).updateTime(mWatch.format(pTime));
	}

	/**
	 * Implement the ITimerEvent for updating the view, if timer has been stopped.
	 */
	public void stopped(long pTime)
	{
		((FStopWatchView)getView()).updateTime(mWatch.format(pTime));
	}

	/**
	 * Implement the ITimerEvent for updating the view, if timer has ticked.
	 */
	public void tick(long pTime)
	{
		((FStopWatchView)getView()).updateTime(mWatch.format(pTime));
	}

	/**
	 * Gets the formatted watch's time
	 * 
	 * @return stop watch's time formatted
	 */
	public String getTime()
	{
		return mWatch.format(mWatch.getTotalTime());
	}

	/**
	 * Stops the timer.
	 */
	public void resetValues()
	{
		// Only stops the watch; reset is not called.
		mWatch.stop();
	}
}
