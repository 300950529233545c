/*
 * Shows map marks picked in a separate selection screen as a checkable list, removes the checked
 * ones, and fetches their altitudes through a native elevation job. Three parallel structures
 * share one index order: marks holds the data, markIds mirrors their object ids for the native
 * calls, and displayItems is rebuilt from marks for the adapter. A fetch starts a native handle
 * and a worker thread. pollTimer copies finished altitudes into marks every 500 ms. When the
 * worker returns, its status is forwarded through resultHandler to onFetchResult, which stops
 * polling and copies whatever is left. Buttons stay disabled from the start of a fetch until that
 * final step.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.MessageHandler;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

//获取标记海拔值
public class MarkAltGetActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, DragListView.DragListener, CountdownTimer.Callback, MessageHandler.Listener
{	
	TitleBar toolBar;
	DragListView listView;
	BottomBarViews buttons;
	//state

	int[] markIds = null; //只记录标签ID
	/**
	 * Created in startFetchAltitude and handed to StartGetLlListElev on the worker thread.
	 */
	long elevHandle = 0; //NewGetLlElevObj返回的句柄
	ArrayList<ListItem> marks = new ArrayList<ListItem>(); //实际数据
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	ArrayList<ListItem> displayItems = new ArrayList<ListItem>(); //显示数据，由marks生成
	TextView infoText;
	MarkAltAdapter adapter = null;
	/**
	 * Read by isDragEnabled and by the adapter; when true, the right-hand image of each row
	 * becomes the drag handle.
	 */
	boolean dragEnabled = false; //是否允许拖动列表
	
	/**
	 * Points at the first mark whose altitude has not yet been copied back from the native job.
	 */
	int fetchedIndex = 0; //已刷新海拔的条目数
	
	/**
	 * The scroll fields let scrollTimer switch fast scroll off once the list has stayed still for
	 * about a second.
	 */
	boolean scrollIdle = false; //滚动已停止
	int scrollCount = 0;
	int lastScrollCount = 0;
	int scrollTicks = 0;	
	CountdownTimer scrollTimer = new CountdownTimer(this);
	
	MessageHandler resultHandler = new MessageHandler(this);
	/**
	 * Also started in onCreate; its ticks do nothing until the native control reports an active
	 * fetch.
	 */
	CountdownTimer pollTimer = new CountdownTimer(this); //轮询任务进度
	ProgressHandle progressDialog = null;
    
	/**
	 * Renders displayItems rows; only the text, check picture and drag handle vary between rows,
	 * and the other widgets in the row layout are hidden.
	 */
	class MarkAltAdapter extends ArrayAdapter<ListItem> {
	    private final int itemLayoutRes;
		private final LayoutInflater inflater;
		private final List<ListItem> items;
		
		/**
		 * Applied only to views inflated in this call; a recycled view keeps its color unless the
		 * item sets textColorRes.
		 */
		public int fallbackColor = 0; //新建视图时使用的文字颜色
		
		public MarkAltAdapter(Context context, List<ListItem> objects) {
			super(context, R.layout.iitem_img_text2_mix, objects);
			
			itemLayoutRes = R.layout.iitem_img_text2_mix;
			inflater = LayoutInflater.from(context);
			items = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean newView = false;
			if (convertView == null) {
			    convertView =  inflater.inflate(itemLayoutRes, null);
	            newView = true;
			}
			LinearLayout linearLayout_item = (LinearLayout) convertView.findViewById(R.id.linearLayout_item);	
			ImageView imageView_lfPic = (ImageView) convertView.findViewById(R.id.imageView_lfPic);
			TextView textView_text = (TextView) convertView.findViewById(R.id.textView_text);	
			TextView textView_text2 = (TextView) convertView.findViewById(R.id.textView_text2);
			SlipButton slipButton_slip = (SlipButton) convertView.findViewById(R.id.slipButton_slip);
			Button button_btn = (Button) convertView.findViewById(R.id.button_btn);
			ImageButton imageButton_color = (ImageButton) convertView.findViewById(R.id.imageButton_color);
			ImageView imageView_triangle = (ImageView) convertView.findViewById(R.id.imageView_image);
			ImageView imageView_i48 = (ImageView) convertView.findViewById(R.id.imageView_i48);
			
			// An out-of-range position leaves the view as it was, which matches isEnabled
			// returning false for it.
			if (items != null && !items.isEmpty() && position < items.size()) {
				ListItem item = items.get(position);
				int infoType = item.type;
				String strText = item.getText();
				String strText2 = item.detail;
				if(strText2 == null) strText2 = "";
				
				ViewUtil.setText(textView_text, strText);
				ViewUtil.setText(textView_text2, strText2);
				
				// Color precedence: the item's textColorRes wins, then fallbackColor for new
				// views, otherwise the current color is kept.
				int textColorRes = 0;
				if(newView && fallbackColor != 0) {
					textColorRes = fallbackColor;
				}
				if(item.textColorRes != 0) {
					textColorRes = item.textColorRes;
				}
				if(textColorRes != 0) {
					ViewUtil.setTextColorRes(textView_text, getContext(), textColorRes);
				}
				
				// Default text color list; it becomes getColorRes(2) for checked rows and
				// getColorRes(4) for titled headers.
				int nColorId = item.getColorRes(1); //获取文字颜色
				
				int nShowTextFlag = View.GONE; //是否显示textView_text
				int nShowText2Flag = View.GONE; //是否显示textView_text2
				int nShowi48Flag = View.GONE; //是否显示imageView_i48
				int nShowTriangleFlag = View.GONE; //是否显示imageView_triangle
				
				// Rows built by rebuildDisplayList have type 11 and flag 0x1000, so they all take
				// this checkable branch.
				if(infoType > -1) {
					nShowTextFlag = View.VISIBLE;
					nShowText2Flag = View.VISIBLE;
					nShowi48Flag = View.INVISIBLE;

					if((item.flags & 0x1000) != 0) { //可勾选条目
						nShowTriangleFlag = View.INVISIBLE;
						
						int nShowExpandPicId = 0; //勾选图片ID,0表示无
						
						if((item.flags & 0x1000) != 0) {
							
							if(item.checked) {
								nColorId = item.getColorRes(2);
								nShowExpandPicId = R.drawable.sr_img_check_tick_w;
								imageView_lfPic.setBackgroundResource(R.drawable.check_circle_fill);
							}
							else
								imageView_lfPic.setBackgroundResource(R.drawable.circel_gray_uncheck);									
						}
						
						// In drag mode the tick is replaced by the drag picture on
						// imageView_image, the id getDragHandleId reports, and its click listener
						// is removed.
						if(dragEnabled) {
							imageView_triangle.setBackgroundResource(R.drawable.list_drag);
							imageView_triangle.setOnClickListener(null);
							imageView_triangle.setClickable(false);
							nShowTriangleFlag = View.VISIBLE;
						}
						else if(nShowExpandPicId != 0) {
							imageView_triangle.setBackgroundResource(nShowExpandPicId);
							nShowTriangleFlag = View.VISIBLE;
						}
					}
					
				}
				else { //标题
					if(strText != null && !strText.isEmpty()) { //有标题文字
						nShowTextFlag = View.VISIBLE;
						nColorId = item.getColorRes(4);
					}
				}
				
				// Disabled items get a fixed gray for both texts instead of a color list.
				if(item.enabled) {
					ViewUtil.setTextColorList(getContext(), textView_text, nColorId);
					ViewUtil.setTextColorList(getContext(), textView_text2, R.drawable.sr_color_table_txt_detail);
				}
				else { //不能点击
					textView_text.setTextColor(0xFF808080);
					textView_text2.setTextColor(0xFF808080);
				}
				
				ViewUtil.setVisibility(imageView_lfPic, View.VISIBLE);
				
				ViewUtil.setVisibility(textView_text, nShowTextFlag);
				ViewUtil.setVisibility(textView_text2, nShowText2Flag);
				ViewUtil.setVisibility(imageView_i48, nShowi48Flag);
				
				ViewUtil.setVisibility(slipButton_slip, View.GONE);
				ViewUtil.setVisibility(button_btn, View.GONE);
				ViewUtil.setClickable(button_btn, item.enabled);
				ViewUtil.setVisibility(imageButton_color, View.GONE);
				ViewUtil.setVisibility(imageView_triangle, nShowTriangleFlag);
			}
			
			return convertView;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Positions outside items are reported as not selectable before the base class is
			// consulted.
			if(!ListItem.isValidIndex(items, position)) return false;
			return super.isEnabled(position);
		}
	}
	
	/**
	 * Touches the dialog, so it must run on the UI thread; hideProgressDialog posts it there.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Order matters: the buttons are disabled so the list cannot change mid-fetch, and the native
	 * handle is built from count and markIds before fetchedIndex is reset and the native state is
	 * reset. Only then does the worker start, so the first poll sees a consistent start.
	 */
	private void startFetchAltitude(int count, DialogInterface dialog, int which) {
		freeObjCache();
		
		setButtonsEnabled(false);
		pollTimer.start(500, 500);
		ViewUtil.setVisibility(infoText, View.VISIBLE);
		String strInfo = StringRes.format("%s: %d/%d", StringRes.get("进度"), 0, count);
		ViewUtil.setText(infoText, strInfo);
		elevHandle = JNIOMapSrv.NewGetLlElevObj(count, markIds);
		fetchedIndex = 0;
		JNIOmClient.ResetGetLlListElev(2);
		startFetchThread();
	}

	private void onFetchDone() {
		rebuildDisplayList();
		ViewUtil.setVisibility(infoText, View.GONE);
	}

	/**
	 * Runs on a background thread started from onActivityResult. Every early return still calls
	 * hideProgressDialog, so the dialog opened by showProgress is closed.
	 */
	private void loadSelectedMarks() {
			int[] ids;
			// The first load takes the whole selection; later loads look up only ids not already
			// in markIds, so for markIds {5,7} and selection {7,9} only 9 is loaded.
			if(markIds == null) {
				ids = MapObjSelActivity.selectedIds;
				markIds = ids;
			} else {
				int[] selIds = MapObjSelActivity.selectedIds;
				if(selIds == null) {
					hideProgressDialog();
					return;
				}
				// 只保留尚未加入的标签
				ids = oFun.toIntArray(oFun.subtractList(oFun.toIntList(selIds), oFun.toIntList(markIds)));
				if(ids == null || ids.length == 0) {
					hideProgressDialog();
					return;
				}
				markIds = oFun.toIntArray(oFun.mergeList(oFun.toIntList(markIds), oFun.toIntList(ids)));
			}
			if(ids == null || markIds == null) {
				hideProgressDialog();
				return;
			}

			// markIds may not match marks one to one if lookups come back short or reordered; the
			// fetch button calls syncIdsFromMarks first to rebuild it from marks.
			VcMapSign []pSignList = JNIOMapSrv.GetMarksByIds(ids);
			if(pSignList == null || pSignList.length <= 0) {
				hideProgressDialog();
				return;
			}
			
			ListItem[] listItem_s = new ListItem[pSignList.length];
				
			for(int i=0; i < listItem_s.length; i++) {
				
				String strName = StringUtil.decode(pSignList[i].strName);				
				// Type -1 marks a data holder; rows shown in the list are built separately by
				// rebuildDisplayList.
				ListItem listItem = new ListItem("", -1);
				
				listItem.objId = pSignList[i].idObj;
				listItem.name = strName;
				listItem.lat = pSignList[i].mp.lat;
				listItem.lng = pSignList[i].mp.lng;
				listItem.realLatLng = (pSignList[i].bRealLl != 0);
				listItem.altitude = pSignList[i].iAltitude;
				
				listItem_s[i] = listItem;		
			}
			
			// The list and view updates are posted to the UI thread because this method is not on it.
			ThreadUtil.runOnUi(() -> {
				StringUtil.addArray(marks, listItem_s);
				onFetchDone();
			});
			
			hideProgressDialog();
	}

	void setupButtonLabels() {
		ViewUtil.setText(toolBar.titleText, StringRes.get("获取标签海拔"));
		ViewUtil.setText(toolBar.rightButton, StringRes.get("关闭"));

		ViewUtil.setText(buttons.leftButton, StringRes.get("添加标签"));
		ViewUtil.setText(buttons.middleButton, StringRes.get("获取海拔"));
		ViewUtil.setText(buttons.rightButton, StringRes.get("删除标签"));

	}
	
	@Override
	public int getDragBackground(DragListView dl) {
		return 0;
	}
	
	@Override
	public int getDragHandleId(DragListView dl) {
		//拖动手柄
		return R.id.imageView_image;
	}
	
	@Override
	public boolean isDragEnabled(DragListView dl) {
		return dragEnabled;
	}
	
	/**
	 * For example, with fetchedIndex 3 and iPtIndex 7, indices 3 to 6 are refreshed and
	 * fetchedIndex becomes 7.
	 */
	@Override
	public void onTick(CountdownTimer timer) {
		if(timer == pollTimer) {
			VcGetLlElevCtrl pCtrl = JNIOmClient.GetLlElevCtrl();
			// A nonzero iGetFlag means a fetch is running; otherwise the tick is skipped.
			if(pCtrl == null || pCtrl.iGetFlag == 0) return;
			
			int i = pCtrl.iPtIndex;
			if(i > fetchedIndex) {
				//update fetched altitudes
				refreshAltitudes(fetchedIndex, i-1);
				fetchedIndex = i;
			}
			
			//update text			
			String strInfo = StringRes.format("%s: %d/%d", StringRes.get("进度"), pCtrl.iPtIndex, pCtrl.iPtCnt);
			ViewUtil.setText(infoText, strInfo);
			
			return;
		}
		// scrollTimer ticks every 100 ms, so every tenth tick is roughly one second after the last
		// check.
		if(timer == scrollTimer) {
			//Look for scroll timeout
			scrollTicks++;
			// The list must be idle, and onScroll must not have fired since the idle snapshot.
			if(scrollIdle && scrollTicks %10 == 0 && scrollCount == lastScrollCount) {
				//no change in a second, normalize list
				if(listView.isFastScrollEnabled()) {
					listView.setFastScrollEnabled(false);
				}
			}
			return;
		}
	}
	
	@Override
	public void onMessage(Message msg) {
		// The status sent by onFetchResult(…, true) arrives here as arg1.
		int status = msg.arg1;
		onFetchResult(status, false);
	}

	/**
	 * Called with started true from the worker thread, which only forwards the status. It is
	 * called with false from onMessage, which finishes the fetch: status 1 means success, 0 means
	 * failure.
	 */
	void onFetchResult(int status, boolean started) {
		if (started) {
			// 从工作线程转到主线程处理
			resultHandler.send(status, 0);
			return;
		}
		pollTimer.stop();
		String strInfo = StringRes.get(status != 0 ? "完成" : "失败");
		ViewUtil.setText(infoText, strInfo);
		setButtonsEnabled(true);
		// Refresh remaining
		int size = marks.size();
		// Copies the tail the poll did not reach; for 10 marks with fetchedIndex 8, indices 8 and
		// 9 are refreshed.
		if (size > fetchedIndex) {
			refreshAltitudes(fetchedIndex, size - 1);
			fetchedIndex = 0;
		}
		rebuildDisplayList();
		freeObjCache();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The shared result handler gets the first chance; a non-negative return means it consumed
		// the result.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		if (ViewUtil.getResultExtras(resultCode, data) == null) {
			return;
		}
		
		switch (requestCode) {
		// Request 1001 is the mark selection launched by leftButton; the chosen ids are read from
		// MapObjSelActivity.selectedIds.
		case 1001:
			// 选择标签
			showProgress(StringRes.get("正在加载数据"));
			ThreadUtil.runAsync(() -> loadSelectedMarks());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == toolBar.backButton) {
			finish();
		}
		else if(v == toolBar.rightButton) {
			ViewUtil.closeActivity(this, null);
		}
		else if(v == buttons.leftButton) { //添加标签
			// Options for the selection screen: multiple selection with mark ids returned.
			Bundle bundle = new Bundle();
			bundle.putInt("idObjType", 7);
			bundle.putBoolean("bSignOnGroup", true);
			bundle.putBoolean("bSelMore", true);
			bundle.putBoolean("bGetSignId", true);
			ViewUtil.startActivityForResult(this, MapObjSelActivity.class, 1001, bundle);
		}
		else if(v == buttons.rightButton){
			if (this.getCheckedCount() < 1) {
				oFun.showAlert(this, StringRes.get("您没有选择任何条目"));
				return;
			}
			// Walks backwards so earlier indices stay valid after each removal. It removes from
			// marks at the displayItems index, which relies on the two lists sharing order.
			for (int i = displayItems.size() - 1; i >= 0; i--) {
				ListItem item = displayItems.get(i);
				if (!item.checked) {
					continue;
				}
				marks.remove(i);
			}
			syncIdsFromMarks();
			rebuildDisplayList();
		}
		else if (v == buttons.middleButton) {
			// Rebuilds markIds from marks so the native job receives ids in the current list
			// order.
			syncIdsFromMarks();
			int iPtCnt = marks.size();
			if(iPtCnt <= 0) {
				oFun.showAlert(this, StringRes.get("请先添加对象"));
				return;
			}
			String strFuncName = StringRes.get("获取标签海拔");
			if (!oFun.checkVip(this, StringRes.fillArg(StringRes.get("只有VIP用户才支持'%1'功能"), strFuncName))) {
				return;
			}
			// The count is captured now; the fetch starts only after the user confirms.
			DialogInterface.OnClickListener listener = (dialog, which) -> startFetchAltitude(iPtCnt, dialog, which);

			oFun.showConfirm(this, null
					, StringRes.fillArg(StringRes.getForCount("确定要获取这%1个标签的海拔值吗？", iPtCnt)
					, iPtCnt), listener);
		}
		
	}

	/**
	 * Loops over the size of marks but reads displayItems, which assumes both lists have the same
	 * length.
	 */
	public int getCheckedCount() {
		int cnt = 0;
		for (int i = marks.size() - 1; i >= 0; i--) {
			ListItem item = displayItems.get(i);
			if (item.checked) {
				cnt++;
			}
		}
		return cnt;
	}

	public void syncIdsFromMarks() {
		// An empty list yields null; the fetch path checks the size first, so null is never passed
		// on from there.
		if (marks.isEmpty()) {
			markIds = null;
			return;
		}
		markIds = new int[marks.size()];
		for (int i = 0; i < marks.size(); i++) {
			markIds[i] = marks.get(i).objId;
		}
	}
	void showProgress(String message) {
		// A dialog already showing is kept, so repeated calls do not stack dialogs.
		if (progressDialog != null) {
			return;
		}
		progressDialog = oFun.showProgress(this, StringRes.format("%s, %s ...", message, StringRes.get("请稍候")), null);
	}
	
	/**
	 * Safe to call from the loader thread, because dismissal is posted to the UI thread.
	 */
	public void hideProgressDialog() {
		ThreadUtil.runOnUi(() -> dismissProgressDialog());
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_item_tool_bar_m3_button_tip);
		listView = (DragListView) findViewById(R.id.listView_l);
		infoText = (TextView) findViewById(R.id.textview_info);
		toolBar = new TitleBar(this);
		buttons = new BottomBarViews(this);
	
		setupButtonLabels();
		listView.setOnItemClickListener(this);
		listView.setDraglvListener(this);
		// Fling or touch scrolling turns fast scroll on. Going idle snapshots scrollCount so
		// scrollTimer can detect a full second without further scrolling.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollIdle = false;
					if (!listView.isFastScrollEnabled())
						listView.setFastScrollEnabled(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					lastScrollCount = scrollCount;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
				scrollCount++;
			}
		});
		
		toolBar.setClickListener(this, true);
		buttons.setClickListener(this, true);
		buttons.middleButton.setVisibility(View.VISIBLE);

		// Bound to the displayItems list object; later rebuilds refill that list and notify this
		// adapter.
		adapter = new MarkAltAdapter(this, displayItems);

		ViewUtil.setVisibility(infoText, View.GONE);
		listView.setAdapter(adapter);
		setButtonsEnabled(true);
		rebuildDisplayList();
		pollTimer.start(500, 500);

		scrollTimer.start(100, 100);
	}
	
	@Override
	protected void onDestroy() {
		// The native job is stopped and reset with 0. The static selection is cleared so
		// loadSelectedMarks in a later instance does not reuse old ids.
		scrollTimer.stop();
		freeObjCache();
		pollTimer.stop();
		JNIOmClient.StopGetLlListElev();
		JNIOmClient.ResetGetLlListElev(0);

		if(MapObjSelActivity.selectedIds != null) MapObjSelActivity.selectedIds = null;
		super.onDestroy();
	}
	
	@Override
	public void onItemMoved(DragListView dl, ListAdapter la, int from, int to) {
		// Moving the same indices in displayItems and marks keeps them aligned. The rebuild then
		// renumbers the rows; markIds is updated later by syncIdsFromMarks.
		if(from == to) return;
		ListItem pItem1 = displayItems.get(from);
		ListItem pItem2 = displayItems.get(to);
		
		if(pItem1 == null || pItem2 == null) return;
		
		if(from < to || to <= 0 || (displayItems.get(to - 1)) != null) {
			StringUtil.moveItem(displayItems, from, to);
			StringUtil.moveItem(marks, from, to);
			rebuildDisplayList();
		}
	}
	
	@Override public void onDragStarted() {}
	@Override public void onDragFinished() {}
	@Override public void onDragPicked(DragListView dl, ListAdapter la, int fromIndex) {}
	@Override public void onDragDropped(DragListView dl, ListAdapter la, int toIndex) {}
	
	@Override
	public void onDragReleased(DragListView dl, ListAdapter la, int toIndex, boolean confirmed) {}
	
	@Override
	public boolean shouldCancelDrag(DragListView dl, ListAdapter la, int fromIndex) {
		return false;
	}
	
	@Override public void onDragOver(DragListView dl, ListAdapter la, int fromIndex, int toIndex, boolean onSelf) {}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(adapterView != listView) return;
		ListItem pItem = displayItems.get(position);
		if( pItem == null ){
			return;
		}
		StringRes.markUsed(pItem.type);
		// The display row and its mark are toggled together; the adapter is refreshed without rebuilding.
		pItem.checked = !pItem.checked;
		marks.get(position).checked = pItem.checked;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * StartGetLlListElev blocks until the job ends, so it runs off the UI thread. A nonzero
	 * iExitFlag afterwards suppresses the result callback.
	 */
	void startFetchThread()
	{
		new Thread() {
			@Override
			public void run() {
				//Start
				boolean fOk = JNIOmClient.StartGetLlListElev(elevHandle, markIds.length, true, false);
				
				VcGetLlElevCtrl pCtrl = JNIOmClient.GetLlElevCtrl();
				if(pCtrl == null || pCtrl.iExitFlag != 0) return;
				onFetchResult(fOk ? 1 : 0, true);
			}
		}.start();
	}
	
	/**
	 * Negative bounds mean the whole list, and `to` is clamped to the last index; for 5 marks, (3,
	 * 9) refreshes 3 and 4. Reads are bracketed by the native read-only lock, and each altitude
	 * comes back through the one-element out array.
	 */
	void refreshAltitudes(int from, int to)
	{
		int size = marks.size();
		if(from < 0 || to < 0) {
			from = 0;
			to = size - 1;
		}
		if(to >= size) to = size-1;
		if(from > to) return;
		
		JNIOMapSrv.LockObjReadonly(true);
		
		while(from <= to) {
			int[] alti = new int[1];
			VcMapSign pSign = JNIOMapSrv.GetMapSignAlitiude(markIds[from], from, alti);
			if(pSign != null) {
				marks.get(from).altitude = alti[0];
			}
			++from;
		}
		
		JNIOMapSrv.UnLockObjReadonly(true);
		
		rebuildDisplayList();
	}
	
	void setButtonsEnabled(boolean enabled) {
		ViewUtil.setEnabled(buttons.leftButton, enabled);
		ViewUtil.setEnabled(buttons.middleButton, enabled);
		ViewUtil.setEnabled(buttons.rightButton, enabled);
	}

	void freeObjCache() {
			JNIOMapSrv.FreeObjCachInfo();
	}

	public void rebuildDisplayList() {
		// Build display items from marks
		displayItems.clear();
		int count = marks.size();
		for (int i = 0; i < count; i++) {
			ListItem item = marks.get(i);
			String altStr;
			// These two sentinel altitudes are shown as the "超时" and "无效" strings instead of a
			// number.
			if (item.altitude == -30582) {
				altStr = StringRes.get("超时");
			} else if (item.altitude == -30584) {
				altStr = StringRes.get("无效");
			} else {
				altStr = "" + JNIOMapSrv.GetAltiValueString(item.altitude);
			}
			// Each row shows the 1-based sequence number, name and altitude on separate lines.
			String strInfo = StringRes.get("序号") + ": " + (i+1) + "\n"
					+ StringRes.get("名称") + ": " + item.name + "\n"
					+ StringRes.get("海拔") + "(m): " + altStr;
			ListItem li = new ListItem(strInfo, 11);
			// Flag 0x1000 is what makes the adapter draw the row as checkable.
			li.flags = 0x1000;
			li.checked = item.checked;
			li.objId = item.objId;
			displayItems.add(li);
		}
		// Every refresh path ends here, so a single notify covers rebuilds, deletions and moves.
		adapter.notifyDataSetChanged();
	}

	
}
