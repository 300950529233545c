/*
 * Lets the user pick how map coordinates are displayed and edit the settings of the chosen type;
 * the labels and values to pick from are supplied in the launching intent. The current type lives
 * in coordShowFlag, which is read from and written to JNIOMapSrv, and refreshList rebuilds every
 * row from it and notifies the adapter. Depending on the type, one extra row leads to an editor
 * for the coordinate center, UTM zone lock, related-point conversion, Mercator parameters or a
 * projection. onItemClick starts those editors with request codes, and onActivityResult matches
 * the codes, writes results to the native layer and refreshes the list.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

public class SelCoordSysActivity extends BaseActivity implements
		View.OnClickListener,
		AdapterView.OnItemClickListener {
	Button backButton;
	Button okButton;
	TextView titleView;
	ListView listView;

	/**
	 * Request codes for the editors this screen launches; onActivityResult branches on them and
	 * handles 21104 together with reqPickObj.
	 */
	final int reqPickObj = 1002;
	final int reqCustomCoord = 1003;
	final int reqMercator = 1004;
	final int reqOvCenter = 1005;
	final int reqProj = 1006;

	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;
	/**
	 * Current coordinate display type from the native layer; it picks the checked row and the
	 * single detail row that refreshList adds.
	 */
	int coordShowFlag = 0;
	/**
	 * Parallel lists from the intent extras: label i is shown for value i, so valueList needs at
	 * least as many entries as contentList.
	 */
	ArrayList contentList = null;
	ArrayList valueList = null;

	final public int itemShowFlag = 51;
	final public int itemOvCenter = 52;
	final public int itemRelate = 53;
	final public int itemUtm = 54;
	final public int itemMerc = 55;
	final public int itemProj = 56;

	void setLabels() {
		ViewUtil.setText(titleView, StrUtil.translate("坐标系"));
		ViewUtil.setText(okButton, StrUtil.translate("确定"));
	}

	int initialSelect = 0;

	public void refreshList() {
		SettingItem item;
		items.clear();
		for (int i = 0; i < contentList.size(); ++i) {
			String txt = (String) (contentList.get(i));
			item = new SettingItem(txt, itemShowFlag);
			item.style = 4096;
			item.intData = (Integer) valueList.get(i);
			// The checked row is the one whose value equals coordShowFlag; if no value matches, no
			// row is checked.
			if (item.intData == coordShowFlag)
				item.checked = true;
			items.add(item);
		}
		// Every type except plain latitude/longitude gets an empty separator; a detail row follows
		// only for the five types handled below.
		if (coordShowFlag != JNIODef.SYS_COORD_SET_TYPE_LATLNG) {
			item = new SettingItem("", -1);
			items.add(item);
		}
		if (coordShowFlag == JNIODef.SYS_COORD_SET_TYPE_ALDADOR) {
			String str = StrUtil.format(" %s", StrUtil.translate("奥维坐标中心点"));
			item = new SettingItem(str, itemOvCenter);
			item.style = 32768;
			VcOvCoordCenter ovCenter = JNIOMapSrv.GetAldadorCoordCenter();
			// Example: if checkLngLat passes, lng 116.4, lat 39.9, unit 1 and offsets 0,0 give
			// "g116.4,39.9,1.0,0,0". %s prints each double without rounding.
			item.detail = StrUtil.format("%s%s,%s,%s,%d,%d",
					TimeUtil.checkLngLat(ovCenter.cLng, ovCenter.cLat) ? "g" : "",
					ovCenter.cLng, ovCenter.cLat, ovCenter.fUnit,
					ovCenter.iOffX, ovCenter.iOffY);

			items.add(item);
		} else if (coordShowFlag == JNIODef.SYS_COORD_SET_TYPE_UTM) {
			// Option index equals the locked zone: index 0 leaves the zone free and index i locks
			// zone i, 61 options in all. GetFixUtmZone's value is therefore used directly as the
			// selection, so a stored 50 shows the option for zone 50.
			ArrayList l = new ArrayList();
			l.add(StrUtil.translate("不锁定"));
			for (int i = 1; i <= 60; ++i) {
				l.add(StrUtil.formatIndexed(StrUtil.translate("锁定为%1"), i));
			}
			String str = StrUtil.format(" %s", StrUtil.translate("UTM区号"));
			item = new SettingItem(str, itemUtm);
			item.style = 32768;
			item.options = l;
			item.selectIndex = JNIOMapSrv.GetFixUtmZone();
			item.updateSelectText();
			items.add(item);
		} else if (coordShowFlag == JNIODef.SYS_COORD_SET_TYPE_RELATE) {
			String str = StrUtil.format(" %s", StrUtil.translate("关联点转换坐标"));
			item = new SettingItem(str, itemRelate);
			item.style = 32768;
			// The relate, Mercator and projection rows only show a prompt; their settings are
			// edited in the activities that onItemClick opens.
			item.detail = StrUtil.translate("点击设置");
			items.add(item);

		} else if (coordShowFlag == JNIODef.SYS_COORD_SET_TYPE_MERC) {
			String str = StrUtil.format(" %s", StrUtil.translate("横轴墨卡托投影坐标"));
			item = new SettingItem(str, itemMerc);
			item.style = 32768;
			item.detail = StrUtil.translate("点击设置");
			items.add(item);

		} else if (coordShowFlag == JNIODef.SYS_COORD_SET_TYPE_PROJ) {
			String str = StrUtil.format(" %s", StrUtil.translate("工程坐标系"));
			item = new SettingItem(str, itemProj);
			item.style = 32768;
			item.detail = StrUtil.translate("点击设置");
			items.add(item);

		}
		adapter.notifyDataSetChanged();
	}

	void openOvCenter() {
		ViewUtil.startActivityForResult(this, OvCoordCenterActivity.class, reqOvCenter, null);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle bn = ViewUtil.getResultBundle(resultCode, data);
		if (null == bn)
			return;

		// 21104: result of picking a map object
		if (requestCode == 21104 || requestCode == reqPickObj) {

			VcLatLng objLl = null;
			// A pick through the object selector counts only when exactly one id is selected. A
			// location of 0,0 is reported as unavailable, and real coordinates are converted in
			// place with RealLlToGoogleL.
			if (requestCode == 21104) {
				if (MapObjSelActivity.lastObjIds == null || MapObjSelActivity.lastObjIds.length != 1) {
					return;
				}
				VcMapSign mapSign = JNIOMapSrv.GetObjMapSign(MapObjSelActivity.lastObjIds[0], true);
				if (mapSign == null)
					return;

				if (0 == mapSign.mp.lat && 0 == mapSign.mp.lng) {
					oFun.showMessage(this, StrUtil.translate("获取不到位置信息"));
					return;
				}
				objLl = new VcLatLng(mapSign.mp.lat, mapSign.mp.lng);
				if (0 != mapSign.bRealLl) {
					JNIOCommon.RealLlToGoogleL(objLl);
				}

			} else {
				// A direct pick carries lat and lng in the bundle; they are converted unless
				// bOffset says they are already offset.
				objLl = new VcLatLng();
				objLl.lat = bn.getDouble("lat");
				objLl.lng = bn.getDouble("lng");
				if (!bn.getBoolean("bOffset")) {
					JNIOCommon.RealLlToGoogleL(objLl);
				}
			}
			// The picked point is only logged before the list is rebuilt; this branch writes no
			// setting.
			StrUtil.logLatLng(objLl.lat, objLl.lng);
			refreshList();
			return;
		} else if (requestCode == reqCustomCoord) {
		} else if (requestCode == reqMercator) {
			// The Mercator result goes to the native layer without a list refresh, since that
			// row's text is a fixed prompt.
			VcMercatorArgv merArgv = StringUtil.getSerializable(bn, "oMerArgv", VcMercatorArgv.class);
			JNIOMapSrv.SetMercatorArgv(merArgv);
			return;
		} else if (requestCode == reqOvCenter) {
			VcOvCoordCenter ovCenter = StringUtil.getSerializable(bn, "oOvCoordCenter", VcOvCoordCenter.class);
			// Only a non-null center is stored; the refresh then rebuilds the center row so its
			// detail shows the new values.
			if (ovCenter != null) {
				JNIOMapSrv.SetAldadorCoordCenter(ovCenter);
				refreshList();
			}
			return;
		} else if (requestCode == reqProj) {
			// After the projection is stored, this result continues into the row update below, as
			// a custom-coordinate result does, reading nSelect and iData.
			VcSysCrs sysCrs = (VcSysCrs)bn.getSerializable("oSysCrs");
			JNIOMapLib.SetSysProjStr(sysCrs);
		}

		int nSelect = bn.getInt("nSelect");
		int iData = bn.getInt("iData");

		// iData must be a position in the current items list.
		SettingItem item = (SettingItem) items.get(iData);
		if (null == item)
			return;
		// A result whose request code equals itemUtm also stores the zone; nSelect is then the
		// zone number, as built in refreshList.
		if (itemUtm == requestCode) {
			JNIOMapSrv.SetFixUtmZone(nSelect);
		}
		item.selectIndex = nSelect;
		item.updateSelectText();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without extras the screen finishes before inflating its layout, so no view or adapter is
		// set up.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			contentList = extras.getStringArrayList("strContentList");
			valueList = extras.getIntegerArrayList("iValueList");
			initialSelect = extras.getInt("nSelect", -1);

		} else {
			finish();
			return;
		}

		setContentView(R.layout.sel_list_common);

		titleView = (TextView) findViewById(R.id.tvTopTitle);
		backButton = (Button) findViewById(R.id.btnBack);
		okButton = (Button) findViewById(R.id.btnOk);
		listView = (ListView) findViewById(R.id.lvSel);

		setLabels();

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		adapter = new SettingItemAdapter(this, items);
		adapter.textAppearance = android.R.style.TextAppearance_Small;
		listView.setAdapter(adapter);

		// The flag is read after the adapter is attached, because refreshList notifies the
		// adapter.
		coordShowFlag = JNIOMapSrv.GetMapCoordShowFlag();
		refreshList();

	}

	@Override
	protected void onDestroy() {
		// Clears the static selection shared with MapObjSelActivity, which the 21104 result path
		// reads.
		if (null != MapObjSelActivity.lastObjIds) {
			MapObjSelActivity.lastObjIds = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SettingItem item = null;
		if (parent == listView) {
			item = (SettingItem) items.get(position);
			if (null != item) {
				StrUtil.logInt(item.itemType);
				// The first chain opens the editor for a detail row. The second, independent chain
				// handles the UTM picker and the type options, so rows of any other type do
				// nothing.
				if (itemOvCenter == item.itemType) {
					openOvCenter();
				} else if (itemRelate == item.itemType) {
					ViewUtil.startActivityForResult(this, CustomCoordSetActivity.class, reqCustomCoord, null);
				} else if (itemMerc == item.itemType) {
					VcMercatorArgv merArgv = JNIOMapSrv.GetMercatorArgv();
					Bundle bn = new Bundle();
					bn.putSerializable("oMerArgv", merArgv);
					ViewUtil.startActivityForResult(this, MercatorCoordActivity.class, reqMercator, bn);

				} else if (itemProj == item.itemType) {
					VcSysCrs sysCrs = JNIOMapLib.GetSysProjStr();
					Bundle bn = new Bundle();
					bn.putSerializable("oSysCrs", sysCrs);

					ViewUtil.startActivityForResult(this, PrjSysSetActivity.class, reqProj, bn);

				}

				if (itemUtm == item.itemType) {
					SingleCheckActivity.startForItem(this, position, item);

				} else if (itemShowFlag == item.itemType) {
					// Selecting a type stores it and rebuilds the list, swapping the detail row;
					// picking the UTM value yields the options, a separator and the zone row.
					coordShowFlag = item.intData;
					JNIOMapSrv.SetMapCoordShowFlag(coordShowFlag);
					refreshList();
				}
			}
		}

	}

}
