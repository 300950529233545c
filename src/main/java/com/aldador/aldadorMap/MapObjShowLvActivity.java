/*
 * Lets the user choose the minimum and maximum display level of a map object on two wheels and
 * returns the pair to the caller. Both wheels list every level from 0 to JNIODef.MAX_LEVEL, so a
 * wheel position equals a level number. onChanged copies each wheel's position into level or
 * levelMax and refreshes the summary text. Confirm validates the pair through
 * JNIOMapSrvFunc.CheckObjShowLevel before returning iLevel and iLevelMax.
 */
package com.aldador.aldadorMap;

import com.aldador.wheelWidget.ArrayWheelAdapter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.wheelWidget.OnWheelChangedListener;
import com.aldador.aldadorLib.StringRes;
import com.aldador.wheelWidget.WheelView;

import java.util.ArrayList;

public class MapObjShowLvActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	public int level;
	public int levelMax;
	Button cancelButton, confirmButton;
	WheelView levelWheel, levelMaxWheel;
	TextView levelInfoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		oFun.setStep(this, 1);
		if( !readBundleExtras() )
		{
			finish();
			return;
		}
		setTitle(StringRes.get("显示级别"));
		oFun.setStep(this, 2);
		setContentView(R.layout.map_obj_show_lv);
		levelInfoView = (TextView) this.findViewById(R.id.textView_lvInfo);
		levelWheel = (WheelView) this.findViewById(R.id.wheel_degree0);
		levelMaxWheel = (WheelView) this.findViewById(R.id.wheel_degree1);
		cancelButton = (Button)findViewById(R.id.btn_cancel); 
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		bindButtons();
		if( oFun.isLandscape(this) )
		{
			oFun.setFullScreen(this, true);
		}
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		ArrayList<String> arrayList = new ArrayList<String>();
		// One entry per level, 0 to MAX_LEVEL inclusive, so index i is level i.
		// setCurrentItem(level) below relies on this one-to-one mapping.
		for(int i=0; i<=JNIODef.MAX_LEVEL; i++)
		{
			arrayList.add(JNIOCommon.GetMapLevelTxt1(i, false));
		}
		String[] array = arrayList.toArray(new String[0]); 
		levelWheel.setAdapter(new ArrayWheelAdapter<String>(array));
		
		arrayList = new ArrayList<String>();
		for(int i=0; i<=JNIODef.MAX_LEVEL; i++)
		{
			// Same range as the minimum wheel, but with the labels requested using the true flag.
			arrayList.add(JNIOCommon.GetMapLevelTxt1(i, true));
		}
		array = arrayList.toArray(new String[0]); 
		levelMaxWheel.setAdapter(new ArrayWheelAdapter<String>(array));
		
		levelWheel.setCurrentItem(level);
		levelMaxWheel.setCurrentItem(levelMax);
		// Listeners are attached after the initial positions are set, so the starting values come
		// only from the extras, and refreshLevelText is called once by hand.
		levelWheel.addChangingListener(this);
		levelMaxWheel.addChangingListener(this);
		refreshLevelText();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onClick(View v)
	{
		if(v == cancelButton)
		{
			finish();
		}
		else if(v == confirmButton)
		{
			// If the pair fails validation, the message is shown and the screen stays open so the
			// user can adjust the wheels.
			if( JNIOMapSrvFunc.CheckObjShowLevel(level, levelMax) == false ) {
				oFun.showMessage(this, null, StringRes.get("最大显示级别不能小于最小显示级别"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("iLevel", level);
			bundle.putInt("iLevelMax", levelMax);
			ViewUtil.setResultAndFinish(this, bundle);
		}
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) 
	{
		if(wheel == levelWheel)
		{
			level = newValue;
		}
		else if(wheel == levelMaxWheel)
		{
			levelMax = newValue;
		}
		refreshLevelText();
	}
	boolean readBundleExtras()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle == null)
		{
			LogUtil.logError(this, "InitBundleData bundle == null");
			return false;
		}
		
		// Missing keys read as 0, which puts both wheels on the first entry.
		level = bundle.getInt("iLevel");
		levelMax = bundle.getInt("iLevelMax");
		return true;
	}
	void bindButtons()
	{
		ViewUtil.setText(this.cancelButton, StringRes.get("取消"));
		ViewUtil.setText(this.confirmButton, StringRes.get("确定"));
	}
	void refreshLevelText()
	{
		String levelInfo = JNIOCommon.GetMapObjShowLevelTxt(level, levelMax);
		ViewUtil.setText(levelInfoView, levelInfo);
	}
}
