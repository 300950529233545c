package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The toolbox tab: a list of tools; the unit conversion opens AboutTabActivity in conversion mode. */
public class ToolboxPage implements TabInfoProvider {
	public final ListView view;

	public ToolboxPage(Activity act) {
		view = new ListView(act);
		view.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, new String[]{StringRes.get("换算")}));
		view.setOnItemClickListener((p, v, pos, id) -> act.startActivity(new Intent(act, AboutTabActivity.class).putExtra("bConvert", true)));
	}
	@Override
	public OvTabInfo getOvTabInfo() {
		return new OvTabInfo(StringRes.get("工具箱"), null, null);
	}
}
