/*
 * Collects map shapes picked in MapObjSelActivity, lists them for review and removal, and asks the
 * native layer to generate labels for all of them. Pressing the left bottom button opens the
 * picker with request code 6. The result is loaded on a background thread, merged with the ids
 * already held and named under an object lock, and then appended to shapeList on the UI thread.
 * shapeList is the source list; displayList is rebuilt from it by refreshDisplayList, so after
 * each rebuild the two share indexes. A 100 ms ticker hides the fast scroll bar once the list has
 * rested.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;

//ConvShapeGenMarkActivity 图形生成标签
public class ConvShapeGenMarkActivity extends BaseActivity2 implements android.view.View.OnClickListener,
		AdapterView.OnItemClickListener,CountdownTimer.Callback {

	TitleBar topBar;
	BottomBarViews bottomBar;
	TextView nameTypeLabel;
	TextView tipText;
	ListView listView;
	Button nameTypeButton;
	CheckBox commentCheckBox;
	
	/**
	 * Ids of the shapes in shapeList, null when the list is empty; it is sent as-is to the native
	 * label generator.
	 */
	int[] selectedIds = null;//已选择图形id列表
	final ArrayList<ListItem> shapeList = new ArrayList<>();
	final ArrayList<ListItem> displayList = new ArrayList<>();
	/**
	 * Index into nameTypeOptions, changed by the single-choice dialog and passed to the native
	 * call.
	 */
	int nameTypeIndex = 2; //标签名称 0不显示 1图形名称 2图形面积 3图形名字+面积
	final String[] nameTypeOptions = { StringRes.get("不显示属性"),
			StringRes.get("显示图形名称"), StringRes.get("显示图形面积"), StringRes.get("显示图形名字与面积") }; //标签名称
	CoopMenuAdapter listAdapter = null;
	
	// 用于拖动停止后一段时间自动停用列表的快速滚动条
	boolean scrollIdle = false;
	/**
	 * Incremented on every onScroll; comparing it with scrollCountAtIdle shows whether the list
	 * moved after it went idle.
	 */
	int scrollCount = 0;
	int scrollCountAtIdle = 0;
	int tickCount = 0;
	CountdownTimer ticker = new CountdownTimer(this);
	ProgressHandle progressDialog = null;


	void setLabels() {
		ViewUtil.setText(topBar.titleView, StringRes.get("图形生成标签"));
		ViewUtil.setText(topBar.rightButton, StringRes.get("关闭"));
		ViewUtil.setText(nameTypeLabel, StringRes.get("标签名称"));
		ViewUtil.setText(tipText, StringRes.format("%s:\n%s",
				StringRes.get("注意事项"),
				StringRes.formatIndexed(StringRes.get("需要VIP用户才能支持'%1'功能"), 
						StringRes.get("图形生成标签"))));
		ViewUtil.setText(bottomBar.leftButton, StringRes.get("选择图形"));
		ViewUtil.setText(bottomBar.centerButton, StringRes.get("生成标签"));
		ViewUtil.setText(bottomBar.rightButton, StringRes.get("删除图形"));
		ViewUtil.setText(commentCheckBox, StringRes.get("将图形备注写入标签中"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_shape_gen_mark);

		topBar = new TitleBar(this);
		bottomBar = new BottomBarViews(this);

		listView = (ListView) findViewById(R.id.listView_l);
		nameTypeLabel = (TextView) findViewById(R.id.textView_name_type);
		nameTypeButton = (Button) findViewById(R.id.btn_name_type);
		commentCheckBox = (CheckBox) findViewById(R.id.check_comment);
		tipText = (TextView) findViewById(R.id.textView_tip);
		tipText.setTextColor(Color.RED);
		
		bottomBar.init(this, true);
		bottomBar.centerButton.setVisibility(View.VISIBLE);

		setLabels();
		
		topBar.init(this, true);

		nameTypeButton.setOnClickListener(this);
		ViewUtil.setText(nameTypeButton, nameTypeOptions[nameTypeIndex]);

		listView.setOnItemClickListener(this);
		// Touch or fling turns the fast scroll bar on, and going idle records the scroll count
		// that onCountdown later checks.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					ConvShapeGenMarkActivity.this.scrollIdle = true;
					ConvShapeGenMarkActivity.this.scrollCountAtIdle = ConvShapeGenMarkActivity.this.scrollCount;
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case OnScrollListener.SCROLL_STATE_FLING:
					ConvShapeGenMarkActivity.this.scrollIdle = false;
					if (!ConvShapeGenMarkActivity.this.listView.isFastScrollEnabled())
						ConvShapeGenMarkActivity.this.listView.setFastScrollEnabled(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ConvShapeGenMarkActivity.this.scrollCount++;
			}
		});

		topBar.init(this, true);

		listAdapter = new CoopMenuAdapter(this, displayList);
		listView.setAdapter(listAdapter);

		refreshDisplayList();

		// 注册自动关闭快速滚动的定时器
		ticker.start(100L, 100L);

	}

	@Override
	protected void onDestroy() {
		ticker.stop();
		// Clears the picker's static result so a later instance does not load ids left over from
		// this one.
		if (MapObjSelActivity.selectedIds != null)
			MapObjSelActivity.selectedIds = null;

		super.onDestroy();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
	

	@Override
	public void onCountdown(CountdownTimer timer) {
		// With a 100 ms period, tickCount%10 tests about once a second; for example, idle at
		// scrollCount 40 and still 40 at tick 30 hides the bar, while any onScroll in between
		// keeps it.
		if (timer == ticker) {
			tickCount ++;
			// 停用列表快速滚动条
			if (scrollIdle && tickCount%10==0 && scrollCount == scrollCountAtIdle
					&& listView.isFastScrollEnabled())
				listView.setFastScrollEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means the shared handler consumed the result, so nothing below
        // runs.
        if (0 <= ViewUtil.handleActivityResult(this,requestCode,resultCode,data)) return;		
		Bundle bResult = ViewUtil.getResultExtra(resultCode, data);
		if (null == bResult)
			return;
		// Code 6 matches the picker launched from the left bottom button; loading runs off the UI
		// thread behind a progress dialog.
		if (requestCode == 6) {
			showProgressDialog(StringRes.get("正在加载数据"));
			ThreadUtil.runInBackground(() -> loadSelectedShapes());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == topBar.leftButton)
			this.finish();
		else if (v == topBar.rightButton) {
			ViewUtil.closeActivity(this, null);
		} else if (v == bottomBar.leftButton) { // 选择图形

			Bundle bundle = new Bundle();
			bundle.putInt("idObjType", 13);
			bundle.putBoolean("bSelMore", true); // 是否多选
			bundle.putBoolean("bGetShapeId", true); // 获取图形id不取点列表
			ViewUtil.startActivityForResult(this, MapObjSelActivity.class,
					6, bundle);

		} else if (v == bottomBar.centerButton) {

			// Stops here if the VIP check fails.
			if(!oFun.checkVipPermission(this,
					StringRes.formatIndexed(StringRes.get("需要VIP用户才能支持'%1'功能"),
							StringRes.get("图形生成标签")), 1))
				return;
			// total is captured before the background run so the result dialog compares against
			// the count at the moment of the tap.
			int total = shapeList.size();
			if (total == 0) {
				oFun.showTip(ConvShapeGenMarkActivity.this, StringRes.get("请先添加图形"));
				return;
			}

			showProgressDialog(StringRes.get("正在生成标签"));
			ThreadUtil.runInBackground(() -> generateMarks(total));

		} else if (v == bottomBar.rightButton) { // 删除图形

			if (this.countCheckedItems() < 1) {
				oFun.showTip(ConvShapeGenMarkActivity.this, StringRes.get("您没有选择任何条目"));
				return;
			}

			// Walks backwards so removing index i never shifts the indexes still to be visited; it
			// uses displayList's checked flags against shapeList positions, which relies on the
			// two lists having the same order.
			for (int i = displayList.size() - 1; i >= 0; i--) {
				ListItem item = displayList.get(i);
				if (!item.checked)
					continue;
				shapeList.remove(i);
			}
			// Rebuilds the id array and the visible rows from the shortened shapeList.
			syncSelectedIds();
			refreshDisplayList();

		} else if (v == nameTypeButton) {
			
			DialogInterface.OnClickListener listener = (dialog, which) -> onNameTypeChosen(dialog, which);
			oFun.showSingleChoiceDialog(this, nameTypeOptions, StringRes.get("标签名称"),
					17, nameTypeIndex, listener, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != listView)
			return;
		ListItem item = displayList.get(position);
		if (item == null)
			return;
		StringRes.log(item.hint);
		item.checked = !item.checked;
		// Mirrors the toggle into shapeList so the state survives the next refreshDisplayList,
		// which copies checked from shapeList.
		shapeList.get(position).checked = item.checked;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Iterates shapeList's size but reads displayList, so it relies on both lists being the same
	 * length.
	 */
	public int countCheckedItems() {
		int count = 0;
		for (int i = shapeList.size() - 1; i >= 0; i--) {
			ListItem item = displayList.get(i);
			if (item.checked)
				count++;
		}
		return count;
	}

	private void generateMarks(int total) {
		// Runs on a background thread; the returned count is shown against total, e.g. 3 of 5 as
		// "(3/5)".
		int markCount = JNIOCommon.ConvShapeGenMark(selectedIds, nameTypeIndex, commentCheckBox.isChecked());
		dismissProgressAsync();
		ThreadUtil.postToUi(() -> showResultDialog(markCount, total));
	}

	/**
	 * Safe to call from the background thread because the dismissal is posted to the UI thread.
	 */
	public void dismissProgressAsync() {
		ThreadUtil.postToUi(() -> dismissProgressDialog());
	}

	private void dismissProgressDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			// Resetting to null lets showProgressDialog create the next dialog.
			progressDialog = null;
		}
	}

	private void showResultDialog(int markCount, int total) {
		String title = StringRes.get("操作完成");
		String msg = StringRes.format("%s(%d/%d)",title, markCount, total);
		oFun.showMessageDialog(this, null, msg,
				(dialog, which) -> onDoneConfirmed(dialog, which),
				StringRes.get("确定"));
	}

	private void onNameTypeChosen(DialogInterface dialog, int which) {
		nameTypeIndex = which;
		ViewUtil.setText(nameTypeButton, nameTypeOptions[nameTypeIndex]);
		dialog.dismiss();
	}

	private void onDoneConfirmed(DialogInterface dialog, int which) {
		// After confirmation the collected shapes are discarded so the next batch starts empty.
		shapeList.clear();
		syncSelectedIds();
		refreshDisplayList();
		dialog.dismiss();
	}

	/**
	 * Rebuilds the id array in shapeList order, replacing any order produced by the set operations
	 * in loadSelectedShapes.
	 */
	public void syncSelectedIds() {
		
		if (this.shapeList.isEmpty())
			this.selectedIds = null;
		else {
			this.selectedIds = new int[this.shapeList.size()];
			for (int i = 0; i < this.shapeList.size(); i++)
				this.selectedIds[i] = this.shapeList.get(i).objId;
		}
	}

	public void refreshDisplayList() {

		displayList.clear();
		for (int i = 0; i < shapeList.size(); i++) {
			ListItem imageInfo = shapeList.get(i);

			// Row text is the 1-based position and the shape name, so numbers shift after
			// deletions.
			final String text = StringRes.get("序号") + ": " + (i + 1) + "\n"
					+ StringRes.get("名称") + ": " + imageInfo.name;
			ListItem item = new ListItem(text, 11);
			item.selType = 1;
			item.checked = imageInfo.checked;
			item.objId = imageInfo.objId;
			displayList.add(item);
		}

		listAdapter.notifyDataSetChanged();
	}

	private void loadSelectedShapes() {

		int[] array;
		// On the first load the picker's ids are taken whole; later loads keep only new ids, e.g.
		// held {1,2} and returned {2,3} give array {3} and selectedIds {1,2,3}.
		if (selectedIds == null) {
			array = MapObjSelActivity.selectedIds;
			selectedIds = array;
		} else{

			array = MapObjSelActivity.selectedIds;
			if (array == null) {
				dismissProgressAsync();
				return;
			}

			// 只保留尚未添加的图形id
			array = oFun.toIntArray(oFun.subtract(oFun.toIntegerSet(array), oFun.toIntegerSet(selectedIds)));

			if (array == null || array.length == 0) {
				dismissProgressAsync();
				return;
			}

			selectedIds = oFun.toIntArray(oFun.union(oFun.toIntegerSet(selectedIds), oFun.toIntegerSet(array)));
		}

		if (array == null || selectedIds == null) {
			dismissProgressAsync();
			return;
		}
		int count = array.length;
		if (count <= 0) {
			dismissProgressAsync();
			return;
		}

		// The lock is held only while shape data is read and is released before posting to the UI
		// thread.
		JNIOMapSrv.LockObj(true);
		ListItem[] anewInfo = new ListItem[count];
		for (int i = 0; i < count; i++) {

			VcMapShape shape = JNIOMapSrv.GetObjMapShape(array[i], false, null, true);
			// A shape that cannot be read leaves its slot in anewInfo null.
			if (shape == null)
				continue;
			String sName = StringUtil.toText(shape.strName);
			ListItem li = new ListItem("", -1);
			li.objId = array[i];
			li.name = sName;
			anewInfo[i] = li;
		}
		JNIOMapSrv.UnLockObj(true);

		// shapeList and displayList are only changed on the UI thread, where the adapter reads
		// them.
		ThreadUtil.postToUi(() -> {
			StringUtil.appendAll(shapeList, anewInfo);
			syncSelectedIds();
			refreshDisplayList();
		});
		// Posted after the list update, so the dialog closes after the new rows appear.
		dismissProgressAsync();
	}

	void showProgressDialog(String message) {
		// Only one progress dialog exists at a time; a second request while one is showing is
		// ignored.
		if (progressDialog != null)
			return;
		progressDialog = oFun.createProgressDialog(this,
				StringRes.format("%s, %s ...", message, StringRes.get("请稍候")), null);
	}
}
