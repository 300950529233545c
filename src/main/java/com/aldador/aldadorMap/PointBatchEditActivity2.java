/*
 * Lets the user edit the coordinates of a track's or shape's points as text rows, then hands the
 * edited array back. onCreate takes the points either from the static sharedPoints or, by object
 * id, from the map service while holding its object lock. buildRows turns them into a header row
 * followed by one row per point. A row click opens an input dialog, and applyEditedText parses the
 * typed text back into that point and redraws the row. Saving puts the array into the result
 * bundle and into sharedPoints, and sets pointsChanged.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

//点批量编辑
public class PointBatchEditActivity2 extends BaseActivity2 implements View.OnClickListener
										,AdapterView.OnItemClickListener{
	TitleBar	titleBar;
	ListView	listView;
	BottomBarViews	navBar;
	
	int trackObjId = 0;
	boolean isTrack = false;
	
	/**
	 * Working array; row i+1 of rows shows points[i], because row 0 is the header.
	 */
	VcMapTrackPoint[] points = null;
	/** Points handed over by the caller instead of an object id, and handed back on save. */
	static VcMapTrackPoint[] sharedPoints;
	/**
	 * Set to true when the user saves; nothing here sets it back to false.
	 */
	static boolean pointsChanged;
	
	ArrayList<ListItem> rows = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;
	/**
	 * True once any point's altitude formats to something other than "0". Rows then show a third
	 * altitude field, and edits must parse and validate one.
	 */
	boolean hasAltitude = false;
	
	/**
	 * The typed number is 1-based and 0 is taken as 1, so "5" moves the list to position 5,
	 * after the header row.
	 */
	private void jumpToPoint(String text)
	{
		int index = JNIOCommon.atoi(text);
		// Clamps values past the end, so with 20 points "50" selects position 20, the last point
		// row.
		if( index > points.length )
			index = points.length;
		else if( 0 == index )
			index = 1;
		listView.setSelection(index);
	}
	
	private void applyEditedText(int itemType, int index, ListItem item, String text)
	{
		// Type 11 marks a point row; for any other type, such as the header's -1, only the row is
		// redrawn.
		if( 11 == itemType )
		{
			String[] strSplit = text.split(",");
        	// Falls back to the full-width comma, so "116.3，39.9" also yields two parts.
        	if( null == strSplit || strSplit.length < 2 )
        		strSplit = text.split("，");
        	if( strSplit.length < 2 )
        	{
        		oFun.showMessage(PointBatchEditActivity2.this, StringRes.translate("输入的数据格式有误"));
        		return;
        	}
			
			if( hasAltitude )
			{
				// A missing third part counts as altitude "0". The altitude is checked before any
				// field is written, so a bad altitude leaves the whole point untouched.
				int iAlti = JNIOMapSrv.GetAltiValueFromString(StringUtil.toBytes(strSplit.length == 3 ? strSplit[2] : "0") );
				if( !JNIODef.IS_VALID_ALTI(iAlti & 0xFFFF) )
				{
					oFun.showMessage(PointBatchEditActivity2.this, StringRes.fillArgs(StringRes.translate("海拔范围必须在(%1 - %2)之间"), JNIODef.MIN_VALID_ALTI(), JNIODef.MAX_VALID_ALTI()) );
					return;
				}
				points[index].iAltitude = iAlti;
			}
			points[index].mp.lng = JNIOCommon.DecodeMixFmtLl(strSplit[0]);
			points[index].mp.lat = JNIOCommon.DecodeMixFmtLl(strSplit[1]);
		}
		// Reformats the row from the point, so the shown text is the decoded values rather than
		// the typed text.
		item.updateValue();
		adapter.notifyDataSetChanged();
	}
	
	/** Told by MyEditText when a cursor moves while this screen is registered: redraws the rows. */
	public void onEditSelectionChanged() {
		if( adapter != null ) adapter.notifyDataSetChanged();
	}

	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (null == bundle) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		
		// A non-null sharedPoints takes priority and no object id is needed, but the extras bundle
		// must still exist.
		if( null != (points = sharedPoints) ) return true;
		isTrack = bundle.getBoolean("bTrack");
		trackObjId = bundle.getInt("idObj");
		if( 0 == trackObjId )
		{
			LogUtil.error(this, "InitBundleData data error");
			return false;
		}
		
		return true;
	}
	
	void setupLabels() {
		ViewUtil.setText(titleBar.titleText, StringRes.translate("坐标快速编辑"));
		ViewUtil.setText(titleBar.rightButton, StringRes.translate("保存"));
		ViewUtil.setText(navBar.firstButton, StringRes.translate("第一条"));
		ViewUtil.setText(navBar.jumpButton, StringRes.translate("跳转"));
		ViewUtil.setText(navBar.lastButton, StringRes.translate("最后一条"));

	}

	public void buildRows()
	{
		rows.clear();
		
		ListItem li;
		
		// Header row at position 0, which is why list positions are point indices plus one.
		li = new ListItem("",-1);
		rows.add(li);
		
		for( VcMapTrackPoint pt : points )
		{
			// Looks for a point with a nonzero altitude; here the flag only ever goes from false
			// to true.
			if( !JNIOMapSrv.GetAltiValueString(pt.iAltitude).equals("0") )
			{
				hasAltitude = true;
				break;
			}
		}
		
		for (int i = 0; i < points.length; i++) 
		{
			final int pointIndex = i;
			// Each row keeps its own point index, so updateValue reads that point's current values
			// after an edit.
			li = new ListItem(""+(i+1), 11) {
				
				@Override
				public void updateValue()
				{
					if( hasAltitude )
						value = JNIOCommon.FormatFloatTextD(points[pointIndex].mp.lng) + "," 
							+ JNIOCommon.FormatFloatTextD(points[pointIndex].mp.lat) + ","
							+ JNIOMapSrv.GetAltiValueString(points[pointIndex].iAltitude);
					else
						value = JNIOCommon.FormatFloatTextD(points[pointIndex].mp.lng) + "," 
						+ JNIOCommon.FormatFloatTextD(points[pointIndex].mp.lat);
				}
			};
			li.index = i;
			li.editType = 112;
			li.updateValue();
			
			rows.add(li);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	void showEditDialog(ListItem item)
	{
		final PointBatchEditActivity2 activity = this;
		final ListItem liEdit = item;
		final int index = item.index;
		final int itemType = item.itemId;
		final String strDef = item.value;
		// The lambda carries the row's type, index and row, so the typed text lands on the point
		// that was clicked; the current value prefills the dialog.
		InputDialog.show(PointBatchEditActivity2.this, 
				text -> activity.applyEditedText(itemType, index, liEdit, text), 
				item.title,
				StringRes.format("%s:", StringRes.translate("请输入")),
				strDef, null, null, 0);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
			return;
		
		ViewUtil.getResultBundle(resultCode, data);
	}
	
	@Override
	public void onClick(View v) 
	{
		if( v == titleBar.leftButton )
		{
			finish();
		}
		else if( v == titleBar.rightButton )
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable("oTrackPoints", points);
			bundle.putInt("iNmtp", points.length);
			// Also lets a caller that passed sharedPoints read the edited array back from it.
			sharedPoints = points;
			pointsChanged = true;
			ViewUtil.finishWithResult(this, bundle);
		}
		else if( v == navBar.firstButton )
		{
			listView.setSelection(0);
		}
		else if( v == navBar.lastButton )
		{
			// Position points.length is the last point row, since the header shifts every point
			// down by one.
			listView.setSelection(points.length);
		}
		else if( v == navBar.jumpButton )
		{
			final PointBatchEditActivity2 activity = this;
			InputDialog.show(this, 
					text -> activity.jumpToPoint(text), 
					StringRes.translate("跳转"),
					StringRes.format("%s:", StringRes.translate("请输入")),
					null, null, null, 1);
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if( !this.initBundleData() )
		{
			finish();
			return;
		}
		setContentView(R.layout.list_title_tool_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		navBar = new BottomBarViews(this);
		ViewUtil.setVisibility(navBar.jumpButton, View.VISIBLE);
		setupLabels();
		
        listView.setOnItemClickListener(this);

		titleBar.setClickListener(this, true);
		navBar.setClickListener(this, true);
		// The adapter must exist before buildRows, which notifies it.
		adapter = new SettingItemAdapter(this, rows);
		listView.setAdapter(adapter);
		
		if( null != points ) { buildRows(); return; }
		// Every exit path below releases the lock before finishing or building rows.
		JNIOMapSrv.LockObj(true);
		if( isTrack )
		{
			VcMapTrack track = JNIOMapSrv.GetObjMapTrack(trackObjId, false);
			if( null == track )
			{
				JNIOMapSrv.UnLockObj(true);
				oFun.showMessage(this, StringRes.translate("未知错误"));
				finish();
				return;
			}
			points = JNIOConvObj.MyGetLatLngPointArray(track.pMtp, track.nMtp);
		}
		else
		{
			VcMapShape shape = JNIOMapSrv.GetObjMapShape(trackObjId, false, null, false);
			if( null == shape )
			{
				JNIOMapSrv.UnLockObj(true);
				oFun.showMessage(this, StringRes.translate("未知错误"));
				finish();
				return;
			}
			points = JNIOConvObj.MyGetLatLngPointArray(shape.pMtp, shape.nMtp);
			
		}
		if( null == points )
		{
			JNIOMapSrv.UnLockObj(true);
			oFun.showMessage(this, StringRes.translate("未知错误"));
			finish();
			return;
		}
		JNIOMapSrv.UnLockObj(true);
		buildRows();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if( parent != listView )
			return;
		
		// Positions map straight into rows because the header is rows[0]. Clicking the header also
		// opens the dialog, but its type -1 makes the edit change nothing.
		ListItem li = rows.get(position);
		if( null == li )
			return;
		
		showEditDialog(li);
	};
	
}
