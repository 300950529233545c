package com.aldador.aldadorMap;

/** Applies a changed map setting (tap to full screen) to the open map screen. */
public class GpsHelper {
	public static void refresh() {
		if (AppContext.mainActivity != null) AppContext.mainActivity.refreshMap();
	}
}
