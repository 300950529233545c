/*
 * Lets the user choose how coordinates in a CAD (DXF) file are mapped onto the map, then parses
 * the file on a background thread and hands the resulting object group on. onCreate seeds cadArgv
 * from the native map settings and the detected projection code. rebuildItems turns the current
 * state into the settings list, and row actions, toggles and sub-activity results change cadArgv,
 * importType or projSysName before rebuilding it. The two import modes keep separate VcCadArgv
 * sets, and switchCoordArgv swaps between them. The action button pushes the arguments to native
 * code, starts a decoding thread and starts a 500 ms timer that polls importState until it reaches
 * 3.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.RepeatTimer;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

/**
 * Implements every listener itself, so list rows, buttons, switches and the poll timer all call
 * back into this one instance, which owns all the shared argument state.
 */
public class CadArgImportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, SlipButton.OnToggleListener, RepeatTimer.TimerListener
{
	TextView titleView;
	Button backButton;
	Button actionButton;
	ListView listView;
	String projSysName;
	/**
	 * Declared as constants so they can be used as case labels in onActivityResult; each one names
	 * the sub-activity whose result is being delivered.
	 */
	final int reqCodeLatLng=102, reqCodeImport=103, reqCodeMerc=104, reqCodeCenter=105, reqCodeRelateProj=106, reqCodeRelateSet=107, reqCodeSysCrs=108;
	String cadArgTip="", selAreaText="";
	boolean setSecure=false;//是否显示'选取区域'/'快速设置关联点'按钮
	VcSysCrs sysCrs=new VcSysCrs();
	VcCadArgv cadArgv=new VcCadArgv();
	/**
	 * Argument set for the mode that is not currently shown; switchCoordArgv swaps it with cadArgv
	 * when the import mode changes.
	 */
	VcCadArgv cadArgvBackup=new VcCadArgv();
	/**
	 * Classic-mode argument set, saved into the bundle under the key m_maCfgBkClassic so a map
	 * pick can restore it.
	 */
	VcCadArgv mercArgvBackup = new VcCadArgv();
	String filePath = null;
	/**
	 * parseEnabled sets the enabled state of the settings button; extendedCoordList picks the
	 * six-option coordinate list over the three-option one; selectPointMode is true when this
	 * activity was reopened from a bundle written by saveArgsToBundle.
	 */
	boolean parseEnabled=true, extendedCoordList=false, smartImportMode=false, selectPointMode=false,
		setRelatePrjOnMap=false, noUseCadTool=false;
	boolean relateFallback=false;//DXF没有可识别的投影时使用关联点模式
	/**
	 * When true, the Mercator row shows the projection info instead of the instruction to pick an
	 * area, and in this state readIntentExtras restores the arguments it carried.
	 */
	boolean hasPendingPick=false;
	/**
	 * Becomes true only at the end of onCreate; until then refreshCoordHint leaves the action
	 * button's enabled state alone.
	 */
	boolean created=false;
	int colorIdx=0,	layerIdx=0, mergeFlag=0, polyType=0;
	int dxfPrjCode=-1;	//1: CGCS2000, >1: 可识别的其它投影坐标系
	int importType = 0;	//0,智能解析， 1 经典解析
	int srcWidth=0, srcHeight=0;
	double lngMin=1000, lngMax=-1000;
	double lng=0, lat=0;	//用于设置出中央经线
	String relateTip="";
	ArrayList<SettingItem> settingItems=new ArrayList<SettingItem>();
	SettingItemAdapter itemAdapter=null;

	final int itemKindNone=0;
	/**
	 * Row ids; onItemAction, onToggle and onItemClick dispatch on them, and the ones sent to
	 * SingleCheckActivity match the inner case labels in onActivityResult.
	 */
	final int itemKindOne=1, itemKindTwo=2, itemKindThree=3, itemKindFour=4, itemKindFive=5, itemKindSix=6, itemKindSeven=7, itemKindEight=8,//用做item标识
			itemKindTwentyTwo=22, itemKindTwentyThree=23, itemKindTwentyFour=24, itemKindTwentyFive=25, itemKindTwentySix=26, itemKindTwentySeven=27, itemKindTwentyEight=28;
	
	MessageDialog progressDialog = null;
	RepeatTimer impexTask=new RepeatTimer();
	/**
	 * Written by the parse thread and read by onImportFinished, hence volatile.
	 */
	volatile int importState;	//0:未开始, 2:解析中, 3:解析结束
	String importErrorMsg;//导入出错信息
	/**
	 * Native handle of the decoded object group; the parse thread writes it and the UI side reads
	 * it.
	 */
	volatile long objItemHandle = 0;
	
