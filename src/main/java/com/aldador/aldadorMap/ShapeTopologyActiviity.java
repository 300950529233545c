/*
 * Combines several map shapes with a set operation chosen from calcTypeNames, with the geometry
 * and the shape list held in native JNIOMapSrv state. The select button opens MapObjSelActivity
 * (request 1), and its chosen ids are read from that class's static selectedIds and passed to
 * SetShapeToVector. The save group can come from that call or from MapGroupSelActivity (request
 * 2), and a choice made there takes precedence. UpdateShapeList pulls the list text back from
 * native code, and DoTopologyCal runs the operation using the current type, swap order, group and
 * the two switch settings.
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
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

public class ShapeTopologyActiviity extends BaseActivity2 implements
		View.OnClickListener, SlipButton.OnSlipChangeListener {
	TitleBar titleBar;

	TextView calcTypeText;
	TextView listText;
	TextView infoText;
	TextView groupText;
	TextView delOldText;
	TextView optimizeText;
	Button calcTypeButton;
	Button swapButton;
	Button selButton;
	Button calcButton;
	EditText listEdit;
	TextView groupEdit;
	SlipButton optimizeSlip;
	SlipButton delOldSlip;

	final String[] calcTypeNames = new String[] { StringRes.get("合并(∪)"), StringRes.get("交集(∩)"), StringRes.get("差(-)"),
			StringRes.get("异或(⊕)") };
	/**
	 * Index into calcTypeNames; 2 is the difference case, the only one that shows the swap button
	 * and limits the selection to two shapes.
	 */
	int calcType = 0;
	/**
	 * Reverses operand order for the difference; reset to false when another type is chosen.
	 */
	boolean swapShapes = false;
	String resultText = "";
	int groupId = 1;
	/**
	 * Set once a group is picked in MapGroupSelActivity; after that, SetShapeToVector no longer
	 * replaces groupId.
	 */
	boolean groupChosen = false;
	/**
	 * These two flags mirror the slip switches, which are also set on in onCreate.
	 */
	boolean deleteOld = true;
	boolean optimize = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shape_topology);
		titleBar = new TitleBar(this);

		calcTypeText = (TextView) findViewById(R.id.textView_shape_cal_type);
		listText = (TextView) findViewById(R.id.textView_shape_list);
		infoText = (TextView) findViewById(R.id.textView_info);
		groupText = (TextView) findViewById(R.id.textView_group);
		delOldText = (TextView) findViewById(R.id.textView_shape_del_old);
		optimizeText = (TextView) findViewById(R.id.textView_shape_optimize);
		calcTypeButton = (Button) findViewById(R.id.btn_shape_cal_type);
		swapButton = (Button) findViewById(R.id.btn_swap);
		selButton = (Button) findViewById(R.id.btn_sel);
		calcButton = (Button) findViewById(R.id.btn_shape_cal);
		listEdit = (EditText) findViewById(R.id.edit_shape_list);
		groupEdit = (TextView) findViewById(R.id.edit_group);
		optimizeSlip = (SlipButton) findViewById(R.id.slipButton_shape_optimize);
		delOldSlip = (SlipButton) findViewById(R.id.slipButton_shape_del_old);

		InitText();
		titleBar.bindListener(this, true);

		calcTypeButton.setOnClickListener(this);
		swapButton.setOnClickListener(this);
		selButton.setOnClickListener(this);
		calcButton.setOnClickListener(this);
		groupEdit.setOnClickListener(this);

		delOldSlip.setCheck(true);
		optimizeSlip.setCheck(true);

		delOldSlip.setOnSlipChangedListener(this);
		optimizeSlip.setOnSlipChangedListener(this);

		ViewUtil.setText(calcTypeButton, calcTypeNames[0]);
		// calcType is still 0 here, so the swap button starts hidden.
		ViewUtil.setVisibility(swapButton, calcType == 2 ? View.VISIBLE : View.GONE);
		// The list is filled only from native data, never typed in.
		ViewUtil.setReadOnly(listEdit, true);

		UpdateTipInfo();
		BitmapUtil.setGroupName(groupEdit, groupId);
	}

	@Override
	public void onSlipChanged(View checkbox, boolean isCheck) {
		// Only the two slip buttons register this listener, so any sender other than delOldSlip is
		// optimizeSlip.
		if (checkbox == delOldSlip)
			deleteOld = isCheck;
		else
			optimize = isCheck;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// The static id list is cleared so that a later request-1 result cannot reuse ids from
		// this screen.
		if (MapObjSelActivity.selectedIds != null)
			MapObjSelActivity.selectedIds = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null)
			return;

		int idGroupSel;
		switch (requestCode) {
		case 1:
			// The ids come from MapObjSelActivity's static field, not from the result bundle.
			int[] ids = MapObjSelActivity.selectedIds;
			if (ids == null || ids.length == 0)
				return;
			int count = ids.length;
			// For the difference, only the first two ids are used and the alert is shown, but
			// processing continues.
			if (calcType == 2 && count > 2) { // 差操作只允许选两个
				count = 2;
				oFun.showAlert( this,null,StringRes.get("求差操作只能选择两个图形"));

			}

			int[] pGid = new int[1];
			pGid[0] = groupId;

			// pGid is in/out: it passes groupId in and may come back with a group chosen by native
			// code; a null errMsg means success.
			String errMsg = JNIOMapSrv.SetShapeToVector(ids, count, pGid);

			// The group is applied before errMsg is checked, so it changes even when the call
			// reports an error.
			if (!groupChosen) {
				groupId = pGid[0];
				BitmapUtil.setGroupName(groupEdit, pGid[0]);
			}

			if (errMsg != null) {
				oFun.showAlert( this,null,errMsg);
				return;
			}
			UpdateShapeList(true);
			break;
		case 2:
			// An id of 0 means no group was chosen, and the current group is kept.
			idGroupSel = bundle.getInt("idGroupSel");
			if (idGroupSel == 0)
				return;
			groupId = idGroupSel;
			BitmapUtil.setGroupName(groupEdit, groupId);
			groupChosen = true;
			break;
		default:
			break;
		}

	}

	void InitText() {
		ViewUtil.setText(titleBar.titleText, StringRes.get("图形组合"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("关闭"));
		ViewUtil.setText(calcTypeText, StringRes.get("运算方式："));
		ViewUtil.setText(listText, StringRes.get("图形列表"));
		ViewUtil.setText(swapButton, StringRes.get("调换"));
		ViewUtil.setText(selButton, StringRes.get("选择"));
		ViewUtil.setText(calcButton, StringRes.get("运算"));
		ViewUtil.setText(optimizeText, StringRes.get("优化临近点"));
		ViewUtil.setText(delOldText, StringRes.get("删除旧图形"));
		ViewUtil.setText(groupText, StringRes.get("图形保存位置："));

	}

	void UpdateTipInfo() {
		String inText = StringUtil.bytesToString(JNIOMapSrv.GetShapeTopologyTipInfo(calcType));

		ViewUtil.setText(infoText, inText);
	}

	void DoTopologyCal() {
		String msg = null;
		// The count is taken from the native list; it must be at least 2 before the operation
		// runs.
		int n = JNIOMapSrv.GetShapeTopolyIdListCnt();
		if (n < 2) {
			oFun.showAlert( this,null,StringRes.get("运算操作至少需要选择两个图形"));

			return;
		}

		// The native call writes its own message into this buffer, and that message is used only
		// for return code -3.
		byte[] erMsg = new byte[2048];
		n = JNIOMapSrv.DoMapShapeTopologyCal(groupId, calcType, swapShapes, deleteOld, optimize, erMsg);

		// For -2 with a difference, the user is offered a swap and the method returns without an
		// alert. Any code other than -3, -2 or -1 counts as success, which clears the list and
		// refreshes the map.
		if (n == -3) {
			msg = StringUtil.bytesToString(erMsg);
		} else if (n == -2) {

			if (calcType == 2) {
				// onSwapConfirmed only flips the order and reloads the list; the user must press
				// calculate again.
				DialogInterface.OnClickListener listener = (dlg,wetchidx) -> {onSwapConfirmed(dlg,wetchidx);};
						
				oFun.showConfirmWithButton( this,null,StringRes.get("运算失败，是否调换图形顺序?"),listener,StringRes.get("是"));
				
				return;
			} else
				msg = StringRes.format("%s(%s)", StringRes.get("操作失败"), StringRes.get("可能原因：图形没有交集"));
		} else if (n == -1) {
			msg = StringRes.get("添加到收藏夹失败");
		} else {
			msg = StringRes.get("操作成功");

			resultText = "";
			ViewUtil.setText(listEdit, "");
			oFun.refreshMap( true, false);
		}
		// msg is passed through StringRes.get again, including the native message from the -3
		// case.
		oFun.showAlert( this,null,StringRes.get(msg));
	}

	private void onSwapConfirmed(
			DialogInterface dialog, int which)
	{
		swapShapes = !swapShapes;
		UpdateShapeList(false);
	}

	public void UpdateShapeList(
			boolean ifChange) {
		UpdateTipInfo();
		// Element 0 is the list text and an optional element 1 is an alert. ifChange is true after
		// a new selection or type change and false for a swap.
		String[] latlngArr = JNIOMapSrv.GetShapeTopolyList(calcType, swapShapes, ifChange);
		if (latlngArr == null)
			return;
		resultText = latlngArr[0];

		if (latlngArr.length == 2) {
			oFun.showAlert( this,null,latlngArr[1]);
		}

		ViewUtil.setText(listEdit, resultText);

	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) { // 关闭
			ViewUtil.finishWithResult(this, null);
		} else if (v == calcTypeButton) {
			DialogInterface.OnClickListener listener = (dlg,wetchidx) -> {onCalcTypeSelected(dlg,wetchidx);};
					
			oFun.showSingleChoice(this, calcTypeNames, StringRes.get("运算方式："), Gravity.CENTER, this.calcType,   listener, null);
		} else if (v == selButton) { // 选择

			// Selection and calculation both require checkVip to pass.
			if (!oFun.checkVip( this,
					StringRes.formatArgs(StringRes.get("需要VIP用户才能支持'%1'功能"),
							StringRes.get("图形组合")),
					 2))
				return;

			Bundle bundle = new Bundle();
			// Request code 1 here matches case 1 in onActivityResult.
			bundle.putInt("idObjType", 13);
			bundle.putBoolean("bSelMore", true);
			bundle.putBoolean("bGetShapeId", true); // 返回图形id，而不是唯一id
			bundle.putInt("iCompFav", 2);
			ViewUtil.startForResult(this, MapObjSelActivity.class, 1, bundle);

		} else if (v == calcButton) { // 运算

			if (!oFun.checkVip( this,
					StringRes.formatArgs(StringRes.get("需要VIP用户才能支持'%1'功能"),
							StringRes.get("图形组合")),
					 2))
				return;

			// If the shapes cross, the user must confirm first, and the calculation then runs from
			// onIntersectConfirmed.
			if (JNIOMapSrv.IsShapesIntersect()) {
		            	DialogInterface.OnClickListener listener = (dlg,wetchidx) -> {onIntersectConfirmed(dlg,wetchidx);};

		            	oFun.showConfirm(this,null, StringRes.get("检测到存在交叉的图形，可能会导致处理失败，是否继续操作？"), listener );
		            	
		            	return;


			}

			DoTopologyCal();
		} else if (v == swapButton) { // 调换
			swapShapes = !swapShapes;
			UpdateShapeList(false);
		} else if (v == groupEdit) { // 图形保存位置：
			// The current group is sent as the initial selection; request code 2 matches case 2.
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", groupId);
			bundle.putInt("iCompFav", 2);
			ViewUtil.startForResult(this, MapGroupSelActivity.class, 2, bundle);
		}
	}

	private void onCalcTypeSelected(
			DialogInterface dialog, int which)
	{
		calcType = which;
		ViewUtil.setText(calcTypeButton, calcTypeNames[which]);
		ViewUtil.setVisibility(swapButton, calcType == 2 ? View.VISIBLE : View.GONE);

		// Clearing the swap keeps a hidden swap state from affecting operations that have no swap
		// button.
		if (calcType != 2)
			swapShapes = false;

		UpdateShapeList(true);
		dialog.dismiss();
	}

	private void onIntersectConfirmed(
			DialogInterface dialog, int which) {
		DoTopologyCal();
	}
}
