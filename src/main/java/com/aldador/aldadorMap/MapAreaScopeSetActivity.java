/*
 * Collects an area range typed in meters and a corner strategy, plus an inward option in shape
 * mode, then finishes with fScope and iStrategy. onCreate first requires launch extras, closing at
 * once without them, and reads bShape to decide whether the inner checkbox and divider appear.
 * Checking the inner box forces strategy 0 and locks the strategy button. Confirming from the
 * title text or the OK button validates the number and returns it, negated when generating inward.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;

public class MapAreaScopeSetActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	Toolbar toolbar;
	TextView titleText;
	TextView rightTitleText;
	TextView scopeLabel;
	TextView strategyLabel;
	View divider;
	EditText scopeInput;
	CheckBox innerCheck;
	Button strategyButton;
	Button okButton;
	
	/**
	 * The index in this array is what is returned as iStrategy.
	 */
	final String[] strategyNames = {StringRes.get("锐角"),StringRes.get("圆角")};
	int strategyIndex = 0;
	boolean shapeMode = false;
	
	private void onStrategySelected(DialogInterface d, int which)
	{
		strategyIndex = which;
		updateStrategyText();
		d.dismiss();
	}
	
	private void onBackClick(View view) {
		finish();
    }
	
	private void updateStrategyText() {
		ViewUtil.setText(strategyButton, strategyNames[strategyIndex]);
	}
	
	/**
	 * Returns false only when there are no extras; bShape defaults to false when absent.
	 */
	boolean initBundleData() {
		//从界面接收参数
		Bundle b = getIntent().getExtras();
		if(b == null) {
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		shapeMode = b.getBoolean("bShape", false);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)return;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == innerCheck) {
			if(isChecked) {
				// Unchecking re-enables the button but leaves strategyIndex at 0 rather than
				// restoring the earlier pick.
				strategyIndex = 0;
				strategyButton.setEnabled(false);
				updateStrategyText();
			}else {
				strategyButton.setEnabled(true);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == rightTitleText || v == okButton) {
			Bundle b = new Bundle();
			double fScope = JNIOCommon.atof(ViewUtil.getText(scopeInput));
			// The accepted range is above 0 up to 10000; each rejection shows a message and leaves
			// the screen open.
			if(fScope < 0) {
				oFun.showToast(this, StringRes.get("区域范围不能小于0"));
			} else if(fScope == 0) {
				oFun.showToast(this, StringRes.get("区域范围不能为0"));
			}
			else if(Math.abs(fScope) > 10000) {
				oFun.showAlert(this, null, StringRes.format(StringRes.get("区域范围不能超出%1"), StringRes.sprintf("%.2f", 10000.0)));
			}else {
				// The sign carries the inner option: an input of 500 with the box checked is
				// returned as -500.
				b.putDouble("fScope", innerCheck.isChecked() ? -fScope : fScope);
				b.putInt("iStrategy", strategyIndex);
				ViewUtil.finishWithBundle(this, b);
			}
		} else if(v == strategyButton) {
			DialogInterface.OnClickListener okListener = (dialog, which) -> {
				onStrategySelected(dialog, which);
			};
			// The dialog preselects strategyIndex, and its pick comes back through
			// onStrategySelected.
			oFun.showSingleChoice(this, strategyNames, StringRes.get("边角类型"), Gravity.CENTER, strategyIndex, okListener, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so a launch without extras never inflates the layout.
		if(!initBundleData()) {
			finish();
			return;
		}
		setContentView(R.layout.map_area_scope_set);

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		titleText = (TextView)findViewById(R.id.title);
		rightTitleText = (TextView)findViewById(R.id.title_right);
		scopeLabel = (TextView)findViewById(R.id.textView_scope);
		strategyLabel = (TextView)findViewById(R.id.textView_strategy);
		divider = (View)findViewById(R.id.view1);
		okButton = (Button)findViewById(R.id.btn_rOk);
		strategyButton = (Button)findViewById(R.id.btn_strategy);
		scopeInput = (EditText)findViewById(R.id.edit_scope);
		innerCheck = (CheckBox)findViewById(R.id.check_inner);

		initTexts();

		toolbar.setNavigationOnClickListener(v -> {
			onBackClick(v);
		});

		rightTitleText.setOnClickListener(this);
		okButton.setOnClickListener(this);
		strategyButton.setOnClickListener(this);
		innerCheck.setOnCheckedChangeListener(this);
		
		// Both views stay as the layout defines them unless bShape was set.
		if(shapeMode) {
			ViewUtil.setVisibility(innerCheck, View.VISIBLE);
			ViewUtil.setVisibility(divider, View.VISIBLE);
		}

		// Prefills 1000 and shows the label for strategyIndex 0.
		ViewUtil.setText(scopeInput, "1000");
		updateStrategyText();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	void initTexts() {
		ViewUtil.setText(titleText, StringRes.get("自动生成区域设置"));
		ViewUtil.setText(rightTitleText, StringRes.get("确定"));
		ViewUtil.setText(scopeLabel, StringRes.sprintf("%s(m)", StringRes.get("区域范围")));
		ViewUtil.setText(strategyLabel, StringRes.get("边角类型"));
		ViewUtil.setText(okButton, StringRes.get("确定"));
		ViewUtil.setText(innerCheck, StringRes.get("向内生成区域"));
		ViewUtil.setHint(scopeInput, StringRes.get("请输入"));
	}
}
