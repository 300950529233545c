/*
 * Lets the user bind each of ten remote-button gestures to one of the actions in keyLabels,
 * storing each choice as an index into that array. The gestures are single and double presses of
 * volume up, volume down, pause, previous and next. Working indices start from AppSettings and
 * change through single-choice lists, whose callbacks update both the index and the button
 * caption. The indices are written back to AppSettings only when Save passes the duplicate check.
 * Default resets the indices in memory without saving, and while the screen is open the five
 * matching hardware key codes are kept from reaching the system.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class SetBluetootKeyeventActivity extends  BaseActivity2 implements View.OnClickListener
{
	TextView titleText;// 标题文本
	Button titleLeftButton;// 标题左按钮
	Button titleRightButton;// 标题右按钮
 	
	TextView clickOnText;//单击文本
	TextView doubleClickText;//双击文本
	TextView volumeUpText;//音量加文本
	TextView volumeDownText;//音量减文本
	TextView pauseText;//暂停文本
	TextView previousTextView;//上一个文本
	TextView nextTextView;//下一个文本
	TextView doubleClickVolumeUpText;
	TextView doubleClickVolumeDownText;
	TextView doubleClickPauseText;
	TextView doubleClickPreviousText;
	TextView doubleClickNextText;
	
	Button defaultButton;//默认按钮
	Button saveButton;//保存按钮
	Button volumeUpButton;//音量加按钮
	Button volumeDownButton;//音量减按钮
	Button pauseButton;//暂停按钮
	Button previousButton;//上一个按钮
	Button nextButton;//下一个按钮
	Button doubleClickVolumeUpButton;
	Button doubleClickVolumeDownButton;
	Button doubleClickPauseButton;
	Button doubleClickPreviousButton;
	Button doubleClickNextButton;
	
    /**
     * Action names shown in every picker. A stored setting is a position in this array, so valid
     * indices run from 0 to 10, and reordering or removing entries changes the meaning of values
     * already saved.
     */
    final String keyLabels[]={StringRes.getString("快速收藏当前位置") ,StringRes.getString("地图向上滑动"),StringRes.getString("地图向下滑动"),StringRes.getString("地图向左滑动"),
			StringRes.getString("地图向右滑动"),StringRes.getString("快速切换地图"),StringRes.getString("地图放大") ,StringRes.getString("地图缩小"),
			StringRes.getString("全屏"),StringRes.getString("录音"),StringRes.getString("定位")};
    
    /**
     * Working copies of the ten saved indices, read from AppSettings when the activity object is
     * constructed. The pickers and Default change only these fields, and they reach AppSettings
     * only through saveKeyConfig. Leaving by either title button therefore keeps the stored values
     * as they were.
     */
    Integer volumeUpKeyIndex = AppSettings.btKeyVolumeUp;
    Integer volumeDownKeyIndex = AppSettings.btKeyVolumeDown;
    Integer pauseKeyIndex = AppSettings.btKeyPause;
    Integer previousKeyIndex = AppSettings.btKeyPrevious;
    Integer nextKeyIndex = AppSettings.btKeyNext;
    Integer doubleClickVolumeUpKeyIndex = AppSettings.btKeyDoubleClickVolumeUp;
    Integer doubleClickVolumeDownKeyIndex = AppSettings.btKeyDoubleClickVolumeDown;
    Integer doubleClickPauseKeyIndex = AppSettings.btKeyDoubleClickPause;
    Integer doubleClickPreviousKeyIndex = AppSettings.btKeyDoubleClickPrevious;
    Integer doubleClickNextKeyIndex = AppSettings.btKeyDoubleClickNext;

	/**
	 * Picker callback for single-press volume up. The tapped position in keyLabels becomes the new
	 * index, the button caption follows it, and then the list closes. The nine methods below
	 * follow the same pattern, each with its own index field and button.
	 */
	private void onVolumeUpKeyPicked(DialogInterface dialog, int which){
		volumeUpKeyIndex = which;
		ViewUtil.setText(volumeUpButton,keyLabels[volumeUpKeyIndex]);
		dialog.dismiss();
	}
	
	private void onVolumeDownKeyPicked(DialogInterface dialog, int which){
		volumeDownKeyIndex = which;
		ViewUtil.setText(volumeDownButton,keyLabels[volumeDownKeyIndex]);
		dialog.dismiss();
	}

	private void onPauseKeyPicked(DialogInterface dialog, int which){
		pauseKeyIndex = which;
		ViewUtil.setText(pauseButton,keyLabels[pauseKeyIndex]);
		dialog.dismiss();
	}
	
	private void onPreviousKeyPicked(DialogInterface dialog, int which){
		previousKeyIndex = which;
		ViewUtil.setText(previousButton,keyLabels[previousKeyIndex]);
		dialog.dismiss();
	}
	
	private void onNextKeyPicked(DialogInterface dialog, int which){
		nextKeyIndex = which;
		ViewUtil.setText(nextButton,keyLabels[nextKeyIndex]);
		dialog.dismiss();
	}
	
	private void onDoubleClickVolumeUpKeyPicked(DialogInterface dialog, int which){
		doubleClickVolumeUpKeyIndex = which;
		ViewUtil.setText(doubleClickVolumeUpButton,keyLabels[doubleClickVolumeUpKeyIndex]);
		dialog.dismiss();
	}
	
	private void onDoubleClickVolumeDownKeyPicked(DialogInterface dialog, int which){
		doubleClickVolumeDownKeyIndex = which;
		ViewUtil.setText(doubleClickVolumeDownButton,keyLabels[doubleClickVolumeDownKeyIndex]);
		dialog.dismiss();
	}
	
	private void onDoubleClickPauseKeyPicked(DialogInterface dialog, int which){
		doubleClickPauseKeyIndex = which;
		ViewUtil.setText(doubleClickPauseButton,keyLabels[doubleClickPauseKeyIndex]);
		dialog.dismiss();
	}
	
	private void onDoubleClickPreviousKeyPicked(DialogInterface dialog, int which){
		doubleClickPreviousKeyIndex = which;
		ViewUtil.setText(doubleClickPreviousButton,keyLabels[doubleClickPreviousKeyIndex]);
		dialog.dismiss();
	}
	
	private void onDoubleClickNextKeyPicked(DialogInterface dialog, int which){
		doubleClickNextKeyIndex = which;
		ViewUtil.setText(doubleClickNextButton,keyLabels[doubleClickNextKeyIndex]);
		dialog.dismiss();
	}
	
	/**
	 * Captions each button with the action currently stored in AppSettings rather than the working
	 * fields. It runs at the end of onCreate, after every button has been looked up, and at that
	 * point the two sources still hold the same values.
	 */
	private void loadDefaultKeyLabels(){
		ViewUtil.setText(volumeUpButton,keyLabels[AppSettings.btKeyVolumeUp]);
		ViewUtil.setText(volumeDownButton,keyLabels[AppSettings.btKeyVolumeDown]);
		ViewUtil.setText(pauseButton,keyLabels[AppSettings.btKeyPause]);
		ViewUtil.setText(previousButton,keyLabels[AppSettings.btKeyPrevious]);
		ViewUtil.setText(nextButton,keyLabels[AppSettings.btKeyNext]);
		ViewUtil.setText(doubleClickVolumeUpButton,keyLabels[AppSettings.btKeyDoubleClickVolumeUp]);
		ViewUtil.setText(doubleClickVolumeDownButton,keyLabels[AppSettings.btKeyDoubleClickVolumeDown]);
		ViewUtil.setText(doubleClickPauseButton,keyLabels[AppSettings.btKeyDoubleClickPause]);
		ViewUtil.setText(doubleClickPreviousButton,keyLabels[AppSettings.btKeyDoubleClickPrevious]);
		ViewUtil.setText(doubleClickNextButton,keyLabels[AppSettings.btKeyDoubleClickNext]);
	}
	
	/**
	 * Writes all ten working indices back to AppSettings. The only caller runs the duplicate check
	 * first, so the ten values stored here are ones that check accepted.
	 */
	private void saveKeyConfig(){
		AppSettings.setBtKeyVolumeDown(volumeDownKeyIndex);
		AppSettings.setBtKeyNext(nextKeyIndex);
		AppSettings.setBtKeyPause(pauseKeyIndex);
		AppSettings.setBtKeyPrevious(previousKeyIndex);
		AppSettings.setBtKeyVolumeUp(volumeUpKeyIndex);
		AppSettings.setBtKeyDoubleClickVolumeDown(doubleClickVolumeDownKeyIndex);
		AppSettings.setBtKeyDoubleClickNext(doubleClickNextKeyIndex);
		AppSettings.setBtKeyDoubleClickPause(doubleClickPauseKeyIndex);
		AppSettings.setBtKeyDoubleClickPrevious(doubleClickPreviousKeyIndex);
		AppSettings.setBtKeyDoubleClickVolumeUp(doubleClickVolumeUpKeyIndex);
	}
	
	/**
	 * Same captions as loadDefaultKeyLabels, but taken from the working fields. It is used after
	 * Default changes all of them at once.
	 */
	private void refreshKeyLabels(){
		ViewUtil.setText(volumeUpButton,keyLabels[volumeUpKeyIndex]);
		ViewUtil.setText(volumeDownButton,keyLabels[volumeDownKeyIndex]);
		ViewUtil.setText(pauseButton,keyLabels[pauseKeyIndex]);
		ViewUtil.setText(previousButton,keyLabels[previousKeyIndex]);
		ViewUtil.setText(nextButton,keyLabels[nextKeyIndex]);
		ViewUtil.setText(doubleClickVolumeUpButton,keyLabels[doubleClickVolumeUpKeyIndex]);
		ViewUtil.setText(doubleClickVolumeDownButton,keyLabels[doubleClickVolumeDownKeyIndex]);
		ViewUtil.setText(doubleClickPauseButton,keyLabels[doubleClickPauseKeyIndex]);
		ViewUtil.setText(doubleClickPreviousButton,keyLabels[doubleClickPreviousKeyIndex]);
		ViewUtil.setText(doubleClickNextButton,keyLabels[doubleClickNextKeyIndex]);
	}
    
	/**
	 * Fills the fixed captions through StringRes. The volume rows are built with format: the "%s+"
	 * pattern turns the volume word into that word followed by a plus sign, and "%s-" does the
	 * same with a minus sign. Single and double rows get identical captions, and the clickOn and
	 * doubleClick headings tell them apart.
	 */
	void initTextLabels()
    {
		ViewUtil.setText(titleText, StringRes.getString("蓝牙按键设置"));
		ViewUtil.setText(titleRightButton,StringRes.getString("关闭"));
		ViewUtil.setText(saveButton,StringRes.getString("保存"));
		ViewUtil.setText(defaultButton,StringRes.getString("默认"));
		
		ViewUtil.setText(clickOnText,StringRes.getString("单击"));
		ViewUtil.setText(doubleClickText,StringRes.getString("双击"));
		
		ViewUtil.setText(pauseText,StringRes.getString("暂停"));
		ViewUtil.setText(previousTextView,StringRes.getString("上一个"));
		ViewUtil.setText(nextTextView,StringRes.getString("下一个"));
		
		ViewUtil.setText(volumeUpText,StringRes.format("%s+",StringRes.getString("音量")));
		ViewUtil.setText(volumeDownText,StringRes.format("%s-",StringRes.getString("音量")));
		
		ViewUtil.setText(doubleClickVolumeUpText,StringRes.format("%s+",StringRes.getString("音量")));
		ViewUtil.setText(doubleClickVolumeDownText,StringRes.format("%s-",StringRes.getString("音量")));
		
		ViewUtil.setText(doubleClickPauseText,StringRes.getString("暂停"));
		ViewUtil.setText(doubleClickPreviousText,StringRes.getString("上一个"));
		ViewUtil.setText(doubleClickNextText,StringRes.getString("下一个"));
		
    }
	
    /**
     * One listener serves every button on the screen, each matched by reference against the fields
     * assigned in onCreate.
     */
    @Override
    public void onClick(View v) {// 监听控件单击消息
    	if (v == titleLeftButton){
    		this.finish();
    	}else if (v == titleRightButton){
    		ViewUtil.closeActivity(this, null);
    	}else if (v == saveButton) {
    		// All ten working indices, both single and double press, go into one array, so a
    		// single action cannot be bound to two gestures.
    		int[] keyArray = {pauseKeyIndex,volumeUpKeyIndex,volumeDownKeyIndex,previousKeyIndex,nextKeyIndex,doubleClickPauseKeyIndex,doubleClickVolumeUpKeyIndex,doubleClickVolumeDownKeyIndex,doubleClickPreviousKeyIndex,doubleClickNextKeyIndex};
			// When the check fails, a message is shown and the method returns, leaving both the
			// settings and the screen as they are so the user can change the clashing choice.
			if(!BitmapUtil.isAllDifferent(keyArray)){
				oFun.showMessage(this, StringRes.getString("请勿重复使用按键事件！"));
				return;
			}
			
			saveKeyConfig();
    		this.finish();
    	}else if (v == defaultButton) {
    		// Default bindings: the ten gestures take indices 0 through 9 in this order, one
    		// action each, so they pass the duplicate check. Because keyLabels has eleven entries,
    		// index 10 is left unbound. Nothing is stored until Save is pressed.
    		pauseKeyIndex = 0;
    		volumeUpKeyIndex = 1;
    		volumeDownKeyIndex = 2;
    		previousKeyIndex = 3;
    		nextKeyIndex = 4;
    		doubleClickPauseKeyIndex = 5;
    		doubleClickVolumeUpKeyIndex = 6;
    		doubleClickVolumeDownKeyIndex = 7;
    		doubleClickPreviousKeyIndex = 8;
    		doubleClickNextKeyIndex = 9;
    		
    		refreshKeyLabels();
    	}else if (v == volumeUpButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onVolumeUpKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,volumeUpKeyIndex, clickListener);
    	}else if (v == volumeDownButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onVolumeDownKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,volumeDownKeyIndex, clickListener);
    	}else if (v == pauseButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onPauseKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,pauseKeyIndex, clickListener);
    	}else if (v == previousButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onPreviousKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,previousKeyIndex, clickListener);
    	}else if (v == nextButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onNextKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,nextKeyIndex, clickListener);
    	}else if (v == doubleClickVolumeUpButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onDoubleClickVolumeUpKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,doubleClickVolumeUpKeyIndex, clickListener);
    	}else if (v == doubleClickVolumeDownButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onDoubleClickVolumeDownKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,doubleClickVolumeDownKeyIndex, clickListener);
    	}else if (v == doubleClickPauseButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onDoubleClickPauseKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,doubleClickPauseKeyIndex, clickListener);
    	}else if (v == doubleClickPreviousButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onDoubleClickPreviousKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,doubleClickPreviousKeyIndex, clickListener);
    	}else if (v == doubleClickNextButton) {// 监听按扭
    		DialogInterface.OnClickListener clickListener = (dialog, which) -> onDoubleClickNextKeyPicked(dialog, which);
    		oFun.showSingleChoiceList(this,keyLabels, null,doubleClickNextKeyIndex, clickListener);
    	}
    }

 	@Override
 	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);

 	}
     
	/**
	 * The layout must be set before the views are looked up, and the captions and listeners are
	 * applied only once every view field is filled. Button captions come last, from AppSettings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.set_bluetoot_keyevent);
		
		titleText = (TextView) this.findViewById(R.id.textView_tTitle);
		titleLeftButton = (Button) this.findViewById(R.id.btn_titleLeft);
		titleRightButton = (Button) this.findViewById(R.id.btn_titleRight);
		
		defaultButton = (Button) this.findViewById(R.id.btn_default);
		saveButton = (Button) this.findViewById(R.id.btn_save);
		clickOnText = (TextView) this.findViewById(R.id.textView_clickOn);
		doubleClickText = (TextView)this.findViewById(R.id.textView_doubleClick);
    	volumeUpText = (TextView)this.findViewById(R.id.textView_volumeUp);
    	volumeDownText = (TextView)this.findViewById(R.id.textView_volumeDown);
    	pauseText = (TextView)this.findViewById(R.id.textView_pause);
    	previousTextView = (TextView)this.findViewById(R.id.textView_previous);
    	nextTextView = (TextView)this.findViewById(R.id.textView_next);
		
		volumeUpButton = (Button)this.findViewById(R.id.btn_volumeUp);
    	volumeDownButton = (Button)this.findViewById(R.id.btn_volumeDown);
    	pauseButton = (Button)this.findViewById(R.id.btn_pause);
    	previousButton = (Button)this.findViewById(R.id.btn_previous);
    	nextButton = (Button)this.findViewById(R.id.btn_next);
    	
    	doubleClickVolumeUpText = (TextView)this.findViewById(R.id.textView_doubleClickVolumeUp);
    	doubleClickVolumeDownText = (TextView)this.findViewById(R.id.textView_doubleClickVolumeDown);
    	doubleClickPauseText = (TextView)this.findViewById(R.id.textView_doubleClickPause);
    	doubleClickPreviousText = (TextView)this.findViewById(R.id.textView_doubleClickPrevious);
    	doubleClickNextText = (TextView)this.findViewById(R.id.textView_doubleClickNext);
    	doubleClickVolumeUpButton = (Button)this.findViewById(R.id.btn_doubleClickVolumeUp);
    	doubleClickVolumeDownButton = (Button)this.findViewById(R.id.btn_doubleClickVolumeDown);
    	doubleClickPauseButton = (Button)this.findViewById(R.id.btn_doubleClickPause);
    	doubleClickPreviousButton = (Button)this.findViewById(R.id.btn_doubleClickPrevious);
    	doubleClickNextButton = (Button)this.findViewById(R.id.btn_doubleClickNext);
    	
		initTextLabels();
    	
		// The right title button is made visible here and carries the close caption set by
		// initTextLabels.
		ViewUtil.setVisibility(titleRightButton, View.VISIBLE);
    	
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);
		volumeUpButton.setOnClickListener(this);
    	volumeDownButton.setOnClickListener(this);
    	pauseButton.setOnClickListener(this);
    	previousButton.setOnClickListener(this);
    	nextButton.setOnClickListener(this);
    	doubleClickVolumeUpButton.setOnClickListener(this);
    	doubleClickVolumeDownButton.setOnClickListener(this);
    	doubleClickPauseButton.setOnClickListener(this);
    	doubleClickPreviousButton.setOnClickListener(this);
    	doubleClickNextButton.setOnClickListener(this);
    	
    	loadDefaultKeyLabels();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Returning true marks these five key codes as handled, so the system does not act on them,
	 * for example by changing the volume, while this screen has focus. All other keys fall through
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 蓝牙按键由本界面拦截，不交给系统处理
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
