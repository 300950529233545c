/*
 * Edits a plane coordinate configuration held in cfg and shows it as a list of SettingItem rows
 * that rebuildItems regenerates from cfg after every change. onCreate seeds cfg from the current
 * system coordinate setting. Button rows are routed through onItemAction, and option rows open
 * SingleCheckActivity from onItemClick. Sub-activity results come back through onActivityResult,
 * which writes into cfg and rebuilds the rows. The apply row pushes cfg into the system settings,
 * while the OK button validates cfg and returns it to the caller.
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
 * Edits a VcPlaneCoordCfg and hands it back under "oPlaneCoordSet" in the extras it was started
 * with. iCoordType values used here: 1 aldador center, 4 relate-point scheme, 5 UTM, 6 transverse
 * Mercator, 9 projected CRS.
 */
public class PlaneCoordSetActivity extends BaseActivity implements
	View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, SlipButton.OnToggleListener
{
	/**
	 * Bound in onCreate after setContentView; onClick compares the clicked view against backButton
	 * and okButton by identity.
	 */
	TextView titleView;
	Button backButton;
	Button okButton;
	ListView listView;
	/**
	 * The caller's own extras, reused as the result bundle in returnResult, so every key the
	 * caller sent comes back alongside oPlaneCoordSet.
	 */
	Bundle extras;
	/**
	 * Request codes 103 to 108 must stay distinct from the row type values 1, 24, 25 and 28,
	 * because the last branch of onActivityResult treats any other request code as a row type.
	 */
	final int requestListSel = 103;
	final int requestMercator = 104;
	final int requestOvCenter = 105;
	final int requestRelateProj = 106;
	final int requestNewRelateProj = 107;
	final int requestSysCrs = 108;
	/**
	 * The single edited state: every row is derived from it, and both apply and OK read it at the
	 * moment they run.
	 */
	VcPlaneCoordCfg cfg = new VcPlaneCoordCfg();
	/**
	 * Compared with cfg.maCfg.iFixedProj when the Mercator description is built in system-setting
	 * mode; the extra prefix is shown only on a match.
	 */
	int lastFixedProj = -1; // 用于对比之前固定的投影
	/**
	 * Set to 1 by the use-system row; it only changes how the Mercator description row is worded.
	 */
	int sysSetMode = 0;		// 系统设置模式: 0 没有输入, 1 使用系统设置输入
	/**
	 * Row positions double as indexes: onItemClick reads items by list position, and
	 * onActivityResult reads them by the returned iData.
	 */
	ArrayList<SettingItem> items = new ArrayList<SettingItem>();
	SettingItemAdapter adapter = null;

	/**
	 * Row kinds checked in onItemAction, onItemClick and onActivityResult; rows built with type -1
	 * are plain labels that no handler reacts to.
	 */
	final int typeNone = 0;
	final int typeCoordType = 1; // 坐标类型
	final int typeApply = 2;
	final int typeSetup = 3;
	final int typeUseSys = 7;
	final int typeOvCenter = 22;
	final int typeCoordAux = 23;
	final int typeUtmZone = 24;
	final int typeHemisphere = 25;
	final int typeDescription = 26;
	final int typeRelateProj = 28;
	
	// checkBox选中状态变化时触发
	@Override
	public void onSwitchChanged(View v, boolean bChecked)
	{
		// A view that is not tied to a row yields null and is ignored.
		SettingItem it = SettingItem.fromView(v);
		if (null == it)
			return;
		final int nType = it.type;
		// Only the row's checked flag changes; cfg is left untouched.
		it.checked = bChecked;
		StrUtil.consume(nType);
		adapter.notifyDataSetChanged(); // 更新显示
	}
	
	/**
	 * When the intent has no extras the activity finishes and returns false, and onCreate must
	 * stop there because returnResult writes into extras.
	 */
	boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle) {
			LogUtil.log(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		extras = bundle;
		return true;
	}
	//设置标题栏的显示字符
	void initTitle()
	{
		ViewUtil.setText(titleView, 
				StrUtil.translate("平面坐标设置"));
	}
	/**
	 * Returns true only when the name is non-empty, a scheme with that name is found, and it has
	 * at least one point; each failing check shows its own message.
	 */
	boolean checkRelateProj(String relProjName) {
		if (null == relProjName || relProjName.isEmpty())
		{
			oFun.showMessage(this, null, 
					StrUtil.translate("请选择一个关联点方案"));
			return false;
		}
		final VcOvRelateProj oProj = JNIOMapSrv.FindOvRelateProjListInfo(relProjName);
		if (null == oProj)
		{
			oFun.showMessage(this, null, 
					StrUtil.translate("找不到关联点方案")+StrUtil.format("[%s]", relProjName));
			return false;
		}
		if (oProj.nPoint <= 0) {
			oFun.showMessage(this, null, 
					"关联点内容无效");
			return false;
		}
		return true;
	}
	
	// 项被点击时触发
	@Override
	public void onItemAction(ArrayAdapter adapter, int position,
			View v, SettingItem lb, Object owner) {
		final int nType = lb.type;
		switch (nType) {
		// The apply handler is built now but reads cfg only when the dialog button is pressed, so
		// it applies whatever cfg holds at that point.
		case typeApply: {
			DialogInterface.OnClickListener oDialogClickListener = new DialogInterface.OnClickListener() {				
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		    		VcPlaneCoordCfg oCfg = cfg;
		    		switch (oCfg.iCoordType) {
					case 1:
						JNIOMapSrv.SetAldadorCoordCenter(oCfg.ovCoordCenter);
						JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_ALDADOR);
						break;
					case 5: {
						JNIOMapSrv.SetFixUtmZone(oCfg.iUtmZone);
						JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_UTM);
						break;
					}
					// If oFun.checkRelateProjName rejects the name, the return skips the success
					// toast and no system setting is changed.
					case 4: {
						final String relName = StringUtil.bytesToString(oCfg.strOvRelProjName);
						if (!oFun.checkRelateProjName(PlaneCoordSetActivity.this, relName))
							return;
						JNIOMapSrv.SetOvRelateProjSysName(relName);
						JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_RELATE);
						break;
					}
					case 6: {
						JNIOMapSrv.SetMercatorArgv(oCfg.maCfg);
						JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_MERC);					
						break;
					}
					case 9: {
						JNIOMapLib.SetSysProjStr(oCfg.crs);
						JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_PROJ);					
						break;
					}
					// Any other type number is inserted at %1 of the error text; for example, type
					// 7 shows that error.
					default:
						oFun.showToast(PlaneCoordSetActivity.this, 
								StrUtil.formatIndexed(StrUtil.translate("未知错误[%1]"), oCfg.iCoordType));
						return; // 返回避免提示操作成功							
					}
		    		oFun.showToast(PlaneCoordSetActivity.this, 
		    		StrUtil.translate("操作成功"));
		        }
			};
		
			oFun.showConfirm
			(
				this, null, StrUtil.translate("确定要将'平面坐标设置的值'应用到系统设置的'系统坐标系'选项中吗？"),
				oDialogClickListener
			);
			break;
		}
		// UTM (5) never reaches this branch, because rebuildItems creates no setup row for it.
		case typeSetup: {
    		VcPlaneCoordCfg oCfg = cfg;

			switch (oCfg.iCoordType) {
			case 1:
				startOvCoordCenter();
				break;
			case 4: {
				// The relate-scheme manager gets no bundle, and its return is handled by
				// requestRelateProj whatever the result code.
				ViewUtil.startForResult
				(this, RelateProjMgrActivity.class, requestRelateProj, null);
				break;
			}	
			case 6: {
				 Bundle bdl = new Bundle();
				 bdl.putSerializable("oMerArgv", oCfg.maCfg);
				 ViewUtil.startForResult
				 (
					this, MercatorCoordActivity.class, 
					 requestMercator, bdl
				 );			
				break;
			}
			case 9: {
				 Bundle bdl = new Bundle();
				 bdl.putSerializable("oSysCrs", oCfg.crs);
				 ViewUtil.startForResult
				 (
					this, PrjSysSetActivity.class, 
					requestSysCrs, bdl
				 );			
				break;
			}	
			}
			break;
		}
		// The conversion result is used only as a validity check; a negative value stops here. The
		// show flag is then mapped directly, and any unlisted flag falls back to UTM (5).
		case typeUseSys: {
			sysSetMode = 1;
			int nShowFlag = JNIOMapSrv.GetMapCoordShowFlag();
			int nCoordType;
			if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_LATLNG)
			{
				oFun.showMessage(this, null, 
						StrUtil.translate("当前系统坐标系设置的是经纬度, 无法应用到平面坐标"));
				break;
			}
			nCoordType = JNIOCommon.CoordSetTypeToCadCoordType(nShowFlag, -2);
			if (nCoordType < 0)
			{
				oFun.showMessage(this, null, 
						StrUtil.translate("未知错误"));	
				break;
				
			}
			if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_ALDADOR)
				nCoordType = 1;
			else if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_UTM)
				nCoordType = 5;
			else if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_RELATE)
				nCoordType = 4;
			else if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_MERC)
				nCoordType = 6;
			else if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_PROJ)
				nCoordType = 9;
			else
				nCoordType = 5;
			
			// The load runs first and iCoordType is assigned after it, so the mapped type
			// overrides whatever the load stored.
			JNIOCommon.LoadSysCoordToPlaneCoordCfg(cfg, -1);
			cfg.iCoordType = nCoordType;
		
			
			// The scheme name and the CRS are copied only for their own types, while the center
			// and Mercator arguments are always refreshed from the system.
			if (nCoordType == 4)
				cfg.strOvRelProjName = StringUtil.stringToBytes(
						JNIOMapSrv.GetOvRelateProjSysName());
			
			if (nCoordType == 9)
				cfg.crs = JNIOMapLib.GetSysProjStr();
			
			cfg.ovCoordCenter = JNIOMapSrv.GetAldadorCoordCenter();
			cfg.maCfg = JNIOMapSrv.GetMercatorArgv();
			rebuildItems();	
			break;
		}	
				
		}
	}
	
	/**
	 * Passes the current center so the editor starts from it; an accepted result replaces
	 * cfg.ovCoordCenter under requestOvCenter.
	 */
	void startOvCoordCenter() {
		Bundle bdl = new Bundle();
		bdl.putSerializable("oOvCoordCenter", cfg.ovCoordCenter);
		ViewUtil.startForResult
		(this, OvCoordCenterActivity.class, requestOvCenter, bdl);
	}
	
	/**
	 * Row order is: coordinate type, the apply slot, the type-specific rows, a setup button when
	 * cSec is non-null, then use-system. adapter must already exist, because the last step
	 * notifies it.
	 */
	public void rebuildItems() {
		items.clear();
		String cSec = StrUtil.translate("设置");
		ArrayList<String> aStrType = new ArrayList<String>();
		ArrayList<Integer> aIntType = new ArrayList<Integer>();
		ArrayList<String> aStrTypeAux = new ArrayList<String>();
		ArrayList<Integer> aIntTypeAux = new ArrayList<Integer>();
        
        // Texts and values are parallel lists: text i pairs with value i, so picking index 2
        // stores 5 (UTM).
        aStrType.add(StrUtil.translate("奥维平面坐标"));
        aStrType.add(StrUtil.translate("关联点转换坐标"));
        aStrType.add(StrUtil.translate("UTM坐标"));
        aStrType.add(StrUtil.translate("横轴墨卡托投影坐标"));
        aStrType.add(StrUtil.translate("工程坐标系"));
        
        aIntType.add(1);
        aIntType.add(4);
        aIntType.add(5);
        aIntType.add(6);
        aIntType.add(9);
        SettingItem it;

		it = new SettingItem(StrUtil.translate("坐标设置"), typeCoordType);
		it.mask = 32768;
		it.optionTexts = aStrType;
		it.optionValues = aIntType;
		it.selectByValue(cfg.iCoordType, 0);
		it.refreshValue();
		items.add(it);
		// 第二项
		if (cfg.iCoordType != 7)
		{
			it = new SettingItem(StrUtil.translate("应用到系统设置"), typeApply);
			it.buttonText = it.title;
			it.mask = 64;
			it.actionListener = this;
		}
		else
			it = new SettingItem("", -1);
		
		items.add(it);
		
		if (cfg.iCoordType == 1) {
			it = new SettingItem(StrUtil.translate("奥维中心点"), typeOvCenter);
			it.mask = 65536;
			final VcOvCoordCenter cc = cfg.ovCoordCenter;
			// A "g" prefix marks a center that isLngLat accepts. Every float is printed without
			// rounding. For example, center 3000000.4, 500000.6, unit 1, offsets 500000, 0 gives
			// "3000000.4,500000.6,1.0,500000,0".
			it.valueText = StrUtil.format("%s%s,%s,%s,%d,%d",
					TimeUtil.isLngLat(cc.cLng, cc.cLat) ? "g" : "",
					cc.cLng,cc.cLat,cc.fUnit,cc.iOffX,cc.iOffY);
			items.add(it);	
		}
		else if (cfg.iCoordType == 5) {
  			ArrayList<String> aStrUtmZoneType = new ArrayList<String>();
    		ArrayList<Integer> aIntUtmZoneType = new ArrayList<Integer>();
            
    		// Zones 1 to 60, each shown as its own number, so the text and the value are equal.
    		for (int i = 1; i <= 60; i++)
    		{
    			aStrUtmZoneType.add(String.valueOf(i));
    			aIntUtmZoneType.add(i);
    		}
    		it = new SettingItem(StrUtil.translate("UTM区号"), typeUtmZone);
    		it.mask = 32768;
    		it.optionTexts = aStrUtmZoneType;
    		it.optionValues = aIntUtmZoneType;
    		it.selectByValue(cfg.iUtmZone, 0);
    		it.refreshValue();
    		items.add(it);
    		
     		ArrayList<String> aStrHemiType = new ArrayList<String>();
    		ArrayList<Integer> aIntHemiType = new ArrayList<Integer>();
    		
    		// North stores 1 and south stores 0 into cfg.iHemisphere.
    		aStrHemiType.add(StrUtil.translate("北半球")); aIntHemiType.add(1);
    		aStrHemiType.add(StrUtil.translate("南半球")); aIntHemiType.add(0);
    		it = new SettingItem(StrUtil.translate("南北半球"), typeHemisphere);
    		it.mask = 32768;
    		it.optionTexts = aStrHemiType;
    		it.optionValues = aIntHemiType;
    		it.selectByValue(cfg.iHemisphere, 0);
    		it.refreshValue();
    		items.add(it);		
    		// A null cSec suppresses the setup button, because zone and hemisphere are edited in
    		// place.
    		cSec = null;
		}
		else if (cfg.iCoordType == 4) {
			// For relate schemes the setup button is relabelled and opens the scheme manager.
			cSec = StrUtil.translate("方案管理");
			it = new SettingItem(StrUtil.translate("当前方案"), typeRelateProj);
			it.mask = 32768;
			// Scheme names come from CustomCoordSetActivity, and the stored name is matched by
			// text.
			it.optionTexts = CustomCoordSetActivity.getRelateProjNames();
			it.selectByText(StringUtil.bytesToString(cfg.strOvRelProjName), -1);
			it.refreshValue();
			items.add(it);
		}
		else if (cfg.iCoordType == 6) {
			String strTemp = "";
			// Outside system-setting mode the row shows the plain Mercator description; in system
			// mode the prefix is added only when lastFixedProj matches iFixedProj.
			if (sysSetMode == 0)
				strTemp += JNIOCommon.GetMerCfgInfo(cfg.maCfg);
			else {
				if (lastFixedProj == cfg.maCfg.iFixedProj)
					strTemp += StrUtil.translate("该文件的坐标系可能为：\r\n") + 
							JNIOCommon.GetMerCfgInfo(cfg.maCfg);
				else
					strTemp += JNIOCommon.GetMerCfgInfo(cfg.maCfg);
			}
			// A label row of type -1, so clicking it does nothing in onItemClick.
			it = new SettingItem(strTemp, -1);
			items.add(it);
		}
		else if (cfg.iCoordType == 9) {
			String strTemp = "";
			strTemp = JNIOCommon.GetProjCfgInfo(cfg.crs);
			it = new SettingItem(strTemp, -1);
			items.add(it);			
		}
		if (null != cSec)
		{
			it = new SettingItem(cSec, typeSetup);
			it.buttonText = it.title;
			it.mask = 64;
			it.actionListener = this;
			items.add(it);
		}
		cSec = StrUtil.translate("使用系统设置");
		it = new SettingItem(cSec, typeUseSys);
		it.buttonText = it.title;
		it.mask = 64;
		it.actionListener = this;
		items.add(it);
		
		// Without this notify the ListView would keep showing the cleared and old rows.
		adapter.notifyDataSetChanged();
	}
    //当从一个Activity返回时自动调用此方法, 然后此方法根据其参数来判断来源并作相应处理。
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data); 
		// A non-negative return from the shared handler ends processing here.
		if( ViewUtil.handleActivityResult
		(
  				this, requestCode, resultCode, data 
		) >= 0 )
		{
  			return;
		}
		else if( requestCode == requestRelateProj ) {
			// 关联点管理出来
			rebuildItems(); // 刷新关联点方案投影坐标系显示项
			return;
		}
		else if ( resultCode != RESULT_OK )
		{
			if (requestCode== requestListSel) {
				onExtraRefresh();
				rebuildItems();
				return;
			}
			 return;
		}
		final Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if ( null == bundle )
			return;
		
		if (requestCode== requestListSel) {
			int []aSelIndex = bundle.getIntArray("listItemSel");
			onExtraRefresh();
			rebuildItems();
			return;
		} else if (requestCode== requestMercator) {
			cfg.maCfg =
					StringUtil.getSerializable
				(bundle, "oMerArgv", VcMercatorArgv.class);
			rebuildItems();
			return;
		}
		else if (requestCode == requestOvCenter)
		{
			VcOvCoordCenter oc = 
					StringUtil.getSerializable(bundle, "oOvCoordCenter", VcOvCoordCenter.class);
			if (null == oc)
				return;
			cfg.ovCoordCenter = oc;
			rebuildItems();
			return;
		}
		else if (requestCode == requestNewRelateProj)
		{
			// A newly created scheme is registered with the map service and then selected by its
			// name bytes.
			VcOvRelateProj p = 
					StringUtil.
					castTo(bundle.getSerializable("ovRelateProj"), VcOvRelateProj.class);
			if (null == p)
				return;
			JNIOMapSrv.AddOvRelateProjListInfo(p);
			cfg.strOvRelProjName = p.strName;
			rebuildItems();
			return;
		}
		else if (requestCode == requestSysCrs)
		{
			VcSysCrs crs = 
					StringUtil.
					getSerializable(bundle, "oSysCrs", VcSysCrs.class);
			if (null == crs)
				return;
			cfg.crs = crs;
			rebuildItems();
			return;
		}
		else
		{
			// iData is the row index the selection was made for, and nSelect is the chosen option
			// index in that row.
			final int nSelect = bundle.getInt("nSelect");
			final int dataIndex = bundle.getInt("iData");
			SettingItem it = items.get(dataIndex);
			if (null == it)
				return;
			// A type change rebuilds the whole list because the set of rows depends on the type;
			// for example, index 2 stores 5 and adds the zone and hemisphere rows.
			if (requestCode == typeCoordType) {
				it.selectedIndex = nSelect;
				cfg.iCoordType = it.getSelectedValue();
				rebuildItems();
				return;
			}
			// Zone and hemisphere changes only refresh their own row text, since the row set stays
			// the same.
			if (requestCode == typeUtmZone) {
				it.selectedIndex = nSelect;
				cfg.iUtmZone = it.getSelectedValue();
			}
			else if (requestCode == typeHemisphere) {
				it.selectedIndex = nSelect;
				cfg.iHemisphere = it.getSelectedValue();
			}
			else {
				// The chosen text becomes the stored name, and the list is rebuilt only when that
				// scheme exists.
				if (requestCode == typeRelateProj) {
					it.selectedIndex = nSelect;
					cfg.strOvRelProjName = StringUtil.stringToBytes(it.optionTexts.get(nSelect));
					final byte[] relName = cfg.strOvRelProjName;
					if (relName != null && relName.length != 0
							&& JNIOMapSrv.FindOvRelateProjListInfo(StringUtil.bytesToString(relName)) != null)
						rebuildItems();
				}
				return;
			}
			it.refreshValue();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Back finishes without setting any result data.
		if( v == backButton )
		{
			finish();
		}
		else if( v == okButton )
			{
				VcPlaneCoordCfg oCfg = cfg;
				// For relate schemes the name is validated before returning; a failed check shows
				// a message and keeps the screen open.
				if( oCfg.iCoordType == 4 )
				{
					if (!checkRelateProj(StringUtil.bytesToString(oCfg.strOvRelProjName)))
						return;
				}
				if( oCfg.iCoordType == 1 )
				{
					final PlaneCoordSetActivity THIS = this;
					// A default center needs explicit confirmation; the result is returned only
					// from the dialog's click handler.
					if ( JNIOCommon.IsDefaultOvCoord(oCfg.ovCoordCenter) )
					{
						DialogInterface.OnClickListener oDialogClickListener = new DialogInterface.OnClickListener() {				
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
								THIS.returnResult();
					        }
						};
					
						oFun.showConfirm
						(
							this, null,
							StrUtil.format("%s\n(%s: %s)\n%s",
									StrUtil.translate("检测到奥维中心点为默认值, 大数多情况下这是一个错误的参数"),
									StrUtil.translate("提示"),
									StrUtil.translate("奥维中心点需要设置在导入导出对象的附近"),
									StrUtil.translate("确定要继续吗？")
							),
							oDialogClickListener
						);					
						return;
					}

				}
				else if ( oCfg.iCoordType == 9 )
				{
					// Only plane systems are accepted for type 9, and any other choice keeps the
					// screen open.
					if (!isPlaneCrs(oCfg.crs))
					{
						oFun.showMessage(this, null, 
								StrUtil.translate("只支持选择平面坐标系，请重新选择。"));
						return;
					}
				}
				returnResult();
			}
	}
	boolean isPlaneCrs(VcSysCrs oCrs)
	{
		// The native call reports the CRS kind through element 0, with -1 meaning failure; in that
		// case the returned string is shown as the message.
		int [] aCrsType = {0};
		String strCrsName = StringUtil.bytesToString(JNIOMapLib.GetCrsTypeFromSysCrs(oCrs, aCrsType));
		if (aCrsType[0] == -1)
		{
			oFun.showMessage(this, null, strCrsName);
			return false;
		}
		// Matched by enum ordinal, so reordering eProjCrsType would change which kinds count as
		// plane.
		if (aCrsType[0] == PrjSysSetActivity.eProjCrsType.eCrsPlane.ordinal() ||
			aCrsType[0] == PrjSysSetActivity.eProjCrsType.eCrsWebMer.ordinal())
			return true;

		return false;
    }
	void onExtraRefresh() {
		
	}
	
	/**
	 * Stores cfg in the caller's extras and finishes with them as the result.
	 */
	void returnResult() {
		extras.putSerializable("oPlaneCoordSet", cfg);
		ViewUtil.finishWithResult(this, extras);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !initBundleData() )
			return;
		setContentView(LayoutRes.plane_coord_set);
		titleView = (TextView)findViewById(ResourceIds.tv_title);
		backButton = (Button)findViewById(ResourceIds.btn_back);
		okButton = (Button)findViewById(ResourceIds.btn_ok);
		listView = (ListView) findViewById(ResourceIds.lv_items);

		initTitle();
		// cfg is reset first; the conversion uses -1 as its fallback, and only a non-negative
		// result is stored. The five known show flags then override it after the load, while other
		// flags keep the converted type.
		JNIOCommon.InitPlaneCoordCfg(cfg);
		//坐标转换, 从系统设置里获取
		int iCoordType = JNIOCommon.CoordSetTypeToCadCoordType(
					JNIOMapSrv.GetMapCoordShowFlag(), -1);
		if (iCoordType >= 0) {
			cfg.iCoordType = iCoordType;
		}

		JNIOCommon.LoadSysCoordToPlaneCoordCfg(cfg, -1);
		final int nShowFlag = JNIOMapSrv.GetMapCoordShowFlag();
		if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_ALDADOR)
			cfg.iCoordType = 1;
		else if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_UTM)
			cfg.iCoordType = 5;
		else if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_RELATE)
			cfg.iCoordType = 4;
		else if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_MERC)
			cfg.iCoordType = 6;
		else if (nShowFlag == JNIODef.SYS_COORD_SET_TYPE_PROJ)
			cfg.iCoordType = 9;
			
		okButton.setOnClickListener(this);
		ViewUtil.setVisibility(okButton, Button.VISIBLE);
		ViewUtil.setText(okButton, 
				StrUtil.translate("确定"));
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		// The adapter must exist before rebuildItems runs, because rebuildItems notifies it.
		adapter = new SettingItemAdapter(this, items);
		
		listView.setAdapter(adapter);
		
		onExtraRefresh();
		rebuildItems();
	}

	@Override
	protected void onDestroy() {
		// Clears the static object-id list held by MapObjSelActivity when this screen is
		// destroyed.
		if (null != MapObjSelActivity.lastObjIds)
			MapObjSelActivity.lastObjIds = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position,
							long id) {
		if (parent == listView) {
			SettingItem lb = items.get(position);
			if ( null == lb)
				return;
			// Rows with mask 2 toggle through their own listener with the inverted checked state,
			// whatever their type.
			if (lb.mask == 2) 
			{
				lb.toggleListener.onSwitchChanged(lb.view, !lb.checked);
			}
			// Option rows open the single-choice picker with their position; button rows act
			// through actionListener instead of this click handler.
			switch (lb.type) {
			case typeCoordType:
			case typeNone:
			case typeUtmZone:
			case typeHemisphere:
			case typeRelateProj:
				SingleCheckActivity.startForItem
				(this, position, lb);
				break;
			}
		}
	}
}
