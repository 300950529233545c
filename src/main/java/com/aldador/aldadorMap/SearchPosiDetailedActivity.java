/*
 * Lists the class names of one search category, read from the native library in onCreate, and
 * returns the tapped name as the search keyword. The rows are SettingItems whose titles are the
 * class names, so onItemClick takes the result straight from items.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

/**
 * The classes of the search category "iIntData" (JNIOMapLib.GetBaiduClassInfo); a tapped class
 * returns its name as the keyword to search, under "strQuery".
 */
public class SearchPosiDetailedActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TitleBar titleBar;
	ListView listView;

	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks from any other list are ignored.
		if (parent != listView) return;
		Bundle b = new Bundle();
		b.putString("strQuery", ((SettingItem) items.get(position)).title);
		ViewUtil.finishWithResult(this, b);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Having no extras and having no iIntData both give category 0.
		int classIdx = b == null ? 0 : b.getInt("iIntData");
		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, false);
		ViewUtil.setText(titleBar.titleLabel, StrUtil.translate("搜索"));
		listView.setOnItemClickListener(this);
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		BaiduClass[] classes = JNIOMapLib.GetBaiduClassInfo(classIdx);
		// Rows are added in array order, so position i is classes[i]; the loop bound comes from
		// StringUtil.length.
		for (int i = 0; i < StringUtil.length(classes); i++) items.add(new SettingItem(StringUtil.bytesToString(classes[i].strName), 1));
		adapter.notifyDataSetChanged();
	}
}
