package com.aldador.aldadorLib;

import android.os.Handler;
import android.os.Looper;

/**
 * Periodic timer on the main thread: after start(delay, period) it calls its callback every
 * period milliseconds, through a Handler, until stopped. The other library timers are built on it.
 */
public class CountdownTimer {
	/**
	 * Tick callback. Callers name the method differently; each implements one of these and the
	 * timer's onTick reaches it through the defaults.
	 */
	public interface Callback {
		default void onTick(CountdownTimer timer) { onTimer(timer); }
		default void onTimer(CountdownTimer timer) { onTimerTick(timer); }
		default void onTimerTick(CountdownTimer timer) { onRefreshTick(timer); }
		default void onRefreshTick(CountdownTimer timer) { onCountdown(timer); }
		default void onCountdown(CountdownTimer timer) { onCountdownTick(timer); }
		default void onCountdownTick(CountdownTimer timer) { onPoll(timer); }
		default void onPoll(CountdownTimer timer) { onTaskDone(timer); }
		default void onTaskDone(CountdownTimer timer) { onTaskFinished(timer); }
		default void onTaskFinished(CountdownTimer timer) {}
	}
	/** Callback written as a lambda. */
	public interface Tick extends Callback {
		void tick(CountdownTimer timer);
		default void onTick(CountdownTimer timer) { tick(timer); }
	}

	final Handler handler = new Handler(Looper.getMainLooper());
	Callback callback;
	long period;
	boolean running;
	final Runnable runTick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			handler.postDelayed(this, period);
			fire();
		}
	};

	public CountdownTimer() {
	}
	public CountdownTimer(Callback callback) {
		this.callback = callback;
	}
	public CountdownTimer(Tick callback) {
		this.callback = callback;
	}
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	/* delay毫秒后第一次回调, 之后每period毫秒回调一次 */
	public void start(long delay, long period) {
		stop();
		this.period = period;
		running = true;
		handler.postDelayed(runTick, delay);
	}
	public void stop() {
		running = false;
		handler.removeCallbacks(runTick);
	}
	public void cancel() {
		stop();
	}
	public boolean isRunning() {
		return running;
	}
	/* 每个周期调用一次 */
	protected void fire() {
		if (callback != null) {
			callback.onTick(this);
		}
	}
}
