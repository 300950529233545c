package com.aldador.aldadorMap;

import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The map attribute line (the screen centre in map coordinates), refreshed off the UI thread at
 * most every refreshIntervalMs while attrView is set.
 */
public class MapInfoHelper {
	public static TextView attrView = null;
	public static final ExecutorService executor = Executors.newSingleThreadExecutor();
	public static volatile long lastRefreshMs = 0;
	public static long refreshIntervalMs = 1000;

	public static void refresh() {
		lastRefreshMs = System.currentTimeMillis();
		TextView v = attrView;
		if (v == null) return;
		long[] c = oFun.getScreenCenter();
		String text = c == null || c.length < 2 ? "" : StringRes.format("%d, %d", c[0], c[1]);
		v.post(() -> ViewUtil.setText(v, text));
	}

	/** Lays the attribute line out again (after a rotation). */
	public static void relayout() {
		if (attrView != null) attrView.requestLayout();
	}
}
