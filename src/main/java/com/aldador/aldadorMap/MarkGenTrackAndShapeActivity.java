/*
 * Lets the user gather map marks into an ordered list that can be reordered, then turn them into a
 * track or a shape. Marks are picked in MapObjSelActivity and read back through its static
 * selectedIds in onActivityResult. They are loaded on a background thread and appended to
 * arrAllList, which holds the data. refreshDisplayList rebuilds arrDisplayList from it, index for
 * index, and MarkListAdapter shows that list. Clicks, drags and deletions edit both lists at the
 * same positions, so the two must keep the same length and order, and the generate buttons read
 * arrAllList in its current order.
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
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class MarkGenTrackAndShapeActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DragListView.DragLvListener, CountdownTimer.Callback {
	TitleBar toolBar;
	ToolBarViews bottomBar;
	DragListView listView;
	/**
	 * Ids of the marks gathered so far; null until the first selection returns, and null again
	 * once every mark has been deleted.
	 */
	int[] arrMarkId = null;
	/**
	 * Choices for the track dialog; index 0 and 1 match the two cases in onClick's listener.
	 */
	String[] arrTrackStr = { StringRes.get("生成按顺序连接的轨迹"), StringRes.get("生成到第1个标签的测距轨迹"), };
	VcMapSign[] mapSignList = null;
	/**
	 * One item per mark with name, coordinates, altitude and checked state; its order is the point
	 * order used for generation.
	 */
	ArrayList<ListItem> arrAllList = new ArrayList<>();
	/**
	 * Built only by refreshDisplayList; holds the text rows the adapter shows, one per arrAllList
	 * item at the same index.
	 */
	ArrayList<ListItem> arrDisplayList = new ArrayList<>();
	MarkListAdapter adapter = null;
	/**
	 * Read by isDragEnabled and by getView, which shows the drag handle instead of the tick image
	 * while it is true.
	 */
	boolean bEnableDrag = true;
	boolean bScrollIdle = false;
	/**
	 * scrollCnt counts onScroll calls; scrollCntAtIdle copies it when scrolling stops, so equal
	 * values mean no scroll has happened since then.
	 */
	int scrollCnt = 0, scrollCntAtIdle = 0;
	int timerCnt = 0;
	CountdownTimer timer0 = new CountdownTimer(this);
	/**
	 * Non-null while the progress dialog is showing; showProgress and dismissProgress use it to
	 * keep at most one dialog open.
	 */
	ProgressHandle pHandle = null;

	/**
	 * Does nothing when no dialog is showing, so the several exit paths of loadMarksFromSelection
	 * can each call it.
	 */
	private void dismissProgress() {
		if (pHandle == null)
			return;
		pHandle.dismiss();
		pHandle = null;
	}

	void showProgress(String title) {
		if (pHandle != null)
			return;
		String msg = StringRes.format("%s, %s ...", title, StringRes.get("请稍候"));
		pHandle = oFun.showProgressDialog(this, msg, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that ViewUtil handles itself (a return of 0 or more) stop here, as do results
		// that carry no extras.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		if (ViewUtil.getResultExtras(resultCode, data) == null)
			return;
		switch (requestCode) {
		// 1001 is the request code used by the add-marks button; the progress dialog opened here
		// is closed by loadMarksFromSelection on every path.
		case 1001: {
			showProgress(StringRes.get("正在加载数据"));
			ThreadUtil.runInBackground(this::loadMarksFromSelection);
		}
			break;
		}
	}

	/**
	 * Runs on a background thread. On the first selection the ids are taken as they are; later
	 * selections are merged into the ids already held. Each early return still closes the progress
	 * dialog.
	 */
	private void loadMarksFromSelection() {
		if (arrMarkId == null)
			arrMarkId = MapObjSelActivity.selectedIds;
		else {
			if (MapObjSelActivity.selectedIds == null) {
				dismissProgressOnUi();
				return;
			}
			// merge the newly selected mark ids into the existing ones
			arrMarkId = oFun.toIntArray(oFun.merge(oFun.toIntList(arrMarkId),
					oFun.toIntList(MapObjSelActivity.selectedIds)));
		}
		if (arrMarkId == null) {
			dismissProgressOnUi();
			return;
		}
		// Only the latest selection is fetched; marks already in arrAllList are skipped by hasMark
		// below, so picking the same mark twice adds it once.
		mapSignList = JNIOMapSrv.GetMarksByIds(MapObjSelActivity.selectedIds);
		if (mapSignList == null || mapSignList.length <= 0) {
			dismissProgressOnUi();
			return;
		}
		int mapSignCnt = mapSignList.length;
		ArrayList<ListItem> signList = new ArrayList<>();
		for (int jj = 0; jj < mapSignCnt; jj++) {
			if (hasMark(mapSignList[jj].idObj))
				continue;
			String strName = StringUtil.fromBytes(mapSignList[jj].strName);
			ListItem signItem = new ListItem("", -1);
			signItem.objId = mapSignList[jj].idObj;
			signItem.name = strName;
			signItem.lat = mapSignList[jj].mp.lat;
			signItem.lng = mapSignList[jj].mp.lng;
			signItem.realLatLng = (mapSignList[jj].bRealLl != 0);
			signItem.altitude = mapSignList[jj].iAltitude;
			signList.add(signItem);
		}
		// arrAllList is changed only on the UI thread, after the whole batch has been built.
		ThreadUtil.runOnUi(() -> {
			arrAllList.addAll(signList);
			refreshDisplayList();
		});
		dismissProgressOnUi();
	}

	private boolean hasMark(int objId) {
		for (ListItem item : arrAllList)
			if (item.objId == objId)
				return true;
		return false;
	}

	/**
	 * Returns the signs reordered to match arrAllList. For list ids 7, 3 and signs 3, 7, 9 the
	 * result is 7, 3: signs without a list item are dropped, and a list item with no sign is
	 * skipped.
	 */
	private VcMapSign[] marksInListOrder(VcMapSign[] signs) {
		ArrayList<VcMapSign> ordered = new ArrayList<>();
		for (ListItem item : arrAllList)
			for (VcMapSign sign : signs)
				if (sign.idObj == item.objId) {
					ordered.add(sign);
					break;
				}
		return ordered.toArray(new VcMapSign[0]);
	}

	/**
	 * Confirm callback for the measuring track; dwId[0] is read at click time, after
	 * doGenMeasureTrack has filled it.
	 */
	private void openTrackSettings(int[] dwId, DialogInterface dialog, int which) {
		oFun.openObjSetting(MarkGenTrackAndShapeActivity.this, 8, dwId[0]);
	}

	/**
	 * Opens the settings screen with type 13 for a shape or 8 for a track, using the id returned
	 * by generation.
	 */
	private void openShapeOrTrackSettings(boolean bShape, int dwId,
			DialogInterface dialog, int which) {
		oFun.openObjSetting(MarkGenTrackAndShapeActivity.this, bShape ? 13 : 8, dwId);
	}

	/**
	 * Builds one track point per list item in list order and asks JNIOMapSrv for a shape or a
	 * track, stamped with the current time. A non-zero return is taken as the new object's id, and
	 * the user is offered its settings; zero shows a failure toast. Fewer than two items stops
	 * early, with one message for an empty list and another, chosen by bShape, for a single item.
	 */
	void generateTrackOrShape(boolean bShape) {
		int cnt = arrAllList.size();
		if (cnt < 2) {
			String szMsg = (cnt == 0 ? StringRes.get("请先添加标签")
					: StringRes.get(bShape ? "图形至少需要2个点" : "轨迹至少需要2个点"));
			oFun.showMessage(this, null, szMsg);
			return;
		}
		String szMsg;
		VcMapTrackPoint[] arrMapPoint = new VcMapTrackPoint[cnt];
		for (int j = 0; j < cnt; j++) {
			arrMapPoint[j] = new VcMapTrackPoint();
			arrMapPoint[j].mp = new VcMapPoint();
			// The pair is kept as lng, lat and read back in that order below; RealLlToGoogle
			// rewrites it in place only for items whose coordinates are flagged real.
			double[] latlng = new double[] { arrAllList.get(j).lng, arrAllList.get(j).lat, };
			if (arrAllList.get(j).realLatLng)
				JNIOCommon.RealLlToGoogle(latlng);
			arrMapPoint[j].mp.lat = latlng[1];
			arrMapPoint[j].mp.lng = latlng[0];
			arrMapPoint[j].iAltitude = arrAllList.get(j).altitude;
		}
		// The current time, formatted by the native helper with this pattern, is passed as the
		// creation time.
		byte[] time = JNIOCommon.hfmtdatetime(JNIOCommon.htime(),
				StringUtil.toBytes("yyyy-mm-dd hh:mi:ss"));
		int iRet;
		if (bShape)
			iRet = JNIOMapSrv.SetPointGenShape(arrMapPoint, cnt, time, null);
		else
			iRet = JNIOMapSrv.SetPointGenTrack(arrMapPoint, cnt, time, null);
		if (iRet != 0) {
			szMsg = StringRes.get(bShape ? "图形设置" : "轨迹设置");
			oFun
					.showConfirm(MarkGenTrackAndShapeActivity.this,
							null,
							StringRes.format("%s\n%s", StringRes.get("操作成功"),
									StringRes.substitute(StringRes.get("是否跳转到%1窗口？"), szMsg)),
							(dialog, which) -> openShapeOrTrackSettings(bShape, iRet, dialog, which));
		} else
			oFun.showToast(MarkGenTrackAndShapeActivity.this, StringRes.get("操作失败"));
	}

	/**
	 * Uses the same two-item check as generateTrackOrShape, but the track comes from
	 * doGenMeasureTrack fed with marks looked up again by id, not from the list's stored
	 * coordinates.
	 */
	void generateTrack() {
		int cnt = arrAllList.size();
		if (cnt < 2) {
			String szMsg = (cnt == 0 ? StringRes.get("请先添加标签") : StringRes.get("轨迹至少需要2个点"));
			oFun.showMessage(this, null, szMsg);
			return;
		}
		int[] dwId = new int[1];
		// A null return means success, with the new track id written into dwId[0]. Any other
		// string is a message shown as it is. The points are the marks of arrMarkId, in arrAllList order.
		VcMapSign[] signs = JNIOMapSrv.GetMarksByIds(arrMarkId);
		// A null lookup ends with a failure toast and no track.
		if (signs == null) {
			oFun.showToast(this, StringRes.get("操作失败"));
			return;
		}
		String str = JNIOCommon.doGenMeasureTrack(marksInListOrder(signs), dwId);
		if (str != null)
			oFun.showMessage(this, null, str);
		else {
			String szMsg = StringRes.get("轨迹设置");
			szMsg = StringRes.substitute(StringRes.get("是否跳转到%1窗口？"), szMsg);
			oFun.showConfirm(this, null, StringRes.format("%s\n%s", StringRes.get("操作成功"), szMsg), (dialog, which) -> openTrackSettings(dwId, dialog, which));
		}
	}

	/**
	 * Every tenth tick, if the list is idle and onScroll has not fired since it became idle, fast
	 * scroll is turned off; the next touch scroll or fling turns it back on. For example, idle at
	 * scrollCnt 40 and still 40 when timerCnt reaches 30 turns it off.
	 */
	@Override
	public void onTick(CountdownTimer t) {
		if (t == timer0) {
			timerCnt++;
			if (bScrollIdle && timerCnt % 10 == 0
					&& scrollCnt == scrollCntAtIdle
					&& listView.isFastScrollEnabled())
				listView.setFastScrollEnabled(false);
		}
	}

	public void dismissProgressOnUi() {
		ThreadUtil.runOnUi(this::dismissProgress);
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped so no more ticks arrive. The static selection is cleared so the
		// next opening of this screen starts without these ids.
		timer0.stop();
		if (MapObjSelActivity.selectedIds != null)
			MapObjSelActivity.selectedIds = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_item_tool_bar_m5);
		listView = (DragListView) this.findViewById(R.id.listView_l);
		toolBar = new TitleBar(this);
		bottomBar = new ToolBarViews(this);
		applyToolBarTexts();
		listView.setOnItemClickListener(this);
		listView.setDraglvListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
					bScrollIdle = false;
					if (!listView.isFastScrollEnabled())
						listView.setFastScrollEnabled(true);
				}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					bScrollIdle = true;
					scrollCntAtIdle = scrollCnt;
				}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollCnt++;
			}
		});

		toolBar.bind(this, true);
		bottomBar.bind(this);
		// The first bottom button is hidden; the other four get the texts set in
		// applyToolBarTexts.
		bottomBar.firstButton.setVisibility(View.GONE);

		adapter = new MarkListAdapter(this, arrDisplayList);
		listView.setAdapter(adapter);

		// The list starts empty here, so this only clears the display list and notifies the
		// adapter.
		refreshDisplayList();

		// Starts the ticks counted by onTick.
		timer0.start(100L, 100L);
	}

	void applyToolBarTexts() {
		ViewUtil.setText(toolBar.titleView, StringRes.get("标签生成轨迹与图形"));
		ViewUtil.setText(toolBar.rightButton, StringRes.get("关闭"));
		ViewUtil.setText(bottomBar.secondButton, StringRes.get("添加标签"));
		ViewUtil.setText(bottomBar.thirdButton, StringRes.get("生成轨迹"));
		ViewUtil.setText(bottomBar.fourthButton, StringRes.get("生成图形"));
		ViewUtil.setText(bottomBar.fifthButton, StringRes.get("删除标签"));
	}

	@Override
	public void onClick(View v) {
		// Back simply finishes; the right title button finishes through ViewUtil with a null
		// result.
		if (v == toolBar.backButton)
			finish();
		else if (v == toolBar.rightButton)
			ViewUtil.finishWithResult(this, null);
		else if (v == bottomBar.secondButton) {
			// Asks the selector for several marks of object type 7 by id; the answer returns under
			// request code 1001.
			Bundle data = new Bundle();
			data.putInt("idObjType", 7);
			data.putBoolean("bSignOnGroup", true);
			data.putBoolean("bSelMore", true);
			data.putBoolean("bGetSignId", true);
			ViewUtil.startActivityForResult(this, MapObjSelActivity.class, 1001, data);
		} else if (v == bottomBar.fifthButton) {
			int nSelCnt = countChecked();
			if (nSelCnt < 1) {
				oFun.showToast(this, StringRes.get("您没有选择任何条目"));
				return;
			}
			// Walks backwards so a removal does not shift the indexes still to be checked. The
			// display index is used on arrAllList because the two lists run in parallel.
			for (int i = arrDisplayList.size() - 1; i >= 0; i--) {
				if (arrDisplayList.get(i).checked)
					arrAllList.remove(i);
			}
			// arrMarkId is rebuilt from the remaining marks, then the display is rebuilt, which
			// renumbers the rows.
			saveSelectedIds();
			refreshDisplayList();
		} else if (v == bottomBar.thirdButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				switch (which) {
				case 0:
					generateTrackOrShape(false);
					break;
				case 1:
					generateTrack();
					break;
				}
				dialog.dismiss();
			};
			oFun.showListDialog(this, arrTrackStr, StringRes.get("类型"), 17, -1, listener, null);
		} else if (v == bottomBar.fourthButton)
			generateTrackOrShape(true);
	}

	@Override
	public void onDragStart(DragListView listView, ListAdapter adater, int position) {
	}

	@Override
	public boolean isDragEnabled(DragListView listView) {
		return bEnableDrag;
	}

	@Override
	public int getSecondaryHandleId(DragListView listView) {
		return 0;
	}

	@Override
	public int getDragHandleId(DragListView listView) {
		return R.id.imageView_image;
	}

	@Override
	public void onDragFinish() {
	}

	@Override
	public void onDragOver(DragListView listView, ListAdapter adater, int from, int to,
			boolean is_same_group) {
	}

	@Override
	public boolean isDragBlocked(DragListView listView, ListAdapter adater, int position) {
		return false;
	}

	@Override
	public void onDragEnd(DragListView listView, ListAdapter adater, int position) {
	}

	@Override
	public void onItemToggled(DragListView listView, ListAdapter adater, int position,
			boolean state) {
	}

	@Override
	public void onDragCancel() {
	}

	@Override
	public void onItemMoved(DragListView listView, ListAdapter adapter_,
			int sourcePosition, int targetPosition) {
		// A move to the same position does nothing. Otherwise it is applied to both lists at the
		// same positions, and the display is rebuilt so the row numbers follow the new order.
		if (sourcePosition == targetPosition)
			return;
		ListItem clickItem = arrDisplayList.get(sourcePosition);
		ListItem targetItem = arrDisplayList.get(targetPosition);
		if (clickItem == null || targetItem == null)
			return;
		if (sourcePosition >= targetPosition && targetPosition > 0) {
			ListItem prevItem=arrDisplayList.get(targetPosition - 1);
			if (prevItem == null)
				return;
		}
		StringUtil.moveItem(arrDisplayList, sourcePosition, targetPosition);
		StringUtil.moveItem(arrAllList, sourcePosition, targetPosition);
		refreshDisplayList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent != listView)
			return;
		// The checked state is toggled in both lists so it survives the next refreshDisplayList,
		// which copies it from arrAllList.
		ListItem clickItem = arrDisplayList.get(position);
		if (clickItem == null)
			return;
		StringRes.handleClick(clickItem.type);
		clickItem.checked = !clickItem.checked;
		arrAllList.get(position).checked = clickItem.checked;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Loops over arrAllList's size but reads the flags from arrDisplayList, relying on the two
	 * lists having equal length.
	 */
	public int countChecked() {
		int nCnt = 0;
		for (int i = arrAllList.size() - 1; i >= 0; i--) {
			if (arrDisplayList.get(i).checked)
				nCnt++;
		}
		return nCnt;
	}

	/**
	 * Copies the ids into arrMarkId in list order. An empty list sets it to null, so
	 * loadMarksFromSelection takes the next selection as it is.
	 */
	public void saveSelectedIds() {
		if (arrAllList.isEmpty())
			arrMarkId = null;
		else {
			arrMarkId = new int[arrAllList.size()];
			for (int i = 0; i < arrAllList.size(); i++)
				arrMarkId[i] = arrAllList.get(i).objId;
		}
	}

	/**
	 * Each row gets text with its 1-based number and name, type 11, and flags 4096, which is
	 * 0x1000, the flag that makes getView show the drag handle or tick image.
	 */
	public void refreshDisplayList() {
		arrDisplayList.clear();
		int cnt = arrAllList.size();
		for (int i = 0; i < cnt; i++) {
			ListItem img = arrAllList.get(i);
			String szText = StringRes.get("序号") + ": " + (i + 1) + "\n" + StringRes.get("名称")
					+ ": " + img.name;
			ListItem item0 = new ListItem(szText, 11);
			item0.flags = 4096;
			item0.checked = img.checked;
			item0.objId = img.objId;
			arrDisplayList.add(item0);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Row adapter over arrDisplayList; it inflates iitem_img_text2_mix and decides which of its
	 * views show from each item's type, flags and checked state.
	 */
	class MarkListAdapter extends ArrayAdapter<ListItem> {
		private final int itemLayoutId;
		private final LayoutInflater inflater;
		private final List<ListItem> items;
		public int defaultTextColor = 0;

		public MarkListAdapter(Context context, List<ListItem> objects) {
			super(context, R.layout.iitem_img_text2_mix, objects);
			itemLayoutId = R.layout.iitem_img_text2_mix;
			inflater = LayoutInflater.from(context);
			items = objects;
		}

		/**
		 * A freshly inflated row is used when there is no view to recycle. A position outside the
		 * item list returns the row without filling it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean isNewView = convertView == null;
			View rowView = isNewView ? inflater.inflate(itemLayoutId, null)
					: convertView;
			LinearLayout linearLayout_item = (LinearLayout) rowView
					.findViewById(R.id.linearLayout_item);
			ImageView imageView_lfPic = (ImageView) rowView
					.findViewById(R.id.imageView_lfPic);
			TextView textView_text = (TextView) rowView
					.findViewById(R.id.textView_text);
			TextView textView_text2 = (TextView) rowView
					.findViewById(R.id.textView_text2);
			SlipButton slipButton_slip = (SlipButton) rowView
					.findViewById(R.id.slipButton_slip);
			Button button_btn = (Button) rowView
					.findViewById(R.id.button_btn);
			ImageButton imageButton_color = (ImageButton) rowView
					.findViewById(R.id.imageButton_color);
			ImageView imageView_image = (ImageView) rowView
					.findViewById(R.id.imageView_image);
			ImageView imageView_i48 = (ImageView) rowView
					.findViewById(R.id.imageView_i48);

			if (items == null || items.isEmpty() || position >= items.size())
				return rowView;
			ListItem item = items.get(position);
			int type = item.type;
			String szText = item.getTitle();
			String szText2 = item.subtitle;
			if (szText2 == null)
				szText2 = "";
			ViewUtil.setText(textView_text, szText);
			ViewUtil.setText(textView_text2, szText2);

			// defaultTextColor applies only to newly inflated rows; an item's tint overrides it,
			// and zero leaves the color unchanged.
			int nTxtColor = 0;
			if (isNewView && defaultTextColor != 0)
				nTxtColor = defaultTextColor;
			if (item.tint != 0)
				nTxtColor = item.tint;
			if (nTxtColor != 0)
				ViewUtil.applyTextColor(textView_text,getContext(), nTxtColor);

			int nLLImgResID = item.iconRes(1);

			int vid_lfPic = View.GONE;
			int vid_text = View.VISIBLE;
			int vid_text2 = View.GONE;
			int vid_slip = View.GONE;
			int vid_btn = View.GONE;
			int vid_color = View.GONE;
			int vid_image = View.GONE;
			int vid_i48 = View.GONE;
			// Types of -1 or lower show only the title, and hide it when it is empty. Rows made by
			// refreshDisplayList have type 11 and take the else branch.
			if (type <= -1) {
				if (szText != null && !szText.isEmpty()) {
					nLLImgResID = item.iconRes(4);
					vid_text = View.VISIBLE;
				} else
					vid_text = View.GONE;
				vid_text2 = View.GONE;
				vid_image = View.GONE;
				vid_i48 = View.GONE;
			} else {
				vid_text = View.VISIBLE;
				vid_text2 = View.VISIBLE;
				vid_i48 = View.INVISIBLE;
				// While bEnableDrag is true the drag handle always shows and the tick image is
				// never set; the tick appears only when drag is off and the item is checked. A
				// checked item also switches the title's color state to iconRes(2).
				if ((item.flags & 0x1000) != 0) {
					int nImgResId = 0;
					vid_image = View.INVISIBLE;
					if (item.checked) {
						nLLImgResID = item.iconRes(2);
						nImgResId = R.drawable.sr_img_check_tick_w;
					}
					if (bEnableDrag) {
						imageView_image
								.setBackgroundResource(R.drawable.list_drag);
						imageView_image.setOnClickListener(null);
						imageView_image.setClickable(false);
						vid_image = View.VISIBLE;
					} else {
						if (nImgResId != 0) {
							imageView_image.setBackgroundResource(nImgResId);
							vid_image = View.VISIBLE;
						}
					}
				} else {
					vid_image = View.GONE;
				}
			}
			// Enabled items take color state lists from resources; disabled items are drawn in
			// fixed grey.
			if (item.enabled) {
				ViewUtil.setTextColorRes(getContext(), textView_text, nLLImgResID);
				ViewUtil.setTextColorRes(getContext(), textView_text2,
						R.drawable.sr_color_table_txt_detail);
			} else {
				textView_text.setTextColor(0xFF808080);
				textView_text2.setTextColor(0xFF808080);
			}
			ViewUtil.setVisibility(imageView_lfPic, vid_lfPic);
			ViewUtil.setVisibility(textView_text, vid_text);
			ViewUtil.setVisibility(textView_text2, vid_text2);
			ViewUtil.setVisibility(imageView_i48, vid_i48);
			ViewUtil.setVisibility(slipButton_slip, vid_slip);
			ViewUtil.setVisibility(button_btn, vid_btn);
			ViewUtil.setEnabled(button_btn, item.enabled);
			ViewUtil.setVisibility(imageButton_color, vid_color);
			ViewUtil.setVisibility(imageView_image, vid_image);
			return rowView;
		}

		/**
		 * Rows that ListItem.isSelectable rejects report as disabled, so the list does not pass
		 * their clicks to onItemClick.
		 */
		@Override
		public boolean isEnabled(int position) {
			if (!ListItem.isSelectable(items, position))
				return false;
			return super.isEnabled(position);
		}
	}
}
