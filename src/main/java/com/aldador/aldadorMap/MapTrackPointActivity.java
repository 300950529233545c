/*
 * Lets the user edit the points of one map track, one point at a time, and save them back to the
 * native map service. onCreate reads the track and a copy of its point array under the object
 * lock, and then shows the point chosen by the incoming 1-based index. Moving between points first
 * writes the shown point back through savePointAt and then loads the next one through
 * showCurrentPoint, which rebuilds the list rows. Field edits go through input dialogs into
 * curPoint. Batch edits swap the whole array through a static field of PointBatchEditActivity2,
 * and saveAll writes the array back.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.MyBoxImageButton;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapTrackPointActivity extends BaseActivity2 implements View.OnClickListener
		, AdapterView.OnItemClickListener, SlipButton.OnSlipChangeListener  {
	/**
	 * Track object id from the "idObj" extra; zero makes initBundleData fail and the activity
	 * finish.
	 */
	int objId = 0;
	/**
	 * 1-based point index from the "iSelIndex" extra; only values of 1 or more trigger a jump
	 * after the first point is shown.
	 */
	int selIndex = 0;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;

	VcMapTrack mapTrack;
	/**
	 * Working copy of the track's points, indexed the same way as pointSelector.selectedIndex; it
	 * is written back only by saveAll.
	 */
	VcMapTrackPoint []trackPoints;
	VcMapTrackAdvAttr advAttr;
	/**
	 * Holds the 0-based current point index and the point count; the prev, next, jump and select
	 * actions all read and move selectedIndex here.
	 */
	ListItem pointSelector;
	String intAttrName;
	String doubleAttrName;
	String signLabel;
	VcMapTrackPoint curPoint;
	boolean isRealLl;
	/**
	 * True when the shown coordinates are to be taken as GCJ-02; savePointAt compares it with the
	 * track's bRealLl to decide whether to convert.
	 */
	boolean isGcjMode;
	boolean isReadOnly;
	/**
	 * Cleared for good once a batch edit returns a different point count; while it is cleared,
	 * saving asks for confirmation first.
	 */
	boolean countUnchanged = true;

	ToolBarViews bottomBar;

	TextView titleView;
	Button leftButton;
	Button rightButton;

	ListView listView;
	TextView countText;
	Button toolButton;

	MyBoxImageButton prevButton;
	MyBoxImageButton nextButton;

	/**
	 * Builds the selector's options as 1-based labels, for example "1","2","3" when nMtp is 3, and
	 * replaces pointSelector, so its selectedIndex starts fresh.
	 */
	private void initPointIndex() {
		ArrayList<String> arrVal = new ArrayList<String>();
		for (int i = 0; i < mapTrack.nMtp; ++i) {
			arrVal.add(String.valueOf(i + 1));
		}

		ListItem item = new ListItem(StringRes.get("轨迹点"), 101);
		item.options = arrVal;
		item.optionCount = mapTrack.nMtp;
		pointSelector = item;
	}

	private void onSaveConfirm(DialogInterface dialog, int which) {
		saveAll();
	}

	private void onJumpInput(String sInput)
	{
		jumpToPoint(JNIOCommon.atoi(sInput));
	}

	private void onTimeInput(int index, ListItem item, int time)
	{
		curPoint.time = time;
		trackPoints[index] = curPoint;
		item.updateValue();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Parses the dialog text into the field chosen by the row id; an unknown id, or an altitude
	 * that fails the check, returns without touching the point or the list.
	 */
	private void applyFieldInput(int type, int index, ListItem item, String sInput)
	{
		byte[] byteVal = StringUtil.toBytes(sInput);
		if (type == 11) {
			curPoint.mp.lng = JNIOCommon.DecodeMixFmtLl(sInput);
		} else if (type == 12) {
			curPoint.mp.lat = JNIOCommon.DecodeMixFmtLl(sInput);
		} else if (type == 13) {
			int iAltiVal = JNIOMapSrv.GetAltiValueFromString(byteVal);
			// Only the low 16 bits are checked against the valid range; the altitude entered by
			// the user replaces the old one, but the separator flag of the old altitude is OR-ed
			// back in.
			if (!JNIODef.IS_VALID_ALTI(iAltiVal & 0xffff))
			{
				oFun.showMessage(MapTrackPointActivity.this,
						StringRes.formatArgs(StringRes.get("海拔范围必须在(%1 - %2)之间"), JNIODef.MIN_VALID_ALTI(), JNIODef.MAX_VALID_ALTI()));
				return;
			}
			curPoint.iAltitude = iAltiVal | (JNIODef.IS_SEPARATOR_ALTI(curPoint.iAltitude) ? JNIODef.MK_SEPARATOR_VALUE : 0);
		} else if (type == 21) {
			curPoint.iCadRet = JNIOCommon.batoi(byteVal);
		} else if (type == 22) {
			curPoint.dd = JNIOCommon.batof(byteVal);
		}else {
			return;
		}
		// Stores the edited point back at the index captured when the dialog opened, then
		// refreshes the row text.
		trackPoints[index] = curPoint;
		item.updateValue();
		adapter.notifyDataSetChanged();
	}

	boolean initBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		objId = bundle.getInt("idObj");
		selIndex = bundle.getInt("iSelIndex");

		if (objId == 0) {
			LogUtil.error(this, "InitBundleData error idObj == 0");
			return false;
		}

		return true;
	}

	void initToolbarText() {
		ViewUtil.setText(titleView, StringRes.get("轨迹点编辑"));
		ViewUtil.setText(rightButton, StringRes.get("保存"));
		ViewUtil.setText(toolButton, StringRes.get("选择"));

		ViewUtil.setText(bottomBar.firstButton, StringRes.get("第一页"));
		ViewUtil.setText(bottomBar.lastButton, StringRes.get("最后页"));

		ViewUtil.setText(bottomBar.jumpButton, StringRes.get("跳转"));
		ViewUtil.setText(bottomBar.quickEditButton, StringRes.get("坐标快速编辑"));

		ViewUtil.setVisibility(bottomBar.middleButton, View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!initBundleData()) {
			finish();
			return;
		}
		this.setContentView(R.layout.map_track_point);

		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		bottomBar = new ToolBarViews(this);

		listView = (ListView)findViewById(R.id.listView_l);
		countText = (TextView)findViewById(R.id.textView_tooltitle);
		prevButton = (MyBoxImageButton)findViewById(R.id.imageBtn_prevPoint);
		nextButton = (MyBoxImageButton)findViewById(R.id.imageBtn_nextPoint);
		toolButton = (Button)findViewById(R.id.btn_toolRight);
		initToolbarText();

		// Native track data is read only while the object lock is held, and each early return
		// below releases the lock first.
		JNIOMapSrv.LockObj(true);
		mapTrack = JNIOMapSrv.GetObjMapTrack(objId, false);
		if (mapTrack == null)
		{
			JNIOMapSrv.UnLockObj(true);
			oFun.showMessage(this, StringRes.get("未知错误"));
			return;
		}
		trackPoints = JNIOConvObj.MyGetLatLngPointArray(mapTrack.pMtp, mapTrack.nMtp);
		if (trackPoints == null) {
			JNIOMapSrv.UnLockObj(true);
			oFun.showMessage(this, StringRes.get("未知错误"));
			return;
		}
		JNIOMapSrv.UnLockObj(true);

		isReadOnly = false;
		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		bottomBar.setClickListener(this);
		listView.setOnItemClickListener(this);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		toolButton.setOnClickListener(this);

		// When the native side has no extended attributes, a default object is used instead, so
		// buildItems can always read the bUse flags.
		long pAdvAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
		if (pAdvAttr != 0)
			advAttr = JNIOConvObj.GetMapTrackAdvAttrObj(pAdvAttr);
		if (advAttr == null)
			advAttr = new VcMapTrackAdvAttr();

		intAttrName =  StringRes.get("整数");
		intAttrName = StringRes.get(StringUtil.fromBytes(advAttr.sNamePtInt));
		doubleAttrName = StringRes.get(StringUtil.fromBytes(advAttr.sNamePtDd));

		initPointIndex();

		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Shows the point at index 0 first; jumpToPoint then saves that point and moves to the
		// requested one.
		showCurrentPoint();

		if (selIndex >= 1)
		{
			jumpToPoint(selIndex);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the static point array shared with the batch editor so it is not kept after this
		// screen closes.
		PointBatchEditActivity2.sharedPoints = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) {
			return;
		}
		ListItem item = items.get(position);
		if (item == null) {
			return;
		}
		// 111: switch cell
		if (item.cellType == 111) {
			item.slipListener.onSlipChanged(item.view, !item.checked);
		}
		int type = item.id;
		StringRes.trace(type);
		switch (type) {
		case 15:
		{
			// The index is captured now, so the picked time is written to the point that was shown
			// when the dialog opened.
			final int index = pointSelector.selectedIndex;
			InputDialog.showTimeInput(this, curPoint.time, new TimeInput() {
				@Override
				public void input(int nTime) {
					onTimeInput(index, item, nTime);
				}
			}, StringRes.get("时间"), false);
			break;
		}
		case 14:
			break;
		default:
			editItem(item);
			break;
		}
	}

	@Override
	public void onSlipChanged(View view, boolean bChecked) {
		ListItem item = ListItem.fromView(view);
		if (item == null)
			return;
		int type = item.id;
		item.checked = bChecked;
		// Toggling the GCJ switch only changes how the shown coordinates are read; the values stay
		// as they are until savePointAt converts them.
		if (type == 14) {
			isGcjMode = item.checked;
		}
		adapter.notifyDataSetChanged();
	}


	/**
	 * Converts curPoint only when the display mode differs from the track's system. For example,
	 * GCJ mode on a track with bRealLl 1 gives 0 != 1, so gcjToReal runs. It then resets the mode
	 * to match the track and stores the point at index. Callers pass the old index after moving
	 * selectedIndex, because curPoint still refers to the old point until showCurrentPoint loads
	 * the new one.
	 */
	void savePointAt(boolean isModifyGcj, int index)
	{
		if ((isModifyGcj ? 0 : 1) != mapTrack.bRealLl)
		{
			if (isModifyGcj)
			{
				TimeUtil.gcjToReal(curPoint);
			}else {
				TimeUtil.realToGcj(curPoint);
			}
			isGcjMode = (mapTrack.bRealLl == 0);
			buildItems();
		}

		trackPoints[index] = curPoint;
	}
	// iSelPt is 1-based
	void jumpToPoint(int iSelPt)
	{
		int iCur = pointSelector.selectedIndex;
		// The target is clamped into 1..nMtp: with 50 points, 80 becomes 50 (index 49) and 0
		// becomes 1 (index 0). Jumping to the point already shown does nothing.
		if (iSelPt > mapTrack.nMtp)
			iSelPt = mapTrack.nMtp;
		else if (iSelPt <= 0)
			iSelPt =1;

		if (iSelPt - 1 == iCur)
			return ;

		pointSelector.selectedIndex = iSelPt - 1;

		savePointAt(isGcjMode, iCur);
		showCurrentPoint();
	}
	void showCurrentPoint()
	{
		// Returns early on an empty track or an out-of-range index, which leaves curPoint and the
		// list as they were.
		int index = pointSelector.selectedIndex;
		if (mapTrack.nMtp <= 0 || index < 0 || index >= mapTrack.nMtp)
			return;

		isRealLl = true;
		signLabel = null;
		if (!isReadOnly) {
			JNIOMapSrv.LockObj(true);

			curPoint = trackPoints[index];

			isRealLl = (mapTrack.bRealLl != 0);
			// Looks up a sign tied to this point; when one exists, its name appears as an extra
			// label row.
			int idSign = JNIOMapSrv.GetObjMapTrackPtRelateSign(objId, index, false);
			if (idSign != 0) {
				VcMapSign pSign = JNIOMapSrv.GetObjMapSign(idSign, false);
				if (pSign != null)
					signLabel = StringRes.format("%s: %s", StringRes.get("关联标签"), StringUtil.fromBytes(pSign.strName));
			}
			JNIOMapSrv.UnLockObj(true);
		}
		// The switch starts in the track's own system: a track that does not use real coordinates
		// opens in GCJ mode.
		isGcjMode = !isRealLl;

		// Position counter such as "3/10" for the third of ten points.
		String s = StringRes.format("%d/%d",index + 1, mapTrack.nMtp);
		ViewUtil.setLabel(countText, s);

		buildItems();
	}

	/**
	 * Row ids drive editing: 11 longitude, 12 latitude, 13 altitude, 14 GCJ switch, 15 time, 21
	 * and 22 extended fields, and -1 for headers and labels. Each editable row overrides
	 * updateValue to format from curPoint, so it refreshes after an edit.
	 */
	public void buildItems()
	{
		items.clear();
		if (curPoint == null) {
			adapter.notifyDataSetChanged();
			return;
		}

		// cell types: 111 switch, 112 editable, 113 plain text
		ListItem item;

		item = new ListItem(StringRes.get("位置信息"), -1);
		items.add(item);

		item = new ListItem(StringRes.get("经度"), 11) {
			@Override
			public void updateValue() {
				value = TimeUtil.formatLatLng(curPoint.mp.lng, 0);
			}
		};
		item.cellType = 112;
		item.updateValue();
		items.add(item);

		item = new ListItem(StringRes.get("纬度"), 12) {
			@Override
			public void updateValue() {
				value = TimeUtil.formatLatLng(curPoint.mp.lat, 0);
			}
		};
		item.cellType = 112;
		item.updateValue();
		items.add(item);

		item = new ListItem(StringRes.get("海拔"), 13) {
			@Override
			public void updateValue() {
				value = StringRes.format("%s", JNIOMapSrv.GetAltiValueString(curPoint.iAltitude));
			}
		};
		item.cellType = 112;
		item.updateValue();
		items.add(item);

		item = new ListItem(StringRes.get("GCJ-02坐标"), 14);
		item.cellType = 111;
		item.slipListener = this;
		item.checked = !isRealLl;
		items.add(item);

		item = new ListItem(StringRes.get("时间"), 15) {
			@Override
			public void updateValue() {
				value = TimeUtil.formatTime(curPoint.time, "yyyy-mm-dd hh:mi:ss");
			}
		};
		item.cellType = 112;
		item.intValue = curPoint.time;
		item.updateValue();
		items.add(item);

		if (signLabel != null){
			item = new ListItem(signLabel, -1);
			items.add(item);
		}

		item = new ListItem("", -1);
		items.add(item);

		item = new ListItem(StringRes.get("扩展信息"), -1);
		items.add(item);

		item = new ListItem(intAttrName, 21) {
			@Override
			public void updateValue() {
				value = null;
				if (advAttr.bUsePtInt != 0)
					value = StringRes.format("%d", curPoint.iCadRet);
			}
		};
		item.cellType = 112;
		// When the integer attribute is turned off, the row becomes disabled plain text with no
		// value.
		if (advAttr.bUsePtInt == 0) {
			item.enabled = false;
			item.cellType = 113;
		}
		item.updateValue();
		items.add(item);

		item = new ListItem(doubleAttrName, 22) {
			@Override
			public void updateValue() {
				value = null;
				if (advAttr.bUsePtDouble != 0)
					value = JNIOCommon.FormatFloatTextD(curPoint.dd);
			}
		};
		item.cellType = 112;
		if (advAttr.bUsePtDouble == 0) {
			item.enabled = false;
			item.cellType = 113;
		}
		item.updateValue();
		items.add(item);

		adapter.notifyDataSetChanged();
	}

	void saveAll()
	{
		// The shown point must be written into the array before saving, or the last edits would be
		// lost.
		savePointAt(isGcjMode, pointSelector.selectedIndex);

		// The whole array is written with the track's own bRealLl flag, which matches how
		// savePointAt stores points. The screen closes only on success.
		if (!JNIOMapSrv.SetObjMapTrackPointExt2(objId, trackPoints, trackPoints.length
				, mapTrack.bRealLl != 0,	true, isReadOnly))
		{
			oFun.showMessage(this, StringRes.get("未知错误"));
			return;
		}
		oFun.showMessage(MapTrackPointActivity.this, StringRes.get("保存成功"));
		finish();
	}
	void editItem(final ListItem item)
	{
		final int index = pointSelector.selectedIndex;
		final int type = item.id;

		E_InputCallBack callback = new E_InputCallBack() {
			@Override
			public void input(String sInput) {
				applyFieldInput(type, index, item, sInput);
			}
		};

		// input type: 1 integer, 2 decimal, 0 text
		int inputType = 0;
		// Only the two extended fields and the altitude get numeric keyboards; longitude and
		// latitude use text input so the mixed coordinate format can be typed.
		if (type == 21)
		{
			inputType = 1;
		}else if (type == 22 || type == 13) {
			inputType = 2;
		}

		InputDialog.showInput(this, callback, item.title, StringRes.format("%s:", StringRes.get("请输入")), item.value, null, null, inputType);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			// Editing is refused while the track carries a signature, and nothing is saved when
			// there are no points or no point is loaded.
			if (JNIOMapSrv.IsObjMapTrackSignature(objId)) {
				oFun.showAlert(this, null, StringRes.get("请先删除签名再进行编辑"));
				return;
			}
			if (pointSelector.optionCount <= 0 || null == curPoint)
				return;

			if (!countUnchanged)
			{
				DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onSaveConfirm(dialog, which);
					}
				};
				oFun.showConfirm(MapTrackPointActivity.this,
						null, StringRes.get("轨迹点的数量发生了变化，确定要继续吗？"), l);
				return;
			}

			saveAll();
		} else if (v == toolButton) {
			SingleCheckActivity.startFromItem(this, 0, pointSelector);
		} else if (v == prevButton) {
			int iCur = pointSelector.selectedIndex;
			if (iCur <= 0)
				return;
			pointSelector.selectedIndex--;
			savePointAt(isGcjMode, iCur);
			showCurrentPoint();
		} else if (v == nextButton) {
			int iCur = pointSelector.selectedIndex;
			// Next stops at the last option and prev stops at index 0; both save the point they
			// leave.
			if (iCur >= pointSelector.optionCount - 1)
				return;
			pointSelector.selectedIndex++;
			savePointAt(isGcjMode, iCur);
			showCurrentPoint();
		} else if (v == bottomBar.firstButton || v == bottomBar.lastButton) {
			int iCur = pointSelector.selectedIndex;
			if (v == bottomBar.firstButton) {
				if (iCur == 0)
					return;
				pointSelector.selectedIndex = 0;
			}else {
				if (iCur == mapTrack.nMtp - 1)
					return;
				pointSelector.selectedIndex = mapTrack.nMtp - 1;
			}

			savePointAt(isGcjMode, iCur);
			showCurrentPoint();
		} else if (v == bottomBar.jumpButton) {
			InputDialog.showInput(this, new E_InputCallBack() {
				@Override
				public void input(String sInput) {
					onJumpInput(sInput);
				}
			}, StringRes.get("跳转"), StringRes.format("%s:", StringRes.get("请输入")), null, null, null, 1);
		} else if (v == bottomBar.quickEditButton) {
			// Saves the shown point, then hands the whole array to the batch editor through a
			// static field instead of the bundle; the result comes back as request 102.
			savePointAt(isGcjMode, pointSelector.selectedIndex);

			Bundle bundle = new Bundle();
			PointBatchEditActivity2.sharedPoints = trackPoints;
			bundle.putBoolean("bRealLl", mapTrack.bRealLl != 0);
			bundle.putInt("iNmtp", mapTrack.nMtp);

			ViewUtil.startForResult(this, PointBatchEditActivity2.class, 102, bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the shared handler returns a non-negative value, the result counts as handled and
		// is not processed here.
		int iRet = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (iRet >= 0)
			return;
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (null == bundle)
			return;

		// Result from the point selection list, giving the new 0-based index under "nSelect".
		if (requestCode == 101) {
			int iCur = pointSelector.selectedIndex;
			pointSelector.selectedIndex = bundle.getInt("nSelect");

			savePointAt(isGcjMode, iCur);
			showCurrentPoint();
		}else if (requestCode == 102) {
			// Takes back the array the batch editor may have replaced or resized, and uses the
			// count it reports as the new point count.
			trackPoints = PointBatchEditActivity2.sharedPoints;
			PointBatchEditActivity2.pointsChanged = false;

			int nMtp = bundle.getInt("iNmtp");
			// Once any batch edit changes the count, the flag stays cleared for later edits.
			countUnchanged = countUnchanged && (nMtp == mapTrack.nMtp);
			mapTrack.nMtp = nMtp;
			// initPointIndex replaces the selector, so the old index is put back and then clamped:
			// with index 9 and a new count of 5 it becomes 4.
			int lastSel = pointSelector.selectedIndex;
			initPointIndex();
			pointSelector.selectedIndex = lastSel;

			if (pointSelector.selectedIndex >= nMtp) {
				pointSelector.selectedIndex = nMtp - 1;
			}
			showCurrentPoint();
		}
	}


}
