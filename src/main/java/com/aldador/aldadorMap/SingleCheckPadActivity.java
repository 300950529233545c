/*
 * Generic single-choice picker started for a result, taking its title, option strings, preselected
 * index and optional header and button text from intent extras. reloadItems turns the options into
 * rows whose type is their index in the option list, with an optional header row first. Tapping a
 * row returns the incoming extras bundle with nSelect set to that row's type, so the caller also
 * gets back its own keys such as iData. The optional right button returns nSelect -1. The left
 * button, the back key and a touch outside the list close the screen without setting a result
 * here.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SingleCheckPadActivity extends BaseMapActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;
	ImageView fullScreenImage;

	private void refreshFullScreenIcon(){
		ActivityUtils.setFullScreenIcon(this, fullScreenImage, AppSettings.singleCheckFullScreen);
	}

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	MapChildAdapter adapter = null;

	Bundle extras = null;

	String title = null;
	String header = null;
	ArrayList<String> contentList = null;
	int selectIndex = -1;
	boolean allowSelectAny = false;

	String buttonText = null;

	/**
	 * 启动单选操作
	 */
	public static void launch(Activity activity, int requestCode, String strTitle, ArrayList<String> strContentList,
							  int nSelect, int iData) {
		// Same as launchWithSelectAny with bAllowSelAny false, so tapping the already checked row
		// does nothing.
		launchWithSelectAny(activity, requestCode, strTitle, strContentList, nSelect, iData, false);
	}
	public static void launchWithSelectAny(Activity activity, int requestCode, String strTitle, ArrayList<String> strContentList,
								  int nSelect, int iData, boolean bAllowSelAny) {
		Bundle bundle = new Bundle();
		bundle.putString("strTitle", strTitle);
		bundle.putStringArrayList("strContentList", strContentList);
		bundle.putInt("nSelect", nSelect);
		bundle.putInt("iData", iData);
		// onCreate also reads strHeader and strBtnTxt, which this method does not set, so pickers
		// started through it have no header row and no visible right button.
		bundle.putBoolean("bAllowSelAny", bAllowSelAny);

		ActivityNav.launchForResult(activity, SingleCheckPadActivity.class, requestCode, bundle);
	}
	public static void launchFromListItem(Activity activity, int requestCode, ListItem item) {
		launch(activity, item.type, item.title, item.options, item.selected, requestCode);
	}

	@Override
	public void onClick(View v) {
		if(v == leftButton) {
			finish();
		} else if(v == rightButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("nSelect", -1);
			ActivityNav.finishWithResult(this, bundle);
		} else if(v == fullScreenImage) {
			AppSettings.setSingleCheckFullScreen(!AppSettings.singleCheckFullScreen);
			ActivityUtils.setFullScreenIcon(this, fullScreenImage, AppSettings.singleCheckFullScreen);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){//该方法是当设备的屏幕方向属性变化后，会回调此方法
		super.onConfigurationChanged(newConfig);

		new Handler().postDelayed(()->{refreshFullScreenIcon();},250);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before super.onCreate and before the layout is set.
		if(AppSettings.landscapeOnly) {
			// 按配置强制横屏显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);

		extras = getIntent().getExtras();
		if(extras != null) {
			title = extras.getString("strTitle");
			contentList = extras.getStringArrayList("strContentList");
			selectIndex = extras.getInt("nSelect", -1);
			allowSelectAny = extras.getBoolean("bAllowSelAny");
			header = extras.getString("strHeader");
			buttonText = extras.getString("strBtnTxt");
		}
		else
			extras = new Bundle();

		ActivityUtils.initWindowMode(this, 2);

		setContentView(R.layout.list_title_bar);

		titleText = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		fullScreenImage = (ImageView) findViewById(R.id.img_wnd_full);
		listView = (ListView) findViewById(R.id.listView_l);

		initTitles();

		ActivityUtils.setFullScreenIcon(this, fullScreenImage, AppSettings.singleCheckFullScreen);

		if(title == null)
			title = "";
		ActivityNav.setText(titleText, title);
		// initTitles already set a label, but the right button becomes visible only when strBtnTxt
		// is supplied, and that text replaces the label.
		if(buttonText != null){
			ActivityNav.setText(rightButton, buttonText);
			ActivityNav.setVisibility(rightButton, View.VISIBLE);
		}

		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		fullScreenImage.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		adapter = new MapChildAdapter(this, items);
		listView.setAdapter(adapter);

		reloadItems();

		// The range check skips scrolling when nothing is preselected (-1) or when the index is
		// past the end of the list.
		if(selectIndex >= 0 && selectIndex < listView.getCount())
			listView.setSelection(selectIndex);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent != listView)
			return ;

		ListItem item = items.get(position);

		// Example: options A, B, C with nSelect 1 and a header give rows header(-1), A(0), B(1,
		// checked), C(2); tapping B returns nothing unless bAllowSelAny is true, tapping C returns
		// nSelect 2, and tapping the header returns -1.
		if(!allowSelectAny && item.checked)
			return;

		int selIndex = item.type;
		Bundle b = extras;
		b.putInt("nSelect", selIndex);

		ActivityNav.finishWithResult(this, b);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		finish();
		return true;
	}
	
	void initTitles() {
		ActivityNav.setText(rightButton, StringRes.translate("关闭"));
	}

	public void reloadItems() {
		// Without an option list, the rows stay empty and the adapter is not refreshed.
		if(contentList == null)
			return ;

		items.clear();

		if(header != null){
			ListItem item = new ListItem(header, -1);

			items.add(item);
		}

		for(int i = 0; i < contentList.size(); ++i) {
			ListItem item = new ListItem(contentList.get(i), i);
			item.style = 1;

			// A selectIndex of -1, or one past the last option, leaves every row unchecked.
			if(i == selectIndex)
				item.checked = true;

			items.add(item);
		}

		adapter.notifyDataSetChanged();
	}
}
