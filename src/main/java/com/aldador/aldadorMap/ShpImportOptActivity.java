/*
 * Shows a settings list of SHP import options (coordinate system, name and comment DBF attributes,
 * comment template) and starts the import with them. loadInitData reads the launching extras into
 * fields, onCreate builds the list, and refreshItems rebuilds the rows from shpSet and sysCrs
 * after every change. Row clicks and row buttons open child screens. Their results come back
 * through onActivityResult, which writes into shpSet or sysCrs and then refreshes. The confirm
 * button validates the coordinate system and attribute choices, then submitImport finalizes shpSet
 * and hands it to the import screen.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableObject;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

// 导入SHP选项界面
public class ShpImportOptActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener {

	TitleBar titleBar;
	ListView listView;

	/**
	 * Import state read from the launching intent; the result handlers change shpSet in place, and
	 * submitImport sends it.
	 */
	VcMercatorArgv mercatorArgv;
	VcShpSet shpSet;
	String strPath;
	VcSysCrs sysCrs;
	/**
	 * Title and comment types as received, captured in onCreate before any edit, so the Default
	 * option stays offered after the user picks another choice.
	 */
	int originalTitleType;
	int originalCommentType;
	SettingItem templateItem;
	/**
	 * Child-screen request codes lie outside the 11 to 14 range of row types. onActivityResult
	 * also receives those row types as request codes, so the two kinds of result cannot collide.
	 */
	final int requestSysCrs = 1002;
	final int requestNameAttr = 1003;
	final int requestCommentAttr = 1004;

	byte bMercator = 0;// 是否以墨卡托坐标方式导入
	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;
	int coordType = 0;// 坐标类型,用于导入界面

	/**
	 * Row type ids stored in SettingItem.type; header rows use -1 and match none of them.
	 */
	final int rowSysCrs = 11;
	final int rowTitle = 12;
	final int rowComment = 13;
	final int rowTemplate = 14;

	@Override
	public void onRowClick(ArrayAdapter adapter, int position, View v, SettingItem item, Object obj) {
		// Handles a row's Set button. The CRS row opens the coordinate-system picker with the
		// current sysCrs. The name and comment rows open the DBF attribute picker with the whole
		// shpSet and that row's current attribute list.
		switch (item.type) {// 获取点击的列表项对应的类型值
		case rowSysCrs: {
			Bundle bundle = new Bundle();
			bundle.putSerializable("oSysCrs", sysCrs); // 选中的坐标系
			ViewUtil.startActivityForResult(this, PrjSysSetActivity.class, requestSysCrs, bundle); // 坐标系设置;
		}
			break;
		case rowTitle:
		case rowComment: {
			Bundle bundle = new Bundle();
			bundle.putSerializable("oShpPrj", shpSet);
			byte[][] osByte2Arr = shpSet.sName;
			int requestCode = requestNameAttr;
			// One launch path serves both rows; only the attribute array and the request code
			// differ, and the request code routes the result back.
			if (item.type == rowComment) {
				osByte2Arr = shpSet.sComment;
				requestCode = requestCommentAttr;
			}
			OvSerializableObject.putSerializableData(bundle, "osByte2Arr", osByte2Arr);
			ViewUtil.startActivityForResult(this, DbfAttrActivity.class, requestCode, bundle);
		}
			break;
		}

	}

	boolean loadInitData() {
		// Without extras there is nothing to import, so returning false makes onCreate finish the
		// activity.
		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle) {
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}

		mercatorArgv = StringUtil.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
		shpSet = StringUtil.getSerializable(bundle, "oShpSet", VcShpSet.class);
		strPath = bundle.getString("strPath", "");
		bMercator = bundle.getByte("bMer");
		sysCrs = (VcSysCrs) bundle.getSerializable("oSysCrs");

		// A nonzero bMer selects projected coordinates and zero selects WGS, but a received Web
		// Mercator argument overrides both. Example: bMer 1 with iCoordType eWebMercator ends as
		// TMER_COORD_TYPE_WEB_MER.
		coordType = (0 != bMercator ? JNIODef.TMER_COORD_TYPE_PROJ : JNIODef.TMER_COORD_TYPE_WGS);

		if (null != mercatorArgv && mercatorArgv.iCoordType == JNIODef.eWebMercator) {
			coordType = JNIODef.TMER_COORD_TYPE_WEB_MER;
		}

		// The defaults are filled in after the coordType check, so a generated mercatorArgv never
		// affects the coordinate type.
		if (null == mercatorArgv) {
			mercatorArgv = JNIOCommon.InitMercatorArgv(true);
		}

		if (null == shpSet) {
			shpSet = new VcShpSet();
		}

		return true;
	}

	void setStaticLabels() {
		ViewUtil.setText(titleBar.titleLabel, StrUtil.localize("导入参数"));// 界面顶部标签
		ViewUtil.setText(titleBar.confirmButton, StrUtil.localize("确定"));
	}

	void submitImport() {
		// With comment type 3, template index 0 (the generic SHP entry added first in onCreate) is
		// replaced by a freshly generated template; any other index sends the chosen template's
		// name text.
		if (shpSet.iCommentType == 3) {
			String tmpl;
			if (templateItem.selectedIndex == 0) {
				tmpl = JNIOCommon.MakeShpCommentTempl();
			} else {
				tmpl = templateItem.getText();
			}
			shpSet.sTemplate = StringUtil.stringToBytes(tmpl);
		}

		// GGS84 is passed to the import as WGS.
		if (coordType == JNIODef.TMER_COORD_TYPE_GGS84) {
			coordType = JNIODef.TMER_COORD_TYPE_WGS;
		}
		shpSet.sTableFiled = null;
		shpSet.sTableValue = null;
		
		// 运行导入SHP界面
		Bundle bundle = new Bundle();
		bundle.putInt("iCoordType", coordType);
		bundle.putString("strPath", strPath);
		bundle.putSerializable("oSysCrs", sysCrs);// 坐标系
		bundle.putSerializable("oShpSet", shpSet);
		ViewUtil.startShpImport(this, bundle);
	}

	public void refreshItems() {
		// Rebuilds every row from scratch, so it can follow any change; templateItem is the only
		// row reused across rebuilds, which keeps its selectedIndex.
		items.clear();
		OptionList options = new OptionList();

		SettingItem item = new SettingItem(StrUtil.localize("PRJ坐标"), -1);
		items.add(item);

		item = new SettingItem(StrUtil.localize("坐标名称"), rowSysCrs);
		item.buttonText = StrUtil.localize("设置");
		item.listener = this;
		// 显示内容
		item.value = sysCrs != null ? sysCrs.strName : null;
		item.flags = 0x8000 | 0x20;

		items.add(item);

		item = new SettingItem(StrUtil.localize("DBF属性"), -1);
		items.add(item);

		options.clear();
		// 名称---------------------------
		options.add(StrUtil.localize("无"), JNIODef.iTitleType_NULL);
		// The Default option appears only when the incoming set used it, so such a set can return
		// to it after choosing something else.
		if (originalTitleType == JNIODef.iCommentType_default) {
			options.add(StrUtil.localize("默认"), JNIODef.iCommentType_default);
		}
		options.add(StrUtil.localize("自定义"), JNIODef.iTitleType_user);
		options.add(StrUtil.localize("自定义(显示名称)"), JNIODef.iTitleType_user_name);

		item = new SettingItem(StrUtil.localize("名称"), rowTitle);
		item.buttonText = StrUtil.localize("设置");
		item.listener = this;
		item.setOptions(options);
		item.setSelectedValue(shpSet.iTitleType, 0);
		item.flags = 0x8000;
		// The extra 0x20 flag goes on this row only for the two user-defined types, while the CRS
		// row always has it.
		if (item.getSelectedValue() == JNIODef.iTitleType_user || item.getSelectedValue() == JNIODef.iTitleType_user_name) {
			item.flags |= 0x20;
		}
		item.updateView();
		items.add(item);

		// 备注---------------------------
		options.clear();
		options.add(StrUtil.localize("无"), JNIODef.iCommentType_NULL);
		if (originalCommentType == JNIODef.iCommentType_default) {
			options.add(StrUtil.localize("默认"), JNIODef.iCommentType_default);
		}
		options.add(StrUtil.localize("文本"), JNIODef.iCommentType_user);
		options.add(StrUtil.getString("单数(下拉项)", "备注模板"), JNIODef.iCommentType_html);

		item = new SettingItem(StrUtil.localize("备注"), rowComment);
		item.buttonText = StrUtil.localize("设置");
		item.listener = this;
		item.setOptions(options);
		item.setSelectedValue(shpSet.iCommentType, 0);
		item.flags = 0x8000;

		// Every comment type at or above iCommentType_user, the template type included, gets the
		// 0x20 flag.
		if (item.getSelectedValue() >= JNIODef.iCommentType_user) {
			item.flags |= 0x20;
		}

		item.updateView();
		items.add(item);
		// The template row is listed only for the template comment type; submitImport reads its
		// selection.
		if (shpSet.iCommentType == JNIODef.iCommentType_html) {
			templateItem.updateView();
			items.add(templateItem);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results already consumed by ViewUtil end here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		Bundle retBundle = ViewUtil.getResultBundle(resultCode, data);
		if (null == retBundle) {
			return;
		}

		switch (requestCode) {
		case requestSysCrs: {
			final VcSysCrs oSysCrs = StringUtil.getSerializable(retBundle, "oSysCrs", VcSysCrs.class);
			String mProjSysName = retBundle.getString("mProjSysName");
			if (null == oSysCrs) {
				break;
			}
			// A returned display name replaces the CRS object's own name shown in the list.
			if (null != mProjSysName) {
				oSysCrs.strName = mProjSysName;
			}
			sysCrs = oSysCrs;
			refreshItems();
		}
			break;
		case requestNameAttr:
		case requestCommentAttr: {
			byte[][] osByte2Arr = OvSerializableObject.getSerializableData(retBundle, "osByte2Arr", byte[][].class);
			// A missing or empty attribute list leaves the previous selection unchanged.
			if (osByte2Arr == null || osByte2Arr.length == 0) {
				break;
			}
			if (requestCode == requestNameAttr) {
				shpSet.sName = osByte2Arr;
			} else {
				shpSet.sComment = osByte2Arr;
			}
		}
			break;
		case rowTitle:
		case rowComment:
		case rowTemplate: {
			// These request codes equal row types; iData carries the list position of the edited
			// row, and nSelect carries its new option index.
			int nSelect = retBundle.getInt("nSelect");
			int iData = retBundle.getInt("iData");

			int position = iData;

			SettingItem item = (SettingItem) items.get(position);

			if (null == item) {
				break;
			}
			item.selectedIndex = nSelect;
			// Title and comment changes are copied into shpSet, but a template change lives only
			// in templateItem.selectedIndex until submitImport reads it.
			if (requestCode == rowTitle) {
				shpSet.iTitleType = item.getSelectedValue();
			} else if (requestCode == rowComment) {
				shpSet.iCommentType = item.getSelectedValue();
			}

			// Refreshing adds or removes the template row when the comment type moves to or from
			// the template type.
			refreshItems();
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {
			this.finish();
		} else if (v == titleBar.confirmButton) {
			// 检查坐标系的有效性
			if (null == sysCrs) {
				if (coordType == JNIODef.TMER_COORD_TYPE_SYS) {
					int coordShowType = JNIOMapSrv.GetMapCoordShowFlag();
					if (coordShowType == JNIODef.SYS_COORD_SET_TYPE_UTM || coordShowType == JNIODef.SYS_COORD_SET_TYPE_LATLNG) {
						oFun.showMessage(this, null, StrUtil.localize("当前系统坐标系类型不支持, 请到系统设置中进行修改"));
						return;
					}
				}
			} else {
				if (!JNIOMapLib.GetCrsDetailsVaild()) {
					oFun.showMessage(this, null, StrUtil.localize("请选择一个有效的坐标系后再进行操作"));
					return;
				}
			}
			// 检查"名称"属性是否选择
			if ((shpSet.iTitleType == JNIODef.iTitleType_user) && (shpSet.sName.length == 0)) {
				oFun.showConfirm(this, null, StrUtil.localize("您没有选择任何名称属性,是否继续？"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitImport();
					}
				});
				return;
			}
			// 检查"备注"属性是否选择
			if ((shpSet.iCommentType >= JNIODef.iTitleType_user) && (shpSet.sComment.length == 0)) {
				oFun.showConfirm(this, null, StrUtil.localize("您没有选择任何备注属性,是否继续？"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitImport();
					}
				});
				return;
			}

			submitImport();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loadInitData must run first, because the list setup below reads shpSet and sysCrs.
		if (!loadInitData()) {
			this.finish();
			return;
		}
		setContentView(LayoutRes.list_title_bar);

		listView = (ListView) this.findViewById(ResourceIds.listView);

		this.titleBar = new TitleBar(this);
		this.setStaticLabels();

		listView.setOnItemClickListener(this);

		titleBar.setClickListener(this, true);

		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		originalTitleType = shpSet.iTitleType;
		originalCommentType = shpSet.iCommentType;
		if (null != sysCrs) {
			JNIOMapLib.getCrsName(false, StringUtil.toByteArray(sysCrs.strProj), sysCrs.iType);
		}
		OptionList options = new OptionList();
		// Template options start with the generic SHP entry, followed by each stored template
		// whose name differs from it, so index 0 is always the generic template.
		String shpName = JNIOMapSrvFunc.OV_CT_SHP_NAME();
		options.clear();
		options.add(StrUtil.format("%s[%s]",shpName,StrUtil.localize("SHP通用模板")));
		final VcCommentTemplate[] templist = JNIOMapSrv.DbGetCommentTemplateList();
		int nLen = StringUtil.length(templist);
		for (int i = 0; i < nLen; i++) {
			String tmpl = StringUtil.bytesToString(templist[i].strName);
			if (!tmpl.equals(shpName)) {
				options.add(tmpl);
			}
		}

		// templateItem is built once here, and refreshItems reuses it.
		SettingItem item = new SettingItem(StrUtil.localize("模板"), rowTemplate);
		item.setOptions(options);
		item.selectedIndex = 0;
		item.flags = 0x8000;
		item.updateView();
		templateItem = item;
		refreshItems();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (parent != listView) {
			return;
		}
		SettingItem item = (SettingItem) items.get(position);
		if (null == item) {
			return;
		}
		StrUtil.logAction(item.type);
		// The CRS row opens the picker directly. Every other row opens a single-choice screen
		// keyed by its position, which onActivityResult expects back as iData.
		switch (item.type) {// 获取点击的列表项对应的类型值
		case rowSysCrs: {
			Bundle bundle = new Bundle();
			bundle.putSerializable("oSysCrs", sysCrs); // 选中的坐标系
			ViewUtil.startActivityForResult(this, PrjSysSetActivity.class, requestSysCrs, bundle); // 坐标系设置

		}
			break;
		default: {
			SingleCheckActivity.startForItem(this, position, item);
		}
			break;
		}
	}

}
