/*
 * Collects map objects into a native group and hands that group to the export options screen.
 * Objects come either from an id list in the intent or from MapObjSelActivity, whose choice is
 * read back through its static lastObjIds and selectedIds. Unloaded or encrypted data and linked
 * tags are each resolved through dialogs whose handlers all end in loadAndSelect. That method
 * rebuilds groupItem inside a LockObj/UnLockObj pair, and refreshList then redraws the list from
 * it. Edit mode lets marked entries be deleted from the group, and a timer turns off the list's
 * fast-scroll thumb once scrolling has stopped.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapObjExportActivity extends BaseActivity2 implements View.OnClickListener,AdapterView.OnItemClickListener, OnItemActionListener,CountdownTimer.Callback{

	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	Button toolLeftButton;
	Button toolRightButton;

	/**
	 * Ids from the intent; when null the object selector is opened instead, and the dialog
	 * handlers below reuse this array.
	 */
	public int[] idList= null;
	public int idObj = 0;
	public boolean companyMode=false;
	
	ArrayList<ListItem> items=new ArrayList<ListItem>(); 
	CadObjListAdapter adapter=null;
	
	LongSparseArray<Bitmap> bitmapCache = new LongSparseArray<Bitmap>();
	/**
	 * Native group handle owned by this activity: freed before it is replaced and in onDestroy,
	 * and zeroed when handed to the export options screen so this activity no longer frees it.
	 */
	long groupItem = 0;
	boolean scrollIdle = false;
	int scrollCount = 0;			//滚动事件次数统计
	/**
	 * Value of scrollCount when scrolling last went idle; onTick compares the two to see whether
	 * any scroll happened since.
	 */
	int scrollCountAtIdle = 0;
	/**
	 * Counts timer ticks, not scroll events; onTick acts only on every tenth tick.
	 */
	int scrollEventCount = 0;
	CountdownTimer loader = new CountdownTimer(this);
	boolean editMode = false;
	/**
	 * Out-parameters for the native tree load, reallocated before each load so counts from an
	 * earlier attempt do not carry over.
	 */
	int[] loadResult = new int[1];
	int[] failCount = new int[1];
	/**
	 * Handle of a tree loaded with a password; it is non-zero only between that load and the
	 * unload near the end of loadAndSelect.
	 */
	long treeHandle = 0;
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		if( groupItem != 0 ){
			JNIOmShare.CkFreeGroupItemTree(groupItem, true);
			groupItem = 0;
		}
		
    	loader.stop();
    	
		// Clears the selector's static results so a later screen does not pick up this run's
		// selection.
		if( MapObjSelActivity.selectedIds != null ){
			MapObjSelActivity.selectedIds = null;
		}

		if( MapObjSelActivity.lastObjIds != null ){
			MapObjSelActivity.lastObjIds = null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		readIntentArgs();
		
		setContentView(R.layout.list_title_tool_bar_div);
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		listView = (ListView)findViewById(R.id.listView_l);
		LinearLayout toolbarBtnTxtBtn = (LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		toolLeftButton = (Button)findViewById(R.id.btn_toolLeft);;
		toolRightButton = (Button)findViewById(R.id.btn_toolRight);;
		
		setButtonLabels();
		ViewUtil.setVisibility(rightButton,View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollIdle = false;
					if(!listView.isFastScrollEnabled()){
						listView.setFastScrollEnabled(true);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					scrollCountAtIdle = scrollCount;
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				scrollCount++; //onscroll事件次数自加1
			}
		});
		ViewUtil.setVisibility(toolRightButton,View.VISIBLE);
		toolLeftButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);
		adapter=new CadObjListAdapter(this, items);
		listView.setAdapter(adapter);
		// Also replaces the toolbar labels set by setButtonLabels with their non-edit text.
		setEditMode(false, false);

		treeHandle = 0;
		refreshList();
		
		if(idList!=null){
			JNIOMapSrv.LockObj(true);
			// Selects the intent's ids in the tree only to ask what kind of unloaded data they
			// include, all under the object lock.
			JNIOMapSrv.SelectObjItemInTree(idList, false, companyMode?1:0);
			int unloadType = JNIOMapSrv.GetTreeSelectedObjItemUnloadType(false, 0);
			JNIOMapSrv.UnLockObj(true);
			// 1 offers to load unloaded data, 2 or 3 asks for a password for encrypted data, and
			// any other value goes straight to the linked-tag check.
			if (unloadType == 1) {
				oFun.showConfirm(this, null,
						StringRes.get("选择的对象包含未加载数据，是否要临时加载并继续操作？"),
						(dialog, which) -> onLoadAndContinue(dialog, which),
						StringRes.get("加载并继续"),
						(dialog, which) -> onSkipLoad(dialog, which),
						StringRes.get("不加载"));
				return;
			} else if (unloadType == 2 || unloadType == 3) {
				oFun.showConfirm(this, null,
						StringRes.get("选择的对象包含未加载且加密的数据，是否要输入密码临时加载并继续操作？"),
						(dialog, which) -> showPasswordInput(unloadType, dialog, which),
						StringRes.get("加载并继续"),
						(dialog, which) -> onSkipEncrypted(dialog, which),
						StringRes.get("不加载"));
				return;
			} else if (checkRelatedTags(idList, null)) {
				return;
			} else {
				loadAndSelect(idList, null, null, false);
			}
		}else{
			openObjSelector();
		}

		loader.start(100, 100);
	}

	@Override
	public void onClick(View v) {
		if( v == leftButton ){
			finish();
		}else if(v == rightButton){
			if( groupItem == 0 ){
				oFun.showToast(this,StringRes.get("未知错误"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lpObjItem", groupItem);
			bundle.putInt("idObj", idObj);
			// Ownership of the group passes to the options screen; zeroing the field keeps
			// onDestroy from freeing it.
			groupItem =0;
			ViewUtil.startForResult(this, MapObjExportOptNewActivity.class,0,bundle);
		}else if(v == toolLeftButton){
			if( editMode ){
				ArrayList<Integer> ids = new ArrayList<Integer>();
				CadObjListAdapter.collectMarkedIds(ids,items,0);
				int[] pList =  StringUtil.toIntArray(ids);
				if( pList.length==0 ){
					oFun.showToast(this,StringRes.get("您没有选择任何对象"));
					return;
				}
				// Selects the marked ids inside the group itself and deletes them there, then
				// rebuilds the list from what remains.
				JNIOMapSrvFunc.SelectObjItemByID(groupItem, pList);
				JNIOMapSrvFunc.DelSelectedObjItem(groupItem, false);
				refreshList();
			}else{
				openObjSelector();
			}
		}else if(v == toolRightButton){
			setEditMode(!editMode,true);
		}
		
	}
	
	void readIntentArgs(){
		Bundle bundle=getIntent().getExtras();
		if( bundle != null ){
			idList = bundle.getIntArray("idList");
			companyMode = bundle.getBoolean("bCompany");
			idObj = bundle.getInt("idObj");			
		}
	}

	void setButtonLabels(){
		ViewUtil.setText(titleView, StringRes.get("导出对象"));
		ViewUtil.setText(rightButton, StringRes.get("确定"));
		ViewUtil.setText(toolLeftButton, StringRes.get("设置对象"));
		ViewUtil.setText(toolRightButton, StringRes.get("后一页"));
	}
	
	// 设置对象
	public void openObjSelector() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bRelateSign", true);
		bundle.putBoolean("bcheckUnload", true);
		// The selector's answer arrives in onActivityResult under request code 1.
		ViewUtil.startForResult(this, MapObjSelActivity.class, 1, bundle);
	}

	// 检查关联标签并询问是否一起导出
	public boolean checkRelatedTags(int[] ids, String sPwd) {
		// Reads the linked tags of the tree's current selection, so the objects must already be
		// selected; ids and sPwd are only forwarded to the dialog handlers.
		JNIOMapSrv.LockObj(true);
		long lpRelateSet = JNIOConvObj.NewObjDwordSet();
		boolean hasRelatedTags = JNIOMapSrv.GetSelectedObjItemRelateSign(lpRelateSet, false);
		JNIOMapSrv.UnLockObj(true);
		// 获取关联标签ID列表
		int[] relatedIds = JNIOConvObj.DwordSetToIntList(lpRelateSet);
		// The set is native memory and is freed as soon as it has been converted to an int array.
		JNIOConvObj.FreeObjDwordSet(lpRelateSet);

		// 检查是否包含关联标签，如果正在导出选择的轨迹包含关联标签，则询问是否将关联标签也一起导出
		if (hasRelatedTags && relatedIds != null && relatedIds.length > 0) {
			int count = relatedIds.length;
			String sMessage = StringRes.formatArgs(StringRes.getPlural("轨迹关联了%1个标签, 是否要一起导出？", count), count);

			oFun.showYesNo(this, null, sMessage,
					(dialog, which) -> exportWithRelated(ids, relatedIds, sPwd, dialog, which), StringRes.get("是"),
					(dialog, which) -> exportWithoutRelated(ids, sPwd, dialog, which), StringRes.get("否"));

			// Returning true tells the caller a dialog is up, so it stops and the chosen handler
			// continues with or without the tags.
			return true;

		}
		return false;
	}

	
	// 带密码选择对象 / 不带密码选择对象（包含关联标签）/ 带关联标签选择对象
	public void loadAndSelect(int[] ids, int[] relatedIds, String sPwd, boolean checkRelate) {
		// Fresh out-arrays for each call, so the failure count read below belongs only to this
		// load.
		loadResult = new int[1];
		failCount = new int[1];
		if (ids == null || ids.length == 0) {
			return;
		} else {			
			JNIOMapSrv.LockObj(true);
			// A non-null password loads the tree once; if the linked-tag dialog interrupts,
			// treeHandle stays set, so the handler's second call reuses that tree instead of
			// loading it again.
			if (sPwd != null && treeHandle == 0) {
				treeHandle = JNIOMapSrv.LoadObjTreeRet1(loadResult, failCount, StringUtil.encode(sPwd));
			}
			if (checkRelate) {
				// The lock is dropped around checkRelatedTags, which takes it itself; when a
				// dialog is shown, this method returns unlocked and the handler calls back with
				// checkRelate false.
				JNIOMapSrv.UnLockObj(true);
				if (checkRelatedTags(ids, sPwd)) {
					return;
				}
				JNIOMapSrv.LockObj(true);
			}
			// Frees the previous group before a new handle replaces it.
			if( groupItem != 0 ){
				JNIOmShare.CkFreeGroupItemTree(groupItem, true);
				groupItem = 0;
			}

			groupItem = JNIOmShare.NewGroupItem(0);
			VcObjItem item = JNIOMapSrv.GetObjItemObjItem(groupItem,0);
			// When idObj is non-zero, -1 is passed in place of the company flag for both selecting
			// and copying.
			JNIOMapSrv.SelectObjItemInTree(ids, false,idObj!=0?-1:(companyMode?1:0));
			JNIOMapSrv.CopySelectedObjItemToGroup(groupItem, null, false,idObj==0?(companyMode?1:0):-1);
			// Linked tag ids are added into the group's first object item only when that item
			// exists and its type is 30.
			if( relatedIds != null && relatedIds.length != 0 && item!=null && item.iType==30){
				long lpRelateSet = JNIOCommon.NewListGroupItem(relatedIds, null, false);
				if( lpRelateSet!= 0){
					JNIOMapSrvFunc.AddObjItemToGroup(item.lpObjBuf,-1,lpRelateSet,false);
				}
			}
			
			// The temporary tree is unloaded before the lock is released.
			if(treeHandle!=0){
				JNIOMapSrv.UnLoadObjTreeRet1(treeHandle);
				treeHandle = 0;
			}
			JNIOMapSrv.UnLockObj(true);
			// When any object failed, the list is refreshed only after the message is confirmed.
			if (failCount[0] > 0) {
				oFun.showMessageWithButton(this, null,
						StringRes.formatArgs(StringRes.getPlural("有%1个对象加载失败或被忽略。",failCount[0]), failCount[0]),
						(dialog, which) -> onErrorConfirmed(dialog, which),
						StringRes.get("确定"));
				return;
			}

			refreshList();
		}
	}

	
	// 刷新对象列表
	public void refreshList() {
		// Resets load state so a later loadAndSelect starts clean, then rebuilds the list from the
		// group's first object item.
		treeHandle = 0;
		failCount = new int[1];
		loadResult = new int[1];
		items.clear();
		VcObjItem objItem = JNIOMapSrv.GetObjItemObjItem(groupItem,0);
		CadObjListAdapter.fillItems(items, objItem, MapObjExportActivity.this,bitmapCache, false,false);
		adapter.notifyDataSetChanged();
	}

	// 设置编辑模式
	public void setEditMode(boolean b, boolean update) {
		this.editMode = b;
		// Adapter mode is 2 while editing and 0 otherwise; entering edit mode clears earlier
		// marks, and the confirm button stays disabled until editing ends.
		adapter.mode = b ? 2 : 0;

		if (editMode) {
			CadObjListAdapter.clearMarks(items);
			ViewUtil.setText(toolLeftButton, StringRes.get("删除"));
			ViewUtil.setText(toolRightButton, StringRes.get("完成"));
		} else{
			ViewUtil.setText(toolLeftButton, StringRes.get("设置对象"));
			ViewUtil.setText(toolRightButton, StringRes.get("编辑"));
		}
		ViewUtil.setEnabled(rightButton, !b);

		if(update){
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemToggle(ArrayAdapter<?> adapter, int position, View v, ListItem li, Object dataObj) {
		li.marked = !li.marked;
		CadObjListAdapter.updateMark(li);
		this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onTick(CountdownTimer timers) {
		scrollEventCount++;
    	// Fast scroll is turned off only when the list is idle, on every tenth tick, and with no
    	// onScroll call since the idle state was recorded. For example, if idle was recorded at
    	// scrollCount 57 and the tick count reaches 30 with scrollCount still 57, fast scroll is
    	// disabled.
    	if(scrollIdle && scrollEventCount%10==0 && scrollCount==scrollCountAtIdle && listView.isFastScrollEnabled()){
    		listView.setFastScrollEnabled(false);
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int errId = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		// A non-negative value means the shared helper has already handled this result.
		if( errId >= 0 )
			return;
		Bundle b=ViewUtil.getResultBundle(resultCode, data);
		// A missing result bundle closes this screen as well.
		if( b==null ){
			finish();
			return;
		}
		if(requestCode==1){
			// The selector returns ids through its static fields; the bundle adds the password and
			// whether linked tags should be checked.
			loadAndSelect(MapObjSelActivity.lastObjIds, MapObjSelActivity.selectedIds,
					b.getString("sPwd", null), b.getBoolean("bGetRealObj", false));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if( parent != listView )
			return;
		ListItem item = items.get(position);
		if( item == null )
			return;
		StringRes.typeName(item.type);
		// Type 30 entries expand or collapse and load their children's icons; other entries toggle
		// their mark.
		if( item.objType==30){
			ListItem.toggleExpand(items, position, 3);
			CadObjListAdapter.loadChildIcons(item, bitmapCache);
		}else {
			item.marked = !item.marked;
			CadObjListAdapter.updateMark(item);
		}
		adapter.notifyDataSetChanged();
	}

	// 带关联标签导出
	private void exportWithRelated(int[] ids, int[] relatedIds, String sPwd,
								   DialogInterface dialog, int which){
		loadAndSelect(ids, relatedIds, sPwd, false);
	}

	// 不带关联标签导出
	private void exportWithoutRelated(int[] ids, String sPwd,
									  DialogInterface dialog, int which){
		loadAndSelect(ids, null, sPwd, false);
	}

	// 确认加载错误提示
	private void onErrorConfirmed(DialogInterface dialog, int which){
		refreshList();
	}

	// 加载对象并继续
	private void onLoadAndContinue(DialogInterface dialog, int which){
		// A non-null empty password makes loadAndSelect load the tree; the skip handlers pass
		// null, so nothing is loaded.
		loadAndSelect(idList, null, "", true);
	}

	// 跳过加载
	private void onSkipLoad(DialogInterface dialog, int which){
		loadAndSelect(idList, null, null, true);
	}

	// 密码输入成功
	private void onPasswordEntered(String sMessage, String sChange){
		// Empty input returns without loading or continuing.
		if (sMessage.isEmpty())
			return;
		loadAndSelect(idList, null, sMessage, true);
	}

	// 密码输入取消
	private void onPasswordCancelled(DialogInterface dialog, int which){
		loadAndSelect(idList, null, null, true);
	}

	// 显示密码输入弹窗
	private void showPasswordInput(int unloadType, DialogInterface dialog, int which){
		String sInputTip = StringRes.get("输入密码临时加载, 取消则不加载。");
		// Type 3 gets a tip saying that only objects matching the entered password are loaded.
		if (unloadType == 3) {
			sInputTip = StringRes.get("含多个未加载且密码不同的文件夹，输入密码仅临时加载匹配的对象。取消则不加载。");
		}
		InputDialog.show(this, (sTitle, sInputText) -> onPasswordEntered(sTitle, sInputText), (dialogInterface, i) -> onPasswordCancelled(dialogInterface, i), sInputTip, StringRes.format("%s:", StringRes.get("请输入")), "", null, null, null, 0, 0, null, "", null, 0, 0, true);
	}

	// 跳过导出加密对象
	private void onSkipEncrypted(DialogInterface dialog, int which){
		loadAndSelect(idList, null, null, true);
	}
}
