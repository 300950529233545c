/*
 * Builds a three-row list: a summary row with the attachments' total size and count, then two
 * checkable options. Clicking either option row flips its checked flag and redraws. Confirm copies
 * the incoming extras, adds the two flags and finishes with that bundle; back finishes without a
 * result.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Sets how company objects carry attachments: the objects refer to the attachments "laAttaId"
 * ("lAttaLen" bytes in all); "确定" returns whether to upload them ("bUpload") and to merge them
 * into one message ("bMerge"), with the extras handed back as given.
 */
public class CompOsObjAttaOptActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TitleBar titleBar;
	ListView listView;

	/**
	 * Raw list holding SettingItem rows; onItemClick casts each entry back to SettingItem.
	 */
	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;
	SettingItem uploadItem, mergeItem;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		SettingItem item = (SettingItem) items.get(position);
		// The summary row is not a toggle, so only the two option rows react to clicks.
		if (item != uploadItem && item != mergeItem) return;
		item.checked = !item.checked;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {
			finish();
		} else if (v == titleBar.confirmButton) {
			// Copying the extras hands laAttaId and lAttaLen back to the caller beside the flags;
			// with no extras an empty bundle is used.
			Bundle b = new Bundle(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
			b.putBoolean("bUpload", uploadItem.checked);
			b.putBoolean("bMerge", mergeItem.checked);
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		long[] attaIds = b == null ? null : b.getLongArray("laAttaId");
		// A missing bundle means no size (0) and, below, a count of 0.
		long attaLen = b == null ? 0 : b.getLong("lAttaLen");
		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, true);
		ViewUtil.setText(titleBar.titleLabel, StringRes.get("附件"));
		ViewUtil.setText(titleBar.confirmButton, StringRes.get("确定"));
		listView.setOnItemClickListener(this);
		// Rows are added after the adapter is attached, hence the notifyDataSetChanged once they
		// are all in.
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		// With three ids the row reads 附件: followed by the formatted size and (3); a null array
		// shows (0).
		items.add(new SettingItem(StringRes.format("%s: %s(%d)", StringRes.get("附件"), JNIOCommon.hfmtbytes(attaLen), attaIds == null ? 0 : attaIds.length), -1));
		uploadItem = new SettingItem(StringRes.get("上传附件"), 1);
		uploadItem.style = 4096;
		// Upload starts on and merge starts off unless the user changes them.
		uploadItem.checked = true;
		items.add(uploadItem);
		mergeItem = new SettingItem(StringRes.get("合并附件"), 2);
		mergeItem.style = 4096;
		items.add(mergeItem);
		adapter.notifyDataSetChanged();
	}
}
