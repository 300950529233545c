package com.aldador.aldadorLib;

/**
 * Periodic timer (see CountdownTimer) whose callback gets the OvTimer.
 */
public class OvTimer extends CountdownTimer {
	public interface Callback {
		void onTimer(OvTimer timer);
	}

	final Callback ovCallback;

	public OvTimer(Callback callback) {
		ovCallback = callback;
	}
	@Override
	protected void fire() {
		if (ovCallback != null) {
			ovCallback.onTimer(this);
		}
	}
}
