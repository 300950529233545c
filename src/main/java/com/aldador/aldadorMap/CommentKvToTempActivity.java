/*
 * Lets the user gather map objects from a picker into a checkable list, remove checked rows, then
 * run the native ConvCommentKvToTemp call on the gathered ids, first for a preview and then for
 * real after confirmation. The Add button opens MapObjSelActivity with request code 1001.
 * onActivityResult then runs loadSelectedObjects on a background thread, which merges the picked
 * ids, resolves each object's name and type, and posts the new rows into objItems on the UI
 * thread. rebuildListItems mirrors objItems into listItems for CommentAdapter, and syncSelectedIds
 * keeps selectedObjIds in the same order. A scroll listener and scrollTimer turn fast scroll on
 * while scrolling and off again once the list has stayed still.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Handles its own title and bottom bar clicks, list row clicks and timer ticks, so one instance is
 * the listener for all of them.
 */
public class CommentKvToTempActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CountdownTimer.Callback {

	ProgressHandle progressDialog = null;
	TitleBar topBar;
	BottomBarViews bottomBar;
	ListView listView;			
	TextView infoText;
	
	int[] selectedObjIds = null;				//当前已选择的 idObj 数组，null 为未设置
	
	ArrayList<ListItem> objItems = new ArrayList<ListItem>();	//objItem 选项列表
	/**
	 * Display rows built from objItems by rebuildListItems; index i in both lists refers to the
	 * same object, and click and delete handling rely on that.
	 */
	ArrayList<ListItem> listItems = new ArrayList<ListItem>();

	CommentAdapter adapter = null;
	boolean dragMode = false;

    /**
     * Shared by the scroll listener and onTick: scrollCount grows on every onScroll,
     * idleScrollMark records it when scrolling stops, and tickCount counts scrollTimer ticks.
     */
    boolean scrollIdle = false;
    int scrollCount = 0;
    int idleScrollMark = 0;
    int tickCount = 0;

    /**
     * Started in onCreate and stopped in onDestroy; onTick tells the two timers apart by
     * reference.
     */
    CountdownTimer scrollTimer = new CountdownTimer(this);
    CountdownTimer refreshTimer = new CountdownTimer(this);

    /**
     * Clearing the field lets showProgress create a new dialog next time.
     */
    private void dismissProgress()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * At most one progress dialog is open; a second request while one is showing is ignored.
	 */
	void showProgress(String text)
	{
		if(progressDialog != null)
			return;
		
		progressDialog = oFun.createProgressDialog(this, 
				StringRes.format("%s, %s ...", text, StringRes.tr("\u8bf7\u7a0d\u5019")), null);
	}

	void applyTexts()
	{
		ViewUtil.setText(topBar.titleText, StringRes.tr("\u5bf9\u8c61\u5907\u6ce8\u683c\u5f0f\u8f6c\u6362"));
		ViewUtil.setText(topBar.rightButton, StringRes.tr("\u5173\u95ed"));
		ViewUtil.setText(infoText, StringRes.tr("\u5c06\u5bf9\u8c61\u5907\u6ce8\u4ece\u952e\u503c\u683c\u5f0f\u8f6c\u6210\u8868\u683c\u6a21\u677f\u683c\u5f0f"));
		ViewUtil.setText(bottomBar.btnLeft, StringRes.tr("\u6dfb\u52a0"));
		ViewUtil.setText(bottomBar.btnMiddle, StringRes.tr("\u8f6c\u6362"));
		ViewUtil.setText(bottomBar.btnRight, StringRes.tr("\u5220\u9664"));
	}
	
	/**
	 * Walks listItems from index objItems.size()-1 downward, so it assumes both lists have the
	 * same length, which rebuildListItems keeps.
	 */
	public int countChecked()
	{
		int iCnt = 0;
		int i = objItems.size() - 1;

		for(; i >= 0; i--)
		{
			if(listItems.get(i).checked)
				++iCnt;
		}
		return iCnt;
	}

	/**
	 * loadSelectedObjects runs off the UI thread, so the dialog must be closed through
	 * ThreadUtil.runOnUi.
	 */
	public void dismissProgressOnUi()
	{
		ThreadUtil.runOnUi(() -> dismissProgress());
	}

