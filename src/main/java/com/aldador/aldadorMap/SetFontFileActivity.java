/*
 * Lets the user pick one of two font options and, for the second, a font file chosen in another
 * screen, then saves the choice through native calls. onCreate reads the stored path and sets
 * selectedFont to 1 when it is non-empty, and refreshList rebuilds every row from selectedFont and
 * fontPath. Tapping an option row changes selectedFont, and tapping the file row starts
 * SelFontFileActivity under request code 27, whose result replaces fontPath. Saving sends null for
 * option 0 or the path for option 1, and only closes with OK when the native call accepts it.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetFontFileActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter adapter = null;

	/**
	 * Index of the checked option row, 0 or 1, matched against each row's data in refreshList.
	 */
	int selectedFont = 0;
	String fontPath = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results that ViewUtil handles itself return a value of 0 or more and need no further
		// work here.
		int nRet = ViewUtil.handleActivityResult(this, requestCode, resultCode, intent);
		if (nRet >= 0)
			return;
		Bundle bundle = ViewUtil.getResultBundle(resultCode, intent);
		if (bundle == null)
			return;
		// 27 is the request code onItemClick uses to start the file chooser, which returns the
		// chosen path under the same key it was given.
		if (requestCode == 27) {
			fontPath = bundle.getString("strFontPath");
			refreshList();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			String strFontPath;
			// Option 0 saves no file path, so null is passed to the native setter.
			if (selectedFont == 0) {
				strFontPath = null;
			} else {
				// Option 1 needs a file; with no path the message is shown and nothing is saved or
				// closed.
				if (fontPath == null || fontPath.isEmpty()) {
					oFun.showMessage(this, StringRes.translate("字体文件为空"));
					return;
				}
				strFontPath = fontPath;
			}
			// On failure the activity stays open so the user can choose another file.
			if (JNIOMapSrv.SetOfontPath(strFontPath)) {
				JNIOmClient.RedrawAllMap();
				ViewUtil.finishWithOk(this);
			} else {
				oFun.showMessage(this, StringRes.translate("加载字体文件失败, 未保存字体选项的配置"));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);

		initTitles();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		fontPath = JNIOMapSrv.GetOfontPath(true);
		if (fontPath != null && !fontPath.isEmpty()) {
			selectedFont = 1;
		}
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView)
			return;
		ListItem li = items.get(position);
		if (li == null)
			return;
		int nBtnId = li.btnId;
		StringRes.markUsed(nBtnId);
		if (nBtnId == 26) {
			// data was set to the loop index in refreshList, so this yields 0 or 1.
			selectedFont = (int) li.data;
			refreshList();
		} else if (nBtnId == 27) {
			Bundle bundle = new Bundle();
			bundle.putString("strFontPath", fontPath);
			ViewUtil.startForResult(this, SelFontFileActivity.class, 27, bundle);
		}
	}

	void initTitles() {
		ViewUtil.setText(titleView, StringRes.translate("字体选项"));
		ViewUtil.setText(rightButton, StringRes.translate("保存"));
	}

	public void refreshList() {
		items.clear();
		// Two option rows whose text comes from native code by index, each with btnId 26.
		for (int i = 0; i < 2; i++) {
			String strText = JNIOMultiLang.GetFontOptTxt(i);
			ListItem li = new ListItem(strText, 26);
			li.itemType = 4096;
			li.data = i;
			li.checked = (i == selectedFont);
			items.add(li);
		}
		if (selectedFont == 1) {
			// Blank spacer row; btnId -1 matches no branch in onItemClick.
			ListItem li = new ListItem("", -1);
			items.add(li);
			
			li = new ListItem(StringRes.translate("字体文件"), 27);
			li.itemType = 32768;
			// Only the file name part of the full path is shown as the row detail.
			li.detail = JNIOCommon.GetPathFileName(fontPath);
			items.add(li);
		}
		adapter.notifyDataSetChanged();
	}
}
