package com.aldador.aldadorMap;

import com.aldador.aldadorLib.StringUtil;

/** The name entered becomes the fence area's name; the list shows it. */
public class AreaNameInputListener implements InputCallback {
	final UnitRailActivity act;
	final MapArea area;

	public AreaNameInputListener(UnitRailActivity act, MapArea area) {
		this.act = act;
		this.area = area;
	}

	@Override
	public void onInput(String text) {
		area.strName = StringUtil.toBytes(text);
		act.adapter.notifyDataSetChanged();
	}
}
