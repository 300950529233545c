/*
 * Lets the user view and edit Mercator projection parameters, then returns them to the calling
 * activity. onCreate reads the incoming extras through initBundleData, builds the coordinate-type
 * and parameter-type selectors and loads the ellipsoid from the passed arguments. rebuildItems
 * then regenerates the visible rows from the shared state (mercArgv, ellipsoid, meridianText,
 * baselineText). Row taps go either to a single-choice screen, whose result comes back through
 * onActivityResult, or to an input dialog handled by applyInput. Each change updates that state
 * and redraws the list. The OK button validates the state, writes it into mercArgv and shpPrj, and
 * finishes with both objects in the result.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;
import java.util.Arrays;

public class MerCusOptActivity  extends BaseActivity
	implements OnClickListener, OnItemClickListener, SlipButton.OnChangedListener
{
	boolean showType;	//是否显示自定义墨卡托内置坐标系，如果为falase, 则认为是纯自定义墨卡托
	TitleBar titleBar;
	ListView listView;
	int projCode = 0;	//参数类型码
	/**
	 * The inverted defaults mark the range as unset, and pickProjCode skips range-based guessing
	 * when lngMax < lngMin. initBundleData overwrites both values, and a missing extra reads as
	 * 0.0 for each, giving the range 0..0.
	 */
	double lngMin = 1000, lngMax = -1000;	//墨卡托的范围经度范围
	EllipsoidArgs ellipsoid = new EllipsoidArgs();
	int initType = -1;	//初始坐标类型序号，在0~6之间时有效
	/**
	 * Indexed by coordinate-type value. A value of -1 means nothing is cached yet; initBundleData
	 * fills the whole array with -1.
	 */
	int projCodeCache[] = new int[10];  //缓存不同椭球体坐标系统用的投影坐标系统码
	boolean ignoreWgs = false;	//忽略WGS-84和国测局坐标
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	VcMercatorArgv mercArgv;
	VcShpPrj shpPrj; 	//对应的投影坐标系统信息码
	ItemListAdapter adapter = null;
	
	ListItem coordTypeItem = null, paramTypeItem = null;
	String meridianText = "0", baselineText = "0";	//中央经线纬线基线
	
	/**
	 * Returns false only when there are no extras, and onCreate then finishes the activity. When
	 * no arguments object is passed, a default one is created, so mercArgv is never null after a
	 * successful call.
	 */
	boolean initBundleData()
	{
		Bundle bundle = this.getIntent().getExtras(); 
		if( bundle == null )
		{
			LogUtil.warn(this, "InitBundleData bundle == null");
			return false;
		}
		showType = bundle.getBoolean("bShowType");
		initType = bundle.getInt("iIntData", -1);
		ignoreWgs = bundle.getBoolean("bIgnorWsg", false);
		mercArgv = DataUtil.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
		lngMin = bundle.getDouble("dLngMin");
		lngMax = bundle.getDouble("dLngMax");
		if( null == mercArgv ) mercArgv = JNIOCommon.InitMercatorArgv(true);
		if( shpPrj == null ) shpPrj = new VcShpPrj();
		
		Arrays.fill( projCodeCache, -1);
		
		return true;
	}

	void setTitleTexts()
	{
		UiUtil.setText(titleBar.titleView, LangUtil.translate("墨卡托参数"));
		UiUtil.setText(titleBar.okButton, LangUtil.translate("确定"));
	}

	/**
	 * Parses the dialog text into a number and applies it to the field selected by the row id.
	 * Empty text changes nothing. For ids 11 to 13, a value within 1e-6 of the current one is
	 * ignored, and a value of 0 or less shows a tip and is not stored. Otherwise the ellipsoid
	 * recomputes its other values and the whole list is rebuilt, so all three ellipsoid rows show
	 * the new values. Ids 24 and 25 keep the raw text, which is decoded only on OK. Every other id
	 * refreshes just its own row.
	 */
	private void applyInput(int key, ListItem item, String text) {
		if (text.isEmpty()) {
			return;
		}
		double value = JNIOCommon.batof(DataUtil.toBytes(text));
		if (key == 23) {
			mercArgv.fPrjScale = value;
		} else {
			if (key == 11) {
				if (Math.abs(ellipsoid.longAxis - value) < 0.000001) {
					return;
				}
				if (value <= 0.0) {
					oFun.showTip(this, LangUtil.translate("长半轴必须大于0"));
					return;
				}
				ellipsoid.longAxis = value;
				ellipsoid.update(true);
				rebuildItems();
				return;
			} else if (key == 12) {
				if (Math.abs(ellipsoid.shortAxis - value) < 0.000001) {
					return;
				}
				if (value <= 0.0) {
					oFun.showTip(this, LangUtil.translate("短半轴必须大于0"));
					return;
				}
				ellipsoid.shortAxis = value;
				// The short axis is the only edit that passes false to update; the long axis and
				// the inverse flattening pass true.
				ellipsoid.update(false);
				rebuildItems();
				return;
			} else if (key == 13) {
				if (Math.abs(ellipsoid.flatteningInverse - value) < 0.000001) {
					return;
				}
				if (value <= 0.0) {
					oFun.showTip(this, LangUtil.translate("扁率倒数必须大于0"));
					return;
				}
				ellipsoid.flatteningInverse = value;
				ellipsoid.update(true);
				rebuildItems();
				return;
			} else if (key == 24) {
				meridianText = text;
			} else if (key == 25) {
				baselineText = text;
			} else if (key == 21) {
				mercArgv.fEastOffset = value;
			} else if (key == 22) {
				mercArgv.fNorthOffset = value;
			} else if (key == 32) {
				mercArgv.fOffsetX = value;
			} else if (key == 33) {
				mercArgv.fOffsetY = value;
			} else if (key == 34) {
				mercArgv.fOffsetZ = value;
			}
		}
		item.refresh();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Caches the projection chosen for a coordinate type, so that switching back to that type
	 * restores it. Types other than 1, 2, 3 and 5 are not cached.
	 */
	void storeProjCode( int coordType, int projCode )
	{
		if( coordType != 1 && coordType != 2 && coordType != 3 && coordType != 5 ) return;
		projCodeCache[coordType] = projCode;
	}

	//设置坐标类型的选项内容
	void fillCoordTypes()
	{
		// Fills the parameter-type options with every projection code in the native range that
		// belongs to the selected coordinate type. Types without a range keep first 0 and last -1,
		// so the loop does not run and the option list stays empty. Codes that FillPrj cannot
		// resolve are skipped. The chosen code is then applied at once through applyCoordType.
		if( !showType ) return;
		OptionList curOp;
		int coordType = coordTypeItem.getSelectedValue(), first = 0, last = -1;
		if( coordType == MerCoordType.JB54 )
		{
			first = JNIODef.eBeijing_1954_BEGIN;
			last = JNIODef.eBeijing_1954_END;
		}
		else if( coordType == MerCoordType.XA80 )
		{
			first = JNIODef.eXian_1980_BEGIN;
			last = JNIODef.eXian_1980_END;
		}
		else if( coordType == MerCoordType.UTM )
		{
			first = JNIODef.eWGS_1984_UTM_BEGIN;
			last = JNIODef.eWGS_1984_UTM_END;
		}
		else if( coordType == MerCoordType.CGCS2000 )
		{
			first = JNIODef.eCGCS2000_BEGIN;
			last = JNIODef.eCGCS2000_END;
		}
		
		curOp = new OptionList();

		VcShpPrj prjTag;
		for( int i = first; i <= last; i++ )
		{
			prjTag = new VcShpPrj();
			if( !JNIOCommon.FillPrj(i, prjTag) )
				continue;
			curOp.add(DataUtil.toText(prjTag.strPrjName), i);
		}
		
		paramTypeItem.setOptions(curOp);

		projCode = pickProjCode( coordType, projCode );
		paramTypeItem.selectByValue(projCode, 0);
		paramTypeItem.refresh();
		applyCoordType();
	}
	void applyCoordType()
	{
		// Loads the selected projection into mercArgv and the ellipsoid. The custom type keeps the
		// current shpPrj and only marks it as projected. WGS and GCJ-02 ignore the parameter
		// selection and use their fixed geographic code. If FillPrj fails, the method returns
		// before any state changes.
		if( !showType ) return;
		VcShpPrj prjTag;
		int coordType = coordTypeItem.getSelectedValue();
		int prjCode = paramTypeItem.getSelectedValue();
		
		if( coordType == JNIODef.TMER_COORD_TYPE_CUSTOM )
		{
			prjTag = shpPrj;
			prjTag.iType = JNIODef.ePROJCSType;
		}
		else
		{
			if( coordType == JNIODef.TMER_COORD_TYPE_WGS )
			{
				prjCode = JNIODef.eGCS_WGS_1984;
			}
			else if( coordType == JNIODef.TMER_COORD_TYPE_GCJ02 )
			{
				prjCode = JNIODef.eGCS_GCJ_02;
			}
			prjTag = new VcShpPrj();
			if( !JNIOCommon.FillPrj(prjCode, prjTag) ) return;
			shpPrj = prjTag;
			JNIOCommon.ConvPrjTagToMer( prjTag, mercArgv );
			// The meridian and baseline texts follow the loaded projection; a rebuild keeps what was typed.
			loadMeridianText();
			
			ellipsoid.longAxis = mercArgv.fLongHalfAxis;
			ellipsoid.flatteningInverse = mercArgv.fOblatenessInverse;
			ellipsoid.update(true);
		}
		
		storeProjCode(coordType, prjCode);
	}
	void loadMeridianText()
	{

		// A zero angle is shown as plain "0"; any other value is formatted by FormatFloatTextD.
		if( 0 == mercArgv.fMeridian ) meridianText = "0";
		else meridianText = JNIOCommon.FormatFloatTextD(mercArgv.fMeridian);

		if( 0 == mercArgv.fLatBaseline ) baselineText = "0";
		else baselineText = JNIOCommon.FormatFloatTextD(mercArgv.fLatBaseline);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !initBundleData() )
		{
			finish();
			return;
		}
		setContentView(R.layout.list_title_bar);

		listView = (ListView)findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);

		setTitleTexts();
		
		listView.setOnItemClickListener(this);
		titleBar.setClickListener(this, true);

		adapter = new ItemListAdapter(this, items);
		listView.setAdapter(adapter);

		OptionList curOp;
		curOp = new OptionList();
		if (!ignoreWgs) {
			curOp.add(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_WGS, true, true), JNIODef.TMER_COORD_TYPE_WGS);
			curOp.add(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_GCJ02, true, true), JNIODef.TMER_COORD_TYPE_GCJ02);
		}
		curOp.add(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_JB54, true, true), JNIODef.TMER_COORD_TYPE_JB54);
		curOp.add(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_XA80, true, true), JNIODef.TMER_COORD_TYPE_XA80);
		curOp.add(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_CGCS2000, true, true), JNIODef.TMER_COORD_TYPE_CGCS2000);
		curOp.add(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_UTM, true, true), JNIODef.TMER_COORD_TYPE_UTM);
		curOp.add(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_CUSTOM, true, true), JNIODef.TMER_COORD_TYPE_CUSTOM);
		coordTypeItem = new ListItem(LangUtil.translate("坐标类型"), 1);
		coordTypeItem.itemType = 32768;
		// Without WGS and GCJ-02 the list is two entries shorter, so a passed type index moves up
		// by two. For example, initType 3 with ignoreWgs selects index 1.
		coordTypeItem.setOptions(curOp);
		//后加入的需减2
		if( initType >= 0 && initType <= 6 )
			coordTypeItem.selectIndex = initType - ( ignoreWgs ? 2 : 0 );
		else
			coordTypeItem.selectIndex = 0;
		
		paramTypeItem = new ListItem(LangUtil.translate("参数类型"), 2);
		paramTypeItem.itemType = 32768;
		
		{
			// The ellipsoid starts from the passed arguments. When showType is true,
			// fillCoordTypes overwrites it with the selected projection.
			ellipsoid.longAxis = mercArgv.fLongHalfAxis;
			ellipsoid.flatteningInverse = mercArgv.fOblatenessInverse;
			ellipsoid.update(true);
		}
		
		loadMeridianText();
		if (showType) {
			fillCoordTypes();
		}
		rebuildItems();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Only the id-31 row is a switch (itemType 2). A tap on it toggles the switch and returns
		// here, so no input dialog opens for it.
		if( parent != listView )return;
		ListItem curItem = items.get( position );
		
		if( null == curItem ) return;
		int flag = curItem.id;
		
		LangUtil.logValue(flag);
		
		if( curItem.itemType == 2 ) {
			curItem.slipListener.onSlipChanged(curItem.slipView, !curItem.checked);
		}

		if( flag == 31 ) {  //使用改正/平差参数
			return;
		}

		switch( flag )
		{
		case 1:	//坐标类型
		case 2:	//参数类型
			// Ids 1 and 2 open the single-choice screen. The result comes back in
			// onActivityResult, keyed by the row position.
			SingleCheckActivity.startFromItem(this, position, curItem);
			break;
		default:
			showInputDialog(curItem);
			break;
		}
	}

	void showInputDialog(ListItem item) {
		int key = item.id;
		String text = item.valueText;
		InputCallback cb = value -> applyInput(key, item, value);
		// The meridian and baseline (ids 24 and 25) use input type 0, because their text is
		// decoded later by DecodeMixFmtLl. All other fields use input type 2.
		int inputType = key != 24 && key != 25 ? 2 : 0;
		String title = LangUtil.format("%s:", LangUtil.translate("请输入"));
		InputDialogUtil.showInput(this, cb, item.title, title, text, null, null, inputType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that UiUtil dispatches itself stop here. Only a remaining selector result is
		// applied below.
		if (UiUtil.dispatchResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle bundle = UiUtil.getResultBundle(resultCode, data);
		if (bundle == null) return;
		if (requestCode == 1 || requestCode == 2) {
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			// iData is the row position sent out when the selector opened, and it is used to index
			// items.
			ListItem item = items.get(iData);
			if (item == null) {
				return;
			}
			item.selectIndex = nSelect;
			item.refresh();
			// Changing the coordinate type rebuilds the parameter options and loads a projection.
			// Changing the parameter type loads that projection and records it as projCode, which
			// becomes the fallback for the next type switch.
			if (requestCode == 1) {
				fillCoordTypes();
			} else {
				applyCoordType();
				projCode = paramTypeItem.getSelectedValue();
			}
			rebuildItems();
		}
	}

	/**
	 * Regenerates every row from the current state. coordTypeItem and paramTypeItem are reused, so
	 * their selections survive. All other rows are new anonymous items whose refresh reads live
	 * fields.
	 */
	public void rebuildItems() {
		boolean bDisable = false;	//椭球体及投影参数是否禁止编辑
		boolean bShouldShowElp = true; //是否需要显示椭球体参数
		boolean bShouldShowPrj = true; //是否需要显示投影参数
		items.clear();
		if( showType )
		{
			int coordType = coordTypeItem.getSelectedValue();
			coordTypeItem.refresh();
			items.add(coordTypeItem);

			// The parameter-type row is added only for coordinate types that have a fixed set of
			// projections.
			if( JNIODef.IS_FIXED_TMER_COORD_TYPE(coordType) )
			{
				items.add(paramTypeItem);
			}
			// WGS hides the offset, scale, meridian, baseline and correction rows. GCJ-02 hides
			// the ellipsoid rows and, because those rows are nested inside that block, everything
			// after them as well. Every type other than custom shows its rows read-only.
			bShouldShowPrj = coordType != JNIODef.TMER_COORD_TYPE_WGS;
			bShouldShowElp = coordType != JNIODef.TMER_COORD_TYPE_GCJ02;
			bDisable = coordType != MerCoordType.CUSTOM;
		}
		if( bShouldShowElp )
		{
			ListItem item = new ListItem(LangUtil.translate("椭球体长半轴"), 11) {
				@Override
				public void refresh() { valueText = JNIOCommon.FormatFloatTextD(ellipsoid.longAxis); }
			};
			item.itemType = 32768;
			item.enabled = !bDisable;
			item.refresh();
			items.add(item);
			
			item = new ListItem(LangUtil.translate("椭球体短半轴"), 12) {
				@Override
				public void refresh() { valueText = JNIOCommon.FormatFloatTextD(ellipsoid.shortAxis); }
			};
			item.itemType = 32768;
			item.enabled = !bDisable;
			item.refresh();
			items.add(item);
			
			item = new ListItem(LangUtil.translate("椭球体扁率"), 13) {
				@Override
				public void refresh() { valueText = JNIOCommon.FormatFloatTextD(ellipsoid.flatteningInverse); }
			};
			item.itemType = 32768;
			item.enabled = !bDisable;
			item.refresh();
			items.add(item);

			if( bShouldShowPrj )
			{
				item = new ListItem(LangUtil.format("%s[%s]", LangUtil.translate("东偏移"), LangUtil.translate("米")), 21) {
					@Override
					public void refresh() { valueText = JNIOCommon.FormatFloatTextD(mercArgv.fEastOffset); }
				};
				item.itemType = 32768;
				item.enabled = !bDisable;
				item.refresh();
				items.add(item);
				
				item = new ListItem(LangUtil.format("%s[%s]", LangUtil.translate("北偏移"), LangUtil.translate("米")), 22) {
					@Override
					public void refresh() { valueText = JNIOCommon.FormatFloatTextD(mercArgv.fNorthOffset); }
				};
				item.itemType = 32768;
				item.enabled = !bDisable;
				item.refresh();
				items.add(item);
				
				item = new ListItem(LangUtil.translate("投影比例尺"), 23) {
					@Override
					public void refresh() { valueText = JNIOCommon.FormatFloatTextD(mercArgv.fPrjScale); }
				};
				item.itemType = 32768;
				item.enabled = !bDisable;
				item.refresh();
				items.add(item);

				{
					item = new ListItem(LangUtil.format("%s", LangUtil.translate("中央经线")), 24) {
						@Override
						public void refresh() { valueText = meridianText; }
					};
					item.itemType = 32768;
					item.enabled = !bDisable;
					item.refresh();
					items.add(item);
					
					item = new ListItem(LangUtil.translate("纬度基线"), 25) {
						@Override
						public void refresh() { valueText = baselineText; }
					};
					item.itemType = 32768;
					item.enabled = !bDisable;
					item.refresh();
					items.add(item);
				}

				item = new ListItem(LangUtil.translate("使用校正参数"), 31);
				item.itemType = 2;
				item.checked = mercArgv.bUseOffset;
				item.slipListener = this;
				items.add(item);
				{
					// The ΔX and ΔY rows exist only while the correction switch is on.
					// onSlipChanged rebuilds the list so they appear or disappear.
					if( mercArgv.bUseOffset )
					{
						item = new ListItem(LangUtil.format("%sX[%s]", "△",  LangUtil.translate("米") ),32) {
							@Override
							public void refresh() { valueText = JNIOCommon.FormatFloatTextD( mercArgv.fOffsetX ); }
						};
						item.itemType = 32768;
						item.refresh();
						items.add(item);

						item = new ListItem(LangUtil.format("%sY[%s]", "△",  LangUtil.translate("米") ),33) {
							@Override
							public void refresh() { valueText = JNIOCommon.FormatFloatTextD( mercArgv.fOffsetY ); }
						};
						item.itemType = 32768;
						item.refresh();
						items.add(item);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSlipChanged(View v, boolean isChecked) {
		ListItem curItem = ListItem.fromView(v);
		if (null == curItem) return;
		// Only the correction switch (id 31) has an effect: it sets bUseOffset and rebuilds the
		// list to show or hide the ΔX and ΔY rows.
		if (curItem.id == 31) {
			mercArgv.bUseOffset = isChecked;
			rebuildItems();
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == titleBar.backButton)
		{
			finish();
		}
		else if( v == titleBar.okButton )
		{
			if( ellipsoid.longAxis  <= 0)
			{
				oFun.showTip(this, LangUtil.translate("长半轴必须大于0"));
				return;
			}
			if( ellipsoid.flatteningInverse  <= 0)
			{
				oFun.showTip(this, LangUtil.translate("短半轴必须大于0"));
				return;
			}
			// The edited ellipsoid and the angle texts are copied into mercArgv only at this
			// point. Earlier edits live only in the ellipsoid field and the two text fields.
			mercArgv.fLongHalfAxis = ellipsoid.longAxis;
			mercArgv.fOblatenessInverse = ellipsoid.flatteningInverse;
			mercArgv.fMeridian = JNIOCommon.DecodeMixFmtLl(meridianText);
			mercArgv.fLatBaseline = JNIOCommon.DecodeMixFmtLl(baselineText);

			int coordType = coordTypeItem.getSelectedValue();
			// bUnknow is false only when the selector is shown and WGS or GCJ-02 is chosen. In
			// that case the correction flag is cleared before returning.
			boolean bUnknow = !showType || coordType != JNIODef.TMER_COORD_TYPE_WGS && coordType != JNIODef.TMER_COORD_TYPE_GCJ02;
			if( !bUnknow )
			{
				if( mercArgv.bUseOffset )
				{
					mercArgv.bUseOffset = false;
				}
			}
			// Writes the final Mercator arguments back into shpPrj, so both objects in the result
			// agree.
			if( showType ) JNIOCommon.FillMerToPrjTag( mercArgv, shpPrj );
			
			Bundle bundle = new Bundle(); 
			bundle.putSerializable("oMerArgv", mercArgv);
			bundle.putSerializable("oShpPrj", shpPrj);
			UiUtil.finishWithResult(this, bundle);
		}
	}
	
	/**
	 * Picks the projection code to select for a coordinate type. A cached choice wins. Otherwise,
	 * for types 1, 2 and 5, a valid longitude range gives a code from its midpoint; for example,
	 * lngMin 110 and lngMax 120 ask GetPrjCodeByLng for 115. Type 3, an inverted range and types
	 * outside 1, 2, 3 and 5 fall back to prjCodeDefault. Every path through the do-block caches
	 * its answer, including the fallback.
	 */
	int pickProjCode(int coordType, int prjCodeDefault) {
		if (coordType != 1 && coordType != 2 && coordType != 3 && coordType != 5) {
			return prjCodeDefault;
		}
		if (projCodeCache.length <= coordType) return prjCodeDefault;
		if (projCodeCache[coordType] != -1) {
			return projCodeCache[coordType];
		}
		// The do-while(false) is a block that can be left with break to reach the fallback below.
		do {
			if (lngMax < lngMin) break;
			if (coordType == 3) {
				break;
			}
			int projCode = JNIOCommon.GetPrjCodeByLng((lngMax + lngMin) / 2.0);
			projCodeCache[coordType] = projCode;
			return projCode;
		} while (false);
		projCodeCache[coordType] = prjCodeDefault;
		return projCodeCache[coordType];
	}
}
