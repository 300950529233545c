package com.aldador.aldadorMap;

import android.os.Handler;
import android.os.Looper;

/** SearchRoute's handler on the UI thread. */
public class SearchRouteHandler extends Handler {
	final SearchRoute route;

	public SearchRouteHandler(SearchRoute route) {
		super(Looper.getMainLooper());
		this.route = route;
	}
}
