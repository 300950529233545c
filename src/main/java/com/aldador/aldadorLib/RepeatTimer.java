package com.aldador.aldadorLib;

/**
 * Periodic timer (see CountdownTimer) whose listener gets the RepeatTimer.
 */
public class RepeatTimer extends CountdownTimer {
	/** Callers implement onTimer or onTimerTick. */
	public interface Listener {
		default void onTimer(RepeatTimer timer) { onTimerTick(timer); }
		default void onTimerTick(RepeatTimer timer) {}
	}
	public interface Callback extends Listener {}
	public interface TimerListener extends Listener {}

	Listener listener;

	public RepeatTimer() {
	}
	public RepeatTimer(Listener listener) {
		this.listener = listener;
	}
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	@Override
	protected void fire() {
		if (listener != null) {
			listener.onTimer(this);
		}
	}
}
