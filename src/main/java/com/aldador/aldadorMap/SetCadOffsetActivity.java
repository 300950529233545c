/*
 * Collects an offset distance, an offset direction and a corner type, and returns them to the
 * calling screen in a result bundle. The screen opens only when the launching intent carries
 * extras; otherwise it closes at once. The direction and corner pickers store indices into their
 * label arrays. The confirm button checks the distance before handing all three values back
 * through ViewUtil.finishWithResult.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class SetCadOffsetActivity extends BaseActivity2 implements View.OnClickListener{
	TextView positionText;//偏移量文本
	TextView directionTypeText;//偏移方向文本
	TextView angleTypeText;//外角类型文本
	EditText	positionEdit;//偏移量编辑框
	Button directionButton;//偏移方向按钮
	Button angleTypeButton;//外角类型按钮
	
    /**
     * Index 0 or 1 into this array is returned as iVaue_data1. angleTypeLabels below works the
     * same way and is returned as iVaue_data2.
     */
    final String directionLabels[]={StringRes.getString("逆时针方向"), StringRes.getString("顺时针方向")};
    int directionIndex = 0;

    final String angleTypeLabels[]={StringRes.getString("圆角"), StringRes.getString("锐角")};
    int angleTypeIndex = 0;
	
    TitleBar titleBar;
    
 	private void onDirectionPicked(DialogInterface dialog, int which){
 		directionIndex  = which;
		ViewUtil.setText(directionButton, directionLabels[directionIndex]);
		dialog.dismiss();
    }
	 
	private void onAngleTypePicked(DialogInterface dialog, int which){
		angleTypeIndex  = which;
		ViewUtil.setText(angleTypeButton, angleTypeLabels[angleTypeIndex]);
		dialog.dismiss();
	}
	 
	 /**
	  * Returns false and logs a warning when the intent has no extras. onCreate then finishes
	  * before any layout is set, so no view fields are ever filled.
	  */
	 boolean hasBundleData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			LogUtil.warn(this,"InitBundleData bundle == null");
			return false;
		}
		
		bundle.getInt("idObj");
		
		return true;
	}
    
	void initLabels(){
		ViewUtil.setText(titleBar.titleText, StringRes.getString("生成CAD偏移对象"));
		ViewUtil.setText(titleBar.rightButton, StringRes.getString("确定"));
 		ViewUtil.setText(positionText, StringRes.getString("偏移量(米)"));
 		ViewUtil.setText(directionTypeText, StringRes.getString("偏移方向"));
 		ViewUtil.setText(angleTypeText, StringRes.getString("外角类型"));
 		
		ViewUtil.setText(directionButton, directionLabels[directionIndex]);
		ViewUtil.setText(angleTypeButton, angleTypeLabels[angleTypeIndex]);
		ViewUtil.setHint(positionEdit, StringRes.getString("请输入"));
    }

    /**
     * ViewUtil.handleActivityResult gets the result first. A non-negative return means it dealt
     * with the result, and handleResult is skipped.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.handleActivityResult(this, requestCode,resultCode, data) >= 0){
			return;
		}
		ViewUtil.handleResult( resultCode, data );
	}
	 
    @Override
	public void onClick(View v) {// 监听控件单击消息
		if (v == titleBar.leftButton){
			finish();
		}else if (v == titleBar.rightButton){
			// The distance must be greater than 0 and at most 10000. For example, 0 and 10000.5
			// are rejected with an alert that keeps the screen open, while 10000 is accepted and
			// returned as dMiter.
			double dMiterFactor = JNIOCommon.atof(ViewUtil.getText(positionEdit));
			if (dMiterFactor <= 0 || dMiterFactor > 10000) {
				oFun.showAlert(this, null, StringRes.getString("偏移量必须大于0，小于10000"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("iVaue_data1", directionIndex);
			bundle.putInt("iVaue_data2", angleTypeIndex);
			bundle.putDouble("dMiter", dMiterFactor);
			ViewUtil.finishWithResult(this, bundle);
		}else if (v == directionButton) {// 监听按扭
			 DialogInterface.OnClickListener clickListener = (dialog, which) -> onDirectionPicked(dialog, which);
			 oFun.showSingleChoiceDialog(this, directionLabels, StringRes.getString("偏移方向"),Gravity.CENTER, directionIndex, clickListener, null);
		}else if (v == angleTypeButton) {// 监听按扭
			DialogInterface.OnClickListener clickListener = (dialog, which) -> onAngleTypePicked(dialog, which);
			oFun.showSingleChoiceDialog(this, angleTypeLabels, StringRes.getString("外角类型"),Gravity.CENTER, angleTypeIndex, clickListener, null);
		}
    }

	@Override
 	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);

 	}
     
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if( !hasBundleData() ){
			this.finish();
			return;
		}
		
		setContentView(R.layout.cad_off_set);
		// titleBar must exist before initLabels writes its title and right-button captions, and
		// before onClick compares views against its buttons.
		titleBar=new TitleBar(this);
		
		LinearLayout linearLayout_angle_type = (LinearLayout) this.findViewById(R.id.linearLayout_angle_type);
		positionText = (TextView) this.findViewById(R.id.textView_pos);
		directionTypeText = (TextView) this.findViewById(R.id.textView_dir_flag_type);
		angleTypeText = (TextView) this.findViewById(R.id.textView_angle_type);
		positionEdit = (EditText) this.findViewById(R.id.edit_pos);
		directionButton = (Button) this.findViewById(R.id.btn_dir_flag_type);
		angleTypeButton = (Button) this.findViewById(R.id.btn_angle_type);
		
		// Only the two picker buttons are registered here. The title buttons are handled through
		// titleBar.bindButtons, which runs after the labels are set.
		directionButton.setOnClickListener(this);
		angleTypeButton.setOnClickListener(this);
		
		initLabels();
		titleBar.bindButtons(this, true);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
