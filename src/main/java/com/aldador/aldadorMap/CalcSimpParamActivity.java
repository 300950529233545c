/*
 * Computes Mercator projection parameters (coordinate type, central meridian, Y offset, band code)
 * from a single point known both as longitude/latitude and as plane X/Y. The point is held in
 * coordAdj and is filled by hand input, copied from a related point chosen in RelatePtMgrActivity,
 * or taken from a map sign chosen through MapObjSelActivity. refreshItems rebuilds the rows from
 * coordAdj, and every edit writes into coordAdj before redrawing. The calc button converts GCJ-02
 * input to real coordinates when the toggle is on and calls Mycomputetmerclon2. On Apply, after an
 * extra confirmation for large Y offsets, the result is returned under "oMerArgv".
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

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.SimpleCallback;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CalcSimpParamActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener, SlipButton.OnSlipChangeListener {	
	TextView titleView;
	Button leftButton;
	Button calcButton;
	ListView listView;
	
	/**
	 * The single point shared by the input rows, both result handlers and the calculation.
	 */
	VcCadCoordAdj coordAdj = new VcCadCoordAdj();
	ArrayList<ListItem> itemList = new ArrayList<>();
	
	ListItemAdapter adapter = null;
	
	private void saveArgvResult(VcMercatorArgv result) {		
		Bundle bundle = new Bundle();
		bundle.putSerializable("oMerArgv", result);
		ViewUtil.returnResult(this, bundle);
	}

	/**
	 * Adapts a dialog click to the stored callback, ignoring the dialog arguments.
	 */
	private static void runConfirmedAction(SimpleCallback action, DialogInterface dialog, int whichButton) {
		action.run();
	}
	// 大偏移提示
	private void confirmLargeOffset(VcMercatorArgv result, SimpleCallback action, DialogInterface dialog, int whichButton) {
		// A Y offset of 1500 triggers a second confirmation before saving, while 500 saves
		// immediately; the sign does not matter.
		if (Math.abs(result.fOffsetY) > 1000.0) {
			DialogInterface.OnClickListener listener = (dialog1, which) -> runConfirmedAction(action, dialog1, which);
			String strMsg = StringRes.format("%s\n%s", 
					StringRes.translate("计算结果异常，有可能是您所提供的平面坐标不是北京54、西安80、CGCS2000的坐标或平面坐标输入值有错"),
					StringRes.translate("确定要继续吗？"));
			oFun.showConfirm(this, null, strMsg, listener);
		}
		else {
			action.run();
		}
	}

	/**
	 * Ids 1, 2, 11 and 12 map to lngAldador, latAldador, dxCad and dyCad. Empty input leaves the
	 * value unchanged.
	 */
	private void applyInput(int tmType, ListItem i, String s) {
		if (s.isEmpty()) return;
		
		byte[] bt = StringUtil.toBytes(s);
		if (tmType == 1)
			coordAdj.lngAldador = JNIOCommon.batof(bt);
		else if (tmType == 2)
			coordAdj.latAldador = JNIOCommon.batof(bt);
		else if (tmType == 11)
			coordAdj.dxCad = JNIOCommon.batof(bt);
		else if (tmType == 12)
			coordAdj.dyCad = JNIOCommon.batof(bt);
		
		i.refreshValue();
		adapter.notifyDataSetChanged();
	}
	
	void updateTitle()
	{
		String strTitle;
		
		// The title uses the text for the current global CoordConst.merConvType.
		strTitle = StringRes.formatIndexed(StringRes.translate("计算%1"), JNIOMultiLang.GetMerConvTypeTxt(CoordConst.merConvType));
		ViewUtil.setText(titleView, strTitle);
		ViewUtil.setText(calcButton, StringRes.translate("计算"));
	}

	/**
	 * Rows are a header, Lng (1), Lat (2), the GCJ-02 toggle (4, type 2), a header, X (11), Y
	 * (12), then the select-sign button (21) and the related-point button (22). The ids are what
	 * applyInput, onRowAction and onSlipChanged dispatch on.
	 */
	public void refreshItems() {
		itemList.clear();

		ListItem item;
		
		item = new ListItem(StringRes.translate("源经纬度坐标"), -1);
		itemList.add(item);
		
		item = new ListItem("Lng", 1) {
			@Override
			public void refreshValue() {
				value = JNIOCommon.hdtoa(coordAdj.lngAldador);
			}
		};
		item.itemType = 32768;
		item.refreshValue();
		itemList.add(item);
		
		item = new ListItem("Lat", 2) {
			@Override
			public void refreshValue() {
				value = JNIOCommon.hdtoa(coordAdj.latAldador);
			}
		};
		item.itemType = 32768;
		item.refreshValue();
		itemList.add(item);
		
		item = new ListItem(StringRes.translate("GCJ-02坐标"), 4);
		item.itemType = 2;
		item.slipListener = this;
		// The toggle shows bOffset as on for any nonzero value.
		item.checked = ((coordAdj.bOffset != 0));
		itemList.add(item);
		
		item = new ListItem(StringRes.translate("目标平面坐标"), -1);
		itemList.add(item);
		
		item = new ListItem("X", 11) {
			@Override
			public void refreshValue() {
				value = JNIOCommon.hdtoa(coordAdj.dxCad);
			}
		};
		item.itemType = 32768;
		item.refreshValue();
		itemList.add(item);
		
		item = new ListItem("Y", 12) {
			@Override
			public void refreshValue() {
				value = JNIOCommon.hdtoa(coordAdj.dyCad);
			}
		};
		item.itemType = 32768;
		item.refreshValue();
		itemList.add(item);
		
		item = new ListItem(StringRes.translate("选择标签"), 21);
		item.buttonText = item.title;
		item.itemType = 64;
		item.actionListener = this;
		itemList.add(item);
		
		item = new ListItem(StringRes.translate("关联点"), 22);
		item.buttonText = item.title;
		item.itemType = 64;
		item.actionListener = this;
		itemList.add(item);
				
		adapter.notifyDataSetChanged();
	}
	
	void showInputDialog(ListItem item)
	{
		int iType = item.id;
		String strEdit = item.value;
		final ListItem li=item;
		InputDialog.show(this,
				tx -> {
					applyInput(iType, li, tx);
				}, 
				item.title, 
				StringRes.format("%s:", StringRes.translate("请输入")), 
				strEdit,
				null,
				null,
				2);
	}
	
	@Override
	public void onRowAction(ArrayAdapter<?> adpt, int act, View view, ListItem item, Object value) {
		int iMid = item.id;
		// Id 22 opens the related-point manager in selection mode 1 under request code 101, and id
		// 21 starts map-object selection.
		if (iMid == 22)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("iSltType", 1);
			ViewUtil.startForResult(this, RelatePtMgrActivity.class, 101, bundle);
		}
		else if (iMid == 21)
		{
			// onActivityResult reads this selection from the static MapObjSelActivity.lastObjIds
			// in its 21104 branch.
			MapObjSelActivity.startMapObjSel(this, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
		{
			
		}
		else
		{
			Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
			if (null == bundle)
				return;
			if (requestCode == 101)
			{	
				VcCadCoordAdj[] arr = StringUtil.castArray(OvSerializableArray.gettSerializableArray(bundle, "oarrOvRelSel"), VcCadCoordAdj[].class);
				
				// Exactly one related point is accepted, and all five of its fields replace the
				// current point.
				if (null == arr || arr.length != 1) {
					return;
				}
				
				VcCadCoordAdj oSelCoordAdj = arr[0];
				
				coordAdj.lngAldador = oSelCoordAdj.lngAldador;
				coordAdj.latAldador = oSelCoordAdj.latAldador;
				coordAdj.dxCad = oSelCoordAdj.dxCad;
				coordAdj.dyCad = oSelCoordAdj.dyCad;
				coordAdj.bOffset = oSelCoordAdj.bOffset;
				refreshItems();
			}
			else if (requestCode == 21104)
			{
				// Exactly one selected map object is required.
				if (null == MapObjSelActivity.lastObjIds || 1 != MapObjSelActivity.lastObjIds.length) 
					return;
				
				VcMapSign oMapSign = JNIOMapSrv.GetObjMapSign(MapObjSelActivity.lastObjIds[0], true);
				if (null == oMapSign)
					return;
				
				coordAdj.lngAldador = oMapSign.mp.lng;
				coordAdj.latAldador = oMapSign.mp.lat;
				// A sign whose bRealLl is 0 is treated as GCJ-02, so the toggle is turned on.
				coordAdj.bOffset = oMapSign.bRealLl == 0 ? 1 : 0;
				// Plane XY is reset to 0 and then replaced by two doubles decoded from the sign's
				// comment when decoding succeeds.
				coordAdj.dxCad = coordAdj.dyCad = 0.0;
				
				double[] pArr = JNIOCommon.DecodeTwoDouble(oMapSign.pstrComment);
				if (null != pArr) {
					coordAdj.dxCad = pArr[0];
					coordAdj.dyCad = pArr[1];
				}
				
				refreshItems();
				
			}
		}	
	}
	
	@Override
	public void onClick(View v) {
		if (v == leftButton)
		{
			finish();
		}
		else if (v == calcButton)
		{
			// VcLatLng takes latitude first.
			VcLatLng oLl = new VcLatLng(coordAdj.latAldador, coordAdj.lngAldador);
			// When the toggle is on, oLl is converted in place to real coordinates; coordAdj keeps
			// the entered values.
			if (coordAdj.bOffset != 0) {
				JNIOCommon.GoogleLlToRealL(oLl);
			}
			final VcMercatorArgv result = JNIOCommon.Mycomputetmerclon2(oLl.lng, oLl.lat, coordAdj.dxCad, coordAdj.dyCad);
			if (null == result) {
				oFun.showMessage(this,
						StringRes.translate("计算失败, 有可能是您所提供的平面坐标不是北京54、西安80、CGCS2000的坐标或平面坐标输入值有错"));
				return;
			}
			
			// Shows the coordinate type, central meridian, △Y and band code of the result.
			String strMsg = StringRes.format("%s=%s\n%s=%s\n%sY=%s\n%s=%d", 
			     StringRes.translate("坐标类型"), JNIOCommon.GetMerCoordType(result.iCoordType, true, false),
			     StringRes.translate("中央经线"), JNIOCommon.hdtoa(result.fMeridian), "△", JNIOCommon.hdtoa(result.fOffsetY), 
			     StringRes.translate("带区号"), result.iBandCode);
			final SimpleCallback action = () -> saveArgvResult(result);
			// Apply goes through confirmLargeOffset, which may ask again before saving.
			DialogInterface.OnClickListener listener = (dialog, which) -> confirmLargeOffset(result, action, dialog, which);
			oFun.showConfirmWithButton(this, 
	                null, strMsg, listener,
					StringRes.translate("应用"));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.list_title_bar);
		
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		// The right title button serves as the calc button and is made visible below.
		calcButton = (Button)findViewById(R.id.btn_titleRight);
		listView = (ListView)findViewById(R.id.listView_l);
		
		updateTitle();	
		
		ViewUtil.setVisibility(calcButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		calcButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		adapter = new ListItemAdapter(this, itemList);
		listView.setAdapter(adapter);
	
		refreshItems();
	} 
 
	@Override
	protected void onDestroy() {
		// Clears the static selection so a later screen does not read these ids.
		if (null != MapObjSelActivity.lastObjIds)
			MapObjSelActivity.lastObjIds = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView)
		{
			ListItem item = itemList.get(position);
			if (null == item)
				return;
			int iType = item.id;
			
			StringRes.trace(iType);
			// Tapping the toggle row flips it through the same listener that handles a slide.
			if (item.itemType == 2)
				item.slipListener.onSlipChanged(item.slipView, !item.checked);
			// Only editable rows continue to the input dialog (Lng, Lat, X, Y).
			if (item.itemType != 32768)
				return;
			
			if (iType == 4 || iType == 21 || iType == 22) {}
			else {
				showInputDialog(item);
			}
		}
	}

	@Override
	public void onSlipChanged(View button, boolean checkState) {
		// The row is recovered from the button's oData; only the GCJ-02 row (id 4) changes
		// coordAdj.
		ListItem item = (ListItem)((SlipButton)button).oData;
		item.checked = checkState;
		if (item.id == 4)
		{
			coordAdj.bOffset = checkState ? 1:0;
		}
		adapter.notifyDataSetChanged();
	}
}