	/**
	 * Rows are numbered from 1, so the third object shows number 3; type 11 and flag 0x1000 send
	 * each row down the check-icon branch of CommentAdapter.getView, and the checked state is
	 * copied so ticks survive a rebuild.
	 */
	public void rebuildListItems()
	{
    	listItems.clear();
    	
    	for(int i = 0, n = objItems.size(); i < n; i++)
    	{
    		ListItem item0 = objItems.get(i);
    		ListItem item1 = new ListItem(
    				StringRes.tr("\u5e8f\u53f7") + ": " + (i + 1) + "\n"
							+ StringRes.tr("\u540d\u79f0") + ": " + item0.text + "\n"
							+ StringRes.tr("\u7c7b\u578b") + ": " + item0.typeName
    				, 11);
    		item1.flags = 4096;	// 0x1000：带勾选图标的条目
    		item1.checked = item0.checked;
			item1.objId = item0.objId;
    		listItems.add(item1);
    	}  	
		adapter.notifyDataSetChanged();
	}

	/**
	 * An empty list yields null rather than an empty array, matching the "not set" meaning that
	 * loadSelectedObjects tests for.
	 */
	public void syncSelectedIds()
	{
		if(objItems.isEmpty())
			selectedObjIds = null;
		else
		{
			selectedObjIds = new int[objItems.size()];
			for(int i = 0; i < objItems.size(); i++)
			{
				selectedObjIds[i] = objItems.get(i).objId;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means ViewUtil has already handled this result.
		if (0 <= ViewUtil.handleActivityResult(this, requestCode, resultCode, data))
			return;

		// With no result bundle nothing was picked, so the list stays as it is.
		if (ViewUtil.getResultBundle(resultCode, data) == null)
			return;

		switch (requestCode)
		{
		// Matches the request code used by the Add button in onClick.
		case 1001:
		{
			showProgress(StringRes.tr("\u6b63\u5728\u52a0\u8f7d\u6570\u636e"));
			ThreadUtil.runAsync(() -> loadSelectedObjects());
		}
		break;
		}
	}

	// 加载对象选择列表
	private void loadSelectedObjects()
	{
		// Runs on a background thread; objItems and the adapter are touched only inside the
		// runOnUi block below.
		int[] idFromList = null;// 列表中的对象ID
		if (selectedObjIds == null)
		{// 第一次从列表中添加对象
			// On the first load every picked id is new, and selectedObjIds shares the picker's
			// static array.
			selectedObjIds = MapObjSelActivity.selectedIds;
			idFromList = selectedObjIds;
		}
		else
		{// 与上次列表叠加
			if (MapObjSelActivity.selectedIds == null)
			{
				dismissProgressOnUi();
				return;
			}
			// idFromList becomes the result of subtractSet on the picker's ids and the current
			// ids; when that is empty, nothing new is added and the method stops.
			HashSet<Integer> set1 = oFun
					.toIdSet(MapObjSelActivity.selectedIds);
			HashSet<Integer> set2 = oFun
					.toIdSet(selectedObjIds);
			idFromList = oFun
					.toIntArray(oFun.subtractSet(set1, set2));
			if (idFromList == null || idFromList.length == 0)
			{
				dismissProgressOnUi();
				return;
			}
			// selectedObjIds becomes the union of the old ids and the new ones, so repeated picks
			// accumulate.
			HashSet<Integer> set3 = oFun
					.toIdSet(selectedObjIds);
			HashSet<Integer> set4 = oFun
					.toIdSet(idFromList);
			selectedObjIds = oFun
					.toIntArray(oFun.unionSet(set3, set4));
		}

		// Covers a first load where the picker left selectedIds null.
		if (idFromList == null || selectedObjIds == null)
		{
			dismissProgressOnUi();
			return;
		}
		ListItem[] items = new ListItem[idFromList.length];

		for (int i = 0; i < idFromList.length; i++)
		{
			int idObj = idFromList[i];
			// Each id is resolved through the native tree lookup to get its display name and type
			// name; the row's number and check flags are set later by rebuildListItems.
			VcObjItem oi = JNIOMapSrv.GetObjItemFromTree(idObj, false);
			ListItem item = new ListItem("", -1);
			item.text = JNIOMapSrv.GetObjItemName(oi);
			item.objId = oi.idObj;
			item.typeName = TimeUtil.getObjTypeName(oi.iType);
			items[i] = item;
		}
		// Appends only the new rows to objItems and rebuilds the displayed list, on the UI thread.
		ThreadUtil.runOnUi(() -> {
			DataUtil.addAll(objItems, items);
			refreshList();
		});
		dismissProgressOnUi();
	}

	private void refreshList()
	{
		rebuildListItems();
	}

	@Override
	public void onClick(View view)
	{
		if (view == topBar.backButton)
		{
			finish();
		}
		else if (view == topBar.rightButton)
		{
			ViewUtil.closeActivity(this, null);
		}
		else if (view == bottomBar.btnLeft)
		{// 添加
			// These values configure the picker, allowing several selections; its result comes
			// back through onActivityResult and MapObjSelActivity.selectedIds.
			Bundle data = new Bundle();
			data.putInt("idObjType", 101);
			data.putBoolean("bSelMore", true);
			data.putBoolean("bGetNoGroupId", true);
			data.putInt("iCompFav", 2);
			ViewUtil.startActivityForResult(this, MapObjSelActivity.class, 1001, data);
		}
		else if (view == bottomBar.btnRight)
		{// 删除列表
			// The do/while(false) lets break skip the deletion after the "nothing selected" tip.
			do
			{
				int iChkCnt = countChecked();
				if (iChkCnt < 1)
				{
					oFun.showTip(this, StringRes.tr("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
					break;
				}
				
				// Removing from the highest index down keeps lower indexes valid; with rows 1 and
				// 3 of four checked, index 3 goes first and then index 1 still names the same
				// object.
				for (int i = listItems.size() - 1; i >= 0; --i)
				{
					ListItem item = listItems.get(i);
					if(item.checked)
						objItems.remove(i);
				}

				// The id array and displayed rows are rebuilt so both match the shortened
				// objItems.
				syncSelectedIds();
				rebuildListItems();
			} while (false);
		}
		else if (view == bottomBar.btnMiddle)
		{// 转换
			// Refreshes the ids from objItems so deletions made since the last load are reflected
			// in the call.
			syncSelectedIds();

			if (objItems.size() == 0)
			{
				oFun.showTip(this, StringRes.tr("\u8bf7\u5148\u6dfb\u52a0\u5bf9\u8c61"));
				return;
			}

			String title = StringRes.tr("\u5bf9\u8c61\u5907\u6ce8\u683c\u5f0f\u8f6c\u6362");

			// Stops here unless the VIP check passes; the check is given a message naming this
			// function.
			if (false == oFun.checkVip(this, StringRes.formatArgs(StringRes.tr("\u53ea\u6709VIP\u7528\u6237\u624d\u652f\u6301'%1'\u529f\u80fd"), title)))
				return;

			// p[0] is set by the native call to flag an error; the returned text is then shown
			// alone and the flow stops.
			boolean[] p = new boolean[1];
			String result = DataUtil.toStr(JNIOMapSrv.ConvCommentKvToTemp(selectedObjIds, true, true, p));
			if (p[0])
			{// 出错
				oFun.showMessage(this, null, result);
				return;
			}

			String msg = result + "\n\n";
			msg += StringRes.tr("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f");

			// The preview text from the call with true as its second argument is shown together
			// with a question; the confirm callback repeats the call with false.
			oFun.showConfirm(this, null, msg, 
					(dialog, which) -> onConvertConfirmed(dialog, which));
		}
	}

	/**
	 * Runs only after the user confirms the preview.
	 */
	private void onConvertConfirmed(DialogInterface dialog, int which)
	{
		boolean[] p = new boolean[1];
		String result = DataUtil.toStr(JNIOMapSrv.ConvCommentKvToTemp(selectedObjIds, false, true, p));
		if (p[0])
		{// 出错
			oFun.showMessage(this, null, result);
			return;
		}
		// On success, closing the result message clears the whole list through onClearConfirmed.
		oFun.showMessageWithButton(this, null, StringRes.tr("\u64cd\u4f5c\u5b8c\u6210") + "\r\n" 
				+ result, 
				(di, i1) -> onClearConfirmed(di, i1), StringRes.tr("\u5173\u95ed"));
	}

	/**
	 * Resets the screen to its empty state, including selectedObjIds, so the next pick starts as a
	 * first load.
	 */
	private void onClearConfirmed(DialogInterface dialog, int which)
	{
		selectedObjIds = null;
		objItems.clear();
		listItems.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_kv_to_temp);

		listView = (ListView) this.findViewById(R.id.listView_l);
		infoText = (TextView)findViewById(R.id.textview_info);

		topBar = new TitleBar(this);
		bottomBar = new BottomBarViews(this);
		applyTexts();

		listView.setOnItemClickListener(this);

		// Fast scroll is turned on as soon as the list is dragged or flung; onTick turns it off
		// again later.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				scrollCount++;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE, and 1 and 2 are touch scrolling and flinging;
				// recording scrollCount at idle lets onTick see whether any scroll happened since.
				if(scrollState == 0){		//滚动结束
					scrollIdle = true;
					idleScrollMark = scrollCount;
				}
				else if(scrollState == 1 || scrollState == 2){		//手指触屏滚动，惯性滚动
					scrollIdle = false;

					if(listView.isFastScrollEnabled() == false){
						listView.setFastScrollEnabled(true);
					}
				}
			}
		});
		
		// The listeners must be set and the adapter attached before rebuildListItems calls
		// notifyDataSetChanged.
		topBar.setListener(this, true);
		bottomBar.setListener(this, true);
		bottomBar.btnMiddle.setVisibility(View.VISIBLE);
		adapter = new CommentAdapter(this, listItems);

		listView.setAdapter(adapter);
		rebuildListItems();

		refreshTimer.start(500L, 500L);

		scrollTimer.start(100L, 100L);
		
	}
	
