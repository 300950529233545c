package scheduler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a request's tasks on its looper.
 */
public class TaskHandler extends Handler {
	public TaskHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}
}
