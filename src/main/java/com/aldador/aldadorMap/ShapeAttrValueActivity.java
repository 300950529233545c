/*
 * Fills four numeric fields from the launching intent's extras and, on confirm, parses them back
 * into a result bundle. onCreate closes at once when there are no extras; otherwise it binds the
 * views, sets localized labels and hints, and fills the fields. The point falls back to the
 * shape's second track point only when the caller sent no "lat" key, so a point of 0,0 from the
 * caller is kept. In onClick the left button finishes with no result and the right button returns
 * the four parsed values.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

/**
 * Edits the start and end angle of a two-point shape and its second point. Returns "dAngleStart",
 * "dAngleEnd", "lat" and "lng"; without a point from the caller the shape's second point is shown.
 */
public class ShapeAttrValueActivity extends BaseActivity2 implements View.OnClickListener {
	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	EditText angleStartEdit, angleEndEdit, latEdit, lngEdit;

	@Override
	public void onClick(View view) {
		// The left title button leaves without a result bundle; only the right button builds one.
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			Bundle b = new Bundle();
			// Each field is parsed on its own by JNIOCommon.atof, under the same keys onCreate
			// reads.
			b.putDouble("dAngleStart", JNIOCommon.atof(ViewUtil.getText(angleStartEdit)));
			b.putDouble("dAngleEnd", JNIOCommon.atof(ViewUtil.getText(angleEndEdit)));
			b.putDouble("lat", JNIOCommon.atof(ViewUtil.getText(latEdit)));
			b.putDouble("lng", JNIOCommon.atof(ViewUtil.getText(lngEdit)));
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Without extras there is nothing to edit, so the screen closes before any layout is set.
		if (b == null) {
			finish();
			return;
		}
		setContentView(R.layout.shape_attr_value);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		angleStartEdit = (EditText) findViewById(R.id.edit_angleStart);
		angleEndEdit = (EditText) findViewById(R.id.edit_angleEnd);
		latEdit = (EditText) findViewById(R.id.edit_lat);
		lngEdit = (EditText) findViewById(R.id.edit_lng);
		ViewUtil.setText(titleText, StringRes.get("设置图形属性"));
		ViewUtil.setText(titleRightBtn, StringRes.get("确定"));
		ViewUtil.setHint(angleStartEdit, StringRes.get("起始角度"));
		ViewUtil.setHint(angleEndEdit, StringRes.get("终止角度"));
		ViewUtil.setHint(latEdit, StringRes.get("纬度"));
		ViewUtil.setHint(lngEdit, StringRes.get("经度"));
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);

		// Bundle.getDouble gives 0.0 for a missing key, so lat and lng start at 0 when the caller
		// sent none.
		double lat = b.getDouble("lat"), lng = b.getDouble("lng");
		VcMapShape shape = StringUtil.castTo(b.getSerializable("oMapShape"), VcMapShape.class);
		// containsKey is tested rather than a zero value, so a caller-given lat of 0 still wins
		// over the shape. Index 1 needs at least two points; for example, a one-point shape leaves
		// the fields at 0,0.
		if (!b.containsKey("lat") && shape != null) {
			VcMapTrackPoint[] pts = JNIOConvObj.MyGetLatLngPointArray(shape.pMtp, shape.nMtp);
			if (pts != null && pts.length > 1) {
				lat = pts[1].mp.lat;
				lng = pts[1].mp.lng;
			}
		}
		// The angles come straight from the extras (0 when absent) and are formatted by
		// JNIOCommon.hdtoa, as the point is.
		ViewUtil.setText(angleStartEdit, JNIOCommon.hdtoa(b.getDouble("dAngleStart")));
		ViewUtil.setText(angleEndEdit, JNIOCommon.hdtoa(b.getDouble("dAngleEnd")));
		ViewUtil.setText(latEdit, JNIOCommon.hdtoa(lat));
		ViewUtil.setText(lngEdit, JNIOCommon.hdtoa(lng));
	}
}
