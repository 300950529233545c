package com.aldador.aldadorLib;

import android.app.Activity;

/**
 * Screen set-up helper under the name some callers use; see UiUtil.setup.
 */
public class LoadHelper {
	public static void prepare(Activity act) { UiUtil.setup(act); }
}
