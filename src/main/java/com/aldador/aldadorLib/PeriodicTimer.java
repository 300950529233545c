package com.aldador.aldadorLib;

/**
 * Periodic timer (see CountdownTimer) whose listener gets the PeriodicTimer.
 */
public class PeriodicTimer extends CountdownTimer {
	public interface Listener {
		void onTimerTick(PeriodicTimer timer);
	}

	Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	@Override
	protected void fire() {
		if (listener != null) {
			listener.onTimerTick(this);
		}
	}
}
