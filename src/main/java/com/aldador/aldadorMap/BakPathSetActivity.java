/*
 * Rebuilds its list from the engine's stored auto-backup mode. The list has a default row (type
 * 11), a custom row (type 12) and, in custom mode only, a third row showing the saved folder.
 * Tapping a type 11 row stores mode 0 at once. A type 12 row opens a folder picker, and mode 1 is
 * stored only when the picker returns a non-empty path. Each change calls refreshList, so the
 * checkmarks follow what the engine holds.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Sets the folder the favorites are backed up into automatically: the default one or a folder the
 * user picks. The choice is saved as soon as it is made.
 */
public class BakPathSetActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn;
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	void refreshList() {
		// The engine writes the custom folder's bytes into this 1024-byte buffer. Mode 1 means a
		// custom folder is set; any other value checks the default row.
		byte[] dir = new byte[1024];
		int mode = JNIOMapSrv.GetAutoBackupFavDir(dir);
		items.clear();
		ListItem item = new ListItem(StringRes.get("默认路径"), 11);
		item.checked = mode != 1;
		items.add(item);
		item = new ListItem(StringRes.get("自定义路径"), 12);
		item.checked = mode == 1;
		items.add(item);
		// The folder row reuses type 12, so tapping it reopens the picker instead of resetting to
		// the default.
		if (mode == 1) {
			items.add(new ListItem(StringUtil.fromBytes(dir), 12));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		if (items.get(position).type == 11) {
			JNIOMapSrv.SetAutoBackupFavDir(0, null);
			refreshList();
		} else {
			Bundle b = new Bundle();
			b.putBoolean("bDirPatten", true);
			// bDirPatten set to true is passed to the picker. Request code 1 is the only code
			// whose result is read as a folder.
			ViewUtil.startForResult(this, FileSelectActivity.class, 1, b);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative value from ViewUtil ends handling here. Only a negative value lets the
		// picked path through.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if (b == null || requestCode != 1) return;
		String path = b.getString("strPath");
		// A null or empty path leaves the stored mode and folder unchanged.
		if (path == null || path.isEmpty()) return;
		JNIOMapSrv.SetAutoBackupFavDir(1, StringUtil.toBytes(path));
		refreshList();
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.get("备份路径"));
		ViewUtil.setVisibility(findViewById(R.id.btn_titleRight), View.GONE);
		titleLeftBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		refreshList();
	}
}
