package de.jallefen.util;

/**
 * ITimerEvent
 * 
 * The receiver of a stop watch's events; the times are in milliseconds.
 */
public interface ITimerEvent
{
	void resetted();

	void started(long pTime);

	void stopped(long pTime);

	void tick(long pTime);
}
