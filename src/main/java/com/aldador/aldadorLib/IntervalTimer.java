package com.aldador.aldadorLib;

/**
 * Periodic timer (see CountdownTimer) whose callback gets the IntervalTimer.
 */
public class IntervalTimer extends CountdownTimer {
	public interface Callback extends TimerCallback {}

	final TimerCallback timerCallback;

	public IntervalTimer(TimerCallback callback) {
		timerCallback = callback;
	}
	@Override
	protected void fire() {
		if (timerCallback != null) {
			timerCallback.onTimer(this);
		}
	}
}
