/*
 * Fills one row per plugin from JNIOCommon.GetDbObjConvPlugin in onCreate. It checks the row whose
 * name equals the passed strSelPluginName and returns the title of the tapped row. The static
 * importPlugins is separate: it imports plugins from a message id and can toast how many were
 * imported.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Manages the object conversion plugins: lists those of the database (JNIOCommon.GetDbObjConvPlugin),
 * "strSelPluginName" checked; a tapped one is returned under "strSelPluginName".
 */
public class ObjConvPluginMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TitleBar titleBar;
	ListView listView;

	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;

	/** Imports the conversion plugins of a shared message. */
	public static void importPlugins(android.app.Activity activity, long idLog, boolean show) {
		// n is the count from the import call; with show set it appears as the translated label, a
		// colon and the number.
		int n = JNIOCommon.ImportObjConvPluginFromMsg(idLog);
		if (show)
			android.widget.Toast.makeText(activity, StringRes.format("%s: %d", StringRes.translate("导入"), n), android.widget.Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		Bundle b = new Bundle();
		// Returns the shown title, the name decoded from bytes, not an index.
		b.putString("strSelPluginName", ((SettingItem) items.get(position)).title);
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
		// A missing key defaults here, so the equals test in the loop never meets null.
		String selName = b == null ? "" : b.getString("strSelPluginName", "");
		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, false);
		ViewUtil.setText(titleBar.titleLabel, StringRes.translate("对象转换插件"));
		listView.setOnItemClickListener(this);
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		VcObjConvPlugin[] plugins = JNIOCommon.GetDbObjConvPlugin();
		for (int i = 0; i < StringUtil.length(plugins); i++) {
			SettingItem item = new SettingItem(StringUtil.bytesToString(plugins[i].strName), 1);
			item.style = 4096;
			// An exact, case-sensitive match; if two plugins share the name, both rows are
			// checked.
			item.checked = item.title.equals(selName);
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}
}
