/*
 * Queries per-day mileage records for one device or all of the user's devices over a chosen date
 * range, lists them, and can export them to CSV. onCreate requires a non-zero device id in the
 * intent. It fills the device picker from the client's unit list, with an "all devices" entry
 * first. It also registers this activity for command 516 callbacks, which onDestroy removes again.
 * The query button sends the request, and the reply arrives in onGpsDevCount, which stores the
 * count and the records and renders them with showGpsCounts. startTime, endTime, selectedIndex and
 * gpsCountTotal are shared by the click handlers, the date callback and the export path.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.ExportCallback;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MileageStatisticsActivity extends BaseActivity2 implements View.OnClickListener, CmdCallbackListener {
	TextView	titleView;
	Button leftButton;
	Button btnInquiry;
	Button btnExport;
	TextView startTimeLabel;
	TextView startTimeValue;
	TextView endTimeLabel;
	TextView endTimeValue;
	LinearLayout startLayout;
	LinearLayout endLayout;
	Button btnSelectDevice;
	TextView selectDeviceLabel;

	ListView 	listView;
	
	// 默认查询范围: 服务器时间之前的7天
	long startTime = (endTime = JNIOmClient.GetSrvTime()) - 7 * 24 * 3600;
	/**
	 * endTime is assigned inside startTime's initializer above, so both start from the server
	 * time, with startTime 7 * 24 * 3600 = 604800 seconds earlier.
	 */
	long endTime;
	long deviceId;
	// 刷选方式,0指定起始时间,1指定结束时间
	int pickerTarget = 0;
	/**
	 * Record count from the last reply; export is refused while it is zero or below.
	 */
	int gpsCountTotal = 0;
	int selectedIndex = 0;
	VcUnitList[] unitList;
	String[] deviceNames;
	VcGpsDevCount[] gpsCounts ;
	
	ArrayList<ListItem> rows = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	/**
	 * Encodes the gpsCounts array from the last reply, not the rows as displayed, to the chosen
	 * path and reports success or failure with a message.
	 */
	private void savexxxBtCsv(String savePath, String like) {
		if (JNIOCommon.GpsDevCountCsvEncode(savePath, CoordConst.csvOption, gpsCounts)) {
			oFun.doInputWrong(this, LangUtil.translate("操作成功"));
		} else {
			oFun.doInputWrong(this, LangUtil.translate("保存文件失败"));
		}
	}

	/**
	 * Handles a picked date for whichever bound pickerTarget names. The start snaps to the day's
	 * first second and the end to its last, so for day begin D the end is D + 86399. If start then
	 * exceeds end, the value that moved is put back and an error shown. For example, picking a
	 * start after the current end restores the old start and leaves the labels unchanged.
	 */
	private void onDateSelected(Object obj) {
		final DateEntity ent = (DateEntity) obj;
		long startOld = this.startTime;
		long endOld = this.endTime;

		int timeTmp = (int) JNIOCommon.MakeDateLongTime(ent.getYear(), ent.getMonth(), ent.getDay(), 0, 0, 0);

		long dayBegin = JNIOCommon.GetDayBeginTime(timeTmp);
		if (0 == pickerTarget) {
			this.startTime = dayBegin;
		} else {
			this.endTime = dayBegin + 24 * 3600 - 1;
		}
		final long startNew = this.startTime;
		final long endNew = this.endTime;
		if (startNew > endNew) {
			if (startOld < startNew) {
				this.startTime = startOld;
			}
			if (endOld > endNew) {
				this.endTime = endOld;
			}
			oFun.doInputWrong(this, LangUtil.translate("起始时间不能大于终止时间"));
		} else {
			updateDateValues();
		}
	}

	/**
	 * which indexes deviceNames, where 0 is "all devices"; the query maps it back to unitList with
	 * an offset of one.
	 */
	private void onDeviceSelected(DialogInterface dialog, int which) {
		selectedIndex = which;
		ViewUtil.setText(btnSelectDevice, deviceNames[which]);
		dialog.dismiss();
	}

	/**
	 * A device id of 0, which Bundle.getLong also returns for a missing key, makes onCreate finish
	 * the activity.
	 */
	boolean loadIntentData() {

		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		do {
			this.deviceId = bundle.getLong("idDev");
			if ((this.deviceId) == 0) {
				LogUtil.error(this, "InitBundleData data == 0");
				return false;
			}
		} while (false);

		return true;
	}

	void setLabels() {
		ViewUtil.setText(titleView, LangUtil.translate("里程统计") );
		ViewUtil.setText(startTimeLabel , LangUtil.translate("起始时间"));
		ViewUtil.setText(endTimeLabel , LangUtil.translate("终止时间"));
		ViewUtil.setText(selectDeviceLabel , LangUtil.translate("设备名称"));
		ViewUtil.setText(btnSelectDevice , LangUtil.translate("所有设备"));
		ViewUtil.setText(btnInquiry , LangUtil.translate("查询"));
		ViewUtil.setText(btnExport , LangUtil.translate("导出"));
	}

	// 显示保存对话框
	void showExportDialog() {
		final ExportCallback callback = (String savePath, String like) -> {
			savexxxBtCsv(savePath, like);
		};

		// The default file name joins the device label currently on the picker button with the
		// translated title.
		String fileName = LangUtil.format("%s_%s", ViewUtil.getText(btnSelectDevice), LangUtil.translate("里程统计"));
		InputDialog.showSaveFile(this, fileName , "csv", callback);
	}

	// 更新日期
	void updateDateValues() {
		ViewUtil.setText(startTimeValue, TimeUtil.formatTime(this.startTime, "yyyy-mm-dd"));
		ViewUtil.setText(endTimeValue, TimeUtil.formatTime(this.endTime, "yyyy-mm-dd"));
	}
	/**
	 * Rebuilds every row from the reply records; a null array leaves the previous rows in place.
	 */
	public void showGpsCounts(VcGpsDevCount[] gpsCounts){
		if (null == gpsCounts) {
			return;
		} 
		rows.clear();
 		for (int i = 0; i < gpsCounts.length; i++) {
 			String strName = null;
 			
 			// Devices found in the client's unit list show their name, and others fall back to the
 			// numeric id. The unlock call runs only on the branch where the index lookup
 			// succeeded.
 			int index = JNIOmClient.GetUnitIndex(gpsCounts[i].idDev);
 			if (index >= 0) {
 				strName = JNIOmClient.GetUname(index);
 				JNIOmClient.UnLockFndList(true,false);
 			}else {
 				strName = LangUtil.format("%ld", gpsCounts[i].idDev);
 			}

 			String text = LangUtil.format("%s: %s", LangUtil.translate("设备"),strName);
 
 			// The day number is turned into seconds (day 2 gives 172800) and shifted by the
 			// client's time-zone offset before formatting.
 			text += LangUtil.format("\n%s: %s", LangUtil.translate("日期"),TimeUtil.formatTime( gpsCounts[i].iGpsDay*86400L-JNIOmClient.GetTimeZoneOffset(), "yyyy-mm-dd"));
 			text += LangUtil.format("\n%s: %s", LangUtil.translate("总里程(公里)"),LangUtil.format("%f",gpsCounts[i].dMileage));
 			text += LangUtil.format("\n%s: %s", LangUtil.translate("行驶时间"),TimeFormat.formatSeconds(gpsCounts[i].nSecond));
 			// Start or end times of zero or below count as absent, and their lines are omitted.
 			if (gpsCounts[i].tmStart > 0) {
 				text += LangUtil.format("\n%s: %s", LangUtil.translate("起始时间"),TimeUtil.formatTime(gpsCounts[i].tmStart, "hh:mi"));
 			}
 			if (gpsCounts[i].tmEnd > 0) {
 				text += LangUtil.format("\n%s: %s", LangUtil.translate("终止时间"),TimeUtil.formatTime(gpsCounts[i].tmEnd, "hh:mi"));
 				
 			}
 			// Total time is shown only when both times exist and end is after start; tmStart 3600
 			// and tmEnd 7200 give 3600 seconds.
 			if (gpsCounts[i].tmStart > 0 && gpsCounts[i].tmEnd > gpsCounts[i].tmStart) {
			 	int nTotalTime = gpsCounts[i].tmEnd - gpsCounts[i].tmStart;
			 	text += LangUtil.format("\n%s: %s", LangUtil.translate("总时间"),		TimeUtil.formatDuration(nTotalTime));
			 }
 			ListItem itemRow = new ListItem(text, 51);

			 itemRow.flags = 4096;
 			itemRow.index = i;
 			itemRow.data = gpsCounts[i];
 			rows.add(itemRow);
 		}
 		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		do {
			if (v == leftButton) {
				finish();
				return;
			} else if (v == startLayout || v == endLayout) {
				// The start and end rows share one picker; pickerTarget records which bound
				// onDateSelected should change.
				pickerTarget = 0;

				long time = startTime;
				if (v == endLayout) {
					pickerTarget = 1;
					time = endTime;
				}
				int[] info = JNIOCommon.GetTimeDateInfo(time);
				if (null == info)
					break;
				// Pickable dates run from 0 up to the device's current time in seconds.
				oFun.showDatePicker(this, info, obj -> {
					onDateSelected(obj);
				}, 0L, System.currentTimeMillis() / 1000);
				break;
			} else if (v == btnSelectDevice) {
				final DialogInterface.OnClickListener listener = (DialogInterface dialog,
						int which) -> {
					onDeviceSelected(dialog, which);
				};
				oFun.showSingleChoice(this, deviceNames, LangUtil.translate("设备名称"),
						selectedIndex, listener);
				break;
			} else if (v == btnInquiry) {
				if (null != unitList) {
					adapter.clear();
					long unitIdPrev = 0;
					// selectedIndex 0 is "all devices" and sends unit id 0; any other index is
					// shifted down by one because deviceNames has that extra first entry.
					if (0 < selectedIndex) {
						unitIdPrev = unitList[selectedIndex - 1].idUnit;
					}

					// Whole days come from integer division. A range spanning 367 calendar days is
					// 367 * 86400 - 1 seconds, which divides to 366 and passes. A range of 368
					// days gives 367 and is refused.
					long duration = (this.endTime - this.startTime) / 86400;	
					if(duration>366)
					{
						oFun.doInputWrong(this, LangUtil.translate("查询范围不能超过1年"));
						break;
					}
					// Times are narrowed to int for the request; the answer comes back later
					// through onGpsDevCount.
					JNIOmClient.SendGetGpsCount((int) this.startTime,
							(int) this.endTime, unitIdPrev);
				}
				break;
			} else if (v == btnExport) {
				if (gpsCountTotal <= 0) {
					oFun.doInputWrong(this, LangUtil.translate("没有任何条目"));
					break;
				}
				// 判断导出CSV对话框,如果不是VIP用户则提示无权限
				String strLack = LangUtil.translate("导出为CSV");
				// The built message goes to checkVipLevel; a false result ends the click without
				// opening the save dialog.
				if (!oFun.checkVipLevel(this, LangUtil.replaceArg(LangUtil.translate("需要VIP用户才能支持'%1'功能"), strLack), 1))
					return;

				showExportDialog();
				break;
			}
		} while (false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (false == loadIntentData()) {
			finish();
			return;
		}
		setContentView(R.layout.mileage_statistics);
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		Button btnTitleRight = (Button)findViewById(R.id.btn_titleRight);
		btnInquiry	 = (Button)findViewById(R.id.btn_inquiry);
		btnExport	 = (Button)findViewById(R.id.btn_export);
		startTimeLabel	 = (TextView)findViewById(R.id.textView_stL);
		startTimeValue	 = (TextView)findViewById(R.id.textView_stR);
		selectDeviceLabel 	 = (TextView)findViewById(R.id.textView_select_device);
		endTimeLabel	 = (TextView)findViewById(R.id.textView_etL);
		endTimeValue = (TextView)findViewById(R.id.textView_etR);
		startLayout = (LinearLayout)findViewById(R.id.linearLayout_st);
		endLayout = (LinearLayout)findViewById(R.id.linearLayout_et);
		btnSelectDevice = (Button)findViewById(R.id.btn_select_device);
		listView = (ListView)findViewById(R.id.listView_l);
		
		// 标题
		setLabels();
			this.leftButton .setOnClickListener(this);
			this.btnInquiry.setOnClickListener(this);
			this.btnExport.setOnClickListener(this);
			this.startLayout.setOnClickListener(this);
			this.endLayout.setOnClickListener(this);
			this.btnSelectDevice.setOnClickListener(this);

		OmCmdCallback.SetCmdCallback(
				516, true, 0, this);

		this.adapter = new ListItemAdapter(this, this.rows);
		this.listView.setAdapter(adapter);

		updateDateValues();

		// The unit list is read once here, and its order fixes the positions behind selectedIndex.
		// The entry matching the intent's device id is therefore preselected at i + 1.
		unitList = JNIOmClient.GetUnitList(false);
		ArrayList<String> arr = new ArrayList<String>();
		arr.add(LangUtil.translate("所有设备"));
		for (int i = 0; i < unitList.length; i++) {
			arr.add(StringUtil.fromBytes(unitList[i].strUname));
			if (deviceId == unitList[i].idUnit) {
				selectedIndex = i + 1;
			}
		}
		// If no unit matches the device id, selectedIndex stays 0 and "all devices" is shown.
		deviceNames = arr.toArray(new String[0]);
		ViewUtil.setText(btnSelectDevice, deviceNames[selectedIndex]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		OmCmdCallback.SetCmdCallback(
				516, false, 0, this);
	}

	/**
	 * Callback for command 516, registered in onCreate. intParam is the record count and longParam
	 * the unit id used to fetch the records. A count of zero or below shows a "no entries" message
	 * and keeps the old rows and array, while export is then refused.
	 */
	@Override
	public void onGpsDevCount(CmdEvent event) {
		this.gpsCountTotal = event.intParam;
	long unitId = event.longParam;
		if (gpsCountTotal > 0) {
			this.gpsCounts = JNIOConvObj.MyGetGpsDevCount(unitId, gpsCountTotal);
			showGpsCounts(gpsCounts);
		} else {
			oFun.doInputWrong(this, LangUtil.translate("没有任何条目"));
		}

	}
	
}
