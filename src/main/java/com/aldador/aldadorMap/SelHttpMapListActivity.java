package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Picks the maps that go through the HTTP proxy: the map list of MapListSelActivity with the
 * caller's "mapList" (its first "mapSize") checked. Returns the checked map ids and their number
 * under the same keys; none checked means all maps.
 */
public class SelHttpMapListActivity extends MapListSelActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int[] maps = getIntent().getIntArrayExtra("mapList");
		int n = getIntent().getIntExtra("mapSize", 0);
		for (ListItem item : items)
			for (int i = 0; maps != null && i < n && i < maps.length; i++)
				if (item.id == maps[i]) item.checked = true;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v != rightButton) {
			super.onClick(v);
			return;
		}
		ArrayList<Integer> ids = new ArrayList<>();
		for (ListItem item : items)
			if (item.checked) ids.add(item.id);
		Bundle b = new Bundle();
		b.putIntArray("mapList", StringUtil.toIntArray(ids));
		b.putInt("mapSize", ids.size());
		ViewUtil.finishWithResult(this, b);
	}
}
