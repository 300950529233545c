/*
 * Lists stored search-history names and returns the tapped entry with its place. onCreate loads
 * the histories from the native database and fills items in the same order, so a list position
 * indexes histories directly.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

/**
 * Lists the search history (JNIOMapLib.DbGetSrhHistory, as SearchPosiActivity reads it); a tapped
 * entry returns its name under "strHistoryName" and its place (VcLatLngLv) under "oSerializable".
 */
public class SearchHistoryActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TitleBar titleBar;
	ListView listView;

	/**
	 * Parallel to items: entry i is the row shown at position i.
	 */
	SrhHistory[] histories;
	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		SrhHistory h = histories[position];
		VcLatLngLv lv = new VcLatLngLv();
		// Copied into a new VcLatLngLv because the bundle carries it as a Serializable.
		lv.lng = h.lng;
		lv.lat = h.lat;
		lv.iLevel = h.iLevel;
		Bundle b = new Bundle();
		b.putString("strHistoryName", StringUtil.bytesToString(h.strName));
		b.putSerializable("oSerializable", lv);
		ViewUtil.finishWithResult(this, b);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, false);
		ViewUtil.setText(titleBar.titleLabel, StrUtil.translate("历史记录"));
		listView.setOnItemClickListener(this);
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		histories = JNIOMapLib.DbGetSrhHistory(1, 100);
		// A null result becomes an empty array, so the loop below and later lookups see no rows.
		if (histories == null) histories = new SrhHistory[0];
		for (SrhHistory h : histories) items.add(new SettingItem(StringUtil.bytesToString(h.strName), 1));
		adapter.notifyDataSetChanged();
	}
}
