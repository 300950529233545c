/*
 * Reads a circle flag and a VcMapTrackShowTypeAttr from the extras and fills five fields from the
 * matching sub-attribute. On confirm it parses and checks them, then writes them into that
 * sub-attribute only. In circle mode the second radius and angle fields are hidden and their text
 * is ignored. The object returned is the one received, or a new one, so the other shape's
 * attribute passes through unchanged.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.aldador.aldadorLib.StringRes;

/**
 * Sets the circle ("bCircle") or the ellipse of a track, in "oTypeAttr": centre and radius, or
 * centre, semi-axes and angle. "确定" returns "oTypeAttr" and "bCircle".
 */
public class MapTrackEllipseActivity extends BaseActivity2 implements View.OnClickListener {
	TitleBar titleBar;
	EditText lngEdit, latEdit, radiusEdit, radius2Edit, angleEdit;

	VcMapTrackShowTypeAttr typeAttr;
	boolean bCircle;

	/**
	 * Any text that fails to parse becomes NaN, so a single check in onClick covers bad input;
	 * e.g. "abc" gives NaN, and NaN > 0 is false.
	 */
	static double parse(EditText e) {
		try {
			return Double.parseDouble(ViewUtil.getText(e).trim());
		} catch (NumberFormatException ex) {
			return Double.NaN;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {
			finish();
		} else if (v == titleBar.confirmButton) {
			double lng = parse(lngEdit), lat = parse(latEdit), r = parse(radiusEdit);
			// In circle mode r2 copies r and angle is 0, so only the first radius decides
			// validity.
			double r2 = bCircle ? r : parse(radius2Edit), angle = bCircle ? 0 : parse(angleEdit);
			// The !(r > 0) form rejects NaN as well as zero and negatives. The angle is only
			// checked for NaN, so any finite value, e.g. 400, is accepted.
			if (!JNIOCommon.IsLlInRange(lat, lng) || !(r > 0) || !(r2 > 0) || Double.isNaN(angle)) {
				oFun.showMessage(this, StringRes.get("输入错误"));
				return;
			}
			// Only the shape being edited is written.
			if (bCircle) {
				typeAttr.circleAttr.clng = lng;
				typeAttr.circleAttr.clat = lat;
				typeAttr.circleAttr.dRadius = r;
			} else {
				typeAttr.ellipseAttr.clng = lng;
				typeAttr.ellipseAttr.clat = lat;
				typeAttr.ellipseAttr.dSemiMajor = r;
				typeAttr.ellipseAttr.dSemiMinor = r2;
				typeAttr.ellipseAttr.dAngle = angle;
			}
			Bundle b = new Bundle();
			b.putSerializable("oTypeAttr", typeAttr);
			b.putBoolean("bCircle", bCircle);
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			bCircle = b.getBoolean("bCircle");
			typeAttr = StringUtil.getSerializable(b, "oTypeAttr", VcMapTrackShowTypeAttr.class);
		}
		// Fills in missing objects so setValues and onClick can read and write the sub-attributes
		// without null checks.
		if (typeAttr == null) typeAttr = new VcMapTrackShowTypeAttr();
		if (typeAttr.circleAttr == null) typeAttr.circleAttr = new VcMapTrackCircleAttr();
		if (typeAttr.ellipseAttr == null) typeAttr.ellipseAttr = new VcMapTrackEllipseAttr();
		setContentView(R.layout.map_track_ellipse);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, true);
		lngEdit = (EditText) findViewById(R.id.edit_lng);
		latEdit = (EditText) findViewById(R.id.edit_lat);
		radiusEdit = (EditText) findViewById(R.id.edit_radius);
		radius2Edit = (EditText) findViewById(R.id.edit_radius2);
		angleEdit = (EditText) findViewById(R.id.edit_angle);
		ViewUtil.setText(titleBar.titleLabel, StringRes.get(bCircle ? "圆" : "椭圆"));
		ViewUtil.setText(titleBar.confirmButton, StringRes.get("确定"));
		ViewUtil.setHint(lngEdit, StringRes.get("经度"));
		ViewUtil.setHint(latEdit, StringRes.get("纬度"));
		ViewUtil.setHint(radiusEdit, StringRes.get(bCircle ? "半径" : "长半轴"));
		ViewUtil.setHint(radius2Edit, StringRes.get("短半轴"));
		ViewUtil.setHint(angleEdit, StringRes.get("角度"));
		ViewUtil.setVisible(radius2Edit, !bCircle);
		ViewUtil.setVisible(angleEdit, !bCircle);
		if (bCircle) {
			VcMapTrackCircleAttr c = typeAttr.circleAttr;
			setValues(c.clng, c.clat, c.dRadius, 0, 0);
		} else {
			VcMapTrackEllipseAttr e = typeAttr.ellipseAttr;
			setValues(e.clng, e.clat, e.dSemiMajor, e.dSemiMinor, e.dAngle);
		}
	}

	/**
	 * Coordinates show with 8 decimals and radii and angle with 2, so confirming without edits
	 * writes back the 2-decimal value. For a circle the hidden fields get 0.
	 */
	void setValues(double lng, double lat, double r, double r2, double angle) {
		ViewUtil.setText(lngEdit, StringRes.format("%.8f", lng));
		ViewUtil.setText(latEdit, StringRes.format("%.8f", lat));
		ViewUtil.setText(radiusEdit, StringRes.format("%.2f", r));
		ViewUtil.setText(radius2Edit, StringRes.format("%.2f", r2));
		ViewUtil.setText(angleEdit, StringRes.format("%.2f", angle));
	}
}
