/*
 * Dialog-style picker for a jump time held as an integer count of tenths of a second. The incoming
 * value is split into a tens wheel (0 to 10) and a units wheel (0 to 9). Each wheel change updates
 * the matching field and redraws the label, and confirm recombines the two digits and returns the
 * value under the same key it was read from. For example, 35 opens as 3 and 5, shows 3.5 with the
 * seconds unit, and is returned as 35.
 */
package com.aldador.aldadorMap;

import com.aldador.wheelWidget.ArrayWheelAdapter;
import com.aldador.wheelWidget.OnWheelChangedListener;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;
import com.aldador.wheelWidget.WheelView;

import java.util.ArrayList;

public class MapObj3DMoveTimeActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener {

	WheelView tensWheel = null;
	WheelView unitsWheel = null;
	TextView timeInfoView = null;
	Button confirmButton = null;
	Button cancelButton = null;
	public int originalTime = 0;
	public int tens = 0; // 十位 0-10
	public int units = 0; // 个位 0-9

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if( wheel == tensWheel ){
			tens = newValue;
		} else if( wheel == unitsWheel){
			units = newValue;
		}
		updateTimeInfo();
	}

	@Override
	public void onClick(View v) {
		if(v == cancelButton){
			finish();
		} else if(v == confirmButton){
			// Valid results run from 1 to 100, that is 0.1 to 10.0 seconds: 0 and any value from
			// 101 to 109 are rejected with a message, and the dialog stays open.
			boolean outOfRange = (tens == 0 && units == 0) || (tens == 10 && units > 0);
			if (outOfRange) {
				String timeRange = StringRes.formatArgs(StringRes.get("跳转时间范围必须在(%1 - %2)之间"),0.1,10);
				oFun.showMessage(this, null, timeRange);
				return;
			}
			Bundle b = new Bundle();
			b.putInt("imovetime", tens * 10 + units);
			ViewUtil.finishWithResult(this, b);
		}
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		oFun.initWindow(this,1);
		// Without extras there is no starting time, so the activity closes before any layout is
		// set.
		if( !loadBundleData() ){
			finish();
			return;
		}
		setTitle(StringRes.get("跳转时间"));
		oFun.initWindow(this,2);
		setContentView(R.layout.map_obj_3dmove_time);
		timeInfoView = (TextView)this.findViewById(R.id.textView_timeInfo);
		tensWheel = (WheelView)this.findViewById(R.id.wheel_degree0);
		unitsWheel = (WheelView)this.findViewById(R.id.wheel_degree1);
		cancelButton = (Button)this.findViewById(R.id.btn_cancel);
		confirmButton = (Button)this.findViewById(R.id.btn_confirm);
		setButtonLabels();
		if(oFun.needAdjustWindow(this)){
			oFun.adjustWindow(this, true);
		}
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		ArrayList<Integer> tensArray = new ArrayList<Integer>();
		// The inclusive bound gives eleven entries, 0 to 10, so wheel positions equal digit values
		// and setCurrentItem can take tens directly.
		for(int i = 0; i<=10; i++){
			tensArray.add(i);
		}
		Integer[] tensData = tensArray.toArray(new Integer[0]);
		tensWheel.setAdapter(new ArrayWheelAdapter<Integer>(tensData));
		ArrayList<Integer> unitsArray = new ArrayList<Integer>();
		for(int i = 0; i<10; i++){
			unitsArray.add(i);
		}
		Integer[] unitsData = unitsArray.toArray(new Integer[0]);
		unitsWheel.setAdapter(new ArrayWheelAdapter<Integer>(unitsData));
		tensWheel.setCurrentItem(tens);
		unitsWheel.setCurrentItem(units);
		// Listeners are attached only after the wheels are positioned; updateTimeInfo is then
		// called directly to show the loaded value.
		tensWheel.addChangingListener(this);
		unitsWheel.addChangingListener(this);
		updateTimeInfo();
	}
	
	//**********************自定义函数**********************
	boolean loadBundleData(){
		Bundle bundle = getIntent().getExtras();
		if( bundle == null ){
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		originalTime = bundle.getInt("imovetime");
		// Integer split, e.g. 100 gives tens 10 and units 0, the largest time the wheels can show.
		tens = originalTime / 10;
		units = originalTime % 10;
		return true;
	}

	void setButtonLabels(){
		ViewUtil.setText(cancelButton, StringRes.get("取消"));
		ViewUtil.setText(confirmButton, StringRes.get("确定"));
	}
	
	/**
	 * 显示当前跳转时间
	 */
	void updateTimeInfo(){
		
		String timeInfo = StringRes.format("%d.%d%s", tens,units,StringRes.get("秒"));
		ViewUtil.setText(timeInfoView, timeInfo);
	}
}