	@Override
	protected void onDestroy() 
	{
        // Timers are stopped first so no tick reaches a destroyed activity.
        scrollTimer.stop();

        refreshTimer.stop();

		// MapObjSelActivity.selectedIds is static, so it is cleared here so picks do not carry
		// into a later instance of this screen.
		if (MapObjSelActivity.selectedIds != null)
			MapObjSelActivity.selectedIds = null;
		super.onDestroy();
	}

	
	/**
	 * Renders ListItem rows into the shared iitem_img_text2_mix layout and hides the slip, button
	 * and color controls that layout also contains.
	 */
	class CommentAdapter extends ArrayAdapter<ListItem>
	{
		private final int itemLayoutId;
		private final LayoutInflater inflater;
		private final List<ListItem> items;
		public int defaultColor = 0;
		
		public CommentAdapter(Context context, List<ListItem> list)
		{
			super(context, R.layout.iitem_img_text2_mix ,list);
			itemLayoutId = R.layout.iitem_img_text2_mix;// 列表项布局
			inflater = LayoutInflater.from(context);// 用于初始化每个Item
			items = list;
		}

		/**
		 * Rows that ListItem.isSelectable rejects report as disabled, so the ListView does not
		 * send item clicks for them.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			if (false == ListItem.isSelectable(items, position))
				return false;
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			boolean bFirstFill = false;

			if (convertView == null)
			{// 如果为空，则要填充Item布局
				convertView = inflater.inflate(itemLayoutId, null);
				bFirstFill = true;
			}
			
			LinearLayout linearLayoutItem = (LinearLayout) convertView.findViewById(R.id.linearLayout_item);
			ImageView imageViewLfPic = (ImageView) convertView.findViewById(R.id.imageView_lfPic);
			TextView textView1 = (TextView) convertView.findViewById(R.id.textView_text);
			TextView textView2 = (TextView) convertView.findViewById(R.id.textView_text2);
			SlipButton slipButton = (SlipButton) convertView.findViewById(R.id.slipButton_slip);
			Button btn = (Button) convertView.findViewById(R.id.button_btn);
			ImageButton colorBtn = (ImageButton) convertView.findViewById(R.id.imageButton_color);
			ImageView imageViewImage = (ImageView) convertView.findViewById(R.id.imageView_image);
			ImageView imageViewi48 = (ImageView) convertView.findViewById(R.id.imageView_i48);

			// An out-of-range position returns the view unchanged without filling it.
			if (items == null || items.isEmpty() || position >= items.size())
			{
			}
			else
			{
				ListItem item = items.get(position);

				final int iType = item.type;// 小于等于 -1 表示不显示按钮
				String text1 = item.getShowText();// 列表框 textView1 中的文本
				String text2 = (item.text2 == null) ? "" : item
						.text2;// 列表框 textView2 中的文本
				ViewUtil.setText(textView1, text1);
				ViewUtil.setText(textView2, text2);
				
				// Text colour priority is the item's own textColor, then defaultColor but only on
				// a freshly inflated view; a value of 0 means no override, and then no colour is
				// applied.
				int iColor = 0;
				if(bFirstFill && defaultColor != 0){
					iColor = defaultColor;
				}
				int iColor2 = item.textColor;
				if(iColor2 != 0){
					iColor = iColor2;
				}
				
				if(iColor != 0)
					ViewUtil.applyTextColor(textView1, getContext(), iColor);

				// The colour resource starts as variant 1 and may be replaced below by variant 4
				// for rows with no button or variant 2 for checked rows.
				int iTextColorRes = item.getTextColorRes(1);

				int iText1Visibility;
				int iText2Visibility;
				int iI48Visibility;
				int iImageVisibility;

				// Rows with type -1 or below show only their first text, which is hidden too when
				// it is empty.
				if (iType <= -1)
				{// 不显示按钮
					iText2Visibility = View.GONE;
					if (text1 != null && !text1.isEmpty())
					{
						iTextColorRes = item.getTextColorRes(4);
						iText1Visibility = View.VISIBLE;
					}
					else
					{
						iText1Visibility = View.GONE;
					}
					iI48Visibility = View.GONE;
					iImageVisibility = View.GONE;
				}
				else if ((item.flags & 0x1000) != 0)
				{
					// Check-icon rows: the left picture shows a filled or gray circle, and the
					// right image shows a tick only when the row is checked and drag mode is off.
					int iImgSwapRes = 0;
					
					if (item.checked)
					{	//被选中的 Item
						iTextColorRes = item.getTextColorRes(2);
						iImgSwapRes = R.drawable.sr_img_check_tick_w;
						imageViewLfPic.setBackgroundResource(R.drawable.check_circle_fill);
					}
					else
					{//没有被选中的 Item
						imageViewLfPic.setBackgroundResource(R.drawable.circel_gray_uncheck);
						iImgSwapRes = 0;
					}

					// Drag mode takes precedence over the tick and shows a drag handle that does
					// not respond to clicks.
					if(dragMode)
					{
						imageViewImage.setBackgroundResource(R.drawable.list_drag);
						imageViewImage.setOnClickListener(null);
						imageViewImage.setClickable(false);
						iImageVisibility = View.VISIBLE;
					}
					else if(iImgSwapRes != 0)
					{
						imageViewImage.setBackgroundResource(iImgSwapRes);
						iImageVisibility = View.VISIBLE;
					}
					else
					{
						iImageVisibility = View.INVISIBLE;
					}

					iText1Visibility = View.VISIBLE;
					iText2Visibility = View.VISIBLE;
					iI48Visibility = View.INVISIBLE;
				}
				else
				{
					iText1Visibility = View.VISIBLE;
					iText2Visibility = View.VISIBLE;
					iI48Visibility = View.INVISIBLE;
					iImageVisibility = View.GONE;
				}
				
				// Disabled rows are drawn in fixed gray and ignore the colour chosen above.
				if (item.enabled)
				{
					ViewUtil.setTextColorRes(getContext(), textView1, iTextColorRes);
					ViewUtil.setTextColorRes(getContext(), textView2, R.drawable.sr_color_table_txt_detail);
				}
				else
				{// 禁用状态
					textView1.setTextColor(0xff808080);
					textView2.setTextColor(0xff808080);
				}

				// Every control's visibility is set on each call because recycled views keep the
				// state of the row they last showed.
				ViewUtil.setVisibility(imageViewLfPic, View.VISIBLE);
				ViewUtil.setVisibility(textView1, iText1Visibility);
				ViewUtil.setVisibility(textView2, iText2Visibility);
				ViewUtil.setVisibility(imageViewi48, iI48Visibility);
				ViewUtil.setVisibility(slipButton, View.GONE);
				ViewUtil.setVisibility(btn, View.GONE);
				ViewUtil.setEnabled(btn, item.enabled);
				ViewUtil.setVisibility(colorBtn, View.GONE);
				ViewUtil.setVisibility(imageViewImage, iImageVisibility);
			}

			return convertView;
		}
		
		
	}
	
	/**
	 * Toggles the checked state of the clicked row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if(parent != listView)
			return;
		
		// The position indexes listItems and objItems alike because rebuildListItems keeps them in
		// step.
		ListItem item = listItems.get(position);
		if(item == null)
			return;
		
		StringRes.typeText(item.type);

		// The displayed row's checked flag is toggled and copied to the backing item.
		// notifyDataSetChanged then redraws its tick.
		item.checked = ! item.checked;
		objItems.get(position).checked = item.checked;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only scrollTimer ticks do anything here; refreshTimer ticks pass through without effect.
	 */
	@Override
	public void onTick(CountdownTimer timer){
		if(timer == scrollTimer){        //判断是哪一个定时器
            tickCount++;
            // The idle check runs on every tenth tick and only while the list reports idle.
            if(scrollIdle && tickCount % 10 == 0){
                // An unchanged scrollCount since the idle mark means no scroll has happened since
                // the list stopped, so the fast scroll bar is turned off.
                if(scrollCount == idleScrollMark && listView.isFastScrollEnabled()){
                    listView.setFastScrollEnabled(false);
                }
            }
        }
	}
	
}
