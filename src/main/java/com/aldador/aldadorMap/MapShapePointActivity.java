/*
 * Lets the user browse and edit the points of one map shape, then writes them all back to the map
 * object. onCreate copies the shape's points into the points array under the object lock.
 * Navigation, the selection dialog, the jump input and the batch editor all change
 * selectItem.selectedIndex, call storePoint for the point being left and then showCurrentPoint,
 * which loads the new currentPoint and rebuilds the list. The batch editor exchanges the array
 * through the static PointBatchEditActivity2.sharedPoints, and saveShape sends the whole array in
 * one call.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapShapePointActivity extends BaseActivity implements View.OnClickListener
	,AdapterView.OnItemClickListener,SlipButton.OnSlipChangeListener
{
	ListItemAdapter adapter = null;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Its selectedIndex is the 0-based index of the point on screen, and its optionCount is the
	 * point count the navigation buttons check against.
	 */
	ListItem selectItem;	
	TextView titleText;
	Button titleLeftButton,titleRightButton;
	ListView listView;
	NavBar navBar = null;
	
	TextView pointInfoText;	
	Button toolRightButton;
	ImageButton prevPointButton,nextPointButton;
	
	/**
	 * Mirrors the GCJ-02 switch; storePoint converts currentPoint whenever this disagrees with how
	 * the shape stores its coordinates.
	 */
	boolean wgs84Mode;
	/**
	 * Once cleared by a batch edit that changed the point count, it stays false, so the save
	 * button asks for confirmation.
	 */
	boolean countUnchanged = true;
	/**
	 * Working copy of the shape's points, indexed like selectItem.selectedIndex; nothing reaches
	 * the map object until saveShape.
	 */
	VcMapTrackPoint[] points;
	int objId = 0;
	int selIndex = 0;	
	VcMapTrackPoint currentPoint;
	VcMapShape shape;
	boolean realLl;
	boolean saveFlag;

	/**
	 * Builds the selector row with one option per point, labelled "1" to nMtp, so its option count
	 * always matches the number of points.
	 */
	private void initSelectItem()
	{
		ArrayList<String> array = new ArrayList<String>();
		
		for(int i = 0; i < shape.nMtp; ++i)
		{
			array.add(String.valueOf(i + 1));
		}
		
		ListItem item = new ListItem(StringRes.tr("图形点"), 101);
		item.options = array;
		item.optionCount = shape.nMtp;
		item.selectedIndex = 0;	// the first point (a new row has no selection)

		this.selectItem = item;
	}
	
	private void onDiscardConfirmed(DialogInterface dialog, int which)
	{
		saveShape();
	}
	
	private void jumpToPointFromInput(String text)
	{
		selectPoint(JNIOCommon.atoi(text));
	}

	/**
	 * pointIndex was captured when the dialog opened. Ids other than 11, 12 and 13 return before
	 * anything is stored, so editing the header row changes nothing.
	 */
	private void applyInputValue(int fieldId, int pointIndex, ListItem item, String value)
	{
		byte[] vBuf = StringUtil.toBytes(value);			
		if(fieldId == 11)
		{
			currentPoint.mp.lng = JNIOCommon.DecodeMixFmtLl(value);
		}
		else if(fieldId == 12)
		{
			currentPoint.mp.lat = JNIOCommon.DecodeMixFmtLl(value);
		}
		else if(fieldId == 13)
		{
			int iAlti = JNIOMapSrv.GetAltiValueFromString(vBuf);
			// Only the low 16 bits are range-checked; out-of-range input shows the allowed range
			// and leaves the point as it was.
			if(!JNIODef.IS_VALID_ALTI(iAlti & 0xFFFF))
			{
				oFun.showMessage(this, StringRes.formatArgs(StringRes.tr("海拔范围必须在(%1 - %2)之间"), JNIODef.MIN_VALID_ALTI(), JNIODef.MAX_VALID_ALTI()));
				return;
			}
			
			// Keeps the separator flag of the existing altitude, so typing a new height does not
			// drop that marker.
			if(JNIODef.IS_SEPARATOR_ALTI(currentPoint.iAltitude))
				iAlti |= JNIODef.MK_SEPARATOR_VALUE;
			
			currentPoint.iAltitude = iAlti;
		}
		else
		{
			return;
		}

		points[pointIndex] = currentPoint;
		
		item.updateValue();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * A missing bundle or an idObj of 0 makes onCreate finish at once; iSelIndex is read as a
	 * 1-based point number.
	 */
	boolean initBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null)
		{
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		
		objId = bundle.getInt("idObj");
		selIndex = bundle.getInt("iSelIndex");
		if(objId == 0)
		{
			LogUtil.log(this, "InitBundleData error idObj == 0");
			return false;
		}
		return true;
	}
	
	void setTexts()
	{
		ViewUtil.setText(titleText, StringRes.tr("图形点编辑"));
		ViewUtil.setText(this.titleRightButton, StringRes.tr("保存"));
		ViewUtil.setText(this.toolRightButton, StringRes.tr("选择"));
		ViewUtil.setText(this.navBar.firstButton, StringRes.tr("第一页"));
		ViewUtil.setText(this.navBar.lastButton, StringRes.tr("最后页"));
		ViewUtil.setText(this.navBar.jumpButton, StringRes.tr("跳转"));
		ViewUtil.setText(this.navBar.editButton, StringRes.tr("坐标快速编辑"));
		ViewUtil.setVisibility(this.navBar.centerButton, View.GONE);
	}

	/**
	 * m is the switch state. If the state the switch implies differs from shape.bRealLl, the point
	 * is converted: for a real-coordinate shape (bRealLl 1) with the switch on, fakeToReal runs.
	 * The switch is then reset to match storage and the rows rebuilt. The point always lands in
	 * points[index], so callers pass the index being left, while currentPoint still holds that
	 * point.
	 */
	void storePoint(boolean m, int index)
	{
		if((!m ? 1 : 0) != shape.bRealLl)
		{
			if(m)	// F2G
			{
				TimeUtil.fakeToReal(currentPoint);
			}
			else	// G2F
			{
				TimeUtil.realToFake(currentPoint);
			}
			wgs84Mode = (shape.bRealLl == 0);
			buildInfoItems();
		}		
		
		this.points[index] = currentPoint;
	}
	
	/**
	 * idx is 1-based and clamped to 1..nMtp, so with 5 points an input of 9 selects the fifth
	 * point (index 4) and 0 or a negative value selects the first. Choosing the point already
	 * shown does nothing.
	 */
	void selectPoint(int idx)
	{
		int last = selectItem.selectedIndex;
		int find = shape.nMtp;
		if(idx > find) idx = find;
		else if(idx <= 0) idx = 1;
		if(idx - 1 == last) return;
		
		selectItem.selectedIndex = idx - 1;
		
		storePoint(this.wgs84Mode, last);		

		showCurrentPoint();
	}
	
	void showCurrentPoint()
	{
		int idx = selectItem.selectedIndex;
		int find = shape.nMtp;
		// Out-of-range selections, such as -1 after a batch edit left no points, keep the previous
		// point and text.
		if(find <= 0 || idx < 0 || idx >= find) return;
		
		// bRealLl is read under the same lock as the point, and the switch is reset from it for
		// every newly shown point.
		realLl = true;		
		JNIOMapSrv.LockObj(true);
		currentPoint = this.points[idx];		
		realLl = shape.bRealLl != 0;
		JNIOMapSrv.UnLockObj(true);
		wgs84Mode = !realLl; 
		
		// Shows the 1-based position, e.g. "3/10" for index 2 of 10 points.
		String pos = StringRes.format("%d/%d", idx + 1, shape.nMtp);
		ViewUtil.setLabel(this.pointInfoText, pos);
		
		buildInfoItems();
	}
	
	public void buildInfoItems()
	{
		items.clear();
		if(currentPoint == null)
		{
			adapter.notifyDataSetChanged();
			return;
		}
	
		ListItem item = new ListItem(StringRes.tr("位置信息"), -1);
		items.add(item);
		
		// The overridden updateValue reads the currentPoint field at call time, so after an edit
		// it shows the new value without rebuilding the list.
		ListItem subItem1 = new ListItem(StringRes.tr("经度"), 11) {//经度
			@Override
			public void updateValue()
			{
				value = TimeUtil.formatLl(currentPoint.mp.lng, 0);
			}
		};
		subItem1.type = 112;
		subItem1.updateValue();
		items.add(subItem1);
		
		ListItem subItem2 = new ListItem(StringRes.tr("纬度"), 12) {//纬度
			@Override
			public void updateValue()
			{
				value = TimeUtil.formatLl(currentPoint.mp.lat, 0);
			}
		};
		subItem2.type = 112;
		subItem2.updateValue();
		items.add(subItem2);
			
		ListItem subItem6 = new ListItem(StringRes.tr("海拔"), 13) {//海拔
			@Override
			public void updateValue()
			{
				value = StringRes.format("%s", JNIOMapSrv.GetAltiValueString(currentPoint.iAltitude));
			}
		};
		subItem6.type = 112;
		subItem6.updateValue();		
		items.add(subItem6);
		
		// Type 111 rows are switches. It starts checked when the shape does not store real
		// coordinates.
		subItem6 = new ListItem(StringRes.tr("GCJ-02坐标"), 14);
		subItem6.type = 111;
		subItem6.slipListener = this;
		subItem6.checked = !this.realLl;
		items.add(subItem6);
		
		adapter.notifyDataSetChanged();	
	}	
	
	void saveShape()
	{
		// The point on screen is stored (and converted if needed) first, so the edit in progress
		// is included in the save.
		storePoint(wgs84Mode, selectItem.selectedIndex);
		if(JNIOMapSrv.SetObjMapShapePointExt3(objId, this.points, this.points.length, shape.bRealLl != 0, true, saveFlag))
		{
			oFun.showMessage(this, StringRes.tr("保存成功"));
			finish();
		}
		else
		{
			oFun.showMessage(this, StringRes.tr("未知错误"));			
		}		
	}
	
	void editItemValue(ListItem pItem)
	{
		int idx = selectItem.selectedIndex;
		final int fieldId = pItem.id;
		String value = pItem.value;
		// The dialog result is applied to the point selected now, even if the selection changes
		// before the dialog closes.
		InputCallback callback = (result) -> applyInputValue(fieldId, idx, pItem, result);
		int inputType = (fieldId == 13) ? 2 : 0;
		InputDialog.show(this,callback, pItem.title, StringRes.format("%s:", StringRes.tr("请输入")), value, null, null, inputType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A non-negative return means ViewUtil consumed this result.
		if(ViewUtil.handleActivityResult(this,requestCode, resultCode, data) >= 0)
			return;
		
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if(bundle == null) return;
        
        if(requestCode == 101)
        {
        	// Stores the point being left before showCurrentPoint replaces currentPoint.
        	int last = selectItem.selectedIndex;
        	selectItem.selectedIndex = bundle.getInt("nSelect");
        	storePoint(wgs84Mode, last);
        	showCurrentPoint();
        }
        else if(requestCode == 102)
        {
        	int i;
        	
        	// The batch editor may have replaced or resized the shared array, so it becomes the
        	// working copy.
        	points = PointBatchEditActivity2.sharedPoints;
        	PointBatchEditActivity2.pointsChanged = false;
        	
        	i = bundle.getInt("iNmtp");
        	// Compared before nMtp is overwritten, so it reflects whether any batch edit changed
        	// the count.
        	this.countUnchanged = this.countUnchanged && i == shape.nMtp;
        	
        	shape.nMtp = i;
        	
        	int lastSel = selectItem.selectedIndex;
        	// The selector is rebuilt for the new count while the selection is kept, clamped to
        	// the last point. E.g. selection 7 with 5 points left becomes 4.
        	initSelectItem();
        	selectItem.selectedIndex = lastSel;
        	if(selectItem.selectedIndex >= i) selectItem.selectedIndex = i - 1;
        	
        	showCurrentPoint();
        }
	}
	
	@Override
	public void onClick(View v) {
		if(v == titleLeftButton)
		{
			finish();
		}
		else if(v == titleRightButton)
		{
			// Nothing is saved while the shape has no points or no point is loaded.
			if(selectItem.optionCount <= 0) return; 
			if(currentPoint == null) return;
			
			if(!countUnchanged)
			{
				DialogInterface.OnClickListener listener = (dialog, which) -> onDiscardConfirmed(dialog, which);
				oFun.showConfirm(this, null, StringRes.tr("图形点的数量发生了变化，确定要继续吗？"), listener);
			}
			else
			{
				saveShape();
			}
		}
		else if(v == this.toolRightButton)
		{
			SingleCheckActivity.startFromItem(this, 0, selectItem);
		}
		else if(v == this.prevPointButton)
		{
			int idx = selectItem.selectedIndex;
			if(idx <= 0) return;		
			
			selectItem.selectedIndex -= 1;
			// Stores under the old index because selectedIndex has already moved.
			storePoint(wgs84Mode, idx);
			showCurrentPoint();
		}
		else if(v == this.nextPointButton)
		{
			int idx = selectItem.selectedIndex;
			if(idx >= selectItem.optionCount - 1) return;
			
			selectItem.selectedIndex += 1;
			storePoint(wgs84Mode, idx);
			showCurrentPoint();
		}
		else
		{		
			if(v == this.navBar.firstButton
				|| v == this.navBar.lastButton)	//第一页/最后页
			{
				int n = selectItem.selectedIndex;
				if(v == this.navBar.firstButton)
				{
					if(n == 0) return;					
					selectItem.selectedIndex = 0;
				}			
				else
				{
					if(n == shape.nMtp - 1) return;
					selectItem.selectedIndex = shape.nMtp - 1;
				}
				storePoint(wgs84Mode, n);
				showCurrentPoint();
			}
			else if(v == this.navBar.jumpButton)
			{
				InputCallback callback = (result) -> jumpToPointFromInput(result);
				InputDialog.show(this, callback, StringRes.tr("跳转"), StringRes.format("%s:", StringRes.tr("请输入")), null, null, null, 1);
			}
			else if(v == this.navBar.editButton)
			{
				// The current edit is stored first so the batch editor sees it in the shared
				// array.
				storePoint(wgs84Mode, selectItem.selectedIndex);
				Bundle bundle = new Bundle();
				PointBatchEditActivity2.sharedPoints = this.points;
				bundle.putBoolean("bRealLl", shape.bRealLl != 0);
				bundle.putInt("iNmtp", shape.nMtp);
				ViewUtil.startForResult(this, PointBatchEditActivity2.class, 102, bundle);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!this.initBundleData())
		{
			finish();
			return;	
		}
		
		this.setContentView(R.layout.map_track_point);
		
		this.titleText = (TextView)findViewById(R.id.textView_tTitle);
		this.titleLeftButton = (Button)findViewById(R.id.btn_titleLeft);
		this.titleRightButton = (Button)findViewById(R.id.btn_titleRight);
		this.listView = (ListView)findViewById(R.id.listView_l);
		
		this.navBar = new NavBar(this);
		this.pointInfoText = (TextView)this.findViewById(R.id.textView_tooltitle);
		this.prevPointButton = (ImageButton)this.findViewById(R.id.imageBtn_prevPoint);
		this.nextPointButton = (ImageButton)this.findViewById(R.id.imageBtn_nextPoint);
		this.toolRightButton = (Button)this.findViewById(R.id.btn_toolRight);
		
		setTexts();
		
		// Each early return unlocks first, so no failure path leaves the object locked.
		JNIOMapSrv.LockObj(true);
		shape = JNIOMapSrv.GetObjMapShape(objId, false, null, false);
		if(shape == null)
		{
			JNIOMapSrv.UnLockObj(true);
			oFun.showMessage(this, StringRes.tr("未知错误"));
			return;
		}
		
		this.points = JNIOConvObj.MyGetLatLngPointArray(shape.pMtp, shape.nMtp);
		if(points == null)
		{
			JNIOMapSrv.UnLockObj(true);
			oFun.showMessage(this, StringRes.tr("未知错误"));
			return;
		}
		JNIOMapSrv.UnLockObj(true);
		
		ViewUtil.setVisibility(titleRightButton, View.VISIBLE);
		
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		
		this.navBar.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		
		prevPointButton.setOnClickListener(this);
		nextPointButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);
		
		this.saveFlag = false;	
		
		initSelectItem();
		
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		
		showCurrentPoint();
		
		// iSelIndex is 1-based; values below 1 keep the first point shown.
		if(selIndex >= 1)
			this.selectPoint(selIndex);
	}

	@Override
	protected void onDestroy() {
        // Clears the static reference so the batch editor no longer holds this screen's array.
        PointBatchEditActivity2.sharedPoints = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if(parent != listView) return;
		
		ListItem pItem = items.get(position);
		// Tapping a switch row flips it through the same listener as sliding it.
		if(pItem.type == 111)
			pItem.slipListener.onSlipChange(pItem.view, !pItem.checked);
		
		final ListItem subItem = pItem;
		StringRes.asInt(subItem.id);
		// The GCJ-02 row only toggles; every other row opens an input dialog.
		if(subItem.id == 14) return;

		this.editItemValue(pItem);
	}

	@Override
	public void onSlipChange(View v, boolean checkState) {
		ListItem pItem = ListItem.fromView(v);
        if(pItem == null) return;
        
		int fieldId = pItem.id;
		pItem.checked = checkState;
		
		// Only the GCJ-02 switch changes wgs84Mode, which takes effect when the point is next
		// stored.
		if(fieldId == 14)
			wgs84Mode = checkState;
		
		adapter.notifyDataSetChanged();	
	}
}
