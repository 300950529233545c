/*
 * Shows a three-option location-sharing setting and saves the chosen option through the client
 * library. onCreate takes the current option from the low two bits of the user's status flag, and
 * reloadItems rebuilds every row from shareStatus, so each selection change goes through a full
 * rebuild. Choosing the third option adds a button row that opens friend selection. Save registers
 * a callback for command 36 before sending the setting, and the activity closes with an OK result
 * only when that command reports back; onDestroy removes the registration in case it never does.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SelLocSharePadActivity extends BaseMapActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterItemClickListener, CmdCallbackListener {
	TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;
	ImageView fullScreenImage;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	int shareStatus;

	private void refreshFullScreenIcon(){
		ActivityUtils.setFullScreenIcon(this, fullScreenImage, AppSettings.selLocShareFullScreen);
	}

	@Override
	public void onCmdCallback(CmdMessage cmdMsg) {
		// Only command 36, the one registered on save, finishes the screen, and the callback is
		// cleared first so it is not delivered again.
		if(cmdMsg.cmd == 36) {
			OmCmdCallback.SetCmdCallback(36, false, 0, this);

			ActivityNav.finishWithOk(this);
		}
	}

	@Override
	public void onAdapterItemClick(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) {
		// Type 2 is the friend-selection button row, which reloadItems adds only while shareStatus
		// is 2.
		switch(item.type) {
		case 2:
			Bundle bundle = new Bundle();
			bundle.putInt("nFriendListUse", 2);
			ActivityNav.launch(SelLocSharePadActivity.this, FndSelectActivity.class, bundle);

			break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == leftButton) {
			finish();
		} else if(v == rightButton) {
			// The button stays disabled until the screen closes, so a repeated tap cannot send a
			// second save while command 36 is pending.
			ActivityNav.setEnabled(rightButton, false);
			OmCmdCallback.SetCmdCallback(36, true, 0, this);
			JNIOmClient.SetUserStaCfg(shareStatus);
		} else if(v == fullScreenImage) {
			AppSettings.setSelLocShareFullScreen(!AppSettings.selLocShareFullScreen);
			ActivityUtils.setFullScreenIcon(this, fullScreenImage, AppSettings.selLocShareFullScreen);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){//该方法是当设备的屏幕方向属性变化后，会回调此方法
		super.onConfigurationChanged(newConfig);

		// The icon is refreshed 250 ms later through a Handler on the calling thread, not
		// immediately.
		new Handler().postDelayed(()->{refreshFullScreenIcon();},250);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityUtils.initWindowMode(this, 2);
		setContentView(R.layout.list_title_bar);

		titleText = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		fullScreenImage = (ImageView) findViewById(R.id.img_wnd_full);
		listView = (ListView) findViewById(R.id.listView_l);

		initTitles();

		ActivityUtils.setFullScreenIcon(this, fullScreenImage, AppSettings.selLocShareFullScreen);
		ActivityNav.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		fullScreenImage.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Masking with 3 gives 0 to 3; a value of 3 matches no row, so nothing is shown checked
		// until the user picks one.
		shareStatus = JNIOmClient.GetUserInfo(false).iStaFlag&3;
		reloadItems();
    }

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(36, false, 0, this);
		super.onDestroy();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent != listView)
			return ;

		ListItem item = items.get(position);
		if(item == null)
			return ;

		StringRes.logValue(item.type);
		switch(item.type) {
		case 1:
			// item.data holds the row index set in reloadItems, so that index becomes the new
			// status; picking row 2 adds the friend button, and picking row 0 or 1 removes it.
			shareStatus = (int) item.data;
			reloadItems();

			break;
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch delivered to the activity itself, outside its views, closes it without saving.
		finish();
		return true;
	}
	
	void initTitles() {
		ActivityNav.setText(titleText, StringRes.translate("设置位置分享"));
		ActivityNav.setText(rightButton, StringRes.translate("保存"));
	}

	public void reloadItems() {
		items.clear();

		ArrayList<String> strList = new ArrayList<String>();
		strList.add(StringRes.translate("关闭位置分享"));
		strList.add(StringRes.translate("分享给所有好友"));
		strList.add(StringRes.translate("分享给指定好友"));

		for(int i = 0; i < strList.size(); ++i) {
			ListItem item = new ListItem(strList.get(i), 1);
			item.style = 4096;
			item.data = i;
			// Rows are type 1 with data 0, 1 and 2, and only the row whose index equals
			// shareStatus is checked; for example, status 1 checks only the second row.
			item.checked = (i == shareStatus);

			items.add(item);
		}

		if(shareStatus == 2) {
			ListItem item;
			// A blank row of type -1 separates the options from the button, and since neither
			// click handler has a case for -1, tapping it does nothing.
			item = new ListItem("", -1);

			items.add(item);

			item = new ListItem("", 2);
			item.listener = this;
			item.buttonText = StringRes.translate("选择好友");
			item.style = 64;

			items.add(item);
		}

		adapter.notifyDataSetChanged();
	}
}
