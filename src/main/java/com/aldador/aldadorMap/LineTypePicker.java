package com.aldador.aldadorMap;

import android.app.Activity;

import com.aldador.aldadorLib.IntCallback;

import java.util.ArrayList;

/** Choice dialogs of a line type (a ListItem's choices) or of a list of rows. */
public class LineTypePicker {
	/** The selector's choices, its selection checked; cb gets the position chosen. */
	public static void show(Activity act, ListItem selector, IntCallback cb) {
		java.util.List<String> texts = selector.choiceTexts();
		String[] names = texts == null ? new String[0] : texts.toArray(new String[0]);
		DialogUtil.showSingleChoice(act, names, selector.title, selector.getSelectedIndex(), (d, w) -> cb.call(w));
	}

	/** The rows' texts as a list; cb gets the position chosen. */
	public static void showItemList(Activity act, String title, ArrayList<ListItem> rows, IntCallback cb) {
		String[] names = new String[rows.size()];
		for (int i = 0; i < names.length; i++) names[i] = rows.get(i).getText();
		DialogUtil.showList(act, title, names, (d, w) -> cb.call(w));
	}
}
