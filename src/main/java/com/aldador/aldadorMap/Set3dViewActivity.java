/*
 * Loads a VcMapObj3DView from the intent, shows its view longitude, latitude and eye distance in
 * edit fields, and on confirm writes the edited values back into the same object and returns it.
 * When the extra is missing, the screen starts from a new object.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

/** Sets the 3D view of an object (the point viewed and the eye's distance to it); the view comes and goes under mov3dKey. */
public class Set3dViewActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * All of these names hold the same key, so a caller using any of them reads and writes the
	 * same single extra.
	 */
	public static final String mov3dKey = "mov3d", EXTRA_VIEW = mov3dKey, EXTRA_MOV3D = mov3dKey, KEY_VIEW3D = mov3dKey,
			EXTRA_VIEW_3D = mov3dKey, EXTRA_3D_VIEW = mov3dKey;
	/** The kind of object: "mark", "track", "shape", "route" or "model". */
	public static final String typeKey = "strType", EXTRA_OBJ_TYPE = typeKey, EXTRA_FROM = typeKey, KEY_OBJ_KIND = typeKey;

	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	EditText lngEdit, latEdit, eyeDistEdit;
	VcMapObj3DView view3d;

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			// The text is parsed with JNIOCommon, the same library that formatted it with hdtoa in
			// onCreate.
			view3d.dViewLng = JNIOCommon.atof(ViewUtil.getText(lngEdit));
			view3d.dViewLat = (float) JNIOCommon.atof(ViewUtil.getText(latEdit));
			view3d.iEyeToView = JNIOCommon.atoi(ViewUtil.getText(eyeDistEdit));
			Bundle b = new Bundle();
			// The received object comes back with only these three fields changed, so all its
			// other fields pass through to the caller.
			b.putSerializable(mov3dKey, view3d);
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_3d_view);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		lngEdit = (EditText) findViewById(R.id.edit_lng);
		latEdit = (EditText) findViewById(R.id.edit_lat);
		eyeDistEdit = (EditText) findViewById(R.id.edit_eyeDist);
		ViewUtil.setText(titleText, StringRes.get("3D视图设置"));
		ViewUtil.setText(titleRightBtn, StringRes.get("确定"));
		ViewUtil.setHint(lngEdit, StringRes.get("经度"));
		ViewUtil.setHint(latEdit, StringRes.get("纬度"));
		ViewUtil.setHint(eyeDistEdit, StringRes.get("视点距离"));
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		view3d = (VcMapObj3DView) getIntent().getSerializableExtra(mov3dKey);
		// With no extra, editing starts from a new object's default values.
		if (view3d == null) view3d = new VcMapObj3DView();
		ViewUtil.setText(lngEdit, JNIOCommon.hdtoa(view3d.dViewLng));
		ViewUtil.setText(latEdit, JNIOCommon.hdtoa(view3d.dViewLat));
		ViewUtil.setText(eyeDistEdit, String.valueOf(view3d.iEyeToView));
	}
}
