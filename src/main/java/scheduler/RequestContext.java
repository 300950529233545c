package scheduler;

import android.os.Looper;

/**
 * What a location request runs with: the looper its tasks are posted to.
 */
public class RequestContext {
	private final Looper looper;

	public RequestContext(Looper looper) {
		this.looper = looper;
	}

	public Looper getLooper() {
		return looper;
	}
}
