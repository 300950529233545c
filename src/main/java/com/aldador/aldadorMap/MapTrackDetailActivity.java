/*
 * Shows one track object, identified by the idObj extra. It displays a native-drawn altitude/speed
 * curve and the detail text from MapTrackSetActivity.getTrackDetail. A CSV export of the track
 * points is available to VIP users. The curve type lives in curveHelper; picking a new one through
 * its selection screen returns here in onActivityResult and redraws the curve.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.ExportCallback;
import com.aldador.aldadorLib.StringRes;

public class MapTrackDetailActivity extends BaseActivity2 implements View.OnClickListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	TextView curveTypeLabel;
	TextView detailText;
	ImageView curveImage = null;
	int objId = 0;
	String objName = "";
	CurveTypeHelper curveHelper = new CurveTypeHelper();

	/**
	 * Callback of the save-file dialog; label is unused. Only objects of type 8 with a non-zero
	 * buffer are encoded. UnLockObj(true) runs on both paths where an item was returned, matching
	 * the true passed when fetching it.
	 */
	private void writeCsv(String csvPath, @SuppressWarnings("unused") String label) {
		String message;
		VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(objId, true);
		boolean ok = false;
		if (objItem == null) {
			message = StringRes.translate("未知错误");
		} else if (objItem.lpObjBuf != 0 && objItem.iType == 8) {
			ok = JNIOCommon.TrackPointCsvEncode(csvPath, CoordConst.coordType, objItem.lpObjBuf);
			JNIOMapSrv.UnLockObj(true);
			message = ok ? StringRes.translate("操作成功") : StringRes.translate("保存文件失败");
		} else {
			JNIOMapSrv.UnLockObj(true);
			message = StringRes.translate("未知错误");
		}
		oFun.showMessage(this, message);
	}

	void initTexts() {
		ViewUtil.setText(titleView, StringRes.translate("轨迹详情"));
		String rightText = StringRes.translate("输出CSV");
		ViewUtil.setText(rightButton, rightText);
		ViewUtil.setText(curveTypeLabel, StringRes.translate("类型"));
	}

	void startExport() {
		ExportCallback callback = (path, name) -> writeCsv(path, name);

		// The suggested file name is the object name, an underscore and the translated title, with
		// a csv extension.
		InputDialog.showSaveFile(this, StringRes.format("%s_%s", objName, StringRes.translate("轨迹详情")), "csv", callback);
	}

	public void showTypeName() {
		String type = MapTrackSetActivity.getTrackDetail(objId);
		ViewUtil.setText(detailText, type);
	}

	/**
	 * Width is the screen width less 8 dp-based units, and height is width / 1.5. For example, a
	 * 1080 px screen at 3 px per dp gives unit 3, width 1056 and height 704. If no bitmap is
	 * produced, the previous image stays.
	 */
	public void drawCurve() {
		int nType = curveHelper.getType();

		int sysUnit = 1;
		int unit = ActivityHelper.dpToPx(this, 1.0F);
		// Keeps the unit at least 1 px on low-density screens.
		if (unit < sysUnit)
			unit = sysUnit;
		int[] screenSize = oFun.getScreenSize(this);
		int width = screenSize[0] - 8 * unit;
		int height = (int) (width / 1.5);

		long hBmp = JNIOMapSrv.CreateObjMapTrackAltitudeCurve(objId, width, height, nType);
		Bitmap bitmap = StringUtil.createBitmap(hBmp, null);
		if (bitmap == null)
			return;
		ActivityHelper.setBitmapDensity(this, bitmap);
		curveImage.setImageBitmap(bitmap);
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

		// The helper returns true only when the result was its own type selection, so only then is
		// the curve redrawn.
		if (curveHelper.handleResult(bundle, requestCode)) {
			drawCurve();
		}
	}

	/**
	 * Fails when there are no extras or idObj is 0, which includes a missing key; onCreate then
	 * finishes without showing anything.
	 */
	boolean readArgs() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		for (;;) {
			if (bundle == null) {
				LogUtil.logError(this, "InitBundleData bundle == null");
				return false;
			}
			objId = bundle.getInt("idObj");
			objName = bundle.getString("strObjName", "");
			if (objId == 0) {
				LogUtil.logError(this, "InitBundleData idObj == 0");
				return false;
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			String func = StringRes.translate("导出为CSV");
			if (!oFun.checkVip(this, StringRes.formatArgs(StringRes.translate("需要VIP用户才能支持'%1'功能"), func), 1))
				return;
			
			startExport();
		} else if (v == curveHelper.layout) {
			curveHelper.showSelect(this);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!readArgs()) {
			finish();
			return;
		}
		setContentView(R.layout.map_track_detail);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);

		curveHelper.layout = (LinearLayout) findViewById(R.id.linearLayout_curveType);
		curveTypeLabel = (TextView) findViewById(R.id.textView_curveTypeL);
		curveHelper.valueText = (TextView) findViewById(R.id.textView_curveTypeR);
		curveImage = (ImageView) findViewById(R.id.imageView_curveChart);

		detailText = (TextView) findViewById(R.id.textView_detailInfo);

		initTexts();
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		curveHelper.layout.setOnClickListener(this);
		curveHelper.setTitle(StringRes.translate("类型"));
		curveHelper.addItem(StringRes.translate("显示两者"));
		curveHelper.addItem(StringRes.translate("只显示海拔"));
		curveHelper.addItem(StringRes.translate("只显示速度"));
		curveHelper.refresh();
		// The first curve is drawn with index 1 selected, set after the items are added.
		curveHelper.selectedIndex = 1;
		drawCurve();
		showTypeName();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
