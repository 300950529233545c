/*
 * Lets the user choose a local map group, check objects in it, and upload the checked ones to the
 * cloud folder given by the intent extras. onCreate validates the extras and builds the list. If
 * the server object resolves to a local item of type 30, onCreate loads that group's children;
 * picking a group in MapGroupSelActivity reloads them. localObjects holds the source rows and
 * refreshList rebuilds listEntries from them. The upload button starts a native sync thread with a
 * registered callback, progressTimer polls that thread every 500 ms, and onSyncEvent ends or
 * pauses the progress display. refreshTimer hides the fast-scroll bar once scrolling has settled.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CloudObjUploadActivity extends BaseActivity2
		implements View.OnClickListener, AdapterView.OnItemClickListener, DeviceEventListener, CountdownTimer.Callback {
	TextView titleView;
	Button leftButton, rightButton;
	ListView listView; // 列表
	/**
	 * findId, srvObjId, cloudPath and isCompany are filled from extras in initBundleData and
	 * passed unchanged to the native sync calls.
	 */
	long findId;
	long srvObjId;
	String cloudPath;
	String localPath;
	/**
	 * Set when an upload thread is launched and cleared only in onDestroy, so leaving the screen
	 * stops that thread even after it reports completion.
	 */
	boolean syncStarted;
	boolean isCompany = false;
	ArrayList<ListItem> listEntries = new ArrayList<>(); // 条目列表
	ListItemAdapter adapter = null;
	LongSparseArray<Bitmap> thumbnails = new LongSparseArray<>(); //图标列表
	/**
	 * Source rows for the current group; their checked flags persist here, so a rebuild of
	 * listEntries keeps the user's selection.
	 */
	ArrayList<ListItem> localObjects = new ArrayList<>();
	
	/**
	 * Shared by the scroll listener, which writes them, and the refreshTimer tick, which reads
	 * them.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0;
	int scrollCountSnapshot = 0;
	int tickCount = 0;
	CountdownTimer refreshTimer = new CountdownTimer(this);
	CountdownTimer progressTimer = new CountdownTimer(this);
	CfaProgressDialog progressDialog = null;

	/**
	 * Answer from the sync-error dialog: nonzero reopens the progress dialog and resumes polling,
	 * zero unregisters this activity so no further sync events arrive.
	 */
	private void onUploadChoice(int ret) {	// 上传选择
		if (ret != 0) {
			showProgressDialog(StringRes.getString("\u4e0a\u4f20"), StringRes.getString("\u6b63\u5728\u4e0a\u4f20"));
			progressTimer.start(500, 500);
		} else {
			OmCmdCallback.RegCtxCmdCallback(false, this);
		}
	}
	/**
	 * Reacts only to the progress dialog's own button; it stops the native thread before polling
	 * stops, then closes the dialog.
	 */
	private void onProgressCancel(View v) {
		if (progressDialog == null || v != progressDialog.button)
			return;
		JNIOmClient.StopSyncThread(this.isCompany);
		progressTimer.stop();
		this.dismissProgress();
	}
	
	/**
	 * Looks up the item in the current CloudDataMgrActivity's cloud list by idSrv, and the first
	 * match decides by tmModify; for example, local 200 against cloud 150 yields the newer label.
	 * A zero idSrv, no current activity, or no match yields the not-uploaded label.
	 */
	String getSyncStatus(VcObjItem item)
	{
		CloudObjInfo cloudItem;
		CloudDataMgrActivity activity = CloudDataMgrActivity.current;
		if (item.idSrv == 0
				|| activity == null)
			return StringRes.getString("\u672a\u4e0a\u4f20");
		
		for (int i = 0; i < activity.objList.size(); i++) {
			cloudItem = activity.objList.get(i);
			if (item.idSrv != cloudItem.idSrv)
				continue;

			if (item.tmModify > cloudItem.tmModify)
				return StringRes.getString("\u6bd4\u4e91\u7aef\u65b0");
			else if (item.tmModify < cloudItem.tmModify)
				return StringRes.getString("\u6bd4\u4e91\u7aef\u65e7");
			else
				return StringRes.getString("\u5df2\u4e0a\u4f20");
		}
		
		return StringRes.getString("\u672a\u4e0a\u4f20");
	}
	
	void loadObjects(int idObj)
	{
		// Records a missing path or group without stopping, so whatever was read is still listed
		// before the error message appears.
		int nFlag = 0;
		
		localObjects.clear();
		localPath = "";
		
		// The object lock is held across every native read below and released before refreshList
		// and the message box.
		JNIOMapSrv.LockObj(true);
		
		byte[] pBuf = JNIOMapSrv.GetObjItemPathInTree(idObj, null, false, 0);
		if (pBuf == null)
			nFlag = 1;
		else
			localPath = StringUtil.fromBytes(pBuf);
		
		VcObjItem objItem = new VcObjItem();
		VcObjGroup mapGroup = JNIOMapSrv.GetObjMapGroup(idObj, false, objItem);
		if (mapGroup == null) {
			nFlag = 1;
		}
		else {
			// Children with no id, type name or object name are skipped, so the list can be
			// shorter than nChild.
			for (int i = 0; i < mapGroup.nChild; i++) {
				VcObjItem pItem = JNIOMapSrv.GetObjItemObjItem(mapGroup.lpChild, i);
				if (pItem == null)
					continue;
				
				int id = pItem.idObj;
				int iType = pItem.iType;
				pBuf = JNIOCommon.GetSignObjTypeName(iType);
				byte[] objName = JNIOMapSrv.GetObjItemObjName(pItem.lpThis, 0);
				if (id == 0 || pBuf == null || objName == null)
					continue;
				
				// Row text has four lines: name, type, sync status and modification time.
				StringBuilder bulider = new StringBuilder();
				bulider.append(StringRes.format("%s: %s\n", StringRes.getString("\u540d\u79f0"), StringUtil.fromBytes(objName)));
				bulider.append(StringRes.format("%s: %s\n", StringRes.getString("\u7c7b\u578b"), StringUtil.fromBytes(pBuf)));
				bulider.append(StringRes.format("%s: %s\n", StringRes.getString("\u72b6\u6001"), getSyncStatus(pItem)));
				bulider.append(StringRes.format("%s: %s", StringRes.getString("\u4fee\u6539\u65f6\u95f4"), TimeUtil.formatTime(pItem.tmModify, null)));
				
				ListItem newItem = new ListItem(bulider.toString(), 0);
				newItem.objId = pItem.idObj;	// 对象ID
				newItem.objType = pItem.iType;	// 对象类型
				// Icons are looked up per type through the shared thumbnails cache.
				newItem.icon = oFun.getObjTypeIcon(thumbnails, iType, 0, -1, -1);
				localObjects.add(newItem);
			}
		}

		JNIOMapSrv.UnLockObj(true);
		
		refreshList();
		
		if (nFlag != 0)
			oFun.showMessage(CloudObjUploadActivity.this, StringRes.getString("\u672a\u77e5\u9519\u8bef"));
	}

	/**
	 * Returns false when there are no extras, srvObjId is zero or cloudPath is null, and onCreate
	 * then finishes the activity.
	 */
	boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}

		findId = bundle.getLong("lValud_idFnd");
		srvObjId = bundle.getLong("idSrvObj");
		cloudPath = bundle.getString("strCloudPath");
		isCompany = bundle.getBoolean("bCompany");
		
		if (srvObjId == 0 || cloudPath == null) {
			LogUtil.log(this, "InitBundleData data error");
			return false;
		}

		return true;
	}
	
	void updateTitles()
	{
		ViewUtil.setText(titleView, StringRes.getString("\u4e0a\u4f20\u5bf9\u8c61\u5230\u4e91\u7aef"));
		ViewUtil.setText(rightButton, StringRes.getString("\u4e0a\u4f20"));
	}
	
	void dismissProgress() {
		if (progressDialog == null)
			return;
		// Clears the global progressShown flag that showProgressDialog sets.
		oFun.setFlag(AppSettings.progressShown, false);
		progressDialog.dialog.dismiss();
		progressDialog = null;

	}
	
	/**
	 * Rebuilds every row in a fixed order: disabled header 101, cloud path, blank, tappable header
	 * 102, local path, blank, then an optional heading and one row of type 103 per local object.
	 * onItemClick indexes listEntries by position, so the two must stay in step. It needs the
	 * adapter, which onCreate creates first.
	 */
	public void refreshList() {
		if (cloudPath == null)
			cloudPath = "";
		if (localPath == null)
			localPath = "";
		
		listEntries.clear();
		ListItem newItem;
		
		newItem = new ListItem(StringRes.getString("\u4e91\u7aef\u8def\u5f84"), 101);
		newItem.flags = 0;
		newItem.enabled = false;
		listEntries.add(newItem);
		newItem = new ListItem(cloudPath, -1);
		listEntries.add(newItem);
		newItem = new ListItem("", -1);
		listEntries.add(newItem);
		
		newItem = new ListItem(StringRes.getString("\u672c\u5730\u8def\u5f84"), 102);
		newItem.detail = StringRes.getString("\u70b9\u51fb\u8bbe\u7f6e");
		newItem.flags = 32768;
		listEntries.add(newItem);
		newItem = new ListItem(localPath, -1);
		listEntries.add(newItem);
		newItem = new ListItem("", -1);
		listEntries.add(newItem);

		if (!localObjects.isEmpty()) {
			newItem = new ListItem(StringRes.getString("\u672c\u5730\u5bf9\u8c61"), -1);
			listEntries.add(newItem);
		}
		
		for (ListItem item : localObjects) {
			newItem = new ListItem(item.text, 103);
			newItem.flags = 1179648;
			newItem.icon = item.icon;
			newItem.checked = item.checked;
			// The tag points back to the localObjects entry so a toggle can write the checked
			// state to the source row.
			newItem.tag = item;
			listEntries.add(newItem);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only one dialog exists at a time, and a call while one is open is ignored.
	 */
	void showProgressDialog(String strTitle, String strInfo) {
		if (progressDialog != null)
			return;

		oFun.setFlag(AppSettings.progressShown, true);

		progressDialog = InputDialog.showProgress(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onProgressCancel(v);
			}
		}, strTitle, strInfo);
	}
	
	/**
	 * Only event type 4 is handled. For msgType 20 or 21 the progress closes and the user chooses
	 * through showSyncError. Any other msgType ends the sync: polling stops, the callback is
	 * unregistered, and the dialog shows the completion label for 13 or the native text otherwise,
	 * with its button relabelled to close.
	 */
	@Override
	public void onSyncEvent(int iEventType, CmdEvent pEvent) {
		switch (iEventType) {
		case 4:
			if (pEvent.msgType == 20
					|| pEvent.msgType == 21) {
				progressTimer.stop();
				this.dismissProgress();
				
				InputDialog.showSyncError(this, true, pEvent.msgType, ret -> onUploadChoice(ret), isCompany);
				return;
			}
			progressTimer.stop();
			OmCmdCallback.RegCtxCmdCallback(false, this);
			
			String info;
			if (pEvent.msgType == 13)
				info = StringRes.getString("\u4e0a\u4f20\u5b8c\u6210");
			else
				info = JNIOCommon.GetSyncRuncodeTxt(pEvent.msgType);
			
			if (progressDialog == null)
				return;
			ViewUtil.setText(progressDialog.messageView, info);
			ViewUtil.setText(progressDialog.button, StringRes.getString("\u5173\u95ed"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both timers call here and are told apart by identity.
	 */
	@Override
	public void onTimerTick(CountdownTimer timer) {
		if (timer == refreshTimer) {
			tickCount++;
			// 滚动停止一段时间后关闭快速滚动栏
			if (scrollIdle && tickCount % 10 == 0) {
				if (scrollCount == scrollCountSnapshot) {
					if (listView.isFastScrollEnabled()) {
						listView.setFastScrollEnabled(false);
					}
				}
			}
		}
		else if (timer == progressTimer) {
			// Polls the native thread state; the text updates only while the run flag is nonzero,
			// showing iSync/iSyncTotal, a different task label for running type 7, and a
			// placeholder when the current path is empty.
			VcSyncThreadParam param = JNIOmClient.GetSyncThreadParam(isCompany);
			if (param.iRunFlag != 0) {
				String currentPath = StringUtil.fromBytes(param.strCurrentPath);
				if (currentPath.isEmpty())
					currentPath = StringRes.getString("\u65e0");
				String type = StringRes.getString("\u6b63\u5728\u4e0a\u4f20");
				if (param.iRunningType == 7)
					type = StringRes.getString("\u6b63\u5728\u83b7\u53d6\u5b50\u5bf9\u8c61\u5217\u8868");
				String info = StringRes.format("%s: %d/%d\n%s: %s\n%s: %s", StringRes.getString("\u8fdb\u5ea6"), param.iSync, param.iSyncTotal, 
						StringRes.getString("\u4efb\u52a1"), type, StringRes.getString("\u8def\u5f84"), currentPath);
				if (progressDialog != null)
					ViewUtil.setText(progressDialog.messageView, info);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the shared handler consumed the result.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle cbBundle = ViewUtil.getResultBundle(resultCode, data);
		if (cbBundle == null)
			return;

		switch (requestCode) {
		case 1: { // 选择地图分组
			// A zero id means no group was picked, so the current list stays.
			int idGroupSel = cbBundle.getInt("idGroupSel");
			if (idGroupSel == 0)
				return;
			
			this.loadObjects(idGroupSel);
			break;
		}

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			// Collects checked object ids from localObjects, not from the visible rows; if none
			// are checked, the user gets a prompt instead.
			ArrayList<Integer> idObjList = new ArrayList<>();
			for (ListItem item : localObjects) {
				if (!item.checked)
					continue;
				idObjList.add(item.objId);
			}
			if (idObjList.isEmpty()) {
				oFun.showMessage(this, StringRes.getString("\u8bf7\u9009\u62e9\u4e00\u4e2a\u6761\u76ee"));
				return;
			}
			int[] aObjId = StringUtil.toIntArray(idObjList);
			// The callback is registered before the thread starts, so the ctx it returns can be
			// handed to the native upload.
			long ctx = OmCmdCallback.RegCtxCmdCallback(true, this);
			JNIOmClient.StartSyncUploadThread(findId, srvObjId, cloudPath, aObjId, ctx, isCompany);
			showProgressDialog(StringRes.getString("\u4e0a\u4f20"), StringRes.getString("\u6b63\u5728\u51c6\u5907\u4e0a\u4f20"));
			progressTimer.start(500, 500);
			syncStarted = true;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != listView)
			return;
		// Type 102 opens the group picker with request code 1; type 103 toggles the row and its
		// source entry together.
		ListItem item = listEntries.get(position);
		if (item == null)
			return;
		int messageID = item.type;
		StringRes.fromId(messageID);
		if (messageID == 102) {
			Bundle b = new Bundle();
			ViewUtil.startActivityForResult(this, MapGroupSelActivity.class, 1, b);
		}
		else if (messageID == 103) {
			item.checked = !item.checked;
			((ListItem)item.tag).checked = item.checked;
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are checked before any layout is set, so invalid input finishes without
		// building UI.
		if (!this.initBundleData()) {
			this.finish();
			return;
		}
		this.setContentView(R.layout.list_title_bar);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);

		this.updateTitles();
		
		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The adapter must exist before refreshList, which calls notifyDataSetChanged.
		adapter = new ListItemAdapter(this, listEntries);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollCount++;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					scrollCountSnapshot = scrollCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollIdle = false;

					// 滚动时启用快速滚动栏
					if (!listView.isFastScrollEnabled())
						listView.setFastScrollEnabled(true);
					break;
				}
			}
		});
		
		refreshList();
		refreshTimer.start(100, 100);
		
		// When an item comes back, the object lock is released here before loadObjects takes it
		// again; only items of type 30 are loaded.
		VcObjItem objItem = JNIOMapSrv.GetObjItemFromTreeBySrvId(srvObjId, true, true);
		if (objItem != null) {
			int objId = 0;
			if (objItem.iType == 30)
				objId = objItem.idObj;
			JNIOMapSrv.UnLockObj(true);
			if (objId != 0)
				this.loadObjects(objId);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Both timers stop so no ticks reach the destroyed views, and a started upload thread is
		// stopped.
		progressTimer.stop();
		
		refreshTimer.stop();
		if (syncStarted) {
			syncStarted = false;
			JNIOmClient.StopSyncThread(isCompany);
		}
		
		super.onDestroy();
	}
}
