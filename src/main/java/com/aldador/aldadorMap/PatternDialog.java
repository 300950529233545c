package com.aldador.aldadorMap;

import android.app.Activity;

import com.aldador.aldadorLib.IntCallback;

/** The choice of a line pattern: the selector's names, its selection checked; cb gets the position. */
public class PatternDialog {
	public static void show(Activity act, SettingItem selector, IntCallback cb) {
		DialogUtil.showSingleChoice(act, selector.itemNames.toArray(new String[0]), selector.title, selector.getSelectedIndex(), (d, w) -> cb.call(w));
	}
}
