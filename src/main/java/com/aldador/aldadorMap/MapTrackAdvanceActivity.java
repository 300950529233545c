/*
 * Shows a list menu of advanced operations for one map track, identified by the "idObj" extra, and
 * runs the chosen one. onCreate reads the extras, builds the list and wires the title-bar and list
 * listeners. onItemClick then dispatches on each item's id to native JNIOMapSrv calls, confirm
 * dialogs or sub-activities. Sub-activities started for a result come back through
 * onActivityResult under request codes 1001 to 1004. Download-area generation (1001) runs on a
 * worker thread that shares shapeResult and workState with onTimer, which the CountdownTimer
 * drives on this activity until the result is ready.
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

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Acts as its own click, list-item and timer callback, so every listener and the polling timer
 * route back into this instance.
 */
public class MapTrackAdvanceActivity extends BaseActivity2
                                    implements View.OnClickListener, AdapterView.OnItemClickListener, CountdownTimer.Callback {
	TextView titleText;
	Button leftButton, rightButton;
	ListView listView;

	/**
	 * One-element array passed to the native shape builder as an output argument; this class never
	 * reads it back.
	 */
	int[] shapeOutput = new int[1];
	/**
	 * Written by the worker thread before workState becomes 1. Because both fields are volatile,
	 * onTimer seeing workState == 1 also sees this value; nonzero means a shape was produced.
	 */
	volatile int shapeResult = 0;
	/**
	 * 0 while the download-area job is pending and 1 once the worker has stored shapeResult;
	 * onTimer does nothing until it reads 1.
	 */
	volatile int workState = 0;
	/**
	 * Calls back into onTimer while started; it is started for request 1001 and stopped on
	 * completion and in onDestroy.
	 */
	CountdownTimer taskRunner = new CountdownTimer(this);
	/**
	 * Non-null only while a progress dialog is showing, which lets showProgress refuse to open a
	 * second one.
	 */
	ProgressHandle progressDialog = null;
	/**
	 * Always nonzero once onCreate continues, because initBundleData rejects 0.
	 */
	int objId = 0;
	int groupId = 0;
	String objName = "";
	/**
	 * Backing list for menuAdapter. Entries with id -1 and an empty title are separators, and
	 * onItemClick handles them by matching no branch.
	 */
	ArrayList<ListItem> menuItems = new ArrayList<>();
	SettingItemAdapter menuAdapter = null;
	/**
	 * Decides whether the last menu group has one move entry (id 40) or two (ids 40 and 41), and
	 * which prompt id 40 shows.
	 */
	boolean isGroupRelated = false;

	/**
	 * Runs after the user accepts the prompt in onTimer. It opens settings with action 13, the
	 * same end type onItemClick uses for shape conversion, and passes the id of the generated
	 * shape; this activity is then closed.
	 */
	private void jumpToShapeSettings(DialogInterface dialog, int which) {
		dialog.dismiss();

		oFun.openObjSettings(this, 13, this.shapeResult);
		ViewUtil.finishActivity(this, null);
	}

	/**
	 * Builds the map animation once the user names it in the input dialog opened for result 1002.
	 * A zero return from MakeTrackTourScript means failure. Otherwise stat reports labels the
	 * script skipped because they were hidden: with no skips only a success toast appears, and any
	 * skip produces an alert instead. For example, nIgnImg = 2 with the other counts 0 gives the
	 * success text, the hidden-label note and one plural line for two image labels. Video, image
	 * and text lines are appended in that order.
	 */
	private void makeTrackTour(VcOm3dTrackTrouSet trk, VcOm3dTrackTrouSetExt tex, VcOm3dPopTourText txt, VcOm3dPopTourImg img, VcOm3dPopTourVideo vtxt, String content) {
		byte[] u8Name = DataUtil.strToBytes(content);
		VcMakeScriptStat stat = new VcMakeScriptStat();

		long n64_1 = JNIOMapSrv.MakeTrackTourScript(this.objId, trk, tex, txt, img, vtxt, u8Name, stat);
		String strFailed = StringRes.get("操作失败");
		if (n64_1 == 0) {
			oFun.showToast(this, strFailed);
			return;
		}

		String strTmp = StringRes.get("操作成功");

		if(stat.nIgnImg == 0 && stat.nIgnTxt == 0 && stat.nIgnVideo == 0) {
			oFun.showToast(this, strTmp);
			return;
		}

		strTmp += StringRes.format("\n\n%s", StringRes.get("检测到在识别范围内存在由于处于隐藏状态而被忽略的标签对象"));

		if(stat.nIgnVideo != 0) {
			String strInfo = StringRes.fillArg(StringRes.getPlural("%1个视频标签被忽略", stat.nIgnVideo), stat.nIgnVideo);
			strTmp += StringRes.format("\n %s", strInfo);
		}

		if(stat.nIgnImg != 0) {
			String strImgLable = StringRes.fillArg(StringRes.getPlural("%1个图片标签被忽略", stat.nIgnImg), stat.nIgnImg);
			strTmp += StringRes.format("\n %s", strImgLable);
		}

		if(stat.nIgnTxt != 0) {
			String strTxtLable = StringRes.fillArg(StringRes.getPlural("%1个文本标签被忽略", stat.nIgnTxt), stat.nIgnTxt);
			strTmp += StringRes.format("\n %s", strTxtLable);
		}

		oFun.showAlert(this, null, strTmp);
	}

	/**
	 * iAction is the end type chosen in onItemClick (11 for a route, 13 for a shape), and nPara1
	 * is the new object id returned by the conversion.
	 */
	private void jumpToConvertSettings(int iAction, int nPara1, DialogInterface di, int which) {
		oFun.openObjSettings(this, iAction, nPara1);
	}

	private void openVertToCurvActivity(DialogInterface dialog, int which) {
		Bundle bd = new Bundle();
		bd.putInt("idObj", objId);
		ViewUtil.startActivity(this, MapTrackVertToCurvActivity.class, bd);
	}

	/**
	 * location is the list index picked in showInsertMarkConfirm. The map is redrawn whether or
	 * not the native call succeeded, and a message then reports the outcome.
	 */
	private void createTrackPointMark(int location, DialogInterface dialog, int which) {
		boolean edt = JNIOMapSrv.CreateObjMapTrackPointMark(this.objId, location);
		JNIOmClient.RedrawAllMap();
		String strResult = StringRes.get(edt ? "操作成功" : "操作失败");
		oFun.showMessage(this, strResult, null, false);
	}

	/**
	 * Receives the index picked in the three-entry dialog opened for item 30: 0 for all track
	 * points, 1 for the start, 2 for the end. Only index 0 keeps the prompt that states the point
	 * count; 1 and 2 replace it with a start-only or end-only question. The confirm listener
	 * captures the same index and passes it to createTrackPointMark.
	 */
	private void showInsertMarkConfirm(DialogInterface dialog, final int iType) {
		dialog.dismiss();
		int count = JNIOMapSrv.GetObjMapTrackPointCnt(objId);
		String strConfirmInfo = StringRes.format("%s.\n%s", StringRes.fillArg(StringRes.getPlural("当前轨迹包括有%1个轨迹点", count), count), StringRes.get("您确定要在轨迹点处插入标签吗？"));
		DialogInterface.OnClickListener doWhat = (d, w) -> createTrackPointMark(iType, d, w);
		switch(iType) {
			case 0:
				break;
			case 1:
				strConfirmInfo = StringRes.get("您确定要在轨迹起点插入标签吗？");
				break;
			case 2:
				strConfirmInfo = StringRes.get("您确定要在轨迹终点插入标签吗？");
				break;
			default:
		}

		oFun.showConfirm(this, null, strConfirmInfo, doWhat);
	}

	/**
	 * Posted with a delay by the playback branch, after this activity has already been closed; it
	 * does nothing when no owner activity is recorded.
	 */
	private static void finishOwnerActivity() {
		if(null != AppContext.ownerActivity) {
			AppContext.ownerActivity.finish();
		}
	}

	private void onReacquireAltitudeConfirm(DialogInterface dialog, int which) {
		openAltiGetActivity();
	}

	private void clearTrackTimes(DialogInterface dialog, int which) {
		boolean edt = JNIOMapSrv.ClearObjMapTrackTime(this.objId);
		String strResult = StringRes.get(edt ? "操作成功" : "操作失败");
		oFun.showToast(this, strResult);
	}

	private void reverseTrackPointOrder(DialogInterface dialog, int which) {
		boolean edt = JNIOMapSrv.ReverseObjMapTrackPointOrder(this.objId);
		String strResult = StringRes.get(edt ? "操作成功" : "操作失败");
		oFun.showToast(this, strResult);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without valid extras the activity closes before any layout is set, so no view field is
        // ever used in that case.
        if(!initBundleData()) {
        	finish();
        	return;
        }
        setContentView(R.layout.list_title_bar);

		titleText = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
        listView = (ListView) findViewById(R.id.listView_l);

        setupTitleBar();

        leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // The adapter is attached while menuItems is still empty; buildMenuItems fills the list
        // and then notifies the adapter.
        menuAdapter = new SettingItemAdapter(this, menuItems);
        listView.setAdapter(menuAdapter);

        buildMenuItems();
    }

	@Override
	protected void onDestroy() {
		// Stops the timer so that onTimer cannot run against a destroyed activity if the worker
		// thread is still busy.
		taskRunner.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result ViewUtil reports as handled (return value >= 0) is not processed again here.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle bd = ViewUtil.getResultBundle(resultCode, data);
		if(bd == null) {
			return;
		}
		if(requestCode == 1001) {
			final double fScope = bd.getDouble("fScope");
			final int iStrategy = bd.getInt("iStrategy");
			// workState is reset before the timer starts, so a value of 1 left by an earlier run
			// cannot end the new wait at once.
			workState = 0;
			taskRunner.start(100, 500);
			showProgress(StringRes.get("正在生成"));
			// The native shape build runs off the UI thread. shapeResult is stored before
			// workState is set to 1, the order onTimer depends on.
			new Thread() {
				@Override
				public void run() {
					workState = 0;
					shapeResult = JNIOMapSrv.MakeObjDownloadShape(objId, fScope, iStrategy, shapeOutput);
					workState = 1;
				}
			}.start();
		} else if(requestCode == 1002) {
			VcOm3dPopTourText txt = (VcOm3dPopTourText)bd.getSerializable(Set3dTrackTourActivity.textBundleKey);
			VcOm3dPopTourImg img = (VcOm3dPopTourImg)bd.getSerializable(Set3dTrackTourActivity.imgBundleKey);
			VcOm3dPopTourVideo vtxt = (VcOm3dPopTourVideo)bd.getSerializable(Set3dTrackTourActivity.videoBundleKey);
			VcOm3dTrackTrouSet trk = (VcOm3dTrackTrouSet)bd.getSerializable(Set3dTrackTourActivity.trackBundleKey);
			VcOm3dTrackTrouSetExt tex = (VcOm3dTrackTrouSetExt)bd.getSerializable(Set3dTrackTourActivity.trackExtBundleKey);
			// Nothing is built unless the text settings came back. The returned settings are saved
			// first, and then the user is asked for an animation name before makeTrackTour runs.
			if(txt != null) {
				JNIOMapSrv.DbSetOm3dPopTourTextArgv(txt, img, vtxt);

				InputCallback callback = (content) -> makeTrackTour(trk, tex, txt, img, vtxt, content);
				String title = StringRes.get("动画名称");
				String hint = StringRes.get("请输入动画名称");
				String defName = StringRes.get("生成地图动画");
				// Unless objName is empty, the default name is prefixed with it, e.g. objName
				// "Hike" gives "Hike_" followed by the localized default title.
				if(!"".equals(objName)) {
					defName = StringRes.format("%s_%s", objName, defName);
				}

				InputDialog.showInput(this, callback, title, hint, defName, null, null,
						false);
			}
		} else if(requestCode == 1003) {
			int nSelMap = bd.getInt("iVaue_data1");
			int iEndType = bd.getInt("iVaue_data2");
			double dMiter = bd.getDouble("dMiter");
			// CAD offset creation uses the map selection, end type and distance returned by
			// SetCadOffsetActivity; the map is redrawn only on success.
			if(JNIOMapSrvFunc.CreateCadOffsetTrack(objId, dMiter, nSelMap, iEndType, true)) {
				JNIOmClient.RedrawAllMap();
				oFun.showToast(this, StringRes.get("操作成功"));
			} else {
				oFun.showToast(this, StringRes.get("操作失败"));
			}
		} else if(requestCode == 1004) {
			double dInter = bd.getDouble("fInterv");
			double dAngle = bd.getDouble("fAngle");
			int nSelMap = bd.getInt("iVaue_data1");
			// The return value decides whether success or failure is reported.
			if(JNIOMapSrv.CreateObjMapTrackDirOffset(objId, dInter, dAngle, nSelMap, true)) {
				JNIOmClient.RedrawAllMap();
				oFun.showToast(this, StringRes.get("操作成功"));
			} else {
				oFun.showToast(this, StringRes.get("操作失败"));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void openAltiGetActivity() {
		Bundle bd = new Bundle();
		bd.putInt("idObj", objId);
		ViewUtil.startSubActivity(this, MapTrackAltiGetActivity.class, bd);
    }

	public void onClick(View v) {
		if(v == leftButton) {
			finish();
		}
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so an absent "idObj" is rejected in the same way
	 * as an explicit 0. The group id and name are optional.
	 */
	boolean initBundleData() {
		Bundle bd = getIntent().getExtras();
		if (bd == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		objId = bd.getInt("idObj");
		groupId = bd.getInt("idGroup");
		objName = bd.getString("strObjName");
		if (objId == 0) {
			LogUtil.error(this, "InitBundleData error idObj == 0");
			return false;
		}
		return true;
	}

	void setupTitleBar() {
		ViewUtil.setText(titleText, StringRes.get("轨迹高级功能"));
		ViewUtil.setText(rightButton, StringRes.get("确定"));;
	}

	public void buildMenuItems() {
		// Clearing first means a repeated call rebuilds the menu instead of appending duplicates.
		menuItems.clear();

		// Queried on each rebuild and stored, because onItemClick reads it again when choosing the
		// prompt for id 40.
		isGroupRelated = JNIOMapSrv.IsObjItemParentGroupRelate(objId);

		ListItem item = new ListItem(StringRes.get("详细信息"), 11);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("查看剖面图"), 12);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("按时间回放"), 13);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem("", -1);
		menuItems.add(item);

		item = new ListItem(StringRes.get("转换成路线"), 21);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("转换成图形"), 22);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("生成下载区域"), 23);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("生成轨迹桩号"), 42);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("生成过滤轨迹"), 24);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("生成CAD偏移对象"), 25);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("复制偏移轨迹"), 26);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem("", -1);
		menuItems.add(item);

		item = new ListItem(StringRes.get("切割图形"), 27);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("将折点转成曲线"), 28);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("在轨迹上插入标签或轨迹点"), 29);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("在轨迹点处插入标签"), 30);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("自动获取轨迹点高程"), 31);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("去除轨迹点时间"), 32);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("轨迹头尾互换"), 33);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("轨迹点编辑"), 34);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("轨迹简化"), 35);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("轨迹修剪"), 37);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem(StringRes.get("生成地图动画"), 36);
		item.viewType = 112;
		menuItems.add(item);

		item = new ListItem("", -1);
		menuItems.add(item);

		// Both branches leave item pointing at the last entry; the shared lines after the if/else
		// set its view type and add it.
		if (!isGroupRelated) {
			item = new ListItem(StringRes.get("在地图上移动对象"), 40);
		} else {
			item = new ListItem(StringRes.get("在地图上调整轨迹位置"), 40);
			item.viewType = 112;
			menuItems.add(item);
			item = new ListItem(StringRes.get("在地图上移动关联对象"), 41);
		}
		item.viewType = 112;
		menuItems.add(item);

		menuAdapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView) {
			ListItem item = menuItems.get(position);
			// Every entry in menuItems is non-null, so this check returns only if a null entry is
			// ever added.
			if(item == null)
				return;

			int iType = item.itemId;
			StringRes.noteId(iType);
			Bundle bd;
			String strName = item.title;
			if (iType == 11) {
				bd = new Bundle();
				bd.putInt("idObj", objId);
				bd.putString("strObjName", objName);
				ViewUtil.startActivity(this, MapTrackDetailActivity.class, bd);
			} else if (iType == 21 || iType == 22) {
				int iEndType = 13;
				if(iType == 21) {
					iEndType = 11;
				}
				int nSelMap = JNIOMapSrv.ConvertObjMapObjType(objId, 8, iEndType, true);
				if (nSelMap != 0) {
					JNIOmClient.RedrawAllMap();
					String strPrompt = StringRes.get("操作成功");
                    String strAsk = StringRes.get("是否跳转到路线设置窗口？");
                    if (iEndType != 11) {
						strAsk = StringRes.get("是否跳转到图形设置窗口？");
					}

					final int iAction = iEndType;
                    DialogInterface.OnClickListener doWhat = (dialog, which) -> jumpToConvertSettings(iAction, nSelMap, dialog, which);
					oFun.showConfirm(this, null, StringRes.format("%s\n%s", strPrompt, strAsk), doWhat);
				} else {
					oFun.showToast(this, StringRes.get("操作失败"));
				}
			} else if (iType == 23) {
				bd = new Bundle();
				ViewUtil.startActivityForResult(this, MapAreaScopeSetActivity.class, 1001, bd);
			} else if (iType == 24) {
				showFilterDialog();
			} else if (iType == 27) {
				oFun.openCutShape(this, this.objId, false);
			} else if (iType == 28) {
				final String recCostPrompt = StringRes.get("将折点转成曲线");
				// Stops here unless the VIP check passes, then counts one use before asking for
				// confirmation.
				if(!oFun.checkVipFunc(this, StringRes.fillArg(StringRes.get("需要VIP用户才能支持'%1'功能"), recCostPrompt), 1)) return;
				JNIOMapSrv.AddFuncUseCount(121);

				String strfromat = StringRes.get("确定要执行'%1'吗？");
				String strPrompt = StringRes.fillArg(strfromat, strName);
				strPrompt += StringRes.format("\r\n%s", StringRes.get("轨迹将变成[CAD多段线]"));
				DialogInterface.OnClickListener doWhat = (dialog, which) -> openVertToCurvActivity(dialog, which);
				oFun.showConfirm(this, null, strPrompt, doWhat);

			} else if ((iType == 31 || iType == 32 || iType == 33 || iType == 40) && JNIOMapSrv.IsObjMapTrackSignature(objId)) {
				oFun.showAlert(this, null, StringRes.get("请先删除签名再进行编辑"));
				return;
			} else {
				// Playback needs VIP status and track data that supports playback. Item 13 is
				// tested here and again in the dispatch below, so both checks run before any use
				// is counted.
				if (iType == 13) {
					final String recCostPrompt = StringRes.get("按时间回放");
					if(!oFun.checkVip(this, StringRes.fillArg(StringRes.get("只有VIP用户才支持'%1'功能"), recCostPrompt)))
						return;

					if(!JNIOMapSrv.IsObjMapTrackPlayback(objId)) {
						String strfromat = StringRes.get("该轨迹不支持'%1'");
						oFun.showToast(this, StringRes.fillArg(strfromat, strName));
						return;
					}
				}

				// Usage accounting: 32, 40 and 29 are not counted, 41 and 12 use their own
				// counters, and every other id reaching this point counts 121.
				if (iType == 32 || iType == 40 || iType == 29) {
					// these functions are not counted here
				} else if (iType == 41) {
					JNIOMapSrv.AddFuncUseCount(126);
				} else if (iType == 12) {
					JNIOMapSrv.AddFuncUseCount(124);
				} else {
					JNIOMapSrv.AddFuncUseCount(121);
				}

				if (iType == 29) {
					Bundle bd1 = new Bundle();
					bd1.putInt("idObj", objId);
					ViewUtil.startActivity(this, MapTrackMkObjActivity.class, bd1);
				} else if(iType == 30) {
					final String recCostPrompt = StringRes.get("在轨迹点处插入标签");
					if(!oFun.checkVipFunc(this, StringRes.fillArg(StringRes.get("需要VIP用户才能支持'%1'功能"), recCostPrompt), 1)) return;
					String[] items = new String[] {StringRes.get("在所有轨迹点上插入标签"), StringRes.get("仅在轨迹起点插入带名称的标签"), StringRes.get("仅在轨迹终点插入带名称的标签")};

					DialogInterface.OnClickListener doWhat = (d, w) -> showInsertMarkConfirm(d, w);
					// The index of the picked entry reaches showInsertMarkConfirm as its iType.
					oFun.showItemDialog(this, items, StringRes.get("在轨迹点处插入标签"), 17, -1, doWhat, null);
				} else if(iType == 25) {
					String strRecCost = StringRes.get("生成CAD偏移对象");
					if(!oFun.checkVipFunc(this, StringRes.fillArg(StringRes.get("需要VIP用户才能支持'%1'功能"), strRecCost), 1)) return;
					JNIOMapSrv.AddFuncUseCount(121);
					bd = new Bundle();
					bd.putInt("idObj", objId);
					ViewUtil.startActivityForResult(this, SetCadOffsetActivity.class, 1003, bd);
				} else if (iType == 26) {
                    String recCostPrompt = StringRes.get("复制偏移轨迹");
					if(!oFun.checkVipFunc(this, StringRes.fillArg(StringRes.get("只有VIP用户才支持'%1'功能"), recCostPrompt), 1))
						return;
					JNIOMapSrv.AddFuncUseCount(121);
					bd = new Bundle();
					bd.putInt("idObj", objId);
					ViewUtil.startActivityForResult(this, MapTrackDirOffsetActivity.class, 1004, bd);
				} else if (iType == 12) {
					String recCostPrompt = StringRes.get("查看剖面图");
					if(!oFun.checkVip(this, StringRes.fillArg(StringRes.get("只有VIP用户才支持'%1'功能"), recCostPrompt)))
						return;
					bd = new Bundle();
					bd.putInt("idObj", objId);
					bd.putString("strObjName", objName);
					ViewUtil.startActivity(this, MapTrackProfileActivity.class, bd);
				} else if (iType == 13) {
					// If playback starts, this activity closes at once and the owner activity
					// closes 250 ms later through the posted runnable.
					if (!AppContext.mainActivity.trackPlayer.startPlay(objId)) {
						oFun.showToast(this, StringRes.get("未知错误"));
						return;
					}
					ViewUtil.finishActivity(this, null);

					android.os.Handler handler = new android.os.Handler();
					Runnable doWhat = () -> finishOwnerActivity();
					handler.postDelayed(doWhat, 250);
				} else if (iType == 31) {
					String str1 = StringRes.get("自动获取轨迹点高程");
					if(!oFun.checkVip(this, StringRes.fillArg(StringRes.get("只有VIP用户才支持'%1'功能"), str1)))
						return;
					// A track without altitude data goes straight to the altitude screen;
					// otherwise the user must confirm that the existing data will be replaced.
					if(!JNIOMapSrv.IsMapObjHasAltitude(objId, 8)) {
						openAltiGetActivity();
						return;
					}

					String strPrompt = StringRes.get("该轨迹包括有海拔信息, 确定要重新获取吗？");
                    DialogInterface.OnClickListener doWhat = (dialog, which) -> onReacquireAltitudeConfirm(dialog, which);
					oFun.showConfirm(this, null, strPrompt, doWhat);
				} else if (iType == 32) {
					if(!JNIOMapSrv.IsObjMapTrackHasTime(objId)) {
						String strPrompt = StringRes.get("该轨迹没有时间信息, 不需要该操作");
						oFun.showToast(this, strPrompt);
						return;
					}

					String str = StringRes.fillArg(StringRes.get("确定要执行'%1'吗？"), strName);

                    DialogInterface.OnClickListener doWhat = (dialog, which) -> clearTrackTimes(dialog, which);
					oFun.showConfirm(this, null, str, doWhat);
				} else if (iType == 33) {
					String str = StringRes.get("轨迹头尾互换");
					if(!oFun.checkVip(this, StringRes.fillArg(StringRes.get("只有VIP用户才支持'%1'功能"), str)))
						return;
					str = StringRes.fillArg(StringRes.get("确定要执行'%1'吗？"), strName);
					// The prompt warns about losing time data only when the track actually has
					// time data.
					if(JNIOMapSrv.IsObjMapTrackHasTime(objId)) {
						str = StringRes.format("%s\n%s: %s", str, StringRes.get("注意"), StringRes.get("该操作会删除轨迹内的时间信息"));
					}

					DialogInterface.OnClickListener doWhat = (dialog, which) -> reverseTrackPointOrder(dialog, which);
					oFun.showConfirm(this, null, str, doWhat);
				} else if (iType == 34) {
					String str = StringRes.get("轨迹点编辑");
					if(!oFun.checkVip(this, StringRes.fillArg(StringRes.get("只有VIP用户才支持'%1'功能"), str)))
						return;
					bd = new Bundle();
					bd.putInt("idObj", objId);
					ViewUtil.startSubActivity( this, MapTrackPointActivity.class, bd);
				}else if(iType == 35) {
					String str = StringRes.get("轨迹简化");
					if(!oFun.checkVip(this, StringRes.fillArg(StringRes.get("只有VIP用户才支持'%1'功能"), str)))
						return;
					bd = new Bundle();
					bd.putInt("idObj", objId);
					ViewUtil.startSubActivity( this, MapTrackSimplifyActivity.class, bd);
				} else if (iType == 42) {
					// Passing null as the second argument only checks the track type; tracks of
					// special geometry get an alert instead of the station screen.
					if (!JNIOCommon.IsTrackTypeValid(objId, null)) {
						String strAlert = StringRes.get("此操作不支持椭圆、样条曲线、CAD多点等特殊轨迹");
						oFun.showAlert(this, null, strAlert);
						return;
					}
					bd = new Bundle();
					bd.putInt("idGroup", groupId);
					bd.putInt("idObj", objId);
					ViewUtil.startActivity(this, MapTrackStationSetActivity.class, bd);
				} else if (iType == 40 || iType == 41) {
					String strPrompt;
					// AppSettings.moveRelated is set before the editable check, so it keeps the
					// new value even when that check stops the move.
					if(iType == 40) {
						if(isGroupRelated) {
							strPrompt = StringRes.get("您确定要在地图上调整轨迹位置吗？");
						} else {
							strPrompt = StringRes.get("您确定要在地图上移动对象吗？");
						}
						AppSettings.moveRelated = 0;
					} else {
						AppSettings.moveRelated = 1;
						strPrompt = StringRes.get("您确定要在地图上移动关联对象吗？");
					}
					if(!oFun.checkObjEditable(this, objId, 0, false, true, 0)) {
						return;
					}
                    DialogInterface.OnClickListener doWhat = (dialog, which) -> confirmMoveObject(dialog, which);
					oFun.showConfirm(this, null, strPrompt, doWhat);
				} else if (iType == 36) {
					// Temporary tracks cannot be animated, and the message differs when the track
					// comes from the enterprise cloud favorites.
					if(JNIODef.IS_TMP_OBJID(objId)) {
						String msg = StringRes.get("临时轨迹不支持生成地图动画, 请先将轨迹保存到收藏夹!");
						if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
							msg = StringRes.get("企业云收藏夹中的轨迹不支持生成地图动画, 请先将轨迹保存到本地收藏夹!");
						}
						oFun.showAlert(this, null, msg);
						return;
					}

					VcOm3dPopTourText txt = new VcOm3dPopTourText();
					VcOm3dPopTourImg img = new VcOm3dPopTourImg();
					VcOm3dPopTourVideo vtxt = new VcOm3dPopTourVideo();
					// Loads the saved popup and tour settings into new objects and sends them to
					// the settings screen. Its result returns as request 1002 and is read in
					// onActivityResult.
					JNIOMapSrv.DbGetOm3dPopTourTextArgv(txt, img, vtxt);
					VcOm3dTrackTrouSet trk = new VcOm3dTrackTrouSet();
					VcOm3dTrackTrouSetExt tex = new VcOm3dTrackTrouSetExt();
					JNIOMapSrv.DbGetOm3dTrackTourArgv(trk, tex, 1);

					bd = new Bundle();
					bd.putInt("iTourType", 1);
					bd.putSerializable("VcOm3dPopTourText", txt);
					bd.putSerializable("VcOm3dPopTourImg", img);
					bd.putSerializable("VcOm3dTrackTrouSet", trk);
					bd.putSerializable("VcOm3dTrackTrouSetExt", tex);
					bd.putSerializable("VcOm3dPopTourVideo", vtxt);

					ViewUtil.startActivityForResult(this, Set3dTrackTourActivity.class, 1002, bd);
				} else if (iType == 37){
					if(JNIOMapSrv.IsObjMapTrackSignature(objId)) {
						String strInfo = StringRes.get("请先删除签名再进行编辑");
						oFun.showAlert(this, null, strInfo);
						return;
					}

					if(JNIODef.IS_TMP_OBJID(objId)) {
						String str = StringRes.get("临时轨迹不支持修剪");
						oFun.showAlert(this, null, str);
						return;
					}
					// When the track is off screen, the map first moves to its location. The
					// do/while(false) runs once and lets an error return early; a result of 0 or
					// below shows its code in an error toast.
					if(!JNIOMapSrv.IsMapObjInSight(objId)) {
						boolean isReal = JNIOMapSrv.IsMapTypeIsReal();
						String strOut = "";
						do {
							VcLatLngLv llXXX = new VcLatLngLv();
							int nError = JNIOMapSrv.GetObjItemLlGo(objId, llXXX, isReal);
							if(nError <= 0) {
								strOut = StringRes.get("未知错误[%1]");
								oFun.showToast(this, StringRes.fillArg(strOut, nError));
								return;
							}
							oFun.moveMapToLl(llXXX, JNIOm3d.GetObjItemMap3dView(objId, null), isReal);
						} while(false);
					}

					// The main activity must know which object is being edited before it enters
					// trim mode, and this menu is then closed so the map is visible.
					JNIOMapSrv.SetCurrentObjItem(objId, true);
					AppContext.mainActivity.editObjId = objId;
					AppContext.mainActivity.enterMode(CoordConst.TRACK_TRIM);
					ViewUtil.finishActivity(this, null);
				}
			}
		}
	}

	void generateFilteredTrack(int iLevel) {
		int result = JNIOMapSrv.GeneFilterObjMapTrack(this.objId, iLevel);
		// Any positive result counts as success and refreshes the active object manager screen.
		if(result > 0) {
			ObjItemMgrPadActivity.refreshActive();
		}
		oFun.showToast(this, StringRes.get(result > 0 ? "操作成功" : "操作失败"));
	}

    void showProgress(String strPrompt) {
		// Keeps a single progress dialog: the first caller's dialog stays until onTimer dismisses
		// it and clears the field.
		if(progressDialog != null)
			return;
		strPrompt = StringRes.format("%s, %s ...", strPrompt, StringRes.get("请稍候"));

		progressDialog = oFun.showProgressDialog(this, strPrompt, null);
	}

	private void confirmMoveObject(DialogInterface dialog, int which) {
		ViewUtil.finishActivity(this, null);
		AppContext.mainActivity.startMoveObj(objId);
	}

	private void onFilterStrengthSelected(final OptionList list, DialogInterface dialog, int which) {
		// Maps the dialog row to its filter level, e.g. row 1 gives values[1] = 2, the medium
		// strength.
		generateFilteredTrack(list.values.get(which));
	}

	void showFilterDialog() {
		OptionList list = new OptionList();

		// Values 1 to 3 are added in the same order as the names, so a list row index selects the
		// matching level; level 1 is labelled as the default.
		list.add(StringRes.format("%s[%s]", StringRes.get("默认"), StringRes.get("高强度")), 1);
		list.add(StringRes.get("中等强度"), 2);
		list.add(StringRes.get("低强度"), 3);

        DialogInterface.OnClickListener doWhat = (dialog, which) -> onFilterStrengthSelected(list, dialog, which);
		String[] items = DataUtil.toArray(list.names, String.class);
		InputDialog.showList(this, StringRes.get("轨迹点过滤"), items, doWhat);
	}

	@Override
	public void onTimer(CountdownTimer timer) {
		// Returns until the worker thread has finished, so this method keeps returning early while
		// the shape is being built.
		if(workState != 1) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The timer is stopped before the result dialog opens, so the completion handling runs
		// once per job.
		taskRunner.stop();
		if(shapeResult != 0) {
			String strPrompt = StringRes.get("操作成功");
			JNIOmClient.RedrawAllMap();

			String strAsk = StringRes.get("是否关闭本窗口并跳转到图形设置窗口？");
            DialogInterface.OnClickListener doWhat = (d, w) -> jumpToShapeSettings(d, w);
			oFun.showConfirm(this, null, StringRes.format("%s\n%s", strPrompt, strAsk), doWhat);
		} else {
			oFun.showToast(this, StringRes.get("操作失败"));
		}
	}
}