	/**
	 * Returns at once if a dialog is already shown, so repeated starts never stack dialogs. The
	 * busy flag set here is cleared by dismissProgress, and the dialog's cancel button also goes
	 * through dismissProgress.
	 */
	void showProgress(String title, String hint) {
		if (progressDialog != null) return;
		oFun.setBusy(AppConfig.busyFlag, true);
		progressDialog = oFun.showProgressDialog(this, title, hint, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissProgress();
			}
		}, StrUtil.translate("取消"));
	}
	
	/**
	 * Hands the current Aldador center to the editor; the edited value comes back under the same
	 * key in onActivityResult.
	 */
	void openCenterPicker() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("oOvCoordCenter", cadArgv.ovCenter);
		ActivityUtil.startForResult(this, OvCoordCenterActivity.class, reqCodeCenter, bundle);
	}
	
	@Override
	public void onItemAction(ArrayAdapter adapter, int pos, View v, SettingItem item, Object obj)
	{
		Bundle bundle;
		int kind = item.id;

		// Applies the CAD setting to the system coordinate mode once the user confirms. Each
		// handled type sets its own native parameter before switching the display flag; a type
		// with no branch only shows an error toast carrying the type number.
		if (kind == itemKindTwo) {
			DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
				if (cadArgv.iCadCoordType == 1) {
					JNIOMapSrv.SetAldadorCoordCenter(cadArgv.ovCenter);
					JNIOMapSrv.SetMapCoordShowFlag(0);//切换到奥维模式
				} else if (cadArgv.iCadCoordType == 5) {
					JNIOMapSrv.SetFixUtmZone(cadArgv.iUtmZone);
					JNIOMapSrv.SetMapCoordShowFlag(1);//切换到UTM模式
				} else if (cadArgv.iCadCoordType == 4) {
					// A relate project that fails the validity check leaves the system settings
					// untouched.
					if (!oFun.checkRelateProjValid(CadArgImportActivity.this, projSysName))
						return;

					JNIOMapSrv.SetOvRelateProjSysName(projSysName);
					JNIOMapSrv.SetMapCoordShowFlag(3);
				} else if (cadArgv.iCadCoordType == 6) {
					JNIOMapSrv.SetMercatorArgv(cadArgv.maCfg);
					JNIOMapSrv.SetMapCoordShowFlag(4);
				} else if (cadArgv.iCadCoordType == 9) {
					JNIOMapLib.SetSysProjStr(sysCrs);
					JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_PROJ);
				} else {
					oFun.showToast(CadArgImportActivity.this,
							StrUtil.formatArgs(StrUtil.translate("未知错误[%1]"), cadArgv.iCadCoordType));
					return;
				}
				oFun.showToast(CadArgImportActivity.this, StrUtil.translate("操作成功"));
			};
			oFun.showConfirmDialog(this, null, StrUtil.translate("将当前'CAD坐标设置的值'应用到系统设置的'坐标系'选项中"), listener);
		}
		else if (kind == itemKindThree) {
			if (cadArgv.iCadCoordType == 1) {
				openCenterPicker();
			}
			else if (cadArgv.iCadCoordType == 4) {
				ActivityUtil.startForResult(this, RelateProjMgrActivity.class, reqCodeRelateProj, null);
			}
			else if (cadArgv.iCadCoordType == 6) {
				bundle = new Bundle();
				bundle.putSerializable("oMerArgv", cadArgv.maCfg);
				ActivityUtil.startForResult(this, MercatorCoordActivity.class, reqCodeMerc, bundle);
			}
			else if (cadArgv.iCadCoordType == 9) {
				bundle = new Bundle();
				bundle.putSerializable("oSysCrs", sysCrs);
				ActivityUtil.startForResult(this, PrjSysSetActivity.class, reqCodeSysCrs, bundle);
			}
		}
		else if (kind == itemKindFive) {
			startImport(true);
		}
		else if (kind == itemKindSix) {
			oFun.openHelpLink(this, StringUtil.toJavaString(JNIOmClient.GetHelpWebLink(oFun.HelpId.CoordSystemIntro.getCode())));
		}
		else if (kind == itemKindFour) {
			// For relate type 4 this row adds relate points; for any other type it picks an area
			// on the map.
			if (cadArgv.iCadCoordType == 4) {
				// Without the CAD tool the relate-set screen opens at once; otherwise a
				// step-by-step alert is shown first and the screen opens when it is dismissed.
				if (noUseCadTool) {
					Bundle bundle2 = new Bundle();
					bundle2.putBoolean("bCheckSame", true);
					bundle2.putBoolean("bFastAddPt", true);
					bundle2.putBoolean("bCompany", false);
					ActivityUtil.startForResult(this, RelateProjSetActivity.class, reqCodeRelateSet, bundle2);
				} else {
					DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
						Bundle bundle2 = new Bundle();
						if (setRelatePrjOnMap) {
							// When relate points are set on the map, the extras this activity was
							// started with are passed on, so the caller's data goes through to the
							// relate-set screen.
							bundle2 = getIntent().getExtras();
						}
						bundle2.putBoolean("bCheckSame", true);
						bundle2.putBoolean("bFastAddPt", true);
						bundle2.putBoolean("bCompany", false);
						AppConfig.relatePickPending = false;
						bundle2.putBoolean("bNoUseCadTool", noUseCadTool);
						ActivityUtil.startForResult(this, RelateProjSetActivity.class, reqCodeRelateSet, bundle2);
					};
					oFun.showAlertDialog(this, null, StrUtil.translate("操作步骤：\r\n" +
									"1.先点击[从地图提取关联点]。\r\n" +
									"2.从简易CAD窗口中选择一个点。\r\n" +
									"3.从地图窗口中选择与之对应的点。\r\n" +
									"(重复2和3步骤添加不同位置的多个关联点，可提高精度)\r\n" +
									"4.点击[保存]。"),
							listener, StrUtil.translate("确定"));
				}
			}
			else {
				// Saves every argument into the bundle and closes this screen. The main activity
				// then picks a point and reopens this activity with that bundle, which
				// readIntentExtras reads in its selectPointMode branch.
				bundle = new Bundle();
				hasPendingPick = true;
				saveArgsToBundle(bundle, true);
				ActivityUtil.finishActivity(this, null);
				if (null != AppContext.mainActivity) {
					AppContext.mainActivity.pickPointFor(CadArgImportActivity.this.getClass(), bundle, null);
					AppContext.showTip(StrUtil.translate("请在项目所在区域附近长按选点"), AppContext.mainActivity, 50000);
					AppContext.mainActivity.pickPointBar.setMode(0);
					ActivityUtil.setVisibility(AppContext.mainActivity.pickPointBar, View.GONE);
				}
				AppConfig.pickAreaMode = true;
				parseEnabled = true;
			}
			ActivityUtil.setEnabled(actionButton, true);
		}
		else if (kind == itemKindSeven) {
			// Switches to classic mode and copies the system coordinate mode into cadArgv. For
			// example, a UTM system flag gives type 5, and any flag with no branch also falls back
			// to 5.
			importType = 1;
			extendedCoordList = true;
			int flag = JNIOMapSrv.GetMapCoordShowFlag();
			hasPendingPick = true;
			if (flag == JNIODef.SYS_COORD_SET_TYPE_ALDADOR)
				flag = 1;
			else if (flag == JNIODef.SYS_COORD_SET_TYPE_UTM)
				flag = 5;
			else if (flag == JNIODef.SYS_COORD_SET_TYPE_RELATE)
				flag = 4;
			else if (flag == JNIODef.SYS_COORD_SET_TYPE_MERC)
				flag = 6;
			else if (flag == JNIODef.SYS_COORD_SET_TYPE_PROJ)
				flag = 9;
			else
				flag = 5;
			cadArgv.iCadCoordType = flag;
			if (flag == 4) {
				projSysName = JNIOMapSrv.GetOvRelateProjSysName();
			}
			if (flag == 9) {
				sysCrs = JNIOMapLib.GetSysProjStr();
			}
			cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter();
			cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv();
			parseEnabled = true;
			// When the file is detected as CGCS2000, switchCoordArgv runs so the classic argument
			// set is swapped in.
			if (dxfPrjCode == 1) {
				importType = 1;
				switchCoordArgv();
			}
			else {
				refreshCoordHint();
			}
			rebuildItems();
		}
	}
	
	@Override
	public void onTimer(RepeatTimer rt)
	{
		onImportFinished();	//导入后刷新UI
	}
	
	@Override
	public void onToggle(View v, boolean checked)
	{
		SettingItem item = SettingItem.fromView(v);
		if (null == item)return;
		int idx = item.id;
		// item.checked is updated so that the redrawn switch matches the value stored in cadArgv.
		item.checked = checked;
		StrUtil.trace(idx);
		switch (idx)
		{
		case itemKindTwentySeven:
		{
			// Only row 27 (the offset switch) holds state; other toggles only redraw the list.
			cadArgv.bOffsetLl = checked;
		}break;
		default:
			break;
		}
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the parse thread: it makes a new native group and decodes the DXF objects, using the
	 * arguments set in applyDxfArgv, into it.
	 */
	void decodeDxfGroup() {
		objItemHandle = JNIOmShare.NewGroupItem(0);
		JNIOCommon.DxfObjItemDecode(objItemHandle);
	}
	
	/**
	 * Reads the caller's file and layer options. When bSelPoint is set, the bundle is one written
	 * by saveArgsToBundle and the full argument state is restored from it, including the three
	 * VcCadArgv sets.
	 */
	void readIntentExtras()
	{
		Bundle bundle = getIntent().getExtras();
		if (null == bundle) return;
		filePath = bundle.getString("strPath");
		layerIdx = bundle.getInt("iLayerIdx");
		colorIdx = bundle.getInt("iClrIdx");
		mergeFlag = bundle.getInt("iMergeFlag");
		polyType = bundle.getInt("iPolyType");
		selectPointMode = bundle.getBoolean("bSelPoint", false);
		lngMin = bundle.getDouble("dLngMin");
		lngMax = bundle.getDouble("dLngMax");
		srcWidth = bundle.getInt("iSrcWidth");
		srcHeight = bundle.getInt("iSrcHeight");
		setRelatePrjOnMap = bundle.getBoolean("bSetRelatePrjOnMap", false);
		noUseCadTool = bundle.getBoolean("bNoUseCadTool", true);
		if (selectPointMode) {	//选点回流
			hasPendingPick = true;
			cadArgv = (VcCadArgv)bundle.getSerializable("cadArgv");
			cadArgvBackup = (VcCadArgv)bundle.getSerializable("cadArgvBk");
			mercArgvBackup = (VcCadArgv)bundle.getSerializable("m_maCfgBkClassic");
			layerIdx = bundle.getInt("iLayerIdx");
			colorIdx = bundle.getInt("iClrIdx");
			mergeFlag = bundle.getInt("iMergeFlag");
			polyType = bundle.getInt("iPolyType");
			dxfPrjCode = bundle.getInt("iDxfPrjCode");
			importType = bundle.getInt("iImportType");
			cadArgTip = bundle.getString("strCadArgTip");
			selAreaText = bundle.getString("strSelArea");
			setSecure = bundle.getBoolean("bSetSecure");
			projSysName = bundle.getString("mProjSysName");
			lng = bundle.getDouble("lng", 0);
			lat = bundle.getDouble("lat", 0);
			boolean bReal = bundle.getBoolean("bReal",false);
			if (AppContext.mainActivity != null) {
				ActivityUtil.setVisibility(AppContext.mainActivity.pickPointBar, View.VISIBLE);
			}
			if (setRelatePrjOnMap) {
				VcOvRelateProj prj = StringUtil.castSerializable(bundle.getSerializable("ovRelateProj"), VcOvRelateProj.class);
				// With no relate project in the bundle, the method returns here and skips the area
				// check below.
				if (prj == null) return;
				cadArgv.ovRelateProj = prj;
				JNIOMapSrv.AddOvRelateProjListInfo(prj);
				projSysName = StringUtil.toJavaString(prj.strName);
			}
			// A longitude of 0 means no area was picked. Otherwise a Mercator setting is built
			// around the picked longitude; for example, a longitude of 150 fails the 72..138 check
			// and shows the out-of-range message.
			if (lng != 0) {
				if (lng < 72 || lng > 138) {
					oFun.showMessageDialog(this, null, StrUtil.translate("您选择的区域超出范围之外！"));
					return;
				}
				cadArgv.maCfg = new VcMercatorArgv();
				cadArgv.maCfg.iCoordType = 5;
				cadArgv.maCfg.fPrjScale = 1.0;
				cadArgv.maCfg.iConvType = 4;
				cadArgv.maCfg.iFixedProj = JNIOCommon.GetPrjCodeByLng(lng);//设置中心经线
				//判断选点是否在该投影范围内
				if (false == JNIOMapLib.IsPointInBox(lat, lng, bReal, cadArgv.maCfg)) {
					oFun.showMessageDialog(this, null, StrUtil.translate("采用智能解析计算出的坐标参数与该项目实际位置有较大偏差，" +
							"建议改用经典导入模式下的关联点转换坐标设置坐标参数。"));
					return;
				}
			}
		}
	}

	void setTitleText()
	{
		ActivityUtil.setText(titleView, StrUtil.translate("CAD坐标设置"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results that the shared handler consumes stop here.
		if(ActivityUtil.handleCommonResult(this, requestCode, resultCode, data)>=0)return;
		// The relate-project manager can change the list of project names, so the list is rebuilt
		// whatever the result code.
		if(requestCode==reqCodeRelateProj){
			rebuildItems();
			return;
		}
		// A cancelled import still resets the import state and rebuilds; other cancelled results
		// change nothing.
		if (resultCode != RESULT_OK)	{
			if (requestCode== reqCodeImport) {
				resetImportState();
				rebuildItems();
			}
			return;
		}
		Bundle bundle=ActivityUtil.getResultBundle(resultCode, data);
		if(null == bundle)return;
		int kind = 0;
		int iData = 0;
		switch (requestCode) {
		case reqCodeLatLng:
		// Accepts a point from a latitude/longitude picker or from map object selection; selection
		// must yield exactly one object whose point lookup returns 7, otherwise it returns without
		// rebuilding.
		case 21104:
		{
			double lat = 0.0;
			double lng = 0.0;
			if (requestCode == 21104) {
				int[] selObjIds = MapObjSelActivity.lastObjIds;
				if (null == selObjIds || 1 != selObjIds.length)return;
				int idObj = selObjIds[0];
				VcLatLngLv pt = new VcLatLngLv();
				if (7 != JNIOMapSrv.GetObjItemLlGo(idObj, pt, false))
					return;
				lat = pt.lat;
				lng = pt.lng;
			}
			else {
				VcLatLng pt = new VcLatLng();
				pt.lat = bundle.getDouble("lat");
				pt.lng = bundle.getDouble("lng");
				// A point that is not marked as offset is converted with RealLlToGoogleL, so both
				// paths give a point in the same form.
				if (!bundle.getBoolean("bOffset")) {
					JNIOCommon.RealLlToGoogleL(pt);
				}
				lat = pt.lat;
				lng = pt.lng;
			}
			// The resolved point is passed to the trace call before the list is rebuilt.
			StrUtil.trace(lat,lng);
			rebuildItems();
		}
		break;
		case reqCodeImport: {
				bundle.getIntArray("listItemSel");
				resetImportState();
				rebuildItems();
			}
			break;
		case reqCodeMerc: {
				cadArgv.maCfg = (VcMercatorArgv) StringUtil.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
				rebuildItems();
			}
			break;
		case reqCodeSysCrs:	{
				VcSysCrs sysCrs0 = (VcSysCrs)StringUtil.getSerializable(bundle, "oSysCrs", VcSysCrs.class);
				if (null == sysCrs0)return;
				sysCrs = sysCrs0;
				rebuildItems();
			}
			break;
		case reqCodeCenter:
			{
				VcOvCoordCenter ovCoord = (VcOvCoordCenter)StringUtil.getSerializable(bundle, "oOvCoordCenter", VcOvCoordCenter.class);
				if (null == ovCoord)return;
				cadArgv.ovCenter = ovCoord;
				rebuildItems();
			}
			break;
		case reqCodeRelateSet:
			// When the relate screen was opened to pick on the map and did not save, this activity
			// saves its arguments into the returned bundle and finishes with it, passing the pick
			// on to its own caller.
			if (!noUseCadTool) {
				boolean checkSetRelate = bundle.getBoolean("bSetRelatePrjOnMap", false);
				boolean checkSave = bundle.getBoolean("bSave", false);
				if (checkSetRelate && !checkSave) {
					saveArgsToBundle(bundle, true);
					ActivityUtil.finishWithResult(this, bundle);
					return;
				}
			}
			VcOvRelateProj prj = StringUtil.castSerializable(bundle.getSerializable("ovRelateProj"), VcOvRelateProj.class);
			if (null == prj) return;
			cadArgv.ovRelateProj = prj;
			// Registers the returned project in the native relate list and makes it the current
			// scheme, which enables parsing.
			JNIOMapSrv.AddOvRelateProjListInfo(prj);
			projSysName = StringUtil.toJavaString(prj.strName);//当前
			ActivityUtil.setEnabled(actionButton, true);
			rebuildItems();
			break;
		default:
			// Results from SingleCheckActivity: nSelect is the chosen option index and iData is
			// the row position in settingItems. The position is valid only while the list keeps
			// the order that rebuildItems gave it.
			kind = bundle.getInt("nSelect");
			iData = bundle.getInt("iData");
			SettingItem item = settingItems.get(iData);
			if (null == item)return;
			switch(requestCode){
			// Changing the import mode swaps the argument sets, so the list is rebuilt instead of
			// refreshing one row.
			case 0://切换导入模式
				item.selectedIndex = kind;
				importType = item.getSelectedValue();
				switchCoordArgv();
				rebuildItems();
				return;
			case 1://坐标设置
				item.selectedIndex = kind;
				cadArgv.iCadCoordType = item.getSelectedValue();
				refreshCoordHint();
				rebuildItems();
				return;
			// UTM zone and hemisphere only change their own row, so they break out to refresh that
			// row's display.
			case 24://UTM区号
				item.selectedIndex = kind;
				cadArgv.iUtmZone = item.getSelectedValue();
				break;
			case 25://南/北半球
				item.selectedIndex = kind;
				cadArgv.iUtmNorth = item.getSelectedValue();
				break;
			case 28:
			{
				item.selectedIndex = kind;
				ActivityUtil.setEnabled(actionButton, true);
				projSysName = item.getSelectedName();
				rebuildItems();
			}
				return;
			default:
				return;
			}
			item.updateDisplay();
			itemAdapter.notifyDataSetChanged();
		}
}
	
	@Override
	public void onClick(View v)
	{
		if (v == backButton)
		{
			finish();
		}
		else if (v == actionButton)
		{
			// The poll timer starts before startImport, because startImport may stop at a
			// confirmation dialog. Until a progress dialog exists, onImportFinished returns at
			// once on each tick.
			impexTask.setListener(this);
			impexTask.start(500,500);
			startImport(true);
			AppConfig.relatePickPending = false;
			AppConfig.relatePickList.clear();
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before the views exist. It only fills fields, apart from the message dialogs it may
		// show.
		readIntentExtras();
		setContentView(LayoutRes.cadArgImport);
		
		titleView = (TextView)findViewById(ResourceIds.textViewTitle);
		backButton = (Button)findViewById(ResourceIds.buttonBack);
		actionButton = (Button)findViewById(ResourceIds.buttonAction);
		listView = (ListView) findViewById(ResourceIds.listViewItems);
		
		setTitleText();
		// A fresh start loads defaults from native settings; a reopen after a map pick keeps the
		// state that readIntentExtras restored.
		if (!selectPointMode) {
			projSysName = JNIOMapSrv.GetOvRelateProjSysName();//上次选中的关联点项目名
			cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter();//奥维坐标设置
			cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv();	//高斯投影参数
			cadArgv.iPolyType = polyType;
			cadArgv.iUtmZone = JNIOMapSrv.GetFixUtmZone();
			cadArgv.iUtmNorth = 0;
			cadArgv.iPolyType = 0;
			int flag = JNIOMapSrv.GetMapCoordShowFlag();//地图操作菜单选中的坐标模式
			// 5 (UTM) is the default when the system flag matches none of the branches below.
			cadArgv.iCadCoordType = 5;
			if (flag == JNIODef.SYS_COORD_SET_TYPE_ALDADOR)
				cadArgv.iCadCoordType = 1;
			else if (flag == JNIODef.SYS_COORD_SET_TYPE_UTM)
				cadArgv.iCadCoordType = 5;
			else if (flag == JNIODef.SYS_COORD_SET_TYPE_RELATE)
				cadArgv.iCadCoordType = 4;
			else if (flag == JNIODef.SYS_COORD_SET_TYPE_MERC)
				cadArgv.iCadCoordType = 6;
			else if (flag == JNIODef.SYS_COORD_SET_TYPE_LATLNG)
				cadArgv.iCadCoordType = 7;
			else if (flag == JNIODef.SYS_COORD_SET_TYPE_PROJ)
				cadArgv.iCadCoordType = 9;
			// Resets the native DXF box before the projection code is queried.
			JNIOMapLib.DeleteDxfBox();
			JNIOMapLib.InitDxfBox();

			// The detected code decides the starting setup. Above 1, a Mercator setting is built
			// on that code; 1 means CGCS2000 and checks whether the saved setting can be used; any
			// other value falls back to relate points and sets relateFallback.
			int prjCodeTmp = JNIOCommon.GetCGCS2000PrjCode();
			dxfPrjCode = prjCodeTmp;
			boolean isNeedSetDef = false;	//是否需要默认设置投影
			cadArgv.maCfg.bUseOffset = false;
			// After these two assignments cadArgv and cadArgvBackup refer to one object, while
			// mercArgvBackup is a copy of it, so classic mode does not overwrite the smart settings.
			mercArgvBackup = StringUtil.deepCopy(cadArgv);
			cadArgvBackup = cadArgv;
			if (prjCodeTmp > 1) {
				cadArgv.maCfg = new VcMercatorArgv();
				cadArgv.maCfg.iFixedProj = dxfPrjCode;
				cadArgv.maCfg.iCoordType = 5;
				cadArgv.maCfg.fPrjScale = 1.0;
				cadArgv.maCfg.iConvType = 4;
				cadArgv.iCadCoordType = 6;
				isNeedSetDef = true;
			}
			else if (prjCodeTmp == 1) {//选择CGCS2000模式
				// For example, a saved setting with coordinate type 5, conversion type 4 and a
				// projection whose false easting is 500000 is kept; any other setting is replaced
				// by a default.
				if (cadArgv.maCfg.iCoordType != 5) {
					isNeedSetDef = true;
					cadArgv.maCfg = new VcMercatorArgv();
					cadArgv.maCfg.iFixedProj = 4001;
					cadArgv.maCfg.iCoordType = 5;
					cadArgv.maCfg.fPrjScale = 1.0;
					cadArgv.maCfg.iConvType = 4;
				}
				else {
					if (cadArgv.maCfg.iConvType == 4) {
						VcShpPrj prj=new VcShpPrj();
						if(JNIOCommon.FillPrj(cadArgv.maCfg.iFixedProj, prj)&&prj.dFalse_Easting==500000)
							isNeedSetDef = false;
						else
							isNeedSetDef = true;
					}
					else {
						isNeedSetDef = true;
					}
				}
				cadArgv.iCadCoordType = 6;
				cadArgvBackup = cadArgv;
				parseEnabled = false;
			}
			else {
				cadArgv.iCadCoordType = 4;
				relateFallback = true;
				// The fallback still needs setup unless the system display flag is 3.
				isNeedSetDef = (JNIOMapSrv.GetMapCoordShowFlag()==3)?false:true;
			}
			// Keeps the classic copy on the same coordinate type as the smart set.
			mercArgvBackup.iCadCoordType = cadArgv.iCadCoordType;
			// The button stays disabled when CGCS2000 needs a default or the code is 0.
			// refreshCoordHint runs while created is still false, so it cannot turn the button
			// back on.
			if ((isNeedSetDef && (dxfPrjCode == 1)) || (dxfPrjCode == 0)) {
				ActivityUtil.setEnabled(actionButton, false);
			}
			refreshCoordHint();
		}
		actionButton.setOnClickListener(this);
		ActivityUtil.setVisibility(actionButton,View.VISIBLE);
		ActivityUtil.setText(actionButton, StrUtil.translate("开始解析"));
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		itemAdapter=new SettingItemAdapter(this, settingItems);
		listView.setAdapter(itemAdapter);
		resetImportState();
		rebuildItems();
		created = true;
	}
	
	@Override
	protected void onDestroy()
	{
		// Clears the static selection so a later map-selection result cannot read stale object
		// ids.
		if(null != MapObjSelActivity.lastObjIds)MapObjSelActivity.lastObjIds = null;
		impexTask.stop();
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long row)
	{
		if (parent != listView) return;
		SettingItem item = settingItems.get(pos);
		if (null == item)return;
		// Tapping a switch row acts like tapping the switch, passing the inverted state to the
		// toggle listener.
		if(item.viewType == 2)
			item.toggleListener.onToggle(item.toggleView, !item.checked);
		// These are the option rows; the others act through their buttons or do nothing on tap.
		if (item.id == itemKindOne || item.id == itemKindNone || item.id == itemKindTwentyFour ||
				item.id == itemKindTwentyFive || item.id == itemKindTwentyEight)
		{
			SingleCheckActivity.startForItem(this,pos, item);
		}
	}

	/**
	 * Called on each timer tick. dismissProgress sets progressDialog to null, so the result is
	 * handled once per parse, and ticks after that, or after a cancel, return early.
	 */
	public void onImportFinished()
	{
		if (progressDialog==null)
			return;
		// Nothing happens before the thread sets a state or after the native exit flag is raised.
		if(importState==0 || JNIOVar.GetExitFlagImpex()!=0)return;	//没有导入或退出时不刷新
		int cntAdd = JNIOVar.GetCntAddImpex();
		switch(importState){
		case 3: {
				dismissProgress();
				int cntRemove = 0;
				// Objects outside the coordinate system are deleted from the group. For example,
				// 10 added with 2 removed shows a dialog naming 2, and the result opens after it
				// is dismissed.
				if (cntAdd > 0) {
					cntRemove = JNIOCommon.DelInvalidLngLatMapObj(objItemHandle);
				}
				if (cntAdd > 0) {
					if (cntRemove > 0) {
						DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
							openImportResult();
						};
						oFun.showAlertDialog(this, null, StrUtil.formatArgs(StrUtil.translatePlural("发现%1个对象超出坐标系，系统将对其进行删除。", cntRemove), cntRemove),
								listener, StrUtil.translate("确定"));
					}
					else
						openImportResult();
				} else {
					if (null != importErrorMsg) {//有解析错误信息,显示
						oFun.showMessageDialog(this, null, importErrorMsg);
					} else {
						oFun.showToast(this, StrUtil.translate("没有可导入的对象"));
					}
				}
			}
		}
	}

	/**
	 * Type 4 with an invalid relate project stops before any native state is changed. Otherwise
	 * the native DXF state is reset, the arguments are pushed and parsing starts.
	 */
	void startImport(boolean userClick) {
		// On a user click, a default Aldador center asks for confirmation first. The confirmed call
		// passes false so it does not ask again.
		if(cadArgv.iCadCoordType == 1 && userClick && JNIOCommon.IsDefaultOvCoord(cadArgv.ovCenter)) {
			DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
				startImport(false);
			};
			oFun.showConfirmDialog(this, null, StrUtil.format("%s\n(%s: %s)\n%s",
					StrUtil.translate("检测到奥维中心点为默认值, 大数多情况下这是一个错误的参数"),
					StrUtil.translate("提示"), StrUtil.translate("奥维中心点需要设置在导入导出对象的附近"), StrUtil.translate("确定要继续吗？")), listener);
			return;
		}
		if (this.cadArgv.iCadCoordType == 4) {
			if (!oFun.checkRelateProjValid(CadArgImportActivity.this, projSysName))
				return;
		}
		JNIOMapLib.InitDxf();
		applyDxfArgv();
		runParse();
	}


	/**
	 * The exit flag, added count and state are reset before the thread starts, so onImportFinished
	 * does not act on an earlier run.
	 */
	void runParse(){
		JNIOVar.SetExitFlagImpex(0);
		JNIOVar.SetCntAddImpex(0);
		importState=0;
		String title=StrUtil.format("%s ... ", StrUtil.translate("解析文件"));
		String msg=StrUtil.format("%s ... ", StrUtil.translate("正在解析文件"));
		showProgress(title, msg);
		msg=StrUtil.format("%s ... ", StrUtil.translate("正在读取文件"));
		MessageDialog pd=progressDialog;
		if(pd!=null){
			pd.setMessageText(msg);
			pd.refresh();
		}
		new Thread() {//创建线程并运行
			@Override
			public void run(){
				// State 2 is written before decoding and 3 after it; onImportFinished acts only on
				// 3.
				importState = 2;
				decodeDxfGroup();	//转换成对象
				importState = 3;//导入结束
			}
		}.start();
	}

	/**
	 * A screen reopened after a pick has no caller waiting for the handle, so it opens the import
	 * screen itself. A normal start returns the handle to its caller.
	 */
	void openImportResult() {
		Bundle bundle2 = new Bundle();
		if (selectPointMode) {
			bundle2.putLong("lpObjItem", objItemHandle);
			bundle2.putBoolean("bShowMerTip", false);
			bundle2.putBoolean("bDeleteFile", false);
			bundle2.putBoolean("bParsetCad", true);
			ActivityUtil.startWithBundle(this, MapObjImportActivity.class, bundle2);
		} else {
			bundle2.putLong("lLongData", objItemHandle);
			ActivityUtil.finishWithResult(this, bundle2);
		}
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		oFun.setBusy(AppConfig.busyFlag, false);
	}

	void resetImportState()
	{
	}

	/**
	 * Works out the select-area button and the tip line from the mode, the detected code and the
	 * coordinate type. For example, in smart mode with code 1 and type 6, setSecure is true and
	 * the tip suggests picking an area; with code 2 and type 6, no clause matches, so the button
	 * is hidden and the tip is empty.
	 */
	void refreshCoordHint() {
		if (created) {
			parseEnabled = true;
			ActivityUtil.setEnabled(actionButton, true);
		}
		int coordType = cadArgv.iCadCoordType;
		if (importType == 1) {	//经典模式下
			if (coordType == 4)
			{
				selAreaText = StrUtil.translate("快速设置关联点");
				setSecure = true;
			}
			else {
				selAreaText = StrUtil.translate("选取区域");
				setSecure = false;
			}
		}
		else {	//智能模式下
			if(coordType == 4)
				selAreaText = StrUtil.translate("快速设置关联点");
			else
				selAreaText = StrUtil.translate("选取区域");
			setSecure = (dxfPrjCode == 0) 
				|| (dxfPrjCode >= 1 && coordType == 4) 
				|| (dxfPrjCode == 1 && coordType == 6)
				;
			// The engineering coordinate type never shows the select-area button in smart mode.
			if (cadArgv.iCadCoordType == 9) {
				setSecure = false;
			}
		}
		
		if (coordType == 4)
		{
			cadArgTip = StrUtil.formatArgs(StrUtil.translate("建议通过[%1]设置坐标系"), StrUtil.translate("快速设置关联点"));
		}
		else if (importType == 0)
		{
			if (coordType == 6 && setSecure) {
				cadArgTip = StrUtil.formatArgs(StrUtil.translate("建议通过[%1]设置坐标系"), StrUtil.translate("选取区域"));
			}
			else {
				cadArgTip = "";
			}
		}
		else {
			cadArgTip = "";
		}
	}
	
	void switchCoordArgv() {
		// Entering smart mode stores the classic set in mercArgvBackup and restores the smart set.
		// After that, cadArgv and cadArgvBackup are one object, so the type changes below apply to
		// the shown arguments.
		if (importType == 0) {	//智能导入
			mercArgvBackup = cadArgv;
			extendedCoordList = false;
			cadArgv = cadArgvBackup;
			cadArgvBackup.iCadCoordType = 4;
			if (dxfPrjCode >= 1) {
				// With a detected non-CGCS projection, its code is written into the Mercator
				// setting, and the classic backup also points at this same set.
				if (dxfPrjCode > 1) {
					mercArgvBackup = cadArgvBackup;
					cadArgvBackup.maCfg.iFixedProj = dxfPrjCode;
					cadArgvBackup.maCfg.iCoordType = 5;
					cadArgvBackup.maCfg.fPrjScale = 1.0;
					cadArgvBackup.maCfg.iConvType = 4;
				}
				cadArgvBackup.iCadCoordType = 6;
				selectPointMode = false;
			}
		}
		else {	//经典导入
			// Entering classic mode keeps the smart set and reloads the center and Mercator
			// settings from native settings, so classic mode starts from the system values.
			cadArgvBackup = cadArgv;
			cadArgv = mercArgvBackup;
			cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter();
			cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv();
			extendedCoordList = true;
		}
		refreshCoordHint();
	}

	/**
	 * Writes the same keys that readIntentExtras reads. bSelPoint is always true, so the reopened
	 * activity restores from this bundle.
	 */
	public void saveArgsToBundle(Bundle bundle, boolean selPoint) {
		bundle.putSerializable("cadArgv", cadArgv);
		bundle.putSerializable("cadArgvBk", cadArgvBackup);
		bundle.putSerializable("m_maCfgBkClassic", mercArgvBackup);
		bundle.putString("strPath", filePath);
		bundle.putInt("iLayerIdx", layerIdx);
		bundle.putInt("iClrIdx", colorIdx);
		bundle.putInt("iMergeFlag", mergeFlag);
		bundle.putInt("iPolyType", polyType);
		bundle.putInt("iSrcWidth", srcWidth);
		bundle.putInt("iSrcHeight", srcHeight);
		bundle.putBoolean("bNoUseCadTool", noUseCadTool);
		bundle.putInt("iDxfPrjCode", dxfPrjCode);
		bundle.putInt("iImportType", importType);
		bundle.putString("mProjSysName", projSysName);
		bundle.putString("strCadArgTip", cadArgTip);
		bundle.putString("strSelArea", selAreaText);
		bundle.putBoolean("bSetSecure", setSecure);
		bundle.putBoolean("bSelPoint", true);
	}

	/**
	 * Rebuilds every row from the current state. Row order matters because onActivityResult finds
	 * rows by position: tip, import mode, coordinate type, apply-to-system, the type-specific
	 * rows, then the common buttons.
	 */
	public void rebuildItems()
	{
		settingItems.clear();
		SettingItem item;
		ArrayList<String> listStr;
		ArrayList<Integer> listInt;

		item = new SettingItem(cadArgTip, -1);
		settingItems.add(item);

		listStr = new ArrayList<String>();
		listInt = new ArrayList<Integer>();
		listStr.add(StrUtil.translate("智能转换"));
		listStr.add(StrUtil.translate("经典转换"));
		listInt.add(0);
		listInt.add(1);
		item = new SettingItem(StrUtil.translate("导入模式"), itemKindNone);
		item.viewType = 32768;
		item.optionNames = listStr;
		item.optionValues = listInt;
		item.selectValue(importType, 0);
		item.updateDisplay();
		settingItems.add(item);

		listStr = new ArrayList<String>();
		listInt = new ArrayList<Integer>();
		// Classic mode offers six types. Smart mode offers only relate points, Mercator and
		// engineering coordinates.
		if (extendedCoordList) {
			listStr.add(StrUtil.translate("经纬度"));
			listStr.add(StrUtil.translate("奥维平面坐标"));
			listStr.add(StrUtil.translate("关联点转换坐标"));
			listStr.add(StrUtil.translate("UTM坐标"));
			listStr.add(StrUtil.translate("横轴墨卡托投影坐标"));
			listStr.add(StrUtil.translate("工程坐标系"));
			listInt.add(7);
			listInt.add(1);
			listInt.add(4);
			listInt.add(5);
			listInt.add(6);
			listInt.add(9);
		}
		else {
			listStr.add(StrUtil.translate("关联点转换坐标"));
			listStr.add(StrUtil.translate("横轴墨卡托投影坐标"));
			listStr.add(StrUtil.translate("工程坐标系"));
			listInt.add(4);
			listInt.add(6);
			listInt.add(9);
		}
		item = new SettingItem(StrUtil.translate("坐标设置"), itemKindOne);
		item.viewType = 32768;
		item.optionNames = listStr;
		item.optionValues = listInt;
		item.selectValue(cadArgv.iCadCoordType, 0);
		item.updateDisplay();
		settingItems.add(item);
		
		if (cadArgv.iCadCoordType != 7){
			item = new SettingItem(StrUtil.translate("应用到系统设置"), itemKindTwo);
			item.buttonText = item.title;
			item.viewType = 64;
			item.actionListener = this;
		}
		else {
			item = new SettingItem("", -1);
		}
		settingItems.add(item);
		
		String tip = null;
		if (cadArgv.iCadCoordType == 1)	//奥维平面坐标
		{
			item = new SettingItem(StrUtil.translate("奥维中心点"), itemKindTwentyTwo);
			item.viewType = 65536;
			VcOvCoordCenter ov = cadArgv.ovCenter;
			// Center, latitude and unit are printed rounded to whole numbers, with a g prefix when
			// the center is in GCJ coordinates.
			item.detailText = StrUtil.format("%s%.0f,%.0f,%.0f,%d,%d", 
				CoordUtil.isGcjCoord(ov.cLng,ov.cLat) ? "g" : "", ov.cLng, ov.cLat, ov.fUnit, ov.iOffX, ov.iOffY);
			settingItems.add(item);
			tip = "设置";
		}
		else if (cadArgv.iCadCoordType == 5)	//UTM坐标系的设置
		{
			int i;
			listStr = new ArrayList<String>();
			listInt = new ArrayList<Integer>();
			// Options 1 to 60, each with the same display text and value.
			for (i = 1; i<=60; i++) {
				listStr.add(String.valueOf(i)); listInt.add(i);
			}
			item = new SettingItem(StrUtil.translate("UTM区号"), itemKindTwentyFour);
			item.viewType = 32768;
			item.optionNames = listStr;
			item.optionValues = listInt;
			item.selectValue(cadArgv.iUtmZone, 0);
			item.updateDisplay();
			settingItems.add(item);

			listStr = new ArrayList<String>();
			listInt = new ArrayList<Integer>();
				listStr.add(StrUtil.translate("北半球")); listInt.add(0);
				listStr.add(StrUtil.translate("南半球")); listInt.add(1);
			item = new SettingItem(StrUtil.translate("南北半球"), itemKindTwentyFive);
			item.viewType = 32768;
			item.optionNames = listStr;
			item.optionValues = listInt;
			item.selectValue(cadArgv.iUtmNorth, 0);
			item.updateDisplay();
			settingItems.add(item);
		}
		else if (cadArgv.iCadCoordType == 4)	//关联点的设置
		{
			tip = StrUtil.translate("方案管理");
			
			item = new SettingItem(StrUtil.translate("当前方案"), itemKindTwentyEight);
			item.viewType = 32768;
			item.optionNames = CustomCoordSetActivity.getRelateProjNames();
			// If the scheme is found, its average error is computed. For example, an error of
			// 12.345 shows as 12.35 in the tip, while an error of -1 or of 30 and above clears the
			// tip.
			if (item.selectName(projSysName, -1)) {
				double[] avgErr = { 0 };
				cadArgv.ovRelateProj = JNIOMapSrv.FindOvRelateProjListInfo(projSysName);
				// A missing project returns here, before the remaining rows are added and before
				// the adapter is notified.
				if (cadArgv.ovRelateProj == null) {
					return;
				}
				if (JNIOMapLib.SetRelatePtToCGCSCoord(false, cadArgv.ovRelateProj, avgErr)) {
					if (avgErr[0] != -1.0 && avgErr[0] < 30) {	//该值有效
						relateTip = StrUtil.formatArgs(StrUtil.translate("智能解析法假定该文件的坐标系为CGCS2000。\r\n该方法产生的误差大致在%1m之内"), 
								StrUtil.format("%.02f", avgErr[0]));
					}
					else {
						relateTip = "";
					}
				}
				else {
					relateTip = "";
				}
			}
			item.updateDisplay();
			settingItems.add(item);
			// relateTip is a field, so when the name is not found, the text from the last rebuild
			// is shown again.
			if(!relateTip.isEmpty()){
				item=new SettingItem(relateTip,-1);
				settingItems.add(item);
			}
		}
		else if (cadArgv.iCadCoordType == 6)	//横轴墨卡托投影参数
		{
			String tmp = "";
			if(importType == 0){
				// Before an area is picked or system settings are used, the row explains what is
				// needed instead of showing projection info.
				if (dxfPrjCode == 1 && !hasPendingPick){
						tmp += StrUtil.translate("[智能转换]模式假定该文件的坐标系为CGCS2000。\r\n"
								  + "您需要点击[选取区域]选择项目的大概位置或[使用系统设置]，"
								  + "以便确定出中央经线，才能解析文件。");
				}
				else {
					tmp += JNIOCommon.GetMerCfgInfo(cadArgv.maCfg);
				}
			}
			else{
				// The prefix appears only when the configured projection is the one detected in
				// the file.
				if(dxfPrjCode == cadArgv.maCfg.iFixedProj){
					tmp += StrUtil.translate("该文件的坐标系可能为：\r\n") + JNIOCommon.GetMerCfgInfo(cadArgv.maCfg);
				}
				else{
					tmp +=JNIOCommon.GetMerCfgInfo(cadArgv.maCfg);
				}
			}
			
			item = new SettingItem(tmp, -1);
			settingItems.add(item);
			tip = "设置";
		}
		else if (cadArgv.iCadCoordType == 9) {//工程坐标设置
			String tmp = JNIOCommon.GetProjCfgInfo(sysCrs);
					
			item = new SettingItem(tmp, -1);
			settingItems.add(item);
			tip = "设置";
		}
		else if (cadArgv.iCadCoordType == 7)
		{
			item = new SettingItem(StrUtil.translate("GCJ-02坐标"), itemKindTwentySeven);
			item.viewType = 2;
			item.checked = cadArgv.bOffsetLl;
			item.toggleListener = this;
			settingItems.add(item);
		}
		else {
			tip = "设置";
		}

		//设置坐标
		if(null != tip){
			item = new SettingItem(StrUtil.translate(tip), itemKindThree);
			item.buttonText = item.title;
			item.viewType = 64;
			item.actionListener = this;
			item.enabled = parseEnabled;
			settingItems.add(item);
			
			if (setSecure) {
				item=new SettingItem(selAreaText,itemKindFour);
				item.buttonText = item.title;
				item.viewType = 64;
				item.actionListener = this;
				settingItems.add(item);
			}
		}
		//使用系统设置
		item = new SettingItem(StrUtil.translate("使用系统设置"), itemKindSeven);
		item.buttonText = item.title;
		item.viewType = 64;
		item.actionListener = this;
		settingItems.add(item);
		//如何选择坐标系
		item = new SettingItem(StrUtil.translate("如何选择坐标系"), itemKindSix);
		item.buttonText = item.title;
		item.viewType = 64;
		item.actionListener = this;
		settingItems.add(item);
		
		itemAdapter.notifyDataSetChanged();
	}

	public void applyDxfArgv(){
		// Sends the full argument state to native code; smart mode is passed only when importType
		// is 0, and native decoding uses these values.
		smartImportMode = importType==0?true:false;
		JNIOMapLib.SetDxfArgv(cadArgv, sysCrs, cadArgv.iCadCoordType, cadArgv.iUtmZone, cadArgv.iUtmNorth, smartImportMode,projSysName, colorIdx, layerIdx, mergeFlag, polyType, srcWidth, srcHeight);
	}
}
