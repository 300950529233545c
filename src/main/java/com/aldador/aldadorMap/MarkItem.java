package com.aldador.aldadorMap;

import java.util.List;

/** A mark row of the track-from-marks screen: the mark (id, name, position) and its row state. */
public class MarkItem {
	public String title;
	/** The row kind: -1 a plain text row, 11 a mark row. */
	public int tag;
	public String detail;
	public boolean enabled = true;
	public boolean selected;
	public int mode;
	public int bgColor;

	public int idObj;
	public String name;
	public double lat;
	public double lng;
	public boolean realLl;
	public int altitude;

	public MarkItem(String title, int tag) {
		this.title = title;
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	/** Text colour resource for a slot: 1 normal, 2 selected, 4 text row (see SettingItem.getColorRes). */
	public int getTextColor(int slot) {
		return SettingItem.getColorRes(slot);
	}

	public static boolean isEnabledAt(List<MarkItem> items, int pos) {
		return pos >= 0 && pos < items.size() && items.get(pos).enabled;
	}
}
