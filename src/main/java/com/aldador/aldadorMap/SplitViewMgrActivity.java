/*
 * Lets the user pick the map for the second pane of a split view, the split orientation and, for
 * history maps, a date, then writes them to the shared AppSettings and map state. onCreate builds
 * the option list with buildMapTypeItem, restores the saved orientation and calls refreshDate to
 * fill and enable the date button. The dialog callbacks update only the in-memory choices
 * (mapTypeItem, splitIndex, timeMillis). Confirming via the title's right view runs
 * applySplitView, which converts the current centre into the new map type, stores everything and
 * finishes with a result. The static mapMissing flag links list building to the check in
 * applySplitView.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SplitViewMgrActivity extends BaseActivity2 implements View.OnClickListener{
	TextView title;
	TextView titleRight;
	Button btnMapType;
	TextView labelMapType;

	TextView labelSplitType;
	Button btnSplitType;

	TextView labelTime;
	Button btnTime;

	Toolbar toolbar;

	/**
	 * Static, so it keeps its value across instances; buildMapTypeItem only clears it and onCreate
	 * sets it back to true.
	 */
	static boolean mapMissing = true;
	/**
	 * Value 0 means "same as current map"; then one entry is added per custom map id for which
	 * JNIOCommon reports a title (outSize[0] >= 0), keyed by TimeUtil.getMapId(id). Labels and
	 * values are appended together, so index i of both lists describes the same option.
	 */
	public static ListItem buildMapTypeItem() {

		ArrayList<Integer> idList = new ArrayList<>();
		ArrayList<String> labels = new ArrayList<>();
		labels.add(StringRes.get("默认(与当前地图类型一样)"));
		idList.add(0);

		for (int id : oFun.getMapIds(false)) {
			int mapType = TimeUtil.getMapType(id);
			int flags = TimeUtil.getMapId(id);
			if (JNIOCommon.IS_CMM_TYPE_MAP(mapType)) {
				int[] outSize = new int[1];

				String title = JNIOCommon.GetCusMapMenuTitle(id, 1, outSize);

				if (outSize[0] >= 0) {
					labels.add(title);
					idList.add(flags);
				}
			}
		}

		// Stored idMap 5 against values [0, 3, 5] clears mapMissing; stored 7 leaves it set.
		for (int i = 0; i < idList.size(); i++) {
			if (AppSettings.splitViewSet.idMap == idList.get(i)) mapMissing = false;
		}

		// the stored map is no longer available: offer a placeholder entry
		if (mapMissing) {
			labels.add(StringRes.get("<缺失>"));
			// The saved setting itself is overwritten, so it now points at the placeholder that
			// applySplitView refuses.
			AppSettings.splitViewSet.idMap = -1;
			idList.add(-1);
		}

		ListItem listItem = new ListItem(StringRes.get("地图类型"));
		listItem.optionLabels = labels;
		listItem.optionValues = idList;
		return listItem;
	}

	ListItem mapTypeItem;

	/**
	 * Index i becomes split type i + 1 in applySplitView; type 0 means no split in
	 * SplitViewSetActivity.
	 */
	String[] splitOptions = new String[]{StringRes.get("左右分屏"), StringRes.get("上下分屏")};
	int splitIndex = 0;
	/**
	 * Date for the history date filter; refreshDate compares it with JNIOmClient.GetSrvTime, and
	 * the date picker caps it at the current time in seconds.
	 */
	long timeMillis = 0;


	/**
	 * refreshDate re-derives the date state for the newly chosen map before the button is
	 * relabelled.
	 */
	private void onMapTypeSelected(android.content.DialogInterface dialog, int which) {
		mapTypeItem.selectedIndex = which;

		refreshDate(mapTypeItem.getSelectedValue());

		ViewUtil.setButtonText(btnMapType, mapTypeItem.getSelectedText());

		dialog.dismiss();
	}



	/**
	 * Runs after a non-VIP user confirms the trial notice and applies exactly as for a VIP user.
	 */
	private void onVipPromptConfirm(android.content.DialogInterface dialog, int which) {
		applySplitView();
	}

	private void onSplitTypeSelected(android.content.DialogInterface dialog, int which) {
		splitIndex = which;
		ViewUtil.setText(btnSplitType, splitOptions[which]);
		dialog.dismiss();
	}

	private void onDatePicked(Object selected) {
		final DateEntity d = (DateEntity) selected;
		// Hour, minute and second are zero, so the value is the start of the picked day.
		timeMillis = JNIOCommon.MakeDateTime(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
		ViewUtil.setText(btnTime, TimeUtil.formatTime(timeMillis, "yyyy-mm-dd"));
	}

	private void onBackClick(View v) {
		finish();
	}

	void bindTitles(){
		ViewUtil.setText(labelMapType, StringRes.get("地图"));
		ViewUtil.setText(labelSplitType, StringRes.get("类型"));
		ViewUtil.setText(titleRight, StringRes.get("确定"));

		ViewUtil.setText(labelTime, StringRes.get("时间"));

	}

	/**
	 * Reloads timeMillis from the saved tmDate, so a date picked earlier on this screen is
	 * replaced whenever the map option changes. A normalized type of 0 stands for the current
	 * session map.
	 */
	void refreshDate(int mapType) {

		int[] s1 = new int[]{mapType};
		JNIOCommon.FixSplitViewSetArgv(s1, null);
		mapType = s1[0];
		if (mapType == 0) {
			mapType = myapp.MapSettings.TourSession();
		}

		long[] ms = new long[]{timeMillis = AppSettings.splitViewSet.tmDate};
		JNIOCommon.FixSplitViewSetArgv(null, ms);
		timeMillis = ms[0];
		int srvTime = JNIOmClient.GetSrvTime();
		// A missing (<= 0) or future date falls back to the start of the server's current day,
		// e.g. a saved 0 becomes GetDayBeginTime(srvTime).
		if (timeMillis <= 0 || timeMillis > srvTime) {
			timeMillis = JNIOCommon.GetDayBeginTime(srvTime);
		}
		ViewUtil.setText(btnTime, TimeUtil.formatTime(timeMillis, "yyyy-mm-dd"));

		ViewUtil.setEnabled(btnTime, JNIOMapSrv.IsHistoryMap(mapType));
	}

	void applySplitView() {
		int mapTypeSelect = mapTypeItem.getSelectedValue();

		if (mapTypeSelect == -1 && mapMissing) {
			oFun.showMessage(this, null, StringRes.get("请选择一个有效的地图"));

			return;
		}
		AppSettings.splitViewSet.idMap = mapTypeSelect;

		int[] s1 = new int[]{mapTypeSelect};
		JNIOCommon.FixSplitViewSetArgv(s1, null);

		int newMapType = s1[0];

		// splitMapType 0 means the pane followed the main map, so the old type and centre come
		// from MapSettings; otherwise they come from the split viewport.
		int oldMapType = AppSettings.splitMapType == 0 ? myapp.MapSettings.TourSession() : AppSettings.splitMapType;
		long lastMapX = AppSettings.splitMapType == 0 ? myapp.MapSettings.getCenterX() : myapp.MapViewport.getMapX();
		long lastMapY = AppSettings.splitMapType == 0 ? myapp.MapSettings.getCenterY() : myapp.MapViewport.getMapY();
		int lastRadius = AppSettings.mapLevel;
		boolean oldAxis = JNIOMapSrv.IsUseCustomCoordOrg();
		// Captured before MapTypeChange, so the point can be rebuilt from lng/lat if the
		// coordinate origin changes.
		VcLatLngExt coord = JNIOMapSrv.MapPixelToCoordTypeLngLat(lastMapX, lastMapY, lastRadius, oldMapType);
		VcPoint64 mapPixel = new VcPoint64(lastMapX, lastMapY);
		JNIOMapSrv.MapTypeChange(mapPixel, lastRadius, oldMapType, newMapType, false);

		long newMapPixelX = mapPixel.x;
		long newMapPixelY = mapPixel.y;
		boolean newAxis = JNIOMapSrv.IsUseCustomCoordOrg();
		// coordinate origin changed with the map type: recompute the pixel from the lng/lat
		if (oldAxis != newAxis) {
			VcPoint64 xy = JNIOMapSrv.LngLatToMapPixel(coord.lng, coord.lat, lastRadius, newMapType,0 != coord.bRealLl);
			newMapPixelX = xy.x;
			newMapPixelY = xy.y;
		}

		// A normalized type of 0 is replaced with the session map type.
		AppSettings.splitMapType = newMapType == 0 ? myapp.MapSettings.TourSession() : newMapType;

		long[] s2 = new long[]{timeMillis};
		JNIOCommon.FixSplitViewSetArgv(s1,
				s2
		);
		timeMillis = s2[0];


		// For non-history types the picked date is neither filtered nor saved.
		if (JNIOMapSrv.IsHistoryMap(AppSettings.splitMapType)) {
			JNIOCommon.MySetGeHistoryDateFilterSec(true, timeMillis,AppSettings.splitMapType);
			AppSettings.splitViewSet.tmDate = timeMillis;
		}

		// splitIndex 0 gives type 1 (left-right); 1 gives type 2 (top-bottom).
		AppSettings.setSplitViewType(splitIndex+1);
		BitmapUtil.refreshSplitView();

		JNIOMapSrv.SetLastMapType2(AppSettings.splitMapType);


		myapp.MapSettings.setMapCenter(newMapPixelX, newMapPixelY, AppSettings.mapLevel, AppSettings.splitMapType, true, true);


		ViewUtil.finishWithResult(this, null);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}


	@Override
	public void onClick(View v) {

		if (v == btnMapType) {
			oFun.showSingleChoice(this,
					mapTypeItem.optionLabels.toArray(new String[0]),
					mapTypeItem.title,
					mapTypeItem.selectedIndex,
					this::onMapTypeSelected
			);
		} else if (v == titleRight) {
			String msg = StringRes.get("只有VIP用户才支持'分屏对比'功能, 普通用户仅支持试用");

			// Level-2 VIP users apply at once; others see the trial notice and apply after
			// confirming.
			if (JNIOMapSrv.IsVipL(2)) {
				applySplitView();
			} else {
				oFun.showConfirm(this, null, msg, this::onVipPromptConfirm);
			}

		} else if (v == btnSplitType) {
			oFun.showChoiceDialog(this,
					splitOptions,
					StringRes.get("类型"),
					17,
					splitIndex,
					this::onSplitTypeSelected,
					null
			);
		} else if (v == btnTime) {
			int[] i = JNIOCommon.GetTimeDateInfo(timeMillis);
			if (i == null) return;

			// The picker range runs from 0 to the device's current time in seconds.
			oFun.showDatePicker(this, i, this::onDatePicked, 0L, (System.currentTimeMillis() / 1000));

		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the app is not ready, no layout is set and no field is bound.
		if (!myapp.checkReady(this)) {
			return;
		}

		this.setContentView(R.layout.split_view_mgr);


		String tong = "init on onCreate ... ";

		LogUtil.d(this, tong);
		btnMapType = (Button) this.findViewById(R.id.btn_mapType);
		btnSplitType = (Button) this.findViewById(R.id.btn_slipt_type);
		labelMapType = (TextView) findViewById(R.id.textView_mapType);

		labelSplitType = (TextView) findViewById(R.id.textView_slipt_type);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		title = (TextView) findViewById(R.id.title);
		titleRight = (TextView) findViewById(R.id.title_right);


		LinearLayout linearLayoutTime = (LinearLayout) findViewById(R.id.linearLayout_time);

		labelTime = (TextView) findViewById(R.id.textView_time);
		btnTime = (Button) findViewById(R.id.btn_time);


		bindTitles();
		toolbar.setNavigationOnClickListener(this::onBackClick);

		btnTime.setOnClickListener(this);

		ViewUtil.setText(title, StringRes.get("分屏对比设置"));



		// Must run before the saved id is read below, because building may replace that id with
		// -1.
		mapTypeItem = buildMapTypeItem();



		btnMapType.setOnClickListener(this);
		btnSplitType.setOnClickListener(this);

		titleRight.setOnClickListener(this);

		int idMap = AppSettings.splitViewSet.idMap;
		// Set after the list is built, so applySplitView rejects a -1 choice in this session.
		mapMissing = true;
		mapTypeItem.setSelectedByValue(idMap, 0);

		ViewUtil.setButtonText(btnMapType, mapTypeItem.getSelectedText());


		// Saved iType 1 or 2 maps to index 0 or 1; iType 0 (no split) is clamped to 0, left-right.
		splitIndex = AppSettings.splitViewSet.iType - 1;
		if (splitIndex < 0) {
			splitIndex = 0;
		}
		ViewUtil.setText(btnSplitType, splitOptions[splitIndex]);

		refreshDate(idMap);
	}


	@Override
	protected void onDestroy() {
		LogUtil.d(this, "call downloadTimer.cancel()");

		super.onDestroy();
	}

}
