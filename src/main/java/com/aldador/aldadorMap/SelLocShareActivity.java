/*
 * Lets the user choose one of three location-sharing modes and sends that choice to the native
 * client. onCreate reads the current mode from the low two bits of the user's status flags.
 * refreshItems rebuilds the whole list from shareMode, so a tap on a mode row only updates
 * shareMode and rebuilds. Saving registers a callback for command 0x24 before calling
 * SetUserStaCfg. The screen closes when that callback arrives, and the registration is dropped
 * both there and in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SelLocShareActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		OnItemActionListener, CmdCallbackListener {
    ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter adapter = null;
	int shareMode;
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);

		titleView = findViewById(R.id.textView_tTitle);
		leftButton = findViewById(R.id.btn_titleLeft);
		rightButton = findViewById(R.id.btn_titleRight);

		listView = findViewById(R.id.listView_l);

		initTexts();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Masking with 3 keeps values 0 to 3, e.g. a flag of 6 gives mode 2; a value of 3 matches
		// none of the three rows, so no row is checked.
		shareMode = JNIOmClient.GetUserInfo(false).iStaFlag & 3;
		refreshItems();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(0x24, false, 0, this);

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
            // Disabled so a second tap cannot send another request while the reply is pending; the
            // reply closes the screen instead of re-enabling the button.
            ViewUtil.setEnabled(rightButton, false);
			// The callback is registered before the request is sent, so a quick reply is not
			// missed.
			OmCmdCallback.SetCmdCallback(0x24, true, 0, this);
			JNIOmClient.SetUserStaCfg(shareMode);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			ListItem item = items.get(position);
			if (item == null)
				return;
			int type = item.type;
			StringRes.noteValue(type);
			switch (type) {
			// Only mode rows (type 1) react here, and their index is the mode value; the separator
			// and friend rows fall through.
			case 1:
				shareMode = item.index;
				refreshItems();
				break;
			}
		}
	}

	@Override
	public void onNodeCheckChanged(ArrayAdapter<?> adapter,
			int id, View view, ListItem item, Object param) {

		switch (item.type) {
		// The friend-picker row, type 2 and present only in mode 2, reports through this listener
		// and opens the friend chooser with list use 2.
		case 2: {
			Bundle bundle = new Bundle();
			bundle.putInt("nFriendListUse", 2);
			ViewUtil.startActivity(this, FndSelectActivity.class, bundle);
		}
			break;

		}
	}

	void initTexts() {
		ViewUtil.setText(titleView, StringRes.translate("设置位置分享"));

		ViewUtil.setText(rightButton, StringRes.translate("保存"));
	}

	@Override
	public void onCmdCallback(CmdEvent cmd) {
		switch (cmd.cmd) {

		case 0x24: {
			OmCmdCallback.SetCmdCallback(0x24, false, 0, this);
			ViewUtil.finishActivity(this);

		break;

			}
		}
	}

	/**
	 * Rebuilds from scratch: three mode rows indexed 0 to 2, with the row equal to shareMode
	 * checked, and in mode 2 only, a type -1 row and a friend-picker row wired to this activity.
	 */
	public void refreshItems() {
        ArrayList<String> list = new ArrayList<>();
		items.clear();

		list.add(StringRes.translate("关闭位置分享"));
		list.add(StringRes.translate("分享给所有好友"));
		list.add(StringRes.translate("分享给指定好友"));

		for (int i = 0; i < list.size(); i++) {
			String val = list.get(i);
			ListItem item = new ListItem(val, 1);
			item.flags = 4096;
			item.index = i;
			item.checked = (i == shareMode);

			items.add(item);
		}

		if (shareMode == 2) {
			items.add(new ListItem("", -1));

			ListItem item = new ListItem("", 2);
			item.listener = this;
			item.hint = StringRes.translate("选择好友");
			item.flags = 64;
			items.add(item);
		}

		adapter.notifyDataSetChanged();
	}
}
