/*
 * Collects a list of control points and a central meridian, then computes seven transformation
 * parameters from them through JNIOMapSrv.ComputeSevenParameters. Each point arrives as a
 * VcMercatorArgv returned by AddSevenParamActivity, and a long press on its row deletes it. Every
 * change to argvList or meridian is followed by refreshItems or notifyDataSetChanged, so the list
 * always matches that state. When the user applies a result, the seven values are packed with the
 * meridian into a new VcMercatorArgv and returned under "oMerArgv". onCreate runs initBundleData
 * first; without a nonzero "iDstCoordType" the activity finishes before any view or adapter
 * exists.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CalcSevenParamActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener, AdapterView.OnItemLongClickListener {
	/**
	 * Request code for AddSevenParamActivity; onActivityResult matches it to append the returned
	 * point.
	 */
	static final int MID_ADD_SEVEN_PARAM					= 102;
	
	/**
	 * Row id of the meridian row; both onItemClick and applyInput test for it.
	 */
	static final int TM_INPUT_LL_ME							= 1;
	
	TextView titleView;
	Button leftButton;
	ListView listView;
	
	/**
	 * Target coordinate type read from "iDstCoordType"; zero is rejected. It is passed to the add
	 * screen and to the computation so all points share one target type.
	 */
	int coordType = 0;
	/**
	 * Central meridian in degrees, set to 117.0 in onCreate and editable through the meridian row.
	 */
	double meridian;
	/**
	 * Point rows (id 31) store their index into this list in dataIndex, which removeArgvAt uses.
	 */
	ArrayList<VcMercatorArgv>argvList			= new ArrayList<>();
	ArrayList<ListItem> itemList				= new ArrayList<>();
	
	ListItemAdapter adapter = null;
	
	/**
	 * Maps result[0..6] to fDx, fDy, fDz, fRx, fRy, fRz and fKk, so result needs at least seven
	 * values. The point type is reused here to carry the parameters back to the caller.
	 */
	private void saveArgvResult(double[] result, DialogInterface dialog, int whichButton) {
		VcMercatorArgv argv = new VcMercatorArgv();
		argv.fMeridian = meridian;
		argv.fDx = result[0];
		argv.fDy = result[1];
		argv.fDz = result[2];
		argv.fRx = result[3];
		argv.fRy = result[4];
		argv.fRz = result[5];
		argv.fKk = result[6];
		Bundle bundle = new Bundle();
		bundle.putSerializable("oMerArgv", argv);
		ViewUtil.returnResult(this, bundle);
	}

	/**
	 * The index was captured from the row at long-press time; refreshItems then rebuilds every
	 * row, so later points get new dataIndex values.
	 */
	private void removeArgvAt(int index, DialogInterface dialog, int whichButton) {
		argvList.remove(index);
		refreshItems();
	}
	
	private void applyInput(int tmType, ListItem i, String s) {
		// Empty input keeps the previous value.
		if (s.isEmpty()) return;	
		byte[] bt = StringUtil.toBytes(s);
		// Only the meridian row changes state; any other id just redraws its row.
		if (tmType == TM_INPUT_LL_ME)
		{
			meridian = JNIOCommon.batof(bt);
		}
		
		i.refreshValue();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns false after calling finish when the extras are missing or the coordinate type is 0,
	 * and onCreate stops there.
	 */
	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (null == bundle)
		{
			LogUtil.logError(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		
		coordType = bundle.getInt("iDstCoordType");
		if (coordType == 0)
		{
			LogUtil.logError(this, "InitBundleData data error");
			finish();
			return false;
		}
		return true;
	}
	
	void updateTitle()
	{
		String strTitle;
		
		strTitle = StringRes.translate("计算七参数");
		ViewUtil.setText(titleView, strTitle);
	}

	/**
	 * Rebuilds the rows in this order: header, editable meridian row (type 32768), Add button (id
	 * 2), Compute button (id 3), then one type 65536 row per point with id 31. onRowAction
	 * dispatches on ids 2 and 3, and onItemLongClick dispatches on id 31.
	 */
	public void refreshItems() {
		itemList.clear();

		ListItem item;
		
		String strTitle2;
		strTitle2 = StringRes.format("%s <--> %s[%s]", 
									JNIOCommon.GetMercatorCoordName(0),
									StringRes.translate("目标平面坐标"), 
									JNIOCommon.GetMercatorCoordName(coordType));
		item = new ListItem(strTitle2,-1);
		itemList.add(item);
		
		item = new ListItem(StringRes.translate("中央经线"), TM_INPUT_LL_ME) {
			@Override
			public void refreshValue() {
				value = JNIOCommon.hdtoa(meridian);
			}
		};
		item.itemType = 32768;
		item.refreshValue();
		itemList.add(item);
		
		item = new ListItem(StringRes.translate("添加"), 2);
		item.buttonText = item.title;
		item.itemType = 64;
		item.actionListener = this;
		itemList.add(item);
		
		item = new ListItem(StringRes.translate("计算"), 3);
		item.buttonText = item.title;
		item.itemType = 64;
		item.actionListener = this;
		itemList.add(item);

		for (int i = 0; i < argvList.size(); ++i)
		{
			VcMercatorArgv argv = argvList.get(i);

			String strTxt;
			String strGcj02;
			
			strGcj02 = "";
			// The "g" prefix marks points whose iOffsetLl is nonzero and whose fDx/fDy lie inside
			// China according to IsLlInChina.
			if (0 != argv.iOffsetLl && JNIOCommon.IsLlInChina(argv.fDx, argv.fDy))
				strGcj02 = "g";
			
			// In a point, fDx/fDy are shown as the source longitude/latitude, fDz as the source
			// height, fRx/fRy as the target plane XY and fRz as the target height.
			strTxt = StringRes.translate("源经纬度") + ": " + strGcj02
				+ JNIOCommon.hdtoa(argv.fDx) + "," + JNIOCommon.hdtoa(argv.fDy) + "\n"
				+ StringRes.translate("源H") + ":" + JNIOCommon.hdtoa(argv.fDz) + "\n"
				+ StringRes.translate("目标XY") + ": " + JNIOCommon.hdtoa(argv.fRx) + "," + JNIOCommon.hdtoa(argv.fRy) + "\n" 
				+ StringRes.translate("目标H") + ": " + JNIOCommon.hdtoa(argv.fRz);
			
			item = new ListItem(strTxt,31);
			item.itemType = 65536;
			item.dataIndex = i;
			itemList.add(item);
		}

		// Needs the adapter, so this can only run after onCreate has created it.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The dialog is pre-filled with the row's current text, and the entered text goes to
	 * applyInput together with the row id.
	 */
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
		DialogInterface.OnClickListener l;
	 	int iMid = item.id;
		 
		// The add screen receives coordType so the new point uses the same target type.
		if (iMid == 2)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("iDstCoordType", coordType);
			ViewUtil.startForResult(this, AddSevenParamActivity.class, MID_ADD_SEVEN_PARAM, bundle);
		}
		else if (iMid == 3)
		{
			// At least three points are required; with two, only a message is shown and nothing is
			// computed.
			if (argvList.size() < 3)
			{
				oFun.showMessage(this, StringRes.translate("至少需要3个点"));
				return;
			}
			double fOffset[] = JNIOMapSrv.ComputeSevenParameters(argvList.toArray(new VcMercatorArgv[0]), coordType, meridian);
			// A null array means the computation failed; otherwise the seven values are shown as
			// DX, DY, DZ, RX, RY, RZ and m.
			if (null == fOffset)
			{
				oFun.showMessage(this, StringRes.translate("计算参数失败"));
				return;
			}
			String strMsg = StringRes.format("DX=%s\nDY=%s\nDZ=%s\nRX=%s\nRY=%s\nRZ=%s\nm=%s", 
					 JNIOCommon.hdtoa(fOffset[0]), JNIOCommon.hdtoa(fOffset[1]),
					 JNIOCommon.hdtoa(fOffset[2]), JNIOCommon.hdtoa(fOffset[3]),
					 JNIOCommon.hdtoa(fOffset[4]), JNIOCommon.hdtoa(fOffset[5]),
					 JNIOCommon.hdtoa(fOffset[6]));
			// Choosing the "apply" button returns the computed parameters to the caller through
			// saveArgvResult.
			l = (dialog, whichButton) -> saveArgvResult(fOffset, dialog, whichButton);
			oFun.showConfirmWithButton(this, 
					StringRes.translate("七参数"), strMsg, l,
					StringRes.translate("应用"));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// ViewUtil handles the result first; this activity only processes it when that call
		// returns a negative value.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
		{
			
		}
		else
		{
			Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
			if (null == bundle)
				return;
			
			if (requestCode == MID_ADD_SEVEN_PARAM)
			{				
				VcMercatorArgv argv = (VcMercatorArgv)StringUtil.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
				
				// A missing or unreadable point is ignored, and a valid one is appended and shown.
				if (null == argv)
					return;
				argvList.add(argv);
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
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		// Stops here when the activity is finishing, because no layout or adapter has been set up.
		if (!initBundleData()) return;
		
		setContentView(R.layout.list_title_bar);
		
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		listView = (ListView)findViewById(R.id.listView_l);
		
		updateTitle();
		// Default meridian, set before the first refreshItems so the row shows a value.
		meridian = 117.0;
		
		leftButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		adapter = new ListItemAdapter(this, itemList);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		// Called last because it notifies the adapter created just above.
		refreshItems();
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (!(v instanceof ListView))
			return;
		if (listView != v)
			return;
		// Only traces the pressed position; no menu items are added.
		StringRes.trace(((AdapterView.AdapterContextMenuInfo) menuInfo).position);

	} 
 
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView)
		{
			ListItem item = itemList.get(position);
			if (null == item)
				return;
			// Only editable rows (type 32768) open an input dialog, and of those only the meridian
			// row here.
			if (item.itemType != 32768)
				return;
			int iType = item.id;
			
			StringRes.trace(iType);
			
			if (iType == TM_INPUT_LL_ME)
			{
				showInputDialog(item);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent != listView)
			return false;
		ListItem item = itemList.get(position);
		if (null == item)
			return false;
		// Captured before the dialog so the confirm callback deletes the row that was pressed.
		int iRidx = item.dataIndex;
		int iType = item.id;
		if (iType != 31)
			return false;
		DialogInterface.OnClickListener listener = (dialog, which) -> removeArgvAt(iRidx, dialog, which);
		oFun.showConfirm(this, null,
				StringRes.translate("确定要删除该条目吗？"),
				listener);
		// The long press is reported as not consumed in every case.
		return false;
	}
	
}
