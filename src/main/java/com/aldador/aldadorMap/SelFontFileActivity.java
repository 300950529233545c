/*
 * Lists the plain files of the font folder, marks the one passed in as checked, and returns the
 * absolute path of the file tapped. onCreate builds the adapter before loadItems fills items,
 * because loadItems notifies it.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a font file from the map's font folder. The file received under "strFontPath" is shown
 * checked; the one tapped is returned under the same key.
 */
public class SelFontFileActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn;
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * Rebuilds items from scratch; a null fontPath leaves every row unchecked.
	 */
	void loadItems(String fontPath) {
		items.clear();
		// Only regular files are listed; a folder that is missing or cannot be read gives null,
		// and the list stays empty.
		File[] files = new File(StorageUtil.getFontDir(this)).listFiles(File::isFile);
		if (files != null) {
			// Sorted by path, which within one folder means by file name.
			Arrays.sort(files);
			for (File f : files) {
				ListItem item = new ListItem(f.getName(), 0);
				item.path = f.getAbsolutePath();
				// Compared as absolute paths, so the caller must pass the same absolute form for a
				// row to show as checked.
				item.checked = item.path.equals(fontPath);
				items.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		Bundle b = new Bundle();
		b.putString("strFontPath", items.get(position).path);
		ViewUtil.finishWithResult(this, b);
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
		ViewUtil.setText(titleText, StringRes.translate("字体文件"));
		// There is no right button; a file is picked by tapping its row.
		ViewUtil.setVisibility(findViewById(R.id.btn_titleRight), View.GONE);
		titleLeftBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		Bundle b = getIntent().getExtras();
		loadItems(b == null ? null : b.getString("strFontPath"));
	}
}
