/*
 * A check list over the shape set's table fields. onCreate reads the set and the earlier selection
 * from the intent extras and adds one check row per field to items, which the adapter shows. A tap
 * toggles a row. Confirm collects the raw field bytes of the checked rows and finishes with them
 * as the result; back finishes with no result.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableObject;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

/**
 * Picks the DBF attributes of a shape file import: the fields of "oShpPrj" (sTableFiled, with the
 * first record's value beside each), those of "osByte2Arr" checked. Returns the checked fields, in
 * field order, under "osByte2Arr".
 */
public class DbfAttrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TitleBar titleBar;
	ListView listView;

	VcShpSet shpSet;
	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		SettingItem item = (SettingItem) items.get(position);
		// Only the flag flips here; nothing is returned until confirm, so going back discards the
		// toggles.
		item.checked = !item.checked;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {
			finish();
		} else if (v == titleBar.confirmButton) {
			ArrayList<byte[]> sel = new ArrayList<byte[]>();
			for (Object o : items) {
				SettingItem item = (SettingItem) o;
				// intData holds the field index set in onCreate, so the result carries the set's
				// own byte arrays, not the decoded row titles.
				if (item.checked) sel.add(shpSet.sTableFiled[item.intData]);
			}
			Bundle b = new Bundle();
			OvSerializableObject.putSerializableData(b, "osByte2Arr", sel.toArray(new byte[0][]));
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		shpSet = b == null ? null : StringUtil.getSerializable(b, "oShpPrj", VcShpSet.class);
		byte[][] osByte2Arr = b == null ? null : OvSerializableObject.getSerializableData(b, "osByte2Arr", byte[][].class);
		// If the extras or the set are missing, an empty VcShpSet is used in its place.
		if (shpSet == null) shpSet = new VcShpSet();
		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, true);
		ViewUtil.setText(titleBar.titleLabel, StrUtil.localize("DBF属性"));
		ViewUtil.setText(titleBar.confirmButton, StrUtil.localize("确定"));
		listView.setOnItemClickListener(this);
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		int n = StringUtil.length(shpSet.sTableFiled);
		for (int i = 0; i < n; i++) {
			String name = StringUtil.bytesToString(shpSet.sTableFiled[i]);
			SettingItem item = new SettingItem(name, 1);
			// sTableValue may be absent or shorter than the field list; those rows just get no
			// detail text.
			if (shpSet.sTableValue != null && i < shpSet.sTableValue.length) item.detail = StringUtil.bytesToString(shpSet.sTableValue[i]);
			item.style = SettingItemAdapter.ROW_CHECK;
			item.intData = i;
			// A row starts checked when its decoded name equals any name passed in. For example,
			// an earlier pick of fields "A" and "C" re-checks exactly those two rows.
			for (int j = 0; j < StringUtil.length(osByte2Arr); j++)
				if (name.equals(StringUtil.bytesToString(osByte2Arr[j]))) item.checked = true;
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}
}
