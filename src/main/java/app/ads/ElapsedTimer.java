/*
 * Counts elapsed time in 500 ms steps on a java.util.Timer thread and skips steps while paused.
 * After each step it tells a listener the new total, and it also signals each time the total
 * reaches a multiple of 20 seconds. start resets the count and replaces any running timer, and
 * stop cancels it. Listener callbacks run on the timer's own thread.
 */
package app.ads;

import java.util.Timer;
import java.util.TimerTask;

public class ElapsedTimer {
	
	public interface TimeListener {
		
		void onTick(long elapsedMillis);
		
		void onPeriodElapsed();
	}
	
	public long elapsedMillis = 0;
	public boolean paused = false;
	public Timer timer;
	public TimerTask timerTask;
	public TimeListener listener;
	
	
	public long getElapsed() {
		return elapsedMillis;
	}
	
	public static boolean isPaused(ElapsedTimer timer) {
		return timer.paused;
	}
	
	public static long getElapsedMillis(ElapsedTimer timer) {
		return timer.elapsedMillis;
	}
	
	/**
	 * Adds to the count and returns the new total; the timer task calls it once per unpaused tick.
	 */
	public static long addElapsed(ElapsedTimer timer, long value) {
		return timer.elapsedMillis += value;
	}
	
	/**
	 * Only stops counting: the timer keeps firing every 500 ms and each tick is skipped until
	 * resume.
	 */
	public void pause() {
		this.paused = true;
	}
	
	public void resume() {
		this.paused = false;
	}
	
	public static TimeListener getListener(ElapsedTimer timer) {
		return timer.listener;
	}
	
	public void setListener(TimeListener listener) {
		this.listener = listener;
	}
	
	public void start() {
		// A timer left running (e.g. paused after a segment end) would tick this count too.
		stop();
		this.elapsedMillis = 0;
		this.paused = false;
		this.timer = new Timer();
		this.timerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isPaused(ElapsedTimer.this)) {
					addElapsed(ElapsedTimer.this, 500L);
					if (getListener(ElapsedTimer.this) != null) {
						getListener(ElapsedTimer.this).onTick(getElapsedMillis(ElapsedTimer.this));
						// notify every 20 seconds of elapsed time
						if (getElapsedMillis(ElapsedTimer.this) % 20000L == 0) {
							getListener(ElapsedTimer.this).onPeriodElapsed();
						}
					}
				}
			}
		};
		// The first tick comes after 1000 ms and later ticks every 500 ms. The count starts at 0
		// and only grows by 500, so the modulo test is exact: 40 unpaused ticks give 20000 and one
		// onPeriodElapsed call.
		this.timer.schedule(timerTask, 1000L, 500L);
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, which is why start builds a new one. The
	 * elapsed count and pause flag are kept after stopping.
	 */
	public void stop() {
		if (this.timer != null) {
			this.timer.cancel();
		}
	}
}
