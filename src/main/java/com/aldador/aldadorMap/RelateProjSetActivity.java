/*
 * Collects a name and a set of picked relate points, checks them on Save, and finishes with a
 * result bundle for the caller. The points come back from RelatePtMgrActivity through
 * onActivityResult into selectedPts, and showPoints writes their count onto the points button.
 * onCreate must run first, because it reads checkSame and binds the views that onClick and
 * showPoints use.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangText;
import com.aldador.aldadorLib.StringRes;

/**
 * Edits a relate projection: its name and the relate points it is made of (picked with
 * RelatePtMgrActivity). Returns it as "ovRelateProj", with "bSave" set and "bSetRelatePrjOnMap"
 * clear (the points come from the stored ones, not from the map). With "bFastAddPt" the button
 * [从地图提取关联点] returns the caller's extras with "bSetRelatePrjOnMap" set instead, for the points
 * to be picked on the map. With "bCheckSame" a name that is already stored is refused.
 */
public class RelateProjSetActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * Request code for RelatePtMgrActivity; onActivityResult ignores results that carry any other
	 * code.
	 */
	final int requestPts = 1;
	TextView titleView;
	Button leftButton, rightButton, pointsButton, mapButton;
	EditText nameEdit;
	boolean checkSame = false;
	/**
	 * Indices returned by the picker. The array starts empty, so Save is refused until at least
	 * one point has been picked.
	 */
	int[] selectedPts = new int[0];

	void showPoints() {
		// Shows the translated label with the count; for example, three picked points show the
		// label followed by ": 3".
		ViewUtil.setText(pointsButton, StringRes.format("%s: %d", StringRes.translate("关联点"), selectedPts.length));
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == pointsButton) {
			Bundle bundle = new Bundle();
			// Sends the current selection under the same key that onActivityResult reads the
			// picker's answer from.
			bundle.putIntArray("listItemSel", selectedPts);
			ViewUtil.startForResult(this, RelatePtMgrActivity.class, requestPts, bundle);
		} else if (v == mapButton) {
			// Returns the caller's own extras with bSetRelatePrjOnMap set to true, so the caller
			// gets back what it sent plus the map flag.
			Bundle bundle = getIntent().getExtras();
			bundle.putBoolean("bSetRelatePrjOnMap", true);
			ViewUtil.finishWithResult(this, bundle);
		} else if (v == rightButton) {
			String name = ViewUtil.getText(nameEdit);
			// The checks run in this order: empty name, then a stored duplicate (only when
			// bCheckSame was given), then no points. The first failure shows a message and keeps
			// the screen open.
			if (name.isEmpty()) {
				DialogUtil.showMessage(this, null, StringRes.localize("名称不能为空"));
				return;
			}
			if (checkSame && JNIOMapSrv.FindOvRelateProjListInfo(name) != null) {
				DialogUtil.showMessage(this, null, StringRes.localize("该名称已存在，请重新输入"));
				return;
			}
			if (selectedPts.length <= 0) {
				DialogUtil.showMessage(this, null, LangText.getFmt("UTF8_FMT_PLEA_SEL_LEAST_D_ITEM", new Object[]{1}));
				return;
			}
			VcOvRelateProj p = new VcOvRelateProj();
			p.strName = StringUtil.toBytes(name);
			// Only the name and the point count go into the result; for example, name "A" with 3
			// picked points gives nPoint 3.
			p.nPoint = selectedPts.length;
			Bundle bundle = new Bundle();
			bundle.putSerializable("ovRelateProj", p);
			bundle.putBoolean("bSave", true);
			bundle.putBoolean("bSetRelatePrjOnMap", false);
			ViewUtil.finishWithResult(this, bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		// A missing bundle, another request code or no listItemSel leaves the previous selection
		// and label as they were.
		if (bundle == null || requestCode != requestPts || bundle.getIntArray("listItemSel") == null) return;
		selectedPts = bundle.getIntArray("listItemSel");
		showPoints();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any click can arrive, because the duplicate-name check on Save depends on
		// it.
		checkSame = getIntent().getBooleanExtra("bCheckSame", false);
		setContentView(R.layout.relate_proj_set);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		nameEdit = (EditText) findViewById(R.id.edit_nameR);
		pointsButton = (Button) findViewById(R.id.btn_mark);
		mapButton = (Button) findViewById(R.id.btn_fromMap);
		ViewUtil.setText(titleView, StringRes.translate("关联点投影"));
		ViewUtil.setText(leftButton, LangText.get("UTF8_BACK"));
		ViewUtil.setText(rightButton, LangText.get("UTF8_SAVE"));
		ViewUtil.setHint(nameEdit, StringRes.localize("请输入名称"));
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		pointsButton.setOnClickListener(this);
		ViewUtil.setText(mapButton, StringRes.translate("从地图提取关联点"));
		// Shown only when bFastAddPt is true; GONE also removes the button from the layout, so it
		// cannot be tapped otherwise.
		ViewUtil.setVisibility(mapButton, getIntent().getBooleanExtra("bFastAddPt", false) ? View.VISIBLE : View.GONE);
		mapButton.setOnClickListener(this);
		// Shows the starting count, 0, before anything has been picked.
		showPoints();
	}
}
