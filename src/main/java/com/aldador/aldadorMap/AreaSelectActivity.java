/*
 * Builds a list of the user map areas and returns the one tapped to the caller. onCreate asks the
 * engine for the area count, loads each area and lists its name with its number, index + 1.
 * onItemClick puts that number into a one-element int array and finishes with it, while the
 * title's left button just closes the screen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/** Picks a map area (the user areas, sign type 4); returns its number, its index + 1, in the int[] "MapAreaList". */
public class AreaSelectActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<>();

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle b = new Bundle();
		// The number comes from the stored item, not from position, because areas the engine
		// returns null for are skipped. The first area is sent as 1, not 0.
		b.putIntArray("MapAreaList", new int[] { items.get(position).id });
		ViewUtil.finishWithResult(this, b);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.get("选择区域"));
		titleLeftBtn.setOnClickListener(this);
		int[] stCnt = new int[6];
		JNIOMapLib.GetSignTypeNumInfo(stCnt);
		// Slot 4 of the six counts is the number of user areas. With a count of 0 the list stays
		// empty.
		for (int i = 0; i < stCnt[4]; i++) {
			MapArea area = JNIOMapSrv.GetMapArea(i);
			if (area != null) items.add(new ListItem(StringUtil.fromBytes(area.strName), i + 1));
		}
		listView.setAdapter(new ListItemAdapter(this, items));
		listView.setOnItemClickListener(this);
	}
}
