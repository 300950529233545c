/*
 * Edits a map group's password. It reads an optional old password from the "strOldPwd" extra and
 * hands the result back through ViewUtil.finishWithBundle. Both checkboxes route to
 * updatePwdVisibility, which switches masking and shows or hides the input rows. OK validates the
 * input, then returns strOldPwd unchanged, strNewPwd (null when no password is set) and iCrypt as
 * 1 or 0.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class MapGroupPwdActivity extends BaseActivity2 implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	TextView titleView;
	Button leftButton;
	Button okButton;

	CheckBox setPwdCheck;
	CheckBox showPwdCheck;
	TextView pwdLabel1;
	TextView pwdLabel2;
	LinearLayout pwdLayout1;
	LinearLayout confirmLayout;
	EditText pwdInput1;
	EditText pwdInput2;

	/**
	 * Stays null when there are no extras or the key is absent.
	 */
	String oldPwd = null;

	/**
	 * With "set" checked and "show" unchecked, both rows are visible and masked. With both
	 * checked, only the first row is visible, in plain text. With "set" unchecked, the show
	 * checkbox and both rows are hidden. Masking is applied whatever the "set" state.
	 */
	void updatePwdVisibility() {
		boolean bSet = setPwdCheck.isChecked();
		boolean bShow = showPwdCheck.isChecked();

		if (!bShow) {
			pwdInput1.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwdInput2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			pwdInput1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pwdInput2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}

		boolean bPwdVisible = bSet;
		// The confirm row is needed only while the text is masked, since the user cannot see what
		// was typed.
		boolean bConfirmVisible = bSet && !bShow;
		ViewUtil.setVisible(showPwdCheck, bPwdVisible ? View.VISIBLE : View.GONE);
		ViewUtil.setVisible(pwdLabel1, bPwdVisible ? View.VISIBLE : View.GONE);
		ViewUtil.setVisible(pwdLayout1, bPwdVisible ? View.VISIBLE : View.GONE);
		ViewUtil.setVisible(pwdLabel2, bConfirmVisible ? View.VISIBLE : View.GONE);
		ViewUtil.setVisible(confirmLayout, bConfirmVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updatePwdVisibility();
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == okButton) {
			boolean bSetPwd = setPwdCheck.isChecked();
			boolean bShow = showPwdCheck.isChecked();
			String newPwd = null;

			if (bSetPwd) {
				newPwd = ViewUtil.getText(pwdInput1);
				// The match check is skipped when the password is shown, because the confirm field
				// is hidden. It runs before the empty check, so an empty first field with a filled
				// second field reports a mismatch.
				if (!bShow && !newPwd.equals(ViewUtil.getText(pwdInput2))) {
					oFun.showInfoDialog(this, null, StringRes.get("密码不匹配"));
					return;
				}
				if (newPwd.isEmpty()) {
					oFun.showInfoDialog(this, null, StringRes.get("密码不能为空"));
					return;
				}
			}

			// When "set" is unchecked, newPwd is still null and iCrypt is 0.
			Bundle bundle = new Bundle();
			bundle.putString("strOldPwd", oldPwd);
			bundle.putString("strNewPwd", newPwd);
			bundle.putInt("iCrypt", bSetPwd ? 1 : 0);
			ViewUtil.finishWithBundle(this, bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// readOldPwd returns true on every path, so the screen stays open even without extras.
		if (!readOldPwd()) {
			finish();
			return;
		}

		setContentView(R.layout.map_group_pwd);

		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		okButton = (Button)findViewById(R.id.btn_titleRight);
		setPwdCheck = (CheckBox)findViewById(R.id.check_setPwd);
		showPwdCheck = (CheckBox)findViewById(R.id.check_showPwd);
		pwdLabel1 = (TextView)findViewById(R.id.textView_pwd1);
		pwdLabel2 = (TextView)findViewById(R.id.textView_pwd2);
		pwdInput1 = (EditText)findViewById(R.id.edit_pwd1);
		pwdInput2 = (EditText)findViewById(R.id.edit_pwd2);
		pwdLayout1 = (LinearLayout)findViewById(R.id.linearLayout_pwd1);
		confirmLayout = (LinearLayout)findViewById(R.id.linearLayout_pwd2);

		// Texts are set only after findViewById, because they write into these views.
		setPwdTexts();
		ViewUtil.setVisible(okButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		setPwdCheck.setOnCheckedChangeListener(this);
		showPwdCheck.setOnCheckedChangeListener(this);

		boolean bHasOldPwd = oldPwd != null && !oldPwd.isEmpty();
		setPwdCheck.setChecked(bHasOldPwd);
		// setChecked(true) already fires onCheckedChanged, but unchecking an already unchecked box
		// fires nothing, so this explicit call covers the no-old-password case.
		updatePwdVisibility();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Always returns true; a missing bundle simply leaves oldPwd null.
	 */
	boolean readOldPwd() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			return true;

		oldPwd = bundle.getString("strOldPwd");
		return true;
	}

	void setPwdTexts() {
		ViewUtil.setText(titleView, StringRes.get("密码"));
		ViewUtil.setText(okButton, StringRes.get("确定"));
		ViewUtil.setText(setPwdCheck, StringRes.get("设置密码"));
		ViewUtil.setText(showPwdCheck, StringRes.get("显示密码"));
		ViewUtil.setText(pwdLabel1, StringRes.get("输入密码"));
		ViewUtil.setText(pwdLabel2, StringRes.get("请再次输入密码以确认"));
		pwdInput1.setHint(StringRes.get("输入密码"));
		pwdInput2.setHint(StringRes.get("确认密码"));
	}

}
