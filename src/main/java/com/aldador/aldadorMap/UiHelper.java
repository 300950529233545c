package com.aldador.aldadorMap;

import android.app.Activity;

/** Window helpers of a few screens. */
public class UiHelper {
	public static class Screen {
		/** Sets the screen's window up (full screen when asked, as the app's window mode). */
		public static void init(Activity act, boolean fullScreen) {
			oFun.setupWindow(act);
			if (fullScreen) oFun.setFullScreen(act, true);
		}
	}
}
