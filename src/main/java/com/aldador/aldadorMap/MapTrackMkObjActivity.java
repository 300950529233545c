/*
 * Builds a settings screen for inserting labels (the SIGN insert types) or track points along one
 * map track object, whose id comes from the intent, and then asks the native map service to create
 * them. onCreate reads the object's show type and its track length. The fields insertMode,
 * insertType, interval, intervalText, rangeStart, rangeEnd and showName hold the user's choices,
 * and refreshItems rebuilds every list row from them. Row taps open a single-choice screen,
 * answered in onActivityResult, or input dialogs whose callbacks update the fields and call
 * calcPointCount. The title bar's right button validates the choices, then either calls
 * CreateObjMapTrackEqDstObj directly or confirms and calls CreateObjMapTrackCusDstObj, and
 * showResult reports the outcome.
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

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapTrackMkObjActivity extends BaseActivity2 
implements View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener, SlipButton.OnSlipChangeListener 
{
	TitleBar ui;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * Track object id from the "idObj" extra; every native call in this screen uses it.
	 */
	int objId;
	int showType;
	/**
	 * True for circle and ellipse tracks, which refuse the track-point mode in onActivityResult.
	 */
	boolean isCircleType;

	/**
	 * Track length in metres (trackLengthKm × 1000), shown as the total in the point-count dialog.
	 */
	double totalDistance;
	boolean showName;
	/**
	 * 0 for labels and 1 for track points; it is the index chosen in the first row and decides
	 * which methods the second row offers.
	 */
	int insertMode = 0;
	/**
	 * One of the CoordConst INSERT_* values; it is reset to that mode's equal-distance type
	 * whenever insertMode changes.
	 */
	int insertType = 0;
	double trackLengthKm;
	/**
	 * Spacing in metres for equal-distance types; calcPointCount overwrites it when the user
	 * enters a point count instead.
	 */
	double interval = 1000.0;
	/**
	 * Raw list of custom spacings in metres, passed as text to the native custom-distance call.
	 */
	String intervalText = "100;200";
	/**
	 * Range bounds in metres along the track; onCreate sets rangeEnd to the full length.
	 */
	double rangeStart = 0;
	double rangeEnd = 0;
	String countLabel = StringRes.get("设置标签数");
	/* 编辑框输入完毕后计算 */
	int pointCount = 0;
	/**
	 * When true, refreshItems appends a hint row with id -1 that shows extraHint.
	 */
	boolean hasExtraItem = false;
	String extraHint = StringRes.get("多个自定义间距之间使用分号(;)隔开");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// objId drives every later native call, so an invalid bundle ends the activity before any
		// layout is inflated.
		if( !initBundleData() )
		{
    		finish();
    		return;
		}
		
		setContentView(R.layout.list_title_bar);

		listView = (ListView)this.findViewById(R.id.listView_l);
		ui = new TitleBar(this);
		setupButtons();
		
		listView.setOnItemClickListener(this);
		ui.setClickListener(this, true);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		{
			showType = JNIOMapSrv.GetObjMapTrack(objId, true).mtd.iShowType;
			isCircleType = (showType == CoordConst.SHOW_TYPE_CIRCLE || showType == CoordConst.SHOW_TYPE_ELLIPSE);
		}
		// The result is treated as kilometres, as the next line converts it to metres for
		// totalDistance and the default range end.
		trackLengthKm = JNIOMapSrv.GetMapTrackDistance(objId);
		totalDistance = trackLengthKm * 1000;
		rangeEnd = totalDistance;
		
		// Computes the count for the default 1000 m spacing over the whole track and fills the
		// list for the first time.
		calcPointCount(0);
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    }
    @Override  
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
	/**
	 * Returns false when there are no extras or when "idObj" is zero; Bundle.getInt also yields 0
	 * for a missing key.
	 */
	boolean initBundleData()
	{
    	Bundle bundle = getIntent().getExtras(); 
    	if ( bundle == null )
    	{
    		LogUtil.error(this, "InitBundleData bundle == null");
    		return false;
    	}
    	objId = bundle.getInt("idObj");
    	if( objId == 0 )
    	{
    		LogUtil.error(this, "InitBundleData data error");
    		return false; 
    	}
    	return true;
	}
	
	void setupButtons()
	{
		ViewUtil.setText(ui.titleView, StringRes.get("在轨迹上插入标签或轨迹点"));
		ViewUtil.setText(ui.rightButton, StringRes.get("生成"));
	}
	
	void calcPointCount(int inputCount)
	{
		/*插入标签方式不同根据不同的方式计算插入点数
			--间距方式:根据标签间距和区间计算
			--用户输入:根据用户输入的点数和区间计算间距		
		*/
		if(insertType == CoordConst.INSERT_POINT_CUS_DST || insertType == CoordConst.INSERT_SIGN_CUS_DST || insertType == CoordConst.INSERT_SIGN_HEAD_TAIL)
		{
			/* 自定义和首尾方式不用该按钮 */
			return;
		}
		pointCount = 0;
		// The range is rejected if the start is negative, the start is not below the end, or the
		// end, truncated to whole metres, is past the track length; no count row is shown then.
		if(rangeStart < 0 || (int)rangeEnd > (int)(trackLengthKm*1000) || rangeStart>=rangeEnd)
		{
			/*起点<0 || 终点>总长度 || 起点>=终点*/
			hasExtraItem = false;
			refreshItems();
			return;
		}
		if(inputCount == 0)
		{
			if(interval == 0 || rangeEnd-rangeStart <= 0)
			{
				pointCount = 0;
			}
			else
			{
				// Example: range 0–5000 m at 1000 m gives 5.0, so pointCount is 5; the fraction 0
				// is below 0.01, so it drops to 4 and the point at the range end is not counted.
				// For 0–5500 m the quotient 5.5 keeps 5.
				pointCount = (int)((rangeEnd-rangeStart)/interval);
				if( (rangeEnd-rangeStart)/interval - pointCount >= 0 && (rangeEnd-rangeStart)/interval - pointCount < 0.01 && pointCount > 0)
					pointCount--;
			}
		}
		else if(inputCount >0 && rangeEnd-rangeStart > 0)
		{
			// Splits the range into inputCount+1 equal spans so that the points fall strictly
			// inside it; 4 points over 0–5000 m give a spacing of 1000 m.
			interval = (rangeEnd-rangeStart)/(inputCount+1);
			refreshItems();	
			pointCount = inputCount;
		}
        
        // extraHint is replaced only for a positive count; otherwise hasExtraItem hides the row.
        if(pointCount > 0)
        	extraHint = StringRes.format(StringRes.get("插入的点数:%1(不包括首尾点)"), pointCount);
        hasExtraItem = pointCount > 0 ? true : false;
        refreshItems();
	}
	
	/**
	 * Clears and rebuilds all rows, then notifies the adapter. Row ids 12 to 18 are what
	 * onItemClick and onActivityResult branch on: 12 type, 13 method, 14 spacing, 15 count button,
	 * 16 name switch, 17 and 18 range.
	 */
	public void refreshItems()
	{
	    items.clear();
	    
	    OptionList options1 = new OptionList();
	    options1.add(StringRes.get("标签"));
	    options1.add(StringRes.get("轨迹点"));
	    ListItem item = new ListItem(StringRes.get("插入类型"), 12);
        item.funcFlags = 32768;
        item.setOptions(options1);
        item.selectedIndex = insertMode;
        item.updateValueText();
        items.add(item);
		
        OptionList options2 = new OptionList();
        // Labels offer four methods; track points have no head/tail option.
        if( insertMode == 0 ) /* 标签 */
        {
        	options2.addValue(StringRes.get("等间距插入标签"), CoordConst.INSERT_SIGN_EQ_DST);
        	options2.addValue(StringRes.get("自定义间距插入标签"), CoordConst.INSERT_SIGN_CUS_DST);
        	options2.addValue(StringRes.get("线段中间插入标签"), CoordConst.INSERT_SIGN_MID_SEG);
        	options2.addValue(StringRes.get("首尾插入标签"), CoordConst.INSERT_SIGN_HEAD_TAIL);
        }
        else /* 轨迹点 */
        {
        	options2.addValue(StringRes.get("等间距插入轨迹点"), CoordConst.INSERT_POINT_EQ_DST);
        	options2.addValue(StringRes.get("自定义间距插入轨迹点"), CoordConst.INSERT_POINT_CUS_DST);
        	options2.addValue(StringRes.get("线段中间插入轨迹点"), CoordConst.INSERT_POINT_MID_SEG);
        }
	    item = new ListItem(StringRes.get("插入方式"), 13);
        item.funcFlags = 32768;
        item.setOptions(options2);
        item.selectByValue(insertType, 0);
        item.updateValueText();
        items.add(item);

		// Only label types get the show-name switch, which starts from showName and reports to
		// onSlipChange.
		if(insertType == CoordConst.INSERT_SIGN_EQ_DST || insertType == CoordConst.INSERT_SIGN_CUS_DST || insertType == CoordConst.INSERT_SIGN_HEAD_TAIL || insertType == CoordConst.INSERT_SIGN_MID_SEG )
		{
			item = new ListItem(StringRes.get("显示名称"), 16);
			item.funcFlags = 2;
			item.checked = showName;
			item.slipListener = this;
			items.add(item);
		}
		// Head/tail and mid-segment types need no spacing or range, so no further rows follow.
		if(insertType == CoordConst.INSERT_SIGN_HEAD_TAIL || insertType == CoordConst.INSERT_SIGN_MID_SEG || insertType == CoordConst.INSERT_POINT_MID_SEG)
		{
			
		}
		else
		{
			// Each anonymous subclass overrides updateValueText so the row reads the live activity
			// field every time it is refreshed.
			if ( insertType == CoordConst.INSERT_SIGN_CUS_DST || insertType == CoordConst.INSERT_POINT_CUS_DST )
			{
				/* 自定义间距 */
				item = new ListItem(StringRes.get("间距"), 14){
					@Override
					public void updateValueText() {
						valueText = StringRes.sprintf("%s m", MapTrackMkObjActivity.this.intervalText);
						return;
					}
				};
			}
			else
			{
				item = new ListItem(StringRes.get("间距"), 14){
					@Override
					public void updateValueText() {
						valueText = StringRes.sprintf("%s m", JNIOCommon.FormatFloatTextD(MapTrackMkObjActivity.this.interval));
						return;
					}
				};
			}
			item.funcFlags = 32768;
			item.updateValueText();
			items.add(item);
			if( insertType == CoordConst.INSERT_SIGN_CUS_DST || insertType == CoordConst.INSERT_POINT_CUS_DST )
			{
				/* 自定义间距不使用标签数量和轨迹范围 */
			}
			else
			{
				// The count row is a button titled with countLabel; taps reach onItemAction
				// through actionListener.
				item = new ListItem(countLabel, 15);
				item.funcFlags = 64;
				item.buttonText = item.title;
				item.actionListener = this;
				items.add(item);
				item = new ListItem(StringRes.sprintf("%s(%s)", StringRes.get("轨迹范围"), StringRes.get("起点")), 17){
					@Override
					public void updateValueText() {
						valueText = StringRes.sprintf("%.2f m", MapTrackMkObjActivity.this.rangeStart);
						return;
					}
				};
				item.funcFlags = 32768;
				item.updateValueText();
				items.add(item);
				item = new ListItem(StringRes.sprintf("%s(%s)", StringRes.get("轨迹范围"), StringRes.get("终点")), 18){
					@Override
					public void updateValueText() {
						valueText = StringRes.sprintf("%.2f m", MapTrackMkObjActivity.this.rangeEnd);
						return;
					}
				};
				item.funcFlags = 32768;
				item.updateValueText();
				items.add(item);
			}
			// Only reached for spacing-based types, so the hint never appears for head/tail or
			// mid-segment.
			if( hasExtraItem )
			{
				item = new ListItem(extraHint, -1);
				items.add(item);	
			}
		}
	
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(ArrayAdapter<?> a, int position, View v, ListItem item,
			Object hl) 
	{
		// Only the count button, id 15, reacts; it opens the same dialog as tapping its row.
		if(item.itemId == 15)
		{
			showPointCountDialog();
		}
	}

	//From SlipButton.OnSlipChangeListener
	@Override
	public void onSlipChange(View buttonView, boolean bNewState ) {
		// The slip button carries its ListItem in oData; updating both the row and showName keeps
		// the state across the next refreshItems.
		SlipButton sb = (SlipButton)buttonView;
    	ListItem item = (ListItem)sb.oData;
		item.checked = bNewState;
		showName = bNewState;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// ViewUtil.handleResult sees the result first; a non-negative return means it was handled
		// there.
		if( ViewUtil.handleResult(this,requestCode, resultCode, data) >= 0 )
		{
			return;
		}
		
		Bundle bd = ViewUtil.getResultBundle(resultCode, data);
		if ( bd == null ) return;
		
		// Result of the type picker; iData is used as the row's position in items.
		if( requestCode == 12 )
		{
 			int n = bd.getInt("nSelect");
   			int iData = bd.getInt("iData");
   			ListItem item = items.get(iData);
   			if (item == null )
   				return;
   			insertMode = n;
   			// Track points cannot be inserted into circle or ellipse tracks, so the mode falls
   			// back to labels after the message.
   			if(insertMode == 1 && isCircleType)
   			{
   				oFun.showMessage(this, null, StringRes.get("圆和椭圆不支持插入轨迹点的操作"));
   				insertMode = 0;
   			}
   			// Switching mode resets the method to that mode's equal-distance type, so insertType
   			// always matches an option in the second row.
   			if ( insertMode == 0 )
   			{
   				insertType = CoordConst.INSERT_SIGN_EQ_DST;
   			}
   			else
   			{
   				insertType = CoordConst.INSERT_POINT_EQ_DST;
   			}
   			if( insertType == CoordConst.INSERT_SIGN_HEAD_TAIL )
   			{
   				hasExtraItem = false;
   			}
   			else
   			{
   				countLabel = insertType == CoordConst.INSERT_SIGN_EQ_DST ? StringRes.get("设置标签数") : StringRes.get("设置轨迹点数");
   			}

   			// calcPointCount returns early for custom and head/tail types without rebuilding, so
   			// the list is refreshed here as well.
   			calcPointCount(0);
   			refreshItems();
		}
		else if( requestCode == 13 )
		{
			int n = bd.getInt("nSelect");
   			int iData = bd.getInt("iData");
   			ListItem item = items.get(iData);
   			if (item == null )
   				return;
   			
   			// getSelectedValue turns the chosen index into its CoordConst value.
   			item.selectedIndex = n;
   			insertType = item.getSelectedValue();
   			
   			/*update label*/
   			if( insertType == CoordConst.INSERT_SIGN_HEAD_TAIL )
   			{
   				hasExtraItem = false;
   			}
   			else if( insertType == CoordConst.INSERT_SIGN_EQ_DST || insertType == CoordConst.INSERT_POINT_EQ_DST )
   			{
   				countLabel = insertType == CoordConst.INSERT_SIGN_EQ_DST ? StringRes.get("设置标签数") : StringRes.get("设置轨迹点数");
   			}
   			else
   			{
   				// Custom types keep this separator hint because calcPointCount returns before
   				// resetting hasExtraItem for them.
   				hasExtraItem = true;
   				extraHint = StringRes.get("多个自定义间距之间使用分号(;)隔开");
   			}
   			
   			calcPointCount(0);
   			refreshItems();
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view == ui.backButton)
		{
			finish();
		}
		else if (view == ui.rightButton)
		{
			String funcName = StringRes.get("在轨迹上插入标签或轨迹点");
			// Creation continues only when oFun.checkVip returns true.
			if (!oFun.checkVip(this, StringRes.format(StringRes.get("需要VIP用户才能支持'%1'功能"), funcName), 1))
				return;

			// Names are requested only for label types, and only when the switch is on.
			boolean withName = (insertType == CoordConst.INSERT_SIGN_EQ_DST || insertType == CoordConst.INSERT_SIGN_CUS_DST
					|| insertType == CoordConst.INSERT_SIGN_HEAD_TAIL || insertType == CoordConst.INSERT_SIGN_MID_SEG) && showName;

			// Track-point inserts stop here while IsObjMapTrackSignature reports true for the
			// object.
			if ((insertType == CoordConst.INSERT_POINT_EQ_DST || insertType == CoordConst.INSERT_POINT_CUS_DST
					|| insertType == CoordConst.INSERT_POINT_MID_SEG)
					&& JNIOMapSrv.IsObjMapTrackSignature(objId))
			{
				oFun.showMessage(this, null, StringRes.get("请先删除签名再进行编辑"));
				return;
			}

			if (insertType == CoordConst.INSERT_SIGN_EQ_DST || insertType == CoordConst.INSERT_POINT_EQ_DST
					|| insertType == CoordConst.INSERT_SIGN_HEAD_TAIL || insertType == CoordConst.INSERT_SIGN_MID_SEG
					|| insertType == CoordConst.INSERT_POINT_MID_SEG)
			{
				double intervalKm;
				boolean wholeTrack = false;
				if (insertType == CoordConst.INSERT_SIGN_EQ_DST || insertType == CoordConst.INSERT_POINT_EQ_DST)
				{
					double minIntervalKm = JNIODef.MIN_TRACK_SIGN_INTERVAL_KM;
					int minIntervalM = (int)(minIntervalKm * 1000);
					// interval is in metres but the native call takes kilometres; for example 1000
					// m becomes 1.0 km.
					intervalKm = interval / 1000;
					if (intervalKm < minIntervalKm)
					{
						oFun.showToast(this, StringRes.format(StringRes.plural("标签间距不能小于%1米", minIntervalM), minIntervalM));
						return;
					}
					if (intervalKm > trackLengthKm)
					{
						oFun.showToast(this, StringRes.get(insertMode == 0 ? "标签间距不能大于轨迹总长度" : "轨迹点间距不能大于轨迹总长度"));
						return;
					}
					// Range bounds are checked in whole metres after truncation, matching the
					// checks in calcPointCount.
					int start = (int) rangeStart;
					if (start < 0 || start >= trackLengthKm * 1000)
					{
						oFun.showToast(this, StringRes.format(StringRes.plural("轨迹范围的起点必须在0-%1之间", (int)(trackLengthKm * 1000)), (int)(trackLengthKm * 1000)));
						return;
					}
					int end = (int) rangeEnd;
					if (end < 0 || end > trackLengthKm * 1000 || end <= start)
					{
						oFun.showToast(this, StringRes.format(StringRes.plural("轨迹范围的终点必须在0-%1之间,且大于起点", (int)(trackLengthKm * 1000)), (int)(trackLengthKm * 1000)));
						return;
					}
					/* 整条轨迹时起终点都传0 */
					if (start == 0 && end == (int)(trackLengthKm * 1000))
					{
						wholeTrack = true;
					}
				}
				else
				{
					// Head/tail spans the full track and mid-segment passes 0 and 0; both use
					// spacing 0.
					if (insertType == CoordConst.INSERT_SIGN_HEAD_TAIL)
					{
						rangeStart = 0;
						rangeEnd = trackLengthKm * 1000;
					}
					else
					{
						if (insertType != CoordConst.INSERT_SIGN_MID_SEG && insertType != CoordConst.INSERT_POINT_MID_SEG)
							return;
						rangeStart = 0;
						rangeEnd = 0;
					}
					intervalKm = 0;
				}
				// Its result goes to showResult, which treats negative values as failure and
				// others as the number inserted.
				showResult(JNIOMapSrv.CreateObjMapTrackEqDstObj(objId, intervalKm, wholeTrack ? 0 : rangeStart, wholeTrack ? 0 : rangeEnd, insertType, withName));
			}
			else if (insertType == CoordConst.INSERT_SIGN_CUS_DST || insertType == CoordConst.INSERT_POINT_CUS_DST)
			{
				/* 统一各种分隔符为分号 */
				intervalText = intervalText.trim();
				intervalText = intervalText.replace(" ", ";").replace("：", ";").replace("；", ";")
						.replace("|", ";").replace("、", ";").replace(",", ";").replace("，", ";");
				// Example: "100;200" counts 2; split drops trailing empty pieces, so "100;200;"
				// also counts 2, while "100;;200" counts 3.
				int count = intervalText.split(";").length;
				// Copies the type and name flag so the confirm callback uses the values from this
				// click.
				int type = insertType;
				boolean isInputCan = withName;
				DialogInterface.OnClickListener listener = (dlg, witch) -> createCustomInsert(type, isInputCan, dlg, witch);
				oFun.showConfirm(this, null,
						StringRes.sprintf("%s,%s",
								StringRes.format(StringRes.plural("检测到您输入了%1个间距", count), count),
								StringRes.get("确定要继续吗？")), listener);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent != listView)
			return;
		
		ListItem item = items.get(position);
		if(item == null)
			return;
		
		// Tapping a switch row toggles it by calling its listener with the inverted state.
		if (item.funcFlags == 2) {

			item.slipListener.onSlipChange(item.slipView, !item.checked);
		}

		int viewType = item.itemId;
		StringRes.logItemId(viewType);
		
		// A failed access check stops only the dialogs below; a switch toggle has already
		// happened.
		if(!AppContext.checkAccess(this))
		{
			return;
		}
		
	    if(viewType == 12 || viewType == 13)
	    {
	    	SingleCheckActivity.startFromItem(this, position,item);
	    }
	    else if(viewType == 14 
	    		|| viewType == 18
	    		|| viewType == 17)
	    {
	    	showItemEditDialog(item);
	    }else if(viewType == 15 )
	    {
	    	showPointCountDialog();
	    }
	}

	void showPointCountDialog()
	{
		String title = StringRes.sprintf("%s: %dm", StringRes.get("总距离"), (int) totalDistance);

		// Adds the current range to the title when it differs from the whole track in whole
		// metres.
		if ((int) rangeEnd != (int) totalDistance || rangeStart != 0)
		{
			title += StringRes.format(StringRes.get("(当前范围:%1-%2)"), (int) rangeStart, (int) rangeEnd);
		}

		String msg = StringRes.get("请输入你想要插入的点数(不包括首尾点)");

		// Prefills 100 when no count has been computed yet.
		String origKey = StringRes.sprintf("%d", pointCount == 0 ? 100 : pointCount);

		InputCallback callback = value -> {
			onPointCountInput(value);
		};

		InputDialog.show(this, callback,
				title, msg, origKey, null, null, 1);
	}

	private void onPointCountInput(String value)
	{
		int nCount = JNIOCommon.atoi(value);
		// Counts of zero or less are refused with a toast and leave the fields unchanged.
		if (nCount <= 0)
		{
			oFun.showToast(this, StringRes.format(StringRes.get("点数量必须大于%1"), 0));
			return;
		}
		calcPointCount(nCount);
	}

	private void onItemValueInput(int kind, ListItem item, String value)
	{
		// Empty input leaves every field unchanged.
		if (value.isEmpty())
			return;

		if (kind == 14)
		{
			// Only equal-distance types parse the text into interval; intervalText always keeps
			// the raw text.
			if (insertType == CoordConst.INSERT_POINT_EQ_DST || insertType == CoordConst.INSERT_SIGN_EQ_DST)
				interval = JNIOCommon.atof(value);
			intervalText = value;
		}
		else if (kind == 17)
		{
			rangeStart = JNIOCommon.atof(value);
		}
		else if (kind == 18)
		{
			rangeEnd = JNIOCommon.atof(value);
		}

		// The row text is refreshed first; calcPointCount then recomputes the count and may
		// rebuild the whole list.
		item.updateValueText();
		adapter.notifyDataSetChanged();
		calcPointCount(0);
	}

	void showItemEditDialog(ListItem item)
	{
		int kind = item.itemId;

		String title = item.title;

		InputCallback callback = value -> {
			onItemValueInput(kind, item, value);
		};

		String msg = StringRes.sprintf("%s:", StringRes.get("请输入"));
		String origKey = item.valueText;
		int inputType = 0;

		if (kind == 14)
		{
			// Custom types edit the raw spacing list; other types edit the formatted numeric
			// spacing.
			if (insertType == CoordConst.INSERT_POINT_CUS_DST || insertType == CoordConst.INSERT_SIGN_CUS_DST)
			{
				origKey = intervalText;
			}
			else
			{
				origKey = JNIOCommon.FormatFloatTextD(interval);
				inputType = 2;
			}
		}
		else if (kind == 17)
		{
			origKey = StringRes.sprintf("%.2f", rangeStart);
			inputType = 2;
		}
		else if (kind == 18)
		{
			origKey = StringRes.sprintf("%.2f", rangeEnd);
			inputType = 2;
		}

		InputDialog.show(this, callback,
				title, msg, origKey, null, null, inputType);
	}


	
	/**
	 * Leaves the screen through ViewUtil.exitActivity once a success dialog is dismissed.
	 */
	private void onDismissDialog(DialogInterface dlg, int witch)
	{
		ViewUtil.exitActivity(this);
	}
	
	private void createCustomInsert(int insertType,boolean isInputCan,DialogInterface dialogInterface, int i)
	{
		// Sends intervalText as normalised in onClick, with the type and name flag captured there.
		showResult(JNIOMapSrv.CreateObjMapTrackCusDstObj(objId, intervalText, insertType, isInputCan ));
	}

	public void showResult(int result)
	{
		String tip;
		// A non-negative result is shown as the number of labels or points inserted.
		boolean Success = (result >= 0);
		tip = StringRes.get( Success ? "操作成功" : "操作失败" );

		if (Success)
		{
			if(insertType == CoordConst.INSERT_SIGN_EQ_DST || insertType == CoordConst.INSERT_SIGN_HEAD_TAIL || insertType == CoordConst.INSERT_SIGN_CUS_DST || insertType == CoordConst.INSERT_SIGN_MID_SEG )
				tip = StringRes.sprintf("%s\n%s", tip, StringRes.format(StringRes.get("在当前轨迹上新插入%1个标签"), result));
			else
				tip = StringRes.sprintf("%s\n%s", tip, StringRes.format(StringRes.get("在当前轨迹上新插入%1个轨迹点"), result));
		}

		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dlg, int witch)
			{
				onDismissDialog(dlg, witch);
			}	
	    };

		// On failure no listener is attached, so closing the dialog leaves the user on this
		// screen.
		if (!Success)
			l = null;

		// The map is redrawn whether the insert succeeded or failed.
		JNIOmClient.RedrawAllMap();
		oFun.showMessageDialog(this, tip, l, true);
	}

}
