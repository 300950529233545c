/*
 * Loads the scheme array once in onCreate and makes one ListItem per scheme, with the array index
 * as its id, so list position i and schemes[i] are the same scheme. With iSltType 1 the confirm
 * button is hidden and the first tap returns. Otherwise taps toggle checks and confirm collects
 * them. Both paths end in returnSelected, which copies the starting extras into the result.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Lists the saved Mercator schemes (JNIOMapSrv.DbCfgGetMerArgvExt) and returns the chosen ones
 * as "oListMerExtSel", beside the extras it was started with. With iSltType 1 a tap returns that
 * scheme; otherwise taps check schemes and the title button returns the checked ones.
 */
public class MerCoordMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * May be null from the native call; the loop guard in onCreate then leaves the list empty, and
	 * no tap can reach it.
	 */
	VcMercatorArgvExt[] schemes;
	boolean singleSelect;

	/**
	 * The incoming extras are copied first so callers read their own keys back with the result;
	 * "oListMerExtSel" overrides any extra of that name. An empty selection still returns an empty
	 * array.
	 */
	void returnSelected(ArrayList<VcMercatorArgvExt> selected) {
		Bundle bundle = new Bundle();
		if (getIntent().getExtras() != null) {
			bundle.putAll(getIntent().getExtras());
		}
		OvSerializableArray.putSerializableArray(bundle, "oListMerExtSel", selected.toArray(new VcMercatorArgvExt[0]));
		ViewUtil.finishWithResult(this, bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);

		Bundle extras = getIntent().getExtras();
		singleSelect = extras != null && extras.getInt("iSltType") == 1;
		ViewUtil.setText(titleText, StringRes.get("墨卡托投影坐标方案"));
		ViewUtil.setText(rightButton, StringRes.get("确定"));
		ViewUtil.setVisibility(rightButton, singleSelect ? View.GONE : View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		schemes = JNIOMapSrv.DbCfgGetMerArgvExt();
		// The null test sits in the loop condition, so a null result adds no rows.
		for (int i = 0; schemes != null && i < schemes.length; i++) {
			items.add(new ListItem(StringUtil.fromBytes(schemes[i].strName), i));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (singleSelect) {
			ArrayList<VcMercatorArgvExt> selected = new ArrayList<VcMercatorArgvExt>();
			selected.add(schemes[position]);
			returnSelected(selected);
			return;
		}
		// Multi-select: a tap only flips the check; nothing is returned until confirm.
		items.get(position).checked = !items.get(position).checked;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			ArrayList<VcMercatorArgvExt> selected = new ArrayList<VcMercatorArgvExt>();
			// Scans in list order, so the result keeps database order, not tap order.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).checked) {
					selected.add(schemes[i]);
				}
			}
			returnSelected(selected);
		}
	}
}
