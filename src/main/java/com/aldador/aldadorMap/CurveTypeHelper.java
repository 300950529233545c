package com.aldador.aldadorMap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** The curve type row of the track profile: its choices, the chosen one shown in valueText. */
public class CurveTypeHelper {
	/** The request code of the choice screen. */
	public static final int REQUEST = 21301;
	public LinearLayout layout;
	public TextView valueText;
	public int selectedIndex = 0;
	public String title;
	public final ArrayList<String> items = new ArrayList<>();

	public void setTitle(String title) { this.title = title; }
	public void addItem(String text) { items.add(text); }
	public int getType() { return selectedIndex; }

	public void refresh() {
		ViewUtil.setText(valueText, selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : "");
	}

	/** Opens the choice screen (SingleCheckActivity). */
	public void showSelect(Activity act) {
		SingleCheckActivity.start(act, REQUEST, title, items, selectedIndex, 0);
	}

	/** Takes the choice screen's answer; returns whether it was its answer. */
	public boolean handleResult(Bundle b, int requestCode) {
		if (requestCode != REQUEST) return false;
		selectedIndex = b.getInt("nSelect");
		refresh();
		return true;
	}
}
