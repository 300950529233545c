/*
 * Shows the data an external device sends, in two read-only text panes: the first as text, the
 * second Base64-encoded, with each entry under a header giving the time and byte length. onCreate
 * takes an optional device name from the intent extras and builds the views. It registers this
 * activity for notify type 19 only when that name is non-empty, while onDestroy always
 * unregisters. onCmdCallback accepts command 6 with notify type 19, fetches the bytes through a
 * native call and appends them unless paused. The toolbar buttons clear both panes, toggle
 * pausing, or close the screen.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class ExtDevDebugActivity extends BaseActivity2 implements View.OnClickListener,DeviceEventListener
{
	EditText 	base64Edit,infoEdit;
	TextView 	infoText,base64Text;
	Button 		leftButton,middleButton,rightButton;
	TitleBar    titleBar;
	
	String devName;
	/**
	 * When true, incoming device data is dropped rather than buffered; the middle button toggles
	 * it and onCreate resets it to false.
	 */
	boolean paused;
	
		
	void initInfoViews()
	{
		ViewUtil.setText(titleBar.titleText, StringRes.get("调试外围设备"));
		ViewUtil.setText(infoText, StringRes.get("文本字符串"));
		ViewUtil.setText(base64Text, StringRes.format("Base64%s", StringRes.get("字符串")));
		ViewUtil.setText(titleBar.backText, StringRes.get("关闭"));
		ViewUtil.setText(leftButton, StringRes.get("清空"));
		ViewUtil.setText(middleButton, StringRes.get("暂停"));
		ViewUtil.setText(rightButton, StringRes.get("关闭"));
		
		
		ViewUtil.setVisibility(middleButton, View.VISIBLE);
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		
		// Both panes are read-only and ignore long clicks, so they only show appended log text but
		// can still scroll vertically.
		infoEdit.setLongClickable(false);
		infoEdit.setVerticalScrollBarEnabled(true);
		ViewUtil.setEditable(infoEdit, false);
		base64Edit.setLongClickable(false);
		base64Edit.setVerticalScrollBarEnabled(true);
		ViewUtil.setEditable(base64Edit, false);
	}
	public void updateToggleText()
	{
		// The label switches between the start and pause texts, so this must be called after every
		// change of paused.
		ViewUtil.setText(middleButton, StringRes.get(paused?"开始":"暂停"));
	}
	public void appendDebugData(long timestamp, byte[] data, int length)
	{
		// The epoch-millisecond timestamp is split into whole seconds for TimeUtil and a remainder
		// printed zero-padded, e.g. 5042 gives seconds 5 and ".042".
		long seconds = timestamp / 1000;
		int milliseconds = (int)(timestamp % 1000);
		String timeStr = TimeUtil.formatTime(seconds, "yyyy-mm-dd hh:mi:ss");
		String header = StringRes.format("[%s: %s.%03d, %s: %d]",
				StringRes.get("时间"), timeStr, milliseconds,
				StringRes.get("长度"), length);

		String appendText = StringRes.format("%s\r\n%s\r\n", header, StringUtil.bytesToStr(data));
		// Each entry rebuilds the whole pane text from the old content plus the new entry, so the
		// text keeps growing until Clear is pressed.
		String newText = ViewUtil.getText(infoEdit) + appendText;
		ViewUtil.setText(infoEdit, newText);
		
		// The scrolling movement method and a caret at the end keep the newest entry in view.
		infoEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
		infoEdit.setSelection(infoEdit.getText().length(), infoEdit.getText().length());
		
		
		// The Base64 pane encodes the string made from the bytes, not the raw bytes, under the
		// same header as the text pane.
		String appendBase64Text = StringRes.format("%s\r\n%s\r\n", header, JNIOCommon.hBase64EncodeTxt2(StringUtil.bytesToStr(data)));
		String newBase64Text = ViewUtil.getText(base64Edit) + appendBase64Text;
		ViewUtil.setText(base64Edit, newBase64Text);
		
		base64Edit.setMovementMethod(ScrollingMovementMethod.getInstance());
		base64Edit.setSelection(base64Edit.getText().length(), base64Edit.getText().length());
	}
	@Override
	public void onCmdCallback(int cmd, CmdEvent ev)
	{			
		if(cmd == 6)
		{
			int req = ev.notifyType;
			long lDev = ev.devHandle;
			int nLen = ev.dataLen;
			if (req == 19) {
				// While paused it returns before GetDevData, so the bytes for this notification
				// are never read.
				if(paused) return;
			    byte[] data = JNIOCommon.GetDevData(lDev, nLen);
			    appendDebugData(System.currentTimeMillis(), data, nLen);
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		finish();
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == titleBar.backButton)
		{
			finish();
		}else if(v == leftButton)
		{
			ViewUtil.setText(base64Edit, "");
			ViewUtil.setText(infoEdit, "");
		}else if(v == middleButton)
		{
			paused = !paused;
			updateToggleText();
		}else if(v == rightButton)
		{
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if( !initBundleData() ){ finish(); return; }
		
		setContentView(R.layout.ext_dev_dbg);
		
		infoEdit = (EditText) findViewById(R.id.editText_info);
		base64Edit = (EditText) findViewById(R.id.editText_base64_info);
		infoText = (TextView) findViewById(R.id.textView_info);
		base64Text = (TextView) findViewById(R.id.textView_base64_info);
		titleBar = new TitleBar(this);
		
		LinearLayout llay = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		leftButton = (Button) findViewById(R.id.btn_toolLeft);
		middleButton = (Button) findViewById(R.id.btn_toolMiddle);
		rightButton = (Button) findViewById(R.id.btn_toolRight);

		initInfoViews();

		// The callback is registered only for a non-empty device name, but onDestroy unregisters
		// in every case.
		if (devName != null && !devName.isEmpty())
		{
			OmCmdCallback.SetNoCmdCallback(19, 
					true, this); // 设置外接设备通知
		}
		paused = false;
		titleBar.bind(this, false);
		
		leftButton.setOnClickListener(this);
		middleButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() 
	{
		OmCmdCallback.SetNoCmdCallback(19, 
				false, this); // 取消设置
		
		super.onDestroy();
	}
	
	/**
	 * Missing extras are accepted: devName stays null and onCreate then skips the callback
	 * registration.
	 */
	boolean initBundleData()
	{
		Bundle b = getIntent().getExtras();
		if( b == null ) return true;
		
		devName = b.getString("KEY_S_DEV_NAME");
		
		return true;
	}
}
