/*
 * Shows a list of group names passed in by the caller, lets the user add new names, and returns
 * the position of the row the user taps. The names arrive under strGroupList, together with a
 * preselected index nSelect and an iData value. Tapping an unlocked row returns nSelect set to
 * that position, iData unchanged and the name list, which may now be longer, so the caller gets
 * back any groups added here. Without extras groupNames stays null, the list stays empty and
 * adding is refused.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SelSignGroupActivity extends BaseActivity2 implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	
	ArrayList<ListItem> items = new ArrayList<>();
	CoopMenuAdapter adapter = null;
	TextView titleView;
	Button backButton;
	Button addButton;
	ListView listView;
    ArrayList<String> groupNames = null;
	/**
	 * -1 means no row is preselected; extraData is kept only to be handed back with the result.
	 */
	int selectedIndex = -1;
	int extraData = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			groupNames = bundle.getStringArrayList("strGroupList");
			selectedIndex = bundle.getInt("nSelect", -1);
			extraData = bundle.getInt("iData", 0);
		}

		setContentView(R.layout.list_title_bar);

		titleView = findViewById(R.id.textView_tTitle);
		backButton = findViewById(R.id.btn_titleLeft);
		addButton = findViewById(R.id.btn_titleRight);

		listView = findViewById(R.id.listView_l);

		initTexts();

		ViewUtil.setVisibility(addButton, View.VISIBLE);

		addButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		adapter = new CoopMenuAdapter(this, items);
		listView.setAdapter(adapter);

		refreshItems();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == addButton) {
            showNewGroupDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
			ListItem item = items.get(position);
			if (item.locked)
				return;

            Bundle bundle = new Bundle();
            // The position indexes groupNames directly, because refreshItems and addGroup keep
            // exactly one row per name in the same order.
            bundle.putInt("nSelect", position);
            bundle.putInt("iData", extraData);
            bundle.putStringArrayList("strGroupList", groupNames);
            ViewUtil.returnResult(this, bundle);
        }
    }

	void initTexts() {
		ViewUtil.setText(titleView, StringRes.translate("分组"));

		ViewUtil.setText(addButton, StringRes.translate("新建"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The back key closes the screen without returning a result.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds one row per name and checks only the preselected index; a null list leaves items
	 * untouched.
	 */
	public void refreshItems() {
        if (groupNames == null) {
			return;
		}

        items.clear();

        int size = groupNames.size();
		for (int i = 0; i < size; i++) {
            ListItem item = new ListItem(groupNames.get(i), 0);
			item.flags = 1;

			item.checked = (i == selectedIndex);
			items.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	void showNewGroupDialog() {
		InputDialog.show(this, this::addGroup, StringRes.translate("新建分组"), StringRes.format("%s:", StringRes.translate("请输入分组名称")), null, null, null, 0);
	}

	/**
	 * Null, empty and already present names are rejected, and a duplicate also shows a message. A
	 * new name is appended to both groupNames and items so positions stay aligned, and its row is
	 * not checked.
	 */
	private void addGroup(String groupName) {
		if (groupName == null) return;
		if (groupName.isEmpty()) return;
		if (groupNames == null) return;
		if (groupNames.indexOf(groupName) != -1) {
			oFun.showMessage(this, StringRes.format("%s[%s]%s", StringRes.translate("分组"), groupName, StringRes.translate("已存在")));
			return;
		}

		groupNames.add(groupName);
		ListItem item = new ListItem(groupName, 0);
		item.flags = 1;
		items.add(item);
		adapter.notifyDataSetChanged();
	}

}
