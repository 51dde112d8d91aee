package de.jallefen.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * FStopWatch
 * 
 * A stop watch which measures the running time and, while running, calls its ITimerEvent from a
 * timer thread every period.
 */
public class FStopWatch
{
	private final ITimerEvent	mEvent;
	private long				mPeriod		= 1000L;
	private long				mTotal;
	private long				mStart;
	private Timer				mTimer;

	/**
	 * @param pEvent the receiver of the watch's events
	 */
	public FStopWatch(ITimerEvent pEvent)
	{
		mEvent = pEvent;
	}

	/**
	 * @param pPeriod the period of the ticks in milliseconds
	 */
	public void setPeriod(long pPeriod)
	{
		mPeriod = pPeriod;
	}

	/**
	 * Starts the watch, if it is not running.
	 */
	public synchronized void start()
	{
		if (mTimer == null)
		{
			mStart = System.currentTimeMillis();
			mTimer = new Timer("FStopWatch", true);
			mTimer.scheduleAtFixedRate(new TimerTask()
			{
				public void run()
				{
					mEvent.tick(getTotalTime());
				}
			}, mPeriod, mPeriod);
			mEvent.started(mTotal);
		}
	}

	/**
	 * Stops the watch, if it is running.
	 */
	public synchronized void stop()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
			mTotal += System.currentTimeMillis() - mStart;
			mEvent.stopped(mTotal);
		}
	}

	/**
	 * Sets the time back to zero; a running watch goes on from zero.
	 */
	public synchronized void reset()
	{
		mTotal = 0;
		mStart = System.currentTimeMillis();
		mEvent.resetted();
	}

	/**
	 * @return the measured time in milliseconds
	 */
	public synchronized long getTotalTime()
	{
		return mTotal + (mTimer != null ? System.currentTimeMillis() - mStart : 0);
	}

	/**
	 * @param pTime a time in milliseconds
	 * @return the time as hours:minutes:seconds.milliseconds, e.g. 00:01:02.345
	 */
	public String format(long pTime)
	{
		return String.format("%02d:%02d:%02d.%03d", pTime / 3600000, pTime / 60000 % 60, pTime / 1000 % 60,
						pTime % 1000);
	}
}
