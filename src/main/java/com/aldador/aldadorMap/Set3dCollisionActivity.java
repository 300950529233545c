/*
 * Edits the 3D collision settings: gravity, collision box size and auto-climb height. onCreate
 * reads the caller's initial checkbox state, fetches the current settings from JNIOm3d and fills
 * the form through loadCollisionInfo, and the checkbox switches how labels and inputs are shown.
 * OK parses and validates the inputs, writes a new VcModelCollisionInfo through
 * JNIOm3d.SetModelCollisionInfo and finishes with a result. The restore button only reloads the
 * form from the native defaults.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class Set3dCollisionActivity extends BaseActivity2 implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	TitleBar titleBar;
	
	CheckBox checkCollision;
	TextView textGravityValue;
	TextView textBoxSizeX;
	TextView textBoxSizeY;
	TextView textBoxSizeZ;
	TextView textAutoUpHeight;
	EditText editGravityValue;
	EditText editBoxSizeX;
	EditText editBoxSizeY;
	EditText editBoxSizeZ;
	EditText editAutoUpHeight;
	Button btnRestoreDefault;
	
	/**
	 * Checkbox state asked for by the caller; it is OR-ed with the stored flag each time the form
	 * is loaded.
	 */
	boolean collisionCheckInit = false; //初始化值
	
	/**
	 * Source for the form; replaced by the defaults when the restore button is pressed.
	 */
	VcModelCollisionInfo collisionInfo;
	
	boolean collisionCheck;
	double gravityValue;
	double boxSizeX;
	double boxSizeY;
	double boxSizeZ;
	double skipCollisionHeight;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.threed_collision_set);
		
		readExtras();
		
		titleBar = new TitleBar(this);
		checkCollision = (CheckBox) findViewById(R.id.check_collision);
		textGravityValue = (TextView) findViewById(R.id.textView_gravity_value);
		textBoxSizeX = (TextView) findViewById(R.id.textView_box_size_x);
		textBoxSizeY = (TextView) findViewById(R.id.textView_box_size_y);
		textBoxSizeZ = (TextView) findViewById(R.id.textView_box_size_z);
		textAutoUpHeight = (TextView) findViewById(R.id.textView_auto_up_height);
		editGravityValue = (EditText) findViewById(R.id.edit_gravity_value);
		editBoxSizeX = (EditText) findViewById(R.id.edit_box_size_x);
		editBoxSizeY = (EditText) findViewById(R.id.edit_box_size_y);
		editBoxSizeZ = (EditText) findViewById(R.id.edit_box_size_z);
		editAutoUpHeight = (EditText) findViewById(R.id.edit_auto_up_height);
		btnRestoreDefault = (Button) findViewById(R.id.btn_restore_default);
		
		setTitles();
		
		titleBar.bindListeners(this, true);
		
		btnRestoreDefault.setOnClickListener(this);
		// The listener is attached before the setChecked calls here and in loadCollisionInfo, so
		// those calls update labels and inputs whenever they change the box's state.
		checkCollision.setOnCheckedChangeListener(this);
		
		checkCollision.setChecked(collisionCheckInit);
		
		collisionInfo = JNIOm3d.GetModelCollisionInfo();
		
		loadCollisionInfo();
	}
	
	void readExtras() {
		Bundle b = this.getIntent().getExtras();
		if (b == null)
			return;
		
		// getBoolean yields false when the key is absent, and with no extras at all the default
		// false stays.
		collisionCheckInit = b.getBoolean("bColloisionCheck");
	}
	
	void setTitles() {
		
		ViewUtil.setText(titleBar.titleText, StringRes.get("3D碰撞检测设置"));
		ViewUtil.setText(titleBar.btnOk, StringRes.get("确定"));
		
		ViewUtil.setText(checkCollision, StringRes.get("开启碰撞检测"));
		ViewUtil.setText(textGravityValue, StringRes.get("重力值"));
		ViewUtil.setText(textBoxSizeX, StringRes.get("箱体长"));
		ViewUtil.setText(textBoxSizeY, StringRes.get("箱体宽"));
		ViewUtil.setText(textBoxSizeZ, StringRes.get("箱体高"));
		ViewUtil.setText(textAutoUpHeight, StringRes.get("自动爬梯高度"));
		ViewUtil.setText(btnRestoreDefault, StringRes.get("恢复默认"));
	}
	
	/**
	 * Copies the settings into the fields and edit boxes; if collisionInfo is null nothing on
	 * screen changes. Values are shown with String.valueOf, so 9.8 appears as "9.8" and 2 as
	 * "2.0".
	 */
	public void loadCollisionInfo() {
		VcModelCollisionInfo itTmp = collisionInfo;
		if (itTmp != null) {
			collisionCheck = itTmp.bCollisionCheck;
			gravityValue = itTmp.dGravityValue;
			boxSizeX = itTmp.rvCheckBoxSize.x;
			boxSizeY = itTmp.rvCheckBoxSize.y;
			boxSizeZ = itTmp.rvCheckBoxSize.z;
			skipCollisionHeight = itTmp.dSkipCollisionHeight;
			
			// The box is checked if either the stored settings or the caller's flag ask for it:
			// stored false with caller true gives a checked box, also after restoring defaults.
			boolean bTmp = collisionCheck || collisionCheckInit;
			checkCollision.setChecked(bTmp);
			
			ViewUtil.setText(editGravityValue, String.valueOf(gravityValue));
			ViewUtil.setText(editBoxSizeX, String.valueOf(boxSizeX));
			ViewUtil.setText(editBoxSizeY, String.valueOf(boxSizeY));
			ViewUtil.setText(editBoxSizeZ, String.valueOf(boxSizeZ));
			ViewUtil.setText(editAutoUpHeight, String.valueOf(skipCollisionHeight));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	// 禁用时文字置灰，否则按主题显示黑色或白色
	public static void setLabelDisabled(TextView tv, Boolean bDisable){
		// When bDisable is true the label turns gray (128,128,128); otherwise it is white (255) in
		// dark mode and black (0) in light mode.
		if(!bDisable){
			int line1_Int = 0;
			if(AppConfig.darkMode)
			{
				line1_Int = 255;
			}
			else
			{
				line1_Int = 0;
			}
			tv.setTextColor(Color.rgb(line1_Int,line1_Int,line1_Int));
		}else{
			int line2_Int = 128;
			tv.setTextColor(Color.rgb(line2_Int,line2_Int,line2_Int));
		}
	}
	
	public void setInputsEnabled(boolean bCheck){
		// The same flag goes to every label and every edit box, so the five rows always change
		// together.
		setLabelDisabled(textGravityValue, bCheck);
		setLabelDisabled(textBoxSizeX, bCheck);
		setLabelDisabled(textBoxSizeY, bCheck);
		setLabelDisabled(textBoxSizeZ, bCheck);
		setLabelDisabled(textAutoUpHeight, bCheck);
		
		ViewUtil.setEditState(editGravityValue, bCheck);
		ViewUtil.setEditState(editBoxSizeX, bCheck);
		ViewUtil.setEditState(editBoxSizeY, bCheck);
		ViewUtil.setEditState(editBoxSizeZ, bCheck);
		ViewUtil.setEditState(editAutoUpHeight, bCheck);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The flag passed on is the inverse of the checkbox: a checked box gives false, which
		// shows the labels in the normal theme color.
		setInputsEnabled(!isChecked);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.btnBack) {// 返回按钮
			this.finish();
		} else if (v == titleBar.btnOk) {
			String strTmp;
			
			collisionCheck = checkCollision.isChecked();
			// Text is parsed by the native atof, and the parsed values replace the fields before
			// the checks below.
			gravityValue = JNIOCommon.atof(ViewUtil.getText(editGravityValue));
			boxSizeX = JNIOCommon.atof(ViewUtil.getText(editBoxSizeX));
			boxSizeY = JNIOCommon.atof(ViewUtil.getText(editBoxSizeY));
			boxSizeZ = JNIOCommon.atof(ViewUtil.getText(editBoxSizeZ));
			skipCollisionHeight = JNIOCommon.atof(ViewUtil.getText(editAutoUpHeight));
			
			// Zero gravity is accepted; a negative value is refused and the screen stays open.
			if (gravityValue < 0) {
				oFun.showMessage(this, StringRes.get("重力值不能为负数"));
				return;
			}

			// Box sizes and climb height must all be strictly positive; for example, a height of 0
			// is refused and nothing is saved.
			if (boxSizeX <= 0 || boxSizeY <= 0 || boxSizeZ <= 0
					|| skipCollisionHeight <= 0) {

				oFun.showMessage(this,StringRes.get("未知错误"));
			
				return;
			}
			
			VcModelCollisionInfo itCollision = new VcModelCollisionInfo();
			itCollision.bCollisionCheck = collisionCheck;
			itCollision.dGravityValue = gravityValue;
			itCollision.rvCheckBoxSize = new VcRVector();
			itCollision.rvCheckBoxSize.x = boxSizeX;
			itCollision.rvCheckBoxSize.y = boxSizeY;
			itCollision.rvCheckBoxSize.z = boxSizeZ;
			itCollision.dSkipCollisionHeight = skipCollisionHeight;
			
			// The summary shows every value with two decimals, so a box of 1.5 * 0.5 * 1.8 reads
			// "1.50 * 0.50 * 1.80".
			if (itCollision.bCollisionCheck) {
				
				strTmp = StringRes.formatArgs(StringRes.get("开启碰撞检测，碰撞体长宽高 = %1 * %2 * %3，底部=%4，重力=%5"),
				StringRes.format("%.2f", itCollision.rvCheckBoxSize.x),
				StringRes.format("%.2f", itCollision.rvCheckBoxSize.y),
				StringRes.format("%.2f", itCollision.rvCheckBoxSize.z),
				StringRes.format("%.2f", itCollision.dSkipCollisionHeight),
				StringRes.format("%.2f", itCollision.dGravityValue)
				);
				
				oFun.showMessageDialog(this, null, strTmp);
				
			}else{
				oFun.showMessage(this, StringRes.get("关闭碰撞检测"));
			}
			// The settings are saved whether collision checking is on or off; only the message
			// shown differs.
			JNIOm3d.SetModelCollisionInfo(itCollision);
			
			ViewUtil.finishWithResult(this, null);
		} else if (v == btnRestoreDefault) {
			// Restoring defaults only refreshes the form; nothing is saved until OK is pressed.
			collisionInfo = JNIOm3d.GetModelCollisionDefaultSet();
			loadCollisionInfo();
		}
	}
}
