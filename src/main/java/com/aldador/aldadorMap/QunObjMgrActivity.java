/*
 * Lets the user browse one group's stored objects as a folder tree and manage them: create
 * folders, upload, download, delete, rename, and cut and paste. pathStack holds the navigation
 * path, and the ListItem on top of it supplies the current folder id. Each change sends a request
 * through JNIOmClient and disables the buttons. The buttons come back only when onServerCmd
 * receives reply 564 and rebuilds the list; replies 562, 568 and 576 just ask for the list again.
 * A download runs through the native downloadHandle, and onServerCmd feeds that handle for as long
 * as it is nonzero.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class QunObjMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, OnItemActionListener {
    TitleBar titleBar;
    ToolBarViews toolBar;
	ListView listView;
	/**
	 * Created in onCreate over the same items list, so every change to items must be followed by
	 * notifyDataSetChanged.
	 */
	ObjListAdapter adapter = null;
	
	long qunId;
	boolean isCompany = false;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Handed to oFun.getIcon for every row built from reply 564.
	 */
	LongSparseArray<Bitmap> iconCache = new LongSparseArray<Bitmap>();
	
	/**
	 * Set from the group detail in onCreate. If that detail is missing it stays 0, and
	 * getSelectedIds then rejects every selection.
	 */
	long ownerId;
	/**
	 * Each entry's data is a ListItem whose id is a folder id. Entry 0 is the root item pushed at
	 * the end of onCreate.
	 */
	PathStack pathStack;
	
	/**
	 * A nonzero value means a download is running. startDownload refuses to start a second one,
	 * and onServerCmd sends commands 564, 566 and 574 to the native download instead of handling
	 * them.
	 */
	long downloadHandle;
    CfaProgressDialog progressDialog = null;
    
    /**
     * Ids remembered by cut until a paste sends them. cutParentId is the folder they came from, so
     * pasteItems can reject pasting back into that same folder.
     */
    long[] cutIds = null;
	long cutParentId = 0;

	/**
	 * A missing bundle or a qunId of 0 returns false, and onCreate then finishes the activity
	 * before building any views.
	 */
	boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.warn(this, "InitBundleData bundle == null");
			return false;
		}
		qunId = bundle.getLong("lValud_idQun");
		isCompany = bundle.getBoolean("bCompany", false);
		if(qunId == 0)
		{
			LogUtil.warn(this, "InitBundleData data error");
			return false;
		}
		return true;
	}
	
	void initTitles() {
		ViewUtil.setText(titleBar.titleView, StringRes.get("群对象管理"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("更多"));
		ViewUtil.setText(toolBar.newGroupButton, StringRes.get("新建分组"));
		ViewUtil.setText(toolBar.uploadButton, StringRes.get("上传"));
		ViewUtil.setText(toolBar.downloadButton, StringRes.get("下载"));
		ViewUtil.setText(toolBar.deleteButton, StringRes.get("删除"));
	}
	public void onClick(View v) {
		if(v == titleBar.backButton)
		{			
			finish();
		}
		else if (v == titleBar.rightButton) {
			//显示更多页面
			showMoreMenu();
		}
		else {    		
    		// Download passes 1 and the other buttons pass 0. Any failed check (busy, not VIP,
    		// limit text) returns -1 and stops the action here.
    		long idParent = getCurrentParentId(v == toolBar.downloadButton ? 1 : 0);
    		if(idParent < 0)
    			return;
    		
    		if(v == toolBar.newGroupButton) {
    			InputDialog.showInput(this, s -> createFolder(idParent, s),
    					StringRes.get("名称"), 
    					StringRes.format("%s:", StringRes.get("请输入文件夹名称")), 
    					null, null, null, 0);
    		} else if(v == toolBar.uploadButton) {
    			// 跳转到上传页面
    			Bundle bundle = new Bundle();
    			bundle.putLong("lValud_idQun", qunId);
    			bundle.putLong("idParent", idParent);
    			bundle.putBoolean("bCompany", isCompany);
    			ViewUtil.startForResult(this, CompOsGroupSetActivity.class, 1002, bundle);
    		} else if (v == toolBar.downloadButton) {
    			// Download reads the checked items directly instead of calling getSelectedIds, so
    			// no ownership check applies to it.
    			ArrayList<ListItem> downloads = ListItem.getChecked(items);
    			if(downloads.isEmpty()) {
    				oFun.showToast(this, StringRes.get("请选择可用条目"));
    				return;
    			}
    			
    			startDownload(downloads);
    		} else if (v == toolBar.deleteButton) {
    			// nMsg 1 makes getSelectedIds refuse items that the user neither owns nor
    			// uploaded.
    			long[] ids = getSelectedIds(1);
    			if(ids == null || ids.length == 0)
    				return;
    			
    			oFun.showConfirm(this, null, 
    					StringRes.get("确定要删除选中的对象吗？"), 
    					(d, which) -> deleteItems(idParent, ids, d, which));
    		}
		}
	}
	
	/**
	 * Used both for the user's cancel and when the download finishes. The handle and the dialog
	 * are zeroed after release, so a second call does nothing more than clear the flag.
	 */
	void cancelDownload() {
		oFun.setFlag(AppSettings.DOWNLOADING, false);
		if (downloadHandle != 0) {
			JNICompOsData.DelCompOsDownload(downloadHandle);
			downloadHandle = 0;
		}
		
		if (progressDialog == null)
			return;
		
		progressDialog.dismiss(null);
		progressDialog = null;
	}
	
	private void onCancelDownloadClick(View v) {
		cancelDownload();
	}
	
	void startDownload(ArrayList<ListItem> downloads) {
		
		int cntDown = downloads.size();
		// A running handle means a download is already in progress.
		if(cntDown == 0 || downloadHandle != 0) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return;
		}
	
		VcQunObjHdr[] hdrs = new VcQunObjHdr[cntDown];
		for (int i = 0; i < cntDown; i++) {
			hdrs[i] = DataUtil.cast(downloads.get(i).data, VcQunObjHdr.class);
		}
		
		// Entry 0 (root) is skipped. With the stack root, A, B the result is "/A/B/"; at the root
		// it is just "/".
		StringBuilder sbParentPath = new StringBuilder();
		int n = pathStack.size();
		for (int i = 1; i < n; i++) {
			sbParentPath.append(StringRes.format("/%s", pathStack.get(i).name));
		}
		sbParentPath.append("/");
		
		downloadHandle = JNICompOsData.NewCompOsDownload();
		JNICompOsData.InitQunDown(downloadHandle, sbParentPath.toString(), hdrs);
		// The first status is passed with percent -1, so only the path is shown. The progress
		// dialog appears only when updateDownloadProgress returns true, that is, when the download
		// did not finish at once.
		if (updateDownloadProgress(JNICompOsData.GetNextItem(downloadHandle, isCompany), -1)) {
			final View.OnClickListener listener = v -> onCancelDownloadClick(v);
			oFun.setFlag(AppSettings.DOWNLOADING, true);
			String msg = StringRes.format(" \n%s\n ", StringRes.get("正在下载"));
			progressDialog = InputDialog.showProgress(this, listener, StringRes.get("正在下载"), msg);
		}
	}
	
	/**
	 * The right button's enabled state also serves as a busy flag. While it is disabled,
	 * getCurrentParentId with nOperate >= 0 returns -1, which blocks new requests until reply 564
	 * enables the buttons again.
	 */
	void setButtonsEnabled(boolean bEnabled) {
		ViewUtil.setEnabled(titleBar.rightButton, bEnabled);
		ViewUtil.setEnabled(toolBar.newGroupButton, bEnabled);
		ViewUtil.setEnabled(toolBar.uploadButton, bEnabled);
		ViewUtil.setEnabled(toolBar.downloadButton, bEnabled);
		ViewUtil.setEnabled(toolBar.deleteButton, bEnabled);
	}
	
	/**
	 * 创建文件夹
	 */
	private void createFolder(long idParent, String s) {
		JNIOmClient.SendCreateQunObjFolder(isCompany, true, qunId, idParent, s);
		setButtonsEnabled(false);
	}
	
	/**
	 * 删除文件夹或对象
	 */
	private void deleteItems(long idParent, long[] ids, DialogInterface d, int which) {
		JNIOmClient.SendDelQunObj(qunId, idParent, ids, isCompany);
		setButtonsEnabled(false);
	}
	
	/**
	 * The pushed item's id becomes the parent for the next list request. The buttons stay disabled
	 * until that list arrives.
	 */
	public void enterFolder(ListItem item) {
		if(item == null)
			return;
		
		PathItem pi = new PathItem();
		pi.name = item.title;
		pi.data = item;
		pathStack.push(pi);
		
		refreshList(true);
		
		setButtonsEnabled(false);
	}

	/**
	 * A negative nOperate skips every check and is used for refreshing and for handling replies.
	 * With 0 or more, the busy, VIP and limit checks run, and nOperate > 0 marks a download for
	 * the limit check. It returns -1 on any failure or when the top entry holds no ListItem.
	 */
	long getCurrentParentId(int nOperate) {
		if (nOperate >= 0) {
			if (!titleBar.rightButton.isEnabled()) {
				return -1;
			}

			if (!oFun.checkVip(this, StringRes.get("只有VIP用户才支持该操作"))) {
				return -1;
			}
			
			String reject = JNIOmClient.CheckQunLimitTxt(isCompany, true, qunId, nOperate > 0);
			if(reject != null && !reject.isEmpty()) {
				oFun.showToast(this, reject);
				return -1;
			}			
		}


		ListItem parent = DataUtil.cast(pathStack.currentData(), ListItem.class);
		if (parent == null) {
			return  -1;
		}
		
		return parent.id;
	}
	
	/**
	 * nMsg 0 (rename) needs exactly one checked item and checks no ownership. Values 1 (delete)
	 * and 2 (cut) need the login user to be the group owner or the uploader of each checked item.
	 * For example, with owner 5 and user 7, an item uploaded by 9 is rejected with its name in the
	 * toast, while one uploaded by 7 passes.
	 */
	long[] getSelectedIds(int nMsg) {
		
		if(ownerId == 0) {
    		oFun.showToast(this, StringRes.get("未知错误"));
    		return null;
    	}
		long idLoginUser = JNIOmClient.GetLoginUserIdExt(isCompany);
		String msg = null;
		ArrayList<Long> checkedIds = new ArrayList<Long>();
		for (ListItem item : items) {
			if(!item.checked)
				continue;
			
			if(nMsg > 0
					&& idLoginUser != ownerId 
					&& idLoginUser != item.userId) {
				msg = "";
				if(nMsg == 1)
					msg = StringRes.get("不能删除别人的对象");
				else if(nMsg == 2)
					msg = StringRes.get("不能剪切别人的对象");
				msg += StringRes.format("[%s: %s]", StringRes.get("名称"), item.name);
				oFun.showToast(this, msg);
				return null;
			}
			checkedIds.add((long) item.id);
		}

		if (nMsg == 0 && checkedIds.size() != 1) {
			oFun.showToast(this, StringRes.get("请选择单个条目"));
			return null;
		}

		// For nMsg 0 an empty selection has already been rejected above, so in practice this check
		// serves delete and cut.
		if(checkedIds.isEmpty()) {
			oFun.showToast(this, StringRes.get("请选择可用条目"));
			return null;
		}
		return DataUtil.toLongArray(checkedIds);
	}
	
	/**
	 * With bClear the rows vanish at once. Without it they stay until a reply with tmEnd 0
	 * replaces them.
	 */
	public void refreshList(boolean bClear) {		
		if(bClear) {
			items.clear();
			adapter.notifyDataSetChanged();
		}

		long idParent = getCurrentParentId(-1);
		if(idParent < 0)
			return;
		
		JNIOmClient.SendGetQunObjList(qunId, idParent, 0, 100, isCompany);
	}

	/**
	 * 显示更多菜单
	 */
	void showMoreMenu()
	{
		ActionSheet actionSheet = new ActionSheet();
		
		actionSheet.addItem(StringRes.get("查看已下载的群对象"), () -> openDownloadList(this));
		actionSheet.addItem(StringRes.get("修改名称"), () -> showRenameDialog(this));
		actionSheet.addItem(StringRes.get("剪切"), () -> cutSelected());
		actionSheet.addItem(StringRes.get("粘贴"), () -> pasteItems(this));
		
		InputDialog.showMenu(this, StringRes.get("菜单"), actionSheet);
	}
	
	private static void openDownloadList(Activity activity) {
		ViewUtil.start(activity, QunShowDownloadActivity.class, null);
	}
	
	/**
	 * getSelectedIds(0) guarantees exactly one checked item, so getFirstChecked returns that same
	 * item; its current name fills the input box.
	 */
	private void showRenameDialog(Activity activity) {
		long parentId = getCurrentParentId(0);
		if(parentId < 0)
			return;
		
		long[] checkIds = getSelectedIds(0);
		if(checkIds == null || checkIds.length != 1) {
			return;
		}
		
		ListItem item = ListItem.getFirstChecked(items);
		if(item == null) {
			return;
		}
		
		String name = item.name;
		long idObj = item.id;
		
		InputDialog.showInput(activity, s -> renameItem(idObj, s),
				StringRes.get("名称"), 
				StringRes.format("%s:", StringRes.get("请输入名称")), 
				name, null, null, 0);
	}
	
	private void renameItem(long idObj, String name) {
		JNIOmClient.ChangeQunObjName(isCompany, qunId, idObj, name);
		setButtonsEnabled(false);
	}
	
	/**
	 * Only remembers the selection. Nothing is sent and the buttons stay enabled until a paste.
	 */
	private void cutSelected() {
		
		long idParent = getCurrentParentId(0);
		if(idParent < 0) {
			return;
		}
		
		cutIds = getSelectedIds(2);
		if (cutIds == null) {
			return;
		}
		
		cutParentId = idParent;
	}
	
	/**
	 * Sends the move to the current folder, but only if it differs from the folder the items were
	 * cut from and does not lie inside one of them.
	 */
	private void pasteItems(Activity activity) {
		long idParent = getCurrentParentId(0);
		if(idParent < 0) {
			return;
		}
		
		if (cutIds == null || cutIds.length == 0) {
			return;
		}
		
		if (cutParentId == idParent) {
			oFun.showToast(activity, StringRes.get("目录没有变化"));
			return;
		}
		
		// 不能粘贴到子目录
		int n = pathStack.size();
		// Walks every folder from the root to the current one. If any of them is a cut item, the
		// target lies inside it. For example, after cutting folder A (id 8) and opening root, A,
		// B, id 8 is on the path and the paste is refused.
		for (int i = 0; i < n; i++) {
			ListItem item = DataUtil.cast(pathStack.get(i).data, ListItem.class);
			if (item == null) {
				return;
			}
			
			if (oFun.indexOf(item.id, cutIds) >= 0) {
				oFun.showToast(activity, StringRes.get("不能粘贴到子目录"));
				return;
			}
		}
		
		JNIOmClient.MoveQunObj(qunId, idParent, cutIds, isCompany);
		setButtonsEnabled(false);
		
		// Only cutIds is cleared; a later paste returns early until something is cut again.
		cutIds = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	    
		super.onCreate(savedInstanceState);

		// The bundle is checked before any layout work, so an invalid launch never builds views or
		// registers callbacks.
		if(!initBundleData()) {
			finish();
			return;
		}
	    
		setContentView(R.layout.list_title_navi_tool_bar);
		listView = (ListView)findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		toolBar = new ToolBarViews(this);
		pathStack = new PathStack(this);
		initTitles();
		listView.setOnItemClickListener(this);
		titleBar.bindClick(this, true);
		toolBar.bindClick(this);
		ViewUtil.setVisibility(toolBar.firstButton, View.GONE);
		// Tapping a path label pops the stack back to that level and reloads its contents.
		pathStack.setOnItemClickListener(v -> {
			if(!(v instanceof TextView))
				return;

			TextView tx = (TextView)v;

			int pos = pathStack.indexOf(tx);
			if(pos < 0) {
				oFun.showToast(this, StringRes.get("未知错误"));
				return;
			}

			pathStack.popTo(pos);

			refreshList(true);
			
			setButtonsEnabled(false);
		});
			
		// The adapter must exist before enterFolder below, because refreshList calls
		// notifyDataSetChanged.
		adapter = new ObjListAdapter(this, items);
		listView.setAdapter(adapter);
		
		// 获取群组详细信息
		VcUserQunDetail ud = JNIOmClient.GetQunDetail(isCompany, true, qunId);
		if(ud != null && ud.uqi != null) {
			ownerId = ud.uqi.idOwner;
			ViewUtil.setText(titleBar.titleView, DataUtil.toStr(ud.uqi.strName));
		}
		
		// These callbacks are registered before the root entry's list request, so its reply is
		// received. onDestroy removes the same six ids with false.
		OmCmdCallback.SetCmdCallbackExt(564, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(562, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(568, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(576, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(566, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(574, true, 0, this, isCompany);
		
		// The root item sets no id, and its list request uses that default id as the parent.
		ListItem item = new ListItem();
    	item.title = StringRes.get("根");
    	enterFolder(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)
			return;
		
		// A successful return from the upload page reloads the current folder and keeps the old
		// rows until the reply arrives.
		if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
			// 上传页面返回后刷新列表
			refreshList(false);
		}
	}

	@Override
	public void onBackPressed() {
		int n = pathStack.size();
		// With two or more entries it goes up one level to index n-2; at the root (n == 1) it
		// closes the activity.
		if(n >= 2) {
			pathStack.popTo(n - 2);
			refreshList(true);
			setButtonsEnabled(false);
		} else {
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(564, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(562, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(568, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(576, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(566, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(574, false, 0, this, isCompany);
		
		JNICompOsData.DelCompOsDownload(downloadHandle);
		downloadHandle = 0;
		super.onDestroy();
	}

	@Override
	public void onItemAction(ArrayAdapter<?> aa, int pos, View vTrack, ListItem item, Object data) {
		// Toggles the row's check mark when an action on that row is triggered.
		item.checked = !item.checked;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (parent != listView)
			return;

		ListItem item = items.get(pos);
		if (item == null)
			return;

		StringRes.log(item.tag);

		if (!AppContext.isReady(this))
			return;
		
		// A type greater than 0 is an object, and a click toggles its selection. Otherwise it is a
		// folder and is opened as a new path entry.
		if(item.type > 0) {
			item.checked = !item.checked;
			adapter.notifyDataSetChanged();
			return;
		}
		
		ListItem newFolder = new ListItem();
		newFolder.id = item.id;
		newFolder.title = item.name;
		enterFolder(newFolder);
	}
	
	/**
	 * Returns false when no download is running or when it has finished; on finish it shows an
	 * alert with the total count. Only a percent from 1 to 100 is appended, so 0 and -1 show just
	 * the current path.
	 */
	boolean updateDownloadProgress(int status, int percent) {
		if (downloadHandle == 0)
			return false;
		
		int nCntTotal = JNICompOsData.GetTotalDownload(downloadHandle);
		if (status == CoordConst.DOWN_FINISHED) {
			cancelDownload();
			String info = StringRes.fillNum(StringRes.plural("下载完成，一共下载了 %1 个对象", nCntTotal), nCntTotal);
			info += StringRes.format("\n%s", StringRes.get("已经下载过的对象会被忽略"));
			oFun.showAlert(this, null, info);
			return false;
		}

		String file = JNICompOsData.GetCurDownPath(downloadHandle);
		if (percent > 0 && percent <= 100) {
			file += StringRes.format("\n%s[%d%%]", StringRes.get("进度"), percent);
		}
		
		if (progressDialog != null) {
			progressDialog.setMessage(file);
		}
		
		return true;
	}

	@Override
	public void onServerCmd(CmdEvent event) {
		int cmdId = event.cmd;
		int wPara = event.arg1;
		int lPara = event.arg2;
		int dataLen = event.dataLen;
		long dataPtr = event.dataPtr;
		
		StringRes.log(cmdId, wPara, lPara, dataPtr, dataLen);
		
		// While a download runs, these three commands go only to it, even 564, so a list reply
		// that arrives then is not applied to the list.
		if(downloadHandle != 0 && (
				cmdId == 564
				|| cmdId == 566
				|| cmdId == 574)) {

			int status = JNICompOsData.DealCmd(downloadHandle, isCompany, lPara, cmdId, wPara, dataLen, dataPtr);
			if (status == CoordConst.DOWN_RUNNING || status == CoordConst.DOWN_FINISHED) {
				updateDownloadProgress(status, 0);
			} else if (status == CoordConst.DOWN_IDLE) {
				// 无需处理
			} else if (cmdId == 574) {
				if (status > 0 && status <= 100)
					updateDownloadProgress(CoordConst.DOWN_RUNNING, status);
			}
			return;
		}
		
		if (cmdId == 564) {
			long idParent = getCurrentParentId(-1);
			if(idParent < 0)
				return;

			VcGetQunObjList ret = JNIODeco.decodeGetQunObjList(dataPtr, dataLen);
			// Drops replies for another group or another folder, such as one that arrives after
			// the user has navigated away.
			if(ret == null || ret.idQun != qunId || ret.idParent != idParent)
				return;

			long resend = ret.lpEnd;
			// tmEnd 0 starts a fresh list; otherwise the entries are appended to the current rows.
			if( ret.tmEnd == 0 )
				items.clear();

			// wPara carries the number of headers in the reply.
			for(int i = 0; i < wPara; i++)
			{
				VcQunObjHdr objHdr = JNIOConvObj.MyGetQunObjHdr(resend, i);
				if(objHdr == null)
					continue;

				String sizeText = "";
				if(objHdr.iType > 0)
					sizeText = JNIOCommon.hfmtnum(objHdr.nDataLen);

				String tip = StringRes.get("名称") + ": " + DataUtil.toStr(objHdr.strName);
				tip += "\n";
				tip += StringRes.get("大小") + ": " + sizeText;
				tip += "\n";
				tip += StringRes.get("上传者") + ": " + JNIOmClient.GetQunFndNameShort(isCompany, true, qunId, objHdr.idUser);
				tip += "\n";
				tip += StringRes.get("修改时间") + ": " + TimeUtil.format(objHdr.tmModify, "yyyy/mm/dd hh:mi:ss");

				int iDevImg = 0;
				if(objHdr.iType > 0)
				{
					// The low 16 bits of iType select the image. 30 and 0 are replaced by 32
					// because 30 is the image given to folders below.
					iDevImg = (objHdr.iType & 0xFFFF);
					if(iDevImg == 30 || iDevImg == 0)
						iDevImg = 32;
				}
				else {
					iDevImg = 30;
				}
				
				ListItem info = new ListItem();
		    	info.title = tip;
		    	info.type = objHdr.iType;
		    	info.iconIndex = iDevImg;
		    	info.id = objHdr.idObj;
		    	info.userId = objHdr.idUser;
		    	info.name = DataUtil.toStr(objHdr.strName);//对象名字
		    	info.data = objHdr;

		    	info.icon = oFun.getIcon(iconCache, iDevImg, 0, -1, -1);
		    	info.actionListener = this;
				
		    	items.add(info);
			}

			adapter.notifyDataSetChanged();
			
			// A received list ends the busy state that each request set.
			setButtonsEnabled(true);
		}
		else if (cmdId == 562
				|| cmdId == 568
				|| cmdId == 576) {
			refreshList(true);
			setButtonsEnabled(false);
		}
	}
}
