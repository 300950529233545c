package scheduler;

import android.os.Handler;

/**
 * Makes the handlers that run a request's tasks.
 */
public class HandlerFactory {

	/**
	 * A handler on the request's looper; callback may be null.
	 */
	public TaskHandler createHandler(RequestContext context, Handler.Callback callback) {
		return new TaskHandler(context.getLooper(), callback);
	}
}
