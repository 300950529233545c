/*
 * Presents a list-based screen for choosing how CAD (dwg/dxf) coordinates map onto the map's
 * coordinate systems, both for importing a file (strPath) and for exporting data (bExportOut).
 * onCreate reads the launching extras through initBundleData, then seeds cadArgv either from the
 * native map service's current settings or from the data extent. After that, rebuildItems turns
 * the state fields into SettingItem rows. Row taps open SingleCheckActivity or sub-editors; their
 * results come back through onActivityResult, which updates cadArgv and the flag fields and
 * rebuilds the list. startExport packs the chosen settings into a bundle returned to the caller,
 * or forwards it to KmlExportActivity when this instance was relaunched after a map point pick.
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

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

/**
 * Registers itself as the listener for its buttons, list clicks, button rows (actionListener) and
 * switch rows (toggleListener), so every callback mutates the same state fields that rebuildItems
 * later turns back into rows.
 */
public class CadArgActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, ItemActionListener, SlipButton.OnToggleListener 
{

    TextView titleText;
    
	Button closeButton;
	Button actionButton;

	ListView listView;

	/**
	 * Centre point passed in as "oCenterLl". It is used only on a fresh start, not after a point
	 * pick, to choose the UTM zone and hemisphere and to replace a default ovCenter.
	 */
	VcLatLngExt centerLl;
	
	/**
	 * Name of the relate-point scheme. It is chosen in the TYPE_RELATE_PROJ row, carried through
	 * the point pick, and checked with oFun.checkRelateProjName before it is applied or exported.
	 */
	String projSysName;
	
	/**
	 * Request codes for sub-screens. They must stay outside the 0–32 range of the TYPE_ constants,
	 * because onActivityResult compares requestCode against both sets.
	 */
	final int REQ_PICK_POINT = 102;
	final int REQ_LIST_SELECT = 103;
	final int REQ_MERCATOR = 104;
	final int REQ_OV_CENTER = 105;
	final int REQ_RELATE_PROJ = 106;
	final int REQ_RELATE_SET = 107;
	final int REQ_SYS_CRS = 108;

	/**
	 * cadArgv is the working configuration that is serialized for the point pick and for export.
	 * cadArgvBk is a snapshot taken in onCreate when iDxfPrjCode is 1, and it is restored whenever
	 * the import mode is switched away from value 1.
	 */
	VcCadArgv cadArgv = new VcCadArgv();
	VcCadArgv cadArgvBk = new VcCadArgv();
	/**
	 * Engineering CRS used when iCadCoordType is 9. It is filled from the data extent on export,
	 * from the system setting by "use system settings", or from PrjSysSetActivity.
	 */
	VcSysCrs sysCrs = new VcSysCrs();
	
	String strPath = null;
	
	/**
	 * True when exporting. It selects which rows are built, the action button label and the
	 * 6-degree width check.
	 */
	boolean bExportOut = false;
	/**
	 * Drives the enabled state of the coordinate-type row and of the settings button. It is false
	 * only after onCreate detects iDxfPrjCode 1, or after an import-mode value other than 1 is
	 * chosen.
	 */
	boolean bUtmDefault = true;
	/**
	 * State of the smart-conversion switch. startExport passes it on only when bRelateOk holds and
	 * SetRelatePtToCGCSCoord succeeds.
	 */
	boolean bUseNewDxf = false;
	boolean bRelateOk = false;
	/**
	 * bRelateFlag records that onCreate fell back to type 4 (iDxfPrjCode 0 or below). bQuickRelate
	 * mirrors it only while the coordinate type is 4, and it adds the quick relate-point button.
	 */
	boolean bQuickRelate = false;
	boolean bRelateFlag = false;
	/**
	 * bSelPoint is true when this instance was relaunched from the main map after an area pick,
	 * with its state restored from the extras.
	 */
	boolean bSelPoint = false;
	boolean bRelateInit = false;
	/**
	 * Set once an area pick or "use system settings" has happened. In the smart import mode it
	 * allows the action button and switches the type-6 tip from the instruction text to the config
	 * info.
	 */
	boolean bSelectPending = false;
	
	/**
	 * Becomes true at the end of onCreate. Only after that does a coordinate-type selection enable
	 * the action button.
	 */
	boolean bInited = false;
	
	int iClrIdx = 0;
	int iLayerIdx = 0;
	int iMergeFlag = 0;
	/**
	 * Stays -1 on export. On import it holds JNIOCommon.GetCGCS2000PrjCode(): a value above 1
	 * fixes the projection, 1 adds the import-mode row and area pick, and 0 or below falls back to
	 * relate points.
	 */
	int iDxfPrjCode = -1;
	/**
	 * Value of the import-mode row: 0 for the first entry, 1 for the second. It is also forced to
	 * 1 by "use system settings".
	 */
	int iImportType = 0;
	
	/**
	 * initBundleData overwrites these bounds with the extras, and absent keys become 0.0. Export
	 * compares dLngMax - dLngMin against 6 degrees and uses the centre of the box to pick
	 * projections.
	 */
	double dLngMin = 1000;
	double dLngMax = -1000;
	double dLatMin = 1000;
	double dLatMax = -1000;
	
	/**
	 * Point picked on the main map, read from "lng"/"lat" after relaunch. A dLng of 0 means no
	 * point was supplied.
	 */
	double dLng = 0;
	double dLat = 0;
	
	/**
	 * Non-empty only when the selected relate scheme converts with an error estimate below 30. It
	 * is then shown under the smart-conversion switch.
	 */
	String strRelateTip = "";

	/**
	 * Rebuilt wholesale by rebuildItems. A row's list position is sent to SingleCheckActivity and
	 * read back as "iData", so the row order must not change between launching the picker and
	 * handling its result.
	 */
	ArrayList<SettingItem> items = new ArrayList<SettingItem>();
	SettingItemAdapter adapter = null;

	// row types; the selectable ones are also used as request codes
	final int TYPE_IMPORT_MODE = 0;
	final int TYPE_COORD_TYPE = 1;
	final int TYPE_APPLY_SYS = 2;
	final int TYPE_COORD_SET = 3;
	final int TYPE_SEL_AREA = 4;
	final int TYPE_EXPORT = 5;
	final int TYPE_HELP = 6;
	final int TYPE_USE_SYS = 7;
	final int TYPE_SMART_CONV = 8;
	
	/**
	 * Row types from 22 upward are value pickers, switches or info rows rather than buttons. Plain
	 * text and spacer rows use -1, which no handler matches.
	 */
	final int TYPE_OV_CENTER = 22;
	final int TYPE_RESERVED_1 = 23;
	final int TYPE_UTM_ZONE = 24;
	final int TYPE_UTM_NORTH = 25;
	final int TYPE_RESERVED_2 = 26;
	final int TYPE_OFFSET_LL = 27;
	final int TYPE_RELATE_PROJ = 28;
	final int TYPE_LAYER = 29;
	final int TYPE_COLOR = 30;
	final int TYPE_MERGE = 31;
	final int TYPE_POLY = 32;
	

