package com.aldador.aldadorLib;

/**
 * Callback of an IntervalTimer.
 */
public interface TimerCallback {
	void onTimer(IntervalTimer timer);
}