	/**
	 * Handles the button rows (viewType 64) built by rebuildItems, dispatching on the row type
	 * stored in the SettingItem.
	 */
	@Override
	public void onRowAction(ArrayAdapter arrayadapter, int listrawId, View rawViewSrc,
			SettingItem itemSrc, Object strExt) {
		int iRowType = itemSrc.rowType;

		if (iRowType == TYPE_APPLY_SYS ) {
// On confirmation, writes the current cadArgv into the system coordinate setting and sets the
// matching show flag for types 1, 5, 4, 6 and 9. Type 4 stops silently if the scheme name fails
// the check. Any other type shows the error toast with its value and skips the success toast.
DialogInterface.OnClickListener alertYes=new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) 
	{
		if ( cadArgv.iCadCoordType == 1 ) {
			JNIOMapSrv.SetAldadorCoordCenter( cadArgv.ovCenter );
			JNIOMapSrv.SetMapCoordShowFlag( 0 );
		} else if ( cadArgv.iCadCoordType == 5 ) {
			JNIOMapSrv.SetFixUtmZone( cadArgv.iUtmZone );
			JNIOMapSrv.SetMapCoordShowFlag( 1 );
		} else if ( cadArgv.iCadCoordType == 4 ) {
		    boolean bHaveRelateProj = oFun.checkRelateProjName(CadArgActivity.this, projSysName);
			if ( !bHaveRelateProj ) return;
			JNIOMapSrv.SetOvRelateProjSysName(projSysName);
			JNIOMapSrv.SetMapCoordShowFlag(3);
		} else if ( cadArgv.iCadCoordType == 6 ) {
			JNIOMapSrv.SetMercatorArgv(cadArgv.maCfg);
			JNIOMapSrv.SetMapCoordShowFlag(4);
		} else if ( cadArgv.iCadCoordType == 9 ) {
            JNIOMapLib.SetSysProjStr(sysCrs);
            JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_PROJ);
		} else {
			oFun.showToast(CadArgActivity.this, StrUtil.formatIndexed(StrUtil.translate("未知错误[%1]"), cadArgv.iCadCoordType ) );				
			return;
		}
		oFun.showToast(CadArgActivity.this, StrUtil.translate("操作成功") );
	}
};		
			oFun.showConfirm(this, null, StrUtil.translate("将当前'CAD坐标设置的值'应用到系统设置的'坐标系'选项中"), alertYes);
		} else if ( iRowType == TYPE_COORD_SET ) {
			
			// Opens the editor that matches the current coordinate type. Types 5 and 7 get no
			// settings button from rebuildItems, so they have no branch here.
			if ( cadArgv.iCadCoordType == 1 ) {
				openOvCenterEditor();
			} else if ( cadArgv.iCadCoordType == 4 ) {
				ViewUtil.startForResult(CadArgActivity.this, RelateProjMgrActivity.class, REQ_RELATE_PROJ, null);
			} else if ( cadArgv.iCadCoordType == 6 ) {
				Bundle b = new Bundle();

				b.putSerializable("oMerArgv", cadArgv.maCfg);
				ViewUtil.startForResult(CadArgActivity.this, MercatorCoordActivity.class, REQ_MERCATOR, b);
			} else if ( cadArgv.iCadCoordType == 9 ) {
                Bundle b = new Bundle();
                b.putSerializable("oSysCrs", sysCrs);
                ViewUtil.startForResult(CadArgActivity.this, PrjSysSetActivity.class, REQ_SYS_CRS, b);				
			}
		} else if ( iRowType == TYPE_EXPORT ) {	
			
			// A wide export asks for confirmation first. For example, dLngMin 100 and dLngMax
			// 107.5 give a span of 7.5, which is more than 6, so the dialog is shown. Both paths
			// call startExport(true), so the default-centre check still runs.
			if ( bExportOut && dLngMax - dLngMin > 6 ) {
DialogInterface.OnClickListener alertYes=new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
	startExport(true);
}};    		
				oFun.showConfirmWithYes(this, null, StrUtil.translate("导出数据的经度范围超过6度，是否继续？"), alertYes, StrUtil.translate("是"));
				return;
			}
			startExport(true);
			 
		} else if ( iRowType == TYPE_HELP ) {
			oFun.openWebLink(CadArgActivity.this, StringUtil.toStr( JNIOmClient.GetHelpWebLink(oFun.HelpId.CoordSystemIntro.getCode())) );
			
		} else if ( iRowType == TYPE_SEL_AREA ) {
			// Enables the action button, then either hands the full state to the main map for an
			// area pick or opens RelateProjSetActivity. The relate-set screen is used only on
			// export, or when iDxfPrjCode is 0 or 1 and the type is 4.
			ViewUtil.setEnabled( actionButton, true );
			Bundle b = new Bundle();
			if ( ( (iDxfPrjCode != 0 && iDxfPrjCode != 1) || cadArgv.iCadCoordType != 4 ) && !bExportOut ) {
				// pick a point on the main map, which reopens this activity with the saved state
				bSelectPending = true;
				// These keys mirror the ones initBundleData reads back when "bSelPoint" is true,
				// so any new state field must be added in both places. "lng", "lat" and "bReal"
				// are not put here; initBundleData defaults them to 0 and false when they are
				// absent.
				b.putSerializable("cadArgv", cadArgv);
				b.putSerializable("cadArgvBk", cadArgvBk);
				b.putString("strPath", strPath);
				b.putInt("iLayerIdx", iLayerIdx);
				b.putInt("iClrIdx", iClrIdx);
				b.putInt("iMergeFlag", iMergeFlag);
				b.putInt("iDxfPrjCode", iDxfPrjCode);
				b.putInt("iImportType", iImportType);
				b.putBoolean("bUtmDefault", bUtmDefault);
				b.putBoolean("bQuickRelate", bQuickRelate);
				b.putBoolean("bRelateFlag", bRelateFlag);
				b.putString("mProjSysName", projSysName);
				b.putBoolean("bSelPoint", true);
				// Registers this class and bundle with the main activity, closes this screen as
				// cancelled, and prepares the main map for a long-press pick by hiding its bottom
				// bar and setting SelPointState.bSelecting.
				AppContext.mainActivity.setReturnActivity(getClass(), b, null);
				ViewUtil.finishCanceled(this, null);
				AppContext.showLongTip(StrUtil.translate("请在项目所在区域附近长按选点"), AppContext.mainActivity, 50000);
				AppContext.mainActivity.bottomBar.setMode(0);
				ViewUtil.setVisibility( AppContext.mainActivity.bottomBar, View.GONE );
				SelPointState.bSelecting = true;
				return;
			}
			// Opens the relate-point editor with the same-point check and fast point entry
			// enabled. Its result arrives as REQ_RELATE_SET.
			b.putBoolean("bCheckSame", true);
			b.putBoolean("bFastAddPt", true);
			b.putBoolean("bCompany", false);
			ViewUtil.startForResult(CadArgActivity.this, RelateProjSetActivity.class, REQ_RELATE_SET, b);
		} else if ( iRowType == TYPE_USE_SYS ) {
			// Copies the system coordinate setting into cadArgv, mapping show flags to types
			// exactly as onCreate does. Show flag 2 is rejected with an alert, and any unmatched
			// flag leaves type 5.
			iImportType = 1;
			int iShowFlag = JNIOMapSrv.GetMapCoordShowFlag();
			// lat/lng display is not supported by dwg/dxf
			if ( iShowFlag == 2 ) {
				oFun.showAlert( this, null, StrUtil.translate("导出dwg/dxf文件不支持经纬度坐标") );
				return;
			}
			bSelectPending = true;
			ViewUtil.setEnabled( actionButton, true );
			int iCoordType = 5;
			if ( iShowFlag == JNIODef.SYS_COORD_SET_TYPE_ALDADOR ) {
				iCoordType = 1;
			} else if ( iShowFlag == JNIODef.SYS_COORD_SET_TYPE_UTM ) {
				iCoordType = 5;
			} else if ( iShowFlag == JNIODef.SYS_COORD_SET_TYPE_RELATE ) {
				iCoordType = 4;
			} else if ( iShowFlag == JNIODef.SYS_COORD_SET_TYPE_MERC ) {
				iCoordType = 6;
			} else if ( iShowFlag == JNIODef.SYS_COORD_SET_TYPE_PROJ ) {
				iCoordType = 9;
			}
			cadArgv.iCadCoordType = iCoordType;
			if ( iCoordType == 4 ) {
				projSysName = JNIOMapSrv.GetOvRelateProjSysName();
			}
			if ( iCoordType == 9 ) {
				sysCrs = JNIOMapLib.GetSysProjStr();
			}
			// The centre and Mercator config are reloaded whatever type was chosen, so switching
			// type afterwards shows the system values.
			cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter();
			cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv();
			bUtmDefault = true;
			if ( cadArgv.iCadCoordType != 4 ) {
				bQuickRelate = false;
			}
			rebuildItems();
		}
	}

	/**
	 * Returns false and finishes when there are no extras, and onCreate then stops before
	 * inflating the layout. The export flag, path, centre and extent are read on every launch, but
	 * the rest of the state is restored only when bSelPoint is set.
	 */
	boolean initBundleData() {
		
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.log(this,"InitBundleData bundle == null");
			finish();
			return false;
		}
		
		bExportOut = bundle.getBoolean("bExportOut");
		strPath = bundle.getString("strPath");
		this.centerLl = (VcLatLngExt) StringUtil.castTo(
				bundle.getSerializable("oCenterLl"), VcLatLngExt.class);
		
		bSelPoint = bundle.getBoolean("bSelPoint", false);
		
		dLngMin = bundle.getDouble("dLngMin");
		dLngMax = bundle.getDouble("dLngMax");
		dLatMin = bundle.getDouble("dLatMin");
		dLatMax = bundle.getDouble("dLatMax");
		if ( bSelPoint ) {
			bSelectPending = true;
			cadArgv = (VcCadArgv) bundle.getSerializable("cadArgv");
			cadArgvBk = (VcCadArgv) bundle.getSerializable("cadArgvBk");
			iLayerIdx = bundle.getInt("iLayerIdx");
			iClrIdx = bundle.getInt("iClrIdx");
			iMergeFlag = bundle.getInt("iMergeFlag");
			iDxfPrjCode = bundle.getInt("iDxfPrjCode");
			iImportType = bundle.getInt("iImportType");
			projSysName = bundle.getString("mProjSysName");
			// bUtmDefault and the quick relate flags come back from the bundle. bUtmDefault falls
			// back to the restored import type.
			bUtmDefault = bundle.getBoolean("bUtmDefault", iImportType==1);
			bQuickRelate = bundle.getBoolean("bQuickRelate");
			bRelateFlag = bundle.getBoolean("bRelateFlag");
			
			dLng = bundle.getDouble("lng", 0);
			dLat = bundle.getDouble("lat", 0);
			boolean bReal = bundle.getBoolean("bReal",false);		
			
			// Restores the main activity's bottom bar, which was hidden when the area pick
			// started.
			ViewUtil.setVisibility( AppContext.mainActivity.bottomBar, View.VISIBLE );
			if ( dLng!=0) {
				
				// A picked longitude outside 72–138 only raises an alert and leaves maCfg
				// unchanged. Inside that range, a fresh config is built whose fixed projection
				// comes from the longitude, and IsPointInBox then checks the picked point against
				// it. For example, dLng 116.4 passes the range check.
				if ( dLng<72||dLng>138 ) {
					
					oFun.showAlert( this, null,StrUtil.translate("您选择的区域超出范围之外！"));
				} else {
					cadArgv.maCfg = new VcMercatorArgv();
					cadArgv.maCfg.iCoordType = 5;
					cadArgv.maCfg.fPrjScale = 1.0;
					cadArgv.maCfg.iConvType = 4;					
					cadArgv.maCfg.iFixedProj = JNIOCommon.GetPrjCodeByLng(dLng); 
					
					if ( !JNIOMapLib.IsPointInBox(dLat, dLng, bReal, cadArgv.maCfg) ) {
						
						oFun.showAlert( this, null,StrUtil.translate("采用智能解析计算出的坐标参数与该项目实际位置有较大偏差，建议改用经典导入模式下的关联点转换坐标设置坐标参数。") );
					}
				}
			}
		}
		
		return true;
	};

	/**
	 * Builds the title from the "CAD" prefix and the translated heading.
	 */
	void updateTitle () {
		ViewUtil.setText( titleText, StrUtil.format("CAD%s", StrUtil.translate("坐标设置"))  );
	}
	
	/**
	 * Switch rows are flipped through their toggle listener with the negated state. Rows of the
	 * listed picker types open SingleCheckActivity, passing the row's position, which comes back
	 * as "iData".
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) 
	{
		if (parent == listView) {
			SettingItem item = items.get(pos);
			if ( item != null ) {
				// switch row
				if ( item.viewType == 2 ) {
					item.toggleListener.onSwitchChanged(item.switchView,!item.switchOn);
				}
				int rowType = item.rowType;
				
				if (rowType == TYPE_COORD_TYPE || rowType == TYPE_IMPORT_MODE
						|| rowType == TYPE_UTM_ZONE 
						|| rowType == TYPE_UTM_NORTH 
						|| rowType == TYPE_RELATE_PROJ 
						|| rowType == TYPE_LAYER 
						|| rowType == TYPE_COLOR 
						|| rowType == TYPE_MERGE 
						|| rowType == TYPE_POLY )
				{
					
					SingleCheckActivity.startForItem( this, pos, item );

				}
			}
		}
	}

	/**
	 * Finds the row from its view and stores the new state before redrawing, so the switch keeps
	 * its position. The smart-conversion switch rebuilds the whole list; the offset switch only
	 * updates cadArgv.bOffsetLl and refreshes the adapter.
	 */
	@Override
	public void onSwitchChanged(View v, boolean isSwitchOn) {
		SettingItem item = SettingItem.fromView(v);
		if ( item == null ) return;
		int rowType = item.rowType;
		
		item.switchOn = isSwitchOn;
		
		StrUtil.markInt( rowType );
		if ( rowType == TYPE_OFFSET_LL ) {
			cadArgv.bOffsetLl = isSwitchOn;					
		} else if ( rowType == TYPE_SMART_CONV ) {
			bUseNewDxf = isSwitchOn;	
			
			rebuildItems();
			return;
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Results are handled in order. First, the generic ViewUtil handler may consume the result.
	 * Next, the scheme manager always triggers a rebuild, whatever its result. Then non-OK results
	 * and missing extras end here, except that a cancelled list selection still refreshes the
	 * list. Finally, dispatch is by request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if ( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 )
			return;

		if (requestCode ==REQ_RELATE_PROJ) {
			rebuildItems();
			return;
		}
		
		if (resultCode != RESULT_OK) {
			
			if (requestCode ==REQ_LIST_SELECT) {
				refreshAfterSelect();
				rebuildItems();
			}
			return;
		}

		Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
		if ( null == bundle )
			return;
		
		// Results with code 21104 or REQ_PICK_POINT yield one coordinate. From object selection it
		// is accepted only for exactly one object whose GetObjItemLlGo call returns 7. From a
		// point pick, the lat/lng is passed through JNIOCommon.RealLlToGoogleL unless "bOffset" is
		// true. The local dLat and dLng hide the fields, so dLng and dLat are not changed.
		if ( requestCode == 21104 || requestCode == REQ_PICK_POINT )
		{
			double dLat, dLng;
			if ( requestCode == 21104 ) {
				if ( MapObjSelActivity.lastObjIds == null || MapObjSelActivity.lastObjIds.length != 1) return;
				
				int iObjId = MapObjSelActivity.lastObjIds[0];
				VcLatLngLv lv = new VcLatLngLv();
				int iRet = JNIOMapSrv.GetObjItemLlGo( iObjId, lv, false );
				if ( iRet != 7 ) return;
				
				dLat = lv.lat; dLng = lv.lng;
			} else {
				VcLatLng ll = new VcLatLng();
				ll.lat = bundle.getDouble("lat");
				ll.lng = bundle.getDouble("lng");
				
				if ( !bundle.getBoolean("bOffset") ) JNIOCommon.RealLlToGoogleL(ll);
				
				dLat = ll.lat; dLng = ll.lng;
			}
			
			StrUtil.markLatLng( dLat, dLng );
			rebuildItems();
			return;
		} else if (requestCode ==REQ_LIST_SELECT) {
			bundle.getIntArray("listItemSel");
			
			refreshAfterSelect();
			rebuildItems();
			return;
		}  else if ( requestCode==REQ_MERCATOR ) {
			// Replaces the Mercator config with the edited one from MercatorCoordActivity.
			cadArgv.maCfg = (VcMercatorArgv) StringUtil.getSerializable( bundle, "oMerArgv", VcMercatorArgv.class );
			rebuildItems();
			return;
		}  else if ( requestCode==REQ_OV_CENTER ) {
			// A missing or mistyped centre leaves cadArgv untouched and skips the rebuild.
			VcOvCoordCenter ovCenter= (VcOvCoordCenter) StringUtil.getSerializable( bundle, "oOvCoordCenter", VcOvCoordCenter.class );
			if( ovCenter != null)
			{
				cadArgv.ovCenter = ovCenter;
				rebuildItems();
			}
			return;
		} else if ( requestCode==REQ_RELATE_SET ) {
			// Stores the new relate scheme in cadArgv, adds it to the native list and selects it
			// by name, so the rebuilt TYPE_RELATE_PROJ row finds it.
			VcOvRelateProj relateProj = (VcOvRelateProj) StringUtil.castTo(
					bundle.getSerializable("ovRelateProj"), VcOvRelateProj.class);
			if ( relateProj != null) {
				cadArgv.ovRelateProj = relateProj;
				JNIOMapSrv.AddOvRelateProjListInfo( relateProj );
				
				projSysName = StringUtil.toStr( relateProj.strName );
				rebuildItems();
			}
			return;
		} else if ( requestCode==REQ_SYS_CRS ) {
            VcSysCrs sysCrsTmp = (VcSysCrs) StringUtil.getSerializable(bundle, "oSysCrs", VcSysCrs.class);
            if( sysCrsTmp != null)
            {
                sysCrs = sysCrsTmp;
                rebuildItems();
            }
            return;
		}
		
		// From here on, results come from SingleCheckActivity: "nSelect" is the chosen label
		// index, and "iData" is the row position used to look up the SettingItem.
		int nSelect = bundle.getInt("nSelect");
		int iData = bundle.getInt("iData");
		
		SettingItem item = items.get(iData);
		if ( item == null ) return;
		
		// Import-mode value 1 reloads the system centre and Mercator config and enables the action
		// button. Any other value restores the backup, forces type 6, and enables the action
		// button only if a selection is already pending.
		if (requestCode ==TYPE_IMPORT_MODE) {
			
			item.selIndex = nSelect;
			int val = item.getSelValue();
			
			iImportType = val;
			if ( val == 1 ) bUtmDefault = true; else bUtmDefault = false;
			
			if (bUtmDefault) {
				cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter();
				cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv();
				
				ViewUtil.setEnabled( actionButton, true );
			} else {
				
				// Deep copy so that later edits to cadArgv leave the backup intact for the next
				// switch back.
				cadArgv = StringUtil.deepCopy(cadArgvBk);
				
				cadArgv.iCadCoordType = 6;
				ViewUtil.setEnabled( actionButton, bSelectPending );
			}
			rebuildItems();			
			return;
		} else if (requestCode ==TYPE_COORD_TYPE) {
			if( bInited )
				ViewUtil.setEnabled( actionButton, true );
			
			item.selIndex = nSelect;
			int val = item.getSelValue();
			
			
			// Leaving type 4 clears quick relate, and returning to it restores whatever onCreate
			// recorded in bRelateFlag.
			cadArgv.iCadCoordType = val;
			if ( cadArgv.iCadCoordType != 4 ) {
				bQuickRelate = false;
			} else {
				bQuickRelate = bRelateFlag;
			}
			rebuildItems();
			return;
		} else if (requestCode ==TYPE_UTM_ZONE) {
			item.selIndex = nSelect;
			int val = item.getSelValue();
			
			
			cadArgv.iUtmZone = val;
			
		} else if (requestCode ==TYPE_UTM_NORTH) {
			item.selIndex = nSelect;
			int val = item.getSelValue();
			
			
			cadArgv.iUtmNorth = val;
			
		} else if (requestCode ==TYPE_RELATE_PROJ) {
			
			ViewUtil.setEnabled( actionButton, true );
			
			item.selIndex = nSelect;
			String val = item.getSelString();
			
			
			// An unknown scheme name returns without a rebuild. Otherwise
			// SetRelatePtToCGCSCoord(false) writes an error estimate into d[0]. The tip and smart
			// mode are kept only if the call succeeds and d[0] is neither -1 nor 30 or more. For
			// example, d[0] = 2.5 gives the tip text with "2.50", while 45 clears the tip and
			// turns smart mode off.
			projSysName = val;
			double d[] = {0};
			cadArgv.ovRelateProj = JNIOMapSrv.FindOvRelateProjListInfo( projSysName );
			if ( cadArgv.ovRelateProj == null ) {
				return;
			}
			
			boolean bRet = JNIOMapLib.SetRelatePtToCGCSCoord(false,cadArgv.ovRelateProj,d);
			if ( bRet && d[0]!=-1 && d[0]<30 ) {
				strRelateTip = StrUtil.formatIndexed(StrUtil.translate("智能解析法假定该文件的坐标系为CGCS2000。\r\n该方法产生的误差大致在%1m之内"), StrUtil.format("%.02f",d[0]) );
				bUseNewDxf = true;
			} else {
				strRelateTip = "";
				bUseNewDxf = false;
				bRelateOk = false;
			}			
			rebuildItems();
			return;
		} else if (requestCode ==TYPE_LAYER) {
			item.selIndex = nSelect;
			int val = item.getSelValue();
			
			
			iLayerIdx = val;
		} else if (requestCode ==TYPE_COLOR) {
			item.selIndex = nSelect;
			int val = item.getSelValue();
			
			
			iClrIdx = val;
		} else if (requestCode ==TYPE_MERGE) {
			item.selIndex = nSelect;
			int val = item.getSelValue();
			
			
			iMergeFlag = val;
		} else if (requestCode ==TYPE_POLY) {
			item.selIndex = nSelect;
			int val = item.getSelValue();
			
			
			cadArgv.iPolyType = val;
		} else {
			
			return;
		}
		// Shared tail for the picker rows whose change affects only their own detail text.
		item.refreshDetail();
		adapter.notifyDataSetChanged();
		return;		
	}

	void refreshAfterSelect() {
	};
	
	/**
	 * The action button applies the same 6-degree confirmation as the export row before starting
	 * the export.
	 */
	@Override
	public void onClick(View v) {
		
		if (v == closeButton) {
			finish();
		} else if (v == actionButton) {
			if ( bExportOut  && dLngMax - dLngMin > 6 ) {
DialogInterface.OnClickListener alertYes = new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int which) 
{
	startExport(true);
}};
				oFun.showConfirmWithYes(this, null, StrUtil.translate("导出数据的经度范围超过6度，是否继续？"), alertYes, StrUtil.translate("是"));
				return;
			}
			startExport(true);
		}
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	/**
	 * initBundleData runs before setContentView, so a launch without extras finishes without
	 * inflating the layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!initBundleData()) {
			return;
		}
		
		setContentView( LayoutRes.title_list_btn);

	    titleText = (TextView)findViewById(ResourceIds.textView_title);
		
		closeButton = (Button) findViewById(ResourceIds.btn_close);
		actionButton = (Button) findViewById(ResourceIds.btn_action);

		listView = (ListView) findViewById(ResourceIds.listView);
		
		updateTitle();

		// Only a fresh launch seeds the state from the native map service. A relaunch after an
		// area pick keeps the state restored by initBundleData.
		if ( bSelPoint == false ) {
			

			projSysName = JNIOMapSrv.GetOvRelateProjSysName();
			
			cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter();
			
			cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv();
			
			bQuickRelate = false;
			cadArgv.maCfg.bUseOffset = false;
			cadArgv.iUtmZone = JNIOMapSrv.GetFixUtmZone();
			cadArgv.iUtmNorth = 1;		
			cadArgv.iPolyType = 0;
			// Converts the centre with GoogleLlToRealL when bRealLl is 0, then derives the UTM
			// zone, accepting only 1–60, and the hemisphere, where a negative latitude selects
			// value 0. A default ovCenter is moved onto this point.
			if ( centerLl != null ) {
				VcLatLng ll =  new VcLatLng();
				
				ll.lat = centerLl.lat;
				ll.lng = centerLl.lng;
				if ( centerLl.bRealLl == 0 ) JNIOCommon.GoogleLlToRealL(ll);
				
				int iZone = JNIOCommon.CalcUtmZone( ll.lat, ll.lng);
				if ( iZone>=1 && iZone<=60 ) {
					cadArgv.iUtmZone = iZone;
				}
				if ( ll.lat < 0 ) {
					cadArgv.iUtmNorth = 0;
				}
				
				if ( JNIOCommon.IsDefaultOvCoord(cadArgv.ovCenter) ) {
					cadArgv.ovCenter.cLat = ll.lat;
					cadArgv.ovCenter.cLng = ll.lng;
				}
			}
			// Maps the system show flag to a coordinate type, using 5 when no flag matches.
			int shortCoordFlag = JNIOMapSrv.GetMapCoordShowFlag();			
			
			cadArgv.iCadCoordType = 5;
			if (  shortCoordFlag == JNIODef.SYS_COORD_SET_TYPE_ALDADOR  ) {
				cadArgv.iCadCoordType = 1;
				
			} else if ( shortCoordFlag == JNIODef.SYS_COORD_SET_TYPE_UTM ) {
				cadArgv.iCadCoordType = 5;
				
			} else if ( shortCoordFlag == JNIODef.SYS_COORD_SET_TYPE_RELATE ) {
				cadArgv.iCadCoordType = 4;
				
			} else if ( shortCoordFlag == JNIODef.SYS_COORD_SET_TYPE_MERC ) {
				cadArgv.iCadCoordType = 6;
			} else if ( shortCoordFlag == JNIODef.SYS_COORD_SET_TYPE_LATLNG ) {
				cadArgv.iCadCoordType = 7;
			} else if ( shortCoordFlag == JNIODef.SYS_COORD_SET_TYPE_PROJ ) {
                cadArgv.iCadCoordType = 9;
            }
			
			if ( bExportOut ) cadArgv.iCadCoordType = 6;
			if (bExportOut) {
				int coordType = JNIOMapSrv.GetMapCoordShowFlag();
				double dCentralMeridian = cadArgv.maCfg.fMeridian;
				// If the config has no meridian but has a fixed projection, the meridian is taken
				// from JNIOCommon.FillPrj for that code.
				if ( (coordType == 4)
						&& dCentralMeridian==0
						&& cadArgv.maCfg.iFixedProj > 0 ) {
					VcShpPrj prj= new VcShpPrj();
					if ( JNIOCommon.FillPrj( cadArgv.maCfg.iFixedProj, prj) ) {
						dCentralMeridian = prj.dCentral_Meridian;
					}
				}
				// keep the current projection if its central meridian covers the data, or the data is too wide anyway
				boolean bKeepMerc = (coordType == 4)
						&& (dCentralMeridian!=0)
						&& ( !( (dCentralMeridian-1.5>dLngMax) || (dCentralMeridian+1.5<dLngMin) )
								|| !(dLngMax - dLngMin < 6) );
				if ( !bKeepMerc ) {
					// A new config is built from the centre longitude only when that centre lies
					// strictly between 74 and 136. Otherwise the type falls back to 5.
					double dLngCenter = (dLngMax + dLngMin)/2;
					
					if ( dLngCenter > 74 && dLngCenter < 136 ) {						
						
						cadArgv.maCfg = new VcMercatorArgv();
						cadArgv.maCfg.iFixedProj = JNIOCommon.GetPrjCodeByLng(dLngCenter);
						
						cadArgv.maCfg.iCoordType = 5;
						cadArgv.maCfg.fPrjScale = 1.0;
						cadArgv.maCfg.iConvType = 4;
					} else {
						cadArgv.iCadCoordType = 5;
					}			
				}

				sysCrs = new VcSysCrs();
				// The EPSG code for the centre of the data box is stored as text with the EPSG
				// source type and completed by GetSysCrsNameWkid. The export then always starts as
				// type 9, while the maCfg prepared above stays available if the user picks type 6.
				int codeWgs84 = JNIOMapLib.GetCGCS2000_3Degree_OR_UTM_EPSG((dLngMax + dLngMin)/2.0, (dLatMax + dLatMin)/2.0);
				sysCrs.strProj = "" + codeWgs84;
				sysCrs.iType = PrjSysSetActivity.eProjSrcType.eEpsg.ordinal();
				sysCrs = JNIOMapLib.GetSysCrsNameWkid(sysCrs);
				cadArgv.iCadCoordType = 9;
			} else {
				// The DXF box is initialized before GetCGCS2000PrjCode is called. The returned
				// code then picks one of three starting states: a fixed Mercator projection, smart
				// import with a backup, or quick relate points.
				JNIOMapLib.InitDxfBox();
				int prjCode = JNIOCommon.GetCGCS2000PrjCode();
				iDxfPrjCode = prjCode;
				if ( iDxfPrjCode > 1 ) {
					
					cadArgv.maCfg.iFixedProj = iDxfPrjCode;
					
					cadArgv.maCfg.iCoordType = 5;
					cadArgv.maCfg.fPrjScale = 1.0;
					cadArgv.maCfg.iConvType = 4;
					
					cadArgv.iCadCoordType = 6;
				} else if( iDxfPrjCode == 1 ) {
					
					// An existing config whose coordinate type is already 5 keeps its projection.
					// Only other configs get fixed projection 4001 and scale 1.0 before the type
					// is forced to 5.
					if ( cadArgv.maCfg.iCoordType != 5 ) {
						cadArgv.maCfg.iFixedProj = 4001;
						cadArgv.maCfg.fPrjScale = 1.0;
						cadArgv.maCfg.iConvType = 4;
					}
					cadArgv.iCadCoordType = 6;
					cadArgv.maCfg.iCoordType = 5;
					// The backup is a separate copy of cadArgv.
					cadArgvBk = StringUtil.deepCopy(cadArgv);
					
					bUtmDefault = false;
				} else {
					cadArgv.iCadCoordType = 4;					
					
					bQuickRelate = true;
					bRelateFlag = true;					
					bRelateInit = true;
				}
				
				// For codes 0 and 1 the action button starts disabled, until an area pick, the
				// system setting or a relate scheme enables it.
				if ((iDxfPrjCode == 1) || iDxfPrjCode == 0 ) {
					ViewUtil.setEnabled( actionButton, false );
				}
			}

		}
		
		actionButton.setOnClickListener(this);
		ViewUtil.setVisibility( actionButton, View.VISIBLE );
		ViewUtil.setText( actionButton, StrUtil.translate( bExportOut ? "导出" : "开始解析") );
		closeButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The adapter must exist before rebuildItems runs, because rebuildItems ends by calling
		// adapter.notifyDataSetChanged.
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);

		refreshAfterSelect();
		rebuildItems();
		bInited = true;
	}

	@Override
	protected void onDestroy() {
		// Clears the static object selection so that a later 21104 result cannot read selections
		// left over from this instance.
		if (MapObjSelActivity.lastObjIds != null) MapObjSelActivity.lastObjIds = null;
		super.onDestroy();
	}

	/**
	 * Rows are built in a fixed order: the import-only layer, colour and merge rows plus a blank
	 * spacer (or the export-only polyline row), then the import-mode row when iDxfPrjCode is 1,
	 * then the coordinate type row and the apply button. These are followed by the type-specific
	 * rows, the settings and area buttons, and finally "use system settings" and help.
	 */
	public void rebuildItems() {
		String strTmp;
		items.clear();
		
		ArrayList<String> listTmp = new ArrayList<String>();
		ArrayList<Integer> listDataTmp = new ArrayList<Integer>();
		
		if ( !bExportOut ) {
			
			listTmp.add( StrUtil.translate("按图层归类") );
			listTmp.add( StrUtil.translate("不归类") );
			listDataTmp.add( 0 );
			listDataTmp.add( 1 );
			
			strTmp = StrUtil.format("CAD%s", StrUtil.translate("图层") );			
			SettingItem stImortLayer = new SettingItem( strTmp, TYPE_LAYER );
			// combo row
			stImortLayer.viewType = 32768;
			// The labels and values lists are parallel; getSelValue maps the selected index into
			// values.
			stImortLayer.labels = listTmp;
			stImortLayer.values = listDataTmp;
			stImortLayer.refreshDetail();
			items.add(stImortLayer);
			
			listTmp = new ArrayList<String>();
			listDataTmp = new ArrayList<Integer>();
			
			listTmp.add( StrUtil.translate("白色") );
			listTmp.add( StrUtil.translate("黑色") );
			listDataTmp.add( 0 );
			listDataTmp.add( 1 );
			
			strTmp = StrUtil.format("CAD%s", StrUtil.translate("默认颜色") );				
			SettingItem stClr = new SettingItem( strTmp, TYPE_COLOR );
			stClr.viewType = 32768;
			stClr.labels = listTmp;
			stClr.values = listDataTmp;
			stClr.refreshDetail();
			items.add(stClr);
			
			listTmp = new ArrayList<String>();
			listDataTmp = new ArrayList<Integer>();
			
			listTmp.add( StrUtil.translate("自动合并") );
			listTmp.add( StrUtil.translate("不合并") );
			listDataTmp.add( 0 );
			listDataTmp.add( 1 );
			
			strTmp = StrUtil.translate("合并对象");				
			SettingItem stMerge = new SettingItem( strTmp, TYPE_MERGE );
			stMerge.viewType = 32768;
			stMerge.labels = listTmp;
			stMerge.values = listDataTmp;
			stMerge.refreshDetail();
			items.add(stMerge);
			strTmp = "";
			SettingItem tmpItem = new SettingItem(strTmp,-1);
			items.add(tmpItem);
		} else {
			listTmp = new ArrayList<String>();
			listDataTmp = new ArrayList<Integer>();
			
			listTmp.add( StrUtil.translate("默认") );
			listDataTmp.add( 0 );
			listTmp.add( StrUtil.translate("二维多段线优先") );
			listDataTmp.add( 1 );
			listTmp.add( StrUtil.translate("三维多段线优先") );
			listDataTmp.add( 2 );
			
			strTmp = StrUtil.translate("多段线");
			
			SettingItem stPoly = new SettingItem(strTmp, TYPE_POLY);
			stPoly.viewType = 32768;
			stPoly.labels = listTmp;
			stPoly.values = listDataTmp;
			stPoly.selectValue(cadArgv.iPolyType,0);
			stPoly.refreshDetail();
			
			items.add(stPoly);
		}
		if ( iDxfPrjCode == 1 ) {
			listTmp = new ArrayList<String>();
			listDataTmp = new ArrayList<Integer>();
			
			listTmp.add( StrUtil.translate("智能转换") );
			listTmp.add( StrUtil.translate("经典转换") );
			listDataTmp.add( 0 );
			listDataTmp.add( 1 );
			
			strTmp = StrUtil.translate( "导入模式" );
			SettingItem stImortType = new SettingItem( strTmp, TYPE_IMPORT_MODE );
			stImortType.viewType = 32768;
			stImortType.labels = listTmp;
			stImortType.values = listDataTmp;
			stImortType.selectValue(iImportType,0);
			stImortType.refreshDetail();
			items.add(stImortType);
		}

		listTmp = new ArrayList<String>();
		listDataTmp = new ArrayList<Integer>();
		
		listTmp.add( StrUtil.translate("奥维平面坐标") );
		listTmp.add( StrUtil.translate("关联点转换坐标") );
		listTmp.add( StrUtil.translate("UTM坐标") );
		listTmp.add( StrUtil.translate("横轴墨卡托投影坐标") );
        listTmp.add( StrUtil.translate("工程坐标系") );
		
		// Coordinate type codes 1, 4, 5, 6 and 9 match the labels above in order. Type 7, set only
		// from the system lat/lng flag, has no entry here.
		listDataTmp.add(1);
		listDataTmp.add(4);
		listDataTmp.add(5);
		listDataTmp.add(6);
		listDataTmp.add(9);
		
		strTmp = StrUtil.translate("坐标设置");
		SettingItem stUtmArg = new SettingItem( strTmp, TYPE_COORD_TYPE );
		stUtmArg.viewType = 32768;
		stUtmArg.labels = listTmp;
		stUtmArg.values = listDataTmp;
		stUtmArg.selectValue(cadArgv.iCadCoordType, 0);
		stUtmArg.refreshDetail();
		// With smart import mode active, bUtmDefault is false, which locks both the type row and
		// the settings button.
		stUtmArg.enabled = bUtmDefault;
		
		items.add(stUtmArg);
		if(cadArgv.iCadCoordType != 7)
		{
			strTmp = StrUtil.translate("应用到系统设置");
			SettingItem stApply = new SettingItem( strTmp, TYPE_APPLY_SYS );
			stApply.buttonText = stApply.title;
			// button row
			stApply.viewType = 64;
			stApply.actionListener = this;
			items.add(stApply);
		}
		else
			items.add( new SettingItem("",-1));
			
		
		String strSetBtn = StrUtil.translate("设置");
		if ( cadArgv.iCadCoordType == 1 ) {
			strTmp = StrUtil.translate("奥维中心点");
			SettingItem stOvCenter = new SettingItem( strTmp, TYPE_OV_CENTER );
			stOvCenter.viewType = 65536;
			// Shows the centre longitude and latitude, unit and offsets with no decimals, prefixed
			// by "g" when TimeUtil.checkLngLat accepts the pair. For example, a centre of 116.4,
			// 39.9 prints as "116,40".
			stOvCenter.detail = StrUtil.format("%s%.0f,%.0f,%.0f,%d,%d",
					TimeUtil.checkLngLat( cadArgv.ovCenter.cLng, cadArgv.ovCenter.cLat) ? "g" : "",
					cadArgv.ovCenter.cLng, cadArgv.ovCenter.cLat,
					cadArgv.ovCenter.fUnit, cadArgv.ovCenter.iOffX, cadArgv.ovCenter.iOffY);
			items.add(stOvCenter);
		} else if ( cadArgv.iCadCoordType == 5 ) {

			listTmp = new ArrayList<String>();
			listDataTmp = new ArrayList<Integer>();

			// Zone labels and values are both 1–60, matching the range accepted in onCreate.
			for (int i = 1; i <= 60; i++) {
				listTmp.add(String.valueOf(i));
				listDataTmp.add(i);
			}

			strTmp = StrUtil.translate("UTM区号");
			SettingItem stUtmZone = new SettingItem( strTmp, TYPE_UTM_ZONE );
			stUtmZone.viewType = 32768;
			stUtmZone.labels = listTmp;
			stUtmZone.values = listDataTmp;
			stUtmZone.selectValue(cadArgv.iUtmZone,0);
			stUtmZone.refreshDetail();
			items.add(stUtmZone);

			listTmp = new ArrayList<String>();
			listDataTmp = new ArrayList<Integer>();

			// The hemisphere values follow onCreate: 1 for north, 0 when the centre latitude is
			// negative.
			listTmp.add( StrUtil.translate("北半球") );
			listDataTmp.add( 1 );
			listTmp.add( StrUtil.translate("南半球") );
			listDataTmp.add( 0 );
			

			strTmp = StrUtil.translate("南北半球");
			SettingItem stUtmNorth = new SettingItem( strTmp, TYPE_UTM_NORTH );
			stUtmNorth.viewType = 32768;
			stUtmNorth.labels = listTmp;
			stUtmNorth.values = listDataTmp;
			stUtmNorth.selectValue(cadArgv.iUtmNorth,0);
			stUtmNorth.refreshDetail();
			items.add(stUtmNorth);
			
			strSetBtn = null;
		} else if ( cadArgv.iCadCoordType == 4 ) {
			strSetBtn = StrUtil.translate("方案管理");

			strTmp = StrUtil.translate("当前方案");
			SettingItem stRelatePrj = new SettingItem( strTmp, TYPE_RELATE_PROJ );		
			stRelatePrj.viewType = 32768;
			
			stRelatePrj.labels = CustomCoordSetActivity.getProjNameList();
			
			// bRelateOk is true only when projSysName is in the scheme list. The smart-conversion
			// switch and its tip appear only then, and only while a tip has been computed.
			bRelateOk = stRelatePrj.selectString(projSysName,-1);
			stRelatePrj.refreshDetail();
			items.add(stRelatePrj);
			if ( bRelateOk && !strRelateTip.isEmpty() ) {
				strTmp = StrUtil.translate("智能转换");
				SettingItem stRelateType = new SettingItem( strTmp, TYPE_SMART_CONV );		
				// switch row
				stRelateType.viewType = 2;
				
				stRelateType.switchOn = bUseNewDxf;
				
				stRelateType.toggleListener = this;
				items.add(stRelateType);
				if ( !strRelateTip.isEmpty() ) {
					strTmp = strRelateTip;
					SettingItem stTip = new SettingItem(strTmp,-1);
					items.add(stTip);
				}
			}
		} else if ( cadArgv.iCadCoordType == 6 ) {
			String tip = "";
			// In the smart import mode, before any area or system selection is made, the tip
			// explains that a location is needed. Otherwise it shows the Mercator config info,
			// prefixed in classic mode when the detected code matches the fixed projection.
			if ( iImportType == 0 ) {
				if ( iDxfPrjCode == 1 && !bSelectPending ) {
					tip = StrUtil.translate("[智能解析]模式假定该文件的坐标系为CGCS2000。\r\n您需要点击[选择区域]选择项目的大概位置或[使用系统设置]，以便确定出中央经线，才能解析文件。");
				} else {
					tip = "" + JNIOCommon.GetMerCfgInfo(cadArgv.maCfg);
				}
			} else {
				if ( iDxfPrjCode == cadArgv.maCfg.iFixedProj ) {
					tip = StrUtil.translate("该文件的坐标系可能为：\r\n")+JNIOCommon.GetMerCfgInfo(cadArgv.maCfg);
				} else{
					tip = "" + JNIOCommon.GetMerCfgInfo(cadArgv.maCfg);
				}
			}

			strTmp = tip;
			
			SettingItem stTip = new SettingItem(strTmp,-1);
			items.add(stTip);	
		} else if ( cadArgv.iCadCoordType == 9 ) {
            strTmp = JNIOCommon.GetProjCfgInfo(sysCrs);
            
            SettingItem stTip = new SettingItem(strTmp, -1);
            
            items.add(stTip);
        } else if ( cadArgv.iCadCoordType == 7 ) {
            strTmp = StrUtil.translate( "GCJ-02坐标" );
            
            SettingItem stOffsetLl = new SettingItem( strTmp, TYPE_OFFSET_LL );
            stOffsetLl.viewType = 2;
            stOffsetLl.switchOn = cadArgv.bOffsetLl;
            
            stOffsetLl.toggleListener = this;
            items.add(stOffsetLl);
            strSetBtn = null;
        }

		// Types 5 and 7 clear strSetBtn, so they get no settings button. The area button is added
		// for smart import with iDxfPrjCode 1, or for quick relate, and its label depends on
		// bQuickRelate.
		if (strSetBtn != null ) {
			SettingItem stUtm = new SettingItem( strSetBtn, TYPE_COORD_SET );
			stUtm.buttonText = stUtm.title;
			stUtm.viewType = 64;
			stUtm.actionListener = this;
			stUtm.enabled = bUtmDefault;
			
			items.add(stUtm);
			if ( ( iImportType == 0 && iDxfPrjCode == 1 ) || bQuickRelate ) {	
				strTmp = StrUtil.translate(bQuickRelate?"快速设置关联点":"选取区域");				
				SettingItem stSetAxis = new SettingItem(strTmp, TYPE_SEL_AREA);
				stSetAxis.buttonText = stSetAxis.title;
				stSetAxis.viewType = 64;
				stSetAxis.actionListener = this;
				items.add(stSetAxis);
			}
		}
		
		
		strTmp = StrUtil.translate( "使用系统设置" );
		SettingItem stSysSet = new SettingItem( strTmp, TYPE_USE_SYS );
		stSysSet.buttonText = stSysSet.title;
		stSysSet.viewType = 64;
		stSysSet.actionListener = this;
		items.add(stSysSet);
			
		
		strTmp = StrUtil.translate( "如何选择坐标系" );
		SettingItem stHelpTip = new SettingItem( strTmp, TYPE_HELP );
		stHelpTip.buttonText = stHelpTip.title;
		stHelpTip.viewType = 64;
		stHelpTip.actionListener = this;
		items.add(stHelpTip);

		adapter.notifyDataSetChanged();
	}
	/**
	 * Sends the current centre to OvCoordCenterActivity; the edited centre returns as
	 * REQ_OV_CENTER.
	 */
	void openOvCenterEditor() {
        Bundle b = new Bundle();
        b.putSerializable("oOvCoordCenter", cadArgv.ovCenter);
        ViewUtil.startForResult(CadArgActivity.this, OvCoordCenterActivity.class, REQ_OV_CENTER, b);
	}
	/**
	 * bChkSame enables the default-centre confirmation for type 1. The confirmed path calls
	 * startExport(false), so the dialog is not shown a second time.
	 */
	void startExport(boolean bChkSame) {

		Bundle b = new Bundle();
		
		if ( cadArgv.iCadCoordType == 1 && bChkSame ) {		
			if ( JNIOCommon.IsDefaultOvCoord(cadArgv.ovCenter) )
{
DialogInterface.OnClickListener alertYes=new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int which) 
{
	startExport(false);
}};    		
				oFun.showConfirm(this, null, StrUtil.format("%s\n(%s: %s)\n%s",
								StrUtil.translate("检测到奥维中心点为默认值, 大数多情况下这是一个错误的参数"),
								StrUtil.translate("提示"),
								StrUtil.translate("奥维中心点需要设置在导入导出对象的附近"),
								StrUtil.translate("确定要继续吗？")
								), alertYes );
				return;
			}			
		}
		// Type 4 re-resolves the scheme by name and prepares the DXF conversion. Smart conversion
		// is passed on only when bRelateOk holds and SetRelatePtToCGCSCoord(true) succeeds.
		if ( cadArgv.iCadCoordType == 4 ) {
		    boolean bHaveRelateProj = oFun.checkRelateProjName(this, projSysName);
			if ( !bHaveRelateProj ) return;
			
			cadArgv.ovRelateProj = JNIOMapSrv.FindOvRelateProjListInfo( projSysName );
			
			if ( cadArgv.ovRelateProj == null ) {
				
				oFun.showToast(this, StrUtil.translate("未知错误"));
				return;
			}
			double d[] = {0};
			
			if ( !bRelateOk ) bUseNewDxf = false;
			JNIOMapLib.InitDxf();
			boolean bRet = JNIOMapLib.SetRelatePtToCGCSCoord(true,cadArgv.ovRelateProj,d);
			b.putBoolean("bUseNewDxf", (bUseNewDxf&&bRet)?true:false);
		}

		if ( cadArgv.iCadCoordType == 9 ) {
            b.putSerializable("oSysCrs", sysCrs);
        }
		
		b.putSerializable("cadArgv", cadArgv);
		b.putString("strPath", strPath);
		b.putInt("iLayerIdx", iLayerIdx);
		b.putInt("iClrIdx", iClrIdx);
		b.putInt("iMergeFlag", iMergeFlag);
		// After an area pick, this instance was started by the main activity rather than by the
		// original caller, so the settings go to KmlExportActivity instead of being returned as a
		// result.
		if ( bSelPoint ) {
			b.putBoolean("bParsetCad", true);
			
			ViewUtil.startActivity( this, KmlExportActivity.class, b );
			return;
		}
		
		ViewUtil.finishOk(CadArgActivity.this, b);
	}
}
