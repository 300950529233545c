/*
 * Lets the user create or edit an entry in the cloud share, or upload objects into a group space,
 * and then drives that upload. loadInitData reads the launch extras. The list row for the object
 * opens a menu of pickers, and each picker result handled in onActivityResult builds a fresh
 * pending message in fndMsgHandle and sets objType. The confirm button checks the input and calls
 * sendSetObj or sendSetQunObj, which send the request and create an upload task in downloadHandle.
 * Server replies then reach onServerCmd, which moves that task along until it finishes or fails.
 * clearPendingMsgs frees the pending messages before each new selection and again in onDestroy,
 * which also unregisters the callbacks.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serves as the click listener for the title bar, the item listener for the list, and the receiver
 * of server command callbacks registered in onCreate.
 */
public class CompOsGroupSetActivity extends BaseActivity2
	implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener{
	ListView listView;

	TitleBar titleBar;

	/**
	 * Example: a message of type 3 carrying kind 0x1c is stored as (3 << 16) | 0x1c = 196636. A
	 * value of 0 means a folder, which is saved through the group call with no message.
	 */
	int objType = 0;//对象类型, 高16位为消息类型
	long parentId = 0; //父节点
	long qunId = 0;//所属群id
	boolean company = true; //是否企业
	VcOsCloudObjHdr osCloudObjHdr;

	/**
	 * Nonzero while an upload task exists. sendSetObj and sendSetQunObj refuse to start while it
	 * is set, onServerCmd ignores replies while it is 0, and cancelUpload and onDestroy delete the
	 * task and reset it.
	 */
	long downloadHandle = 0; //上传任务句柄
	/**
	 * Holds the selected objects that will be uploaded; 0 means nothing has been chosen, and
	 * refreshItems then shows its length as zero.
	 */
	long fndMsgHandle = 0;//临时上传消息句柄
	/**
	 * Attachments are packed here only when the options screen asked for merging; case 1004
	 * rejects a second merge while this is nonzero.
	 */
	long mergedMsgHandle = 0;//合并上传的附件消息句柄
	long attaIds[] = null;//上传多个附件
	/**
	 * The total attachment byte count from the options screen; refreshItems adds it to the message
	 * length when it shows the size.
	 */
	long attaLen = 0;//上传的附件总长度
	/**
	 * Loaded only when a group text comes back with the favorites result, and unloaded again
	 * before addSelectedItems finishes encoding.
	 */
	long objTreeHandle = 0;//加载对象树句柄
	/**
	 * One-element out arrays for LoadObjTreeRet1; pickFavoriteObj replaces them so a failure count
	 * from an earlier pick is not reported again.
	 */
	int treeIdOut[] = new int[1];
	int failCount[] = new int[1];
	
	String name = null;
	String dataSizeText = null; //数据大小
	String comment = null;
	
	/**
	 * Rebuilt from scratch by refreshItems. Each row's id routes clicks: 21 is the name, 22 the
	 * comment, 41 the object menu, and 31, 32 and -1 are display-only rows.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
		
	//读取初始化数据
	boolean loadInitData() {
		// Without extras it returns false, and onCreate then finishes before any layout is set.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.logError(this, "InitBundleData bundle == null");
			return false;
		}
		
		qunId = bundle.getLong("lValud_idQun");
		parentId	= bundle.getLong("idParent");
		objType		= bundle.getInt("iType");
		bundle.getBoolean("bLimit");
		
		// A header is present only when an existing entry is being edited; its byte-array name and
		// comment seed the editable fields.
		osCloudObjHdr		=  StringUtil.castTo(bundle.getSerializable("oOsCloudObjHdr"), VcOsCloudObjHdr.class);
		// Defaults to true when the extra is missing, and every picker result overwrites it with
		// the value it sends back.
		company				= bundle.getBoolean("bCompany", true);
				
		if (osCloudObjHdr != null) {
			name	= StringUtil.bytesToString(osCloudObjHdr.strName);
			comment	= StringUtil.bytesToString(osCloudObjHdr.strComment);
		}
		
		return true;
	}
	
	/**
	 * The title text set here is replaced in onCreate once the mode (group space, folder or
	 * object, new or existing) is known.
	 */
	void setupTitles() {
		ViewUtil.setText(titleBar.title, StringRes.get("标题"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("确定"));
	}
	
	/**
	 * A folder (objType 0) is saved with the group call and no payload; any other type also passes
	 * the pending message. The upload task is then initialised with both message handles, the
	 * unmerged attachment ids, attaLen, and a group id of 0.
	 */
	void sendSetObj(long idReal, long pwdKey) {
		if (downloadHandle != 0) {
			oFun.showTip(this, StringRes.get("未知错误"));
			return;
		}
		
		// Disabling confirm prevents a second submission; cancelUpload is the only place in this
		// class that enables it again.
		ViewUtil.setEnabled(titleBar.rightButton, false);
		if (objType == 0) { //文件夹
			JNIOmClient.SendSetOsCloudGroup(company, parentId, idReal, name, comment, pwdKey);
		} else {
			JNIOmClient.SendSetOsCloudObj(company, parentId, idReal, name, comment, 
				pwdKey, objType, fndMsgHandle);
		}
		
		// The task must exist once the request is out, because onServerCmd shows an error and
		// drops every reply that arrives while downloadHandle is 0.
		downloadHandle = JNICompOsData.NewCompOsDownload();
		JNICompOsData.InitUploadInfo(downloadHandle, fndMsgHandle, mergedMsgHandle, 
			attaIds, attaLen, name, parentId, 0);
		
		// Raises the app-wide uploading flag and asks the main map, if there is one, to redraw
		// with code 707; cancelUpload and onDestroy undo this the same way.
		aldadorMapActivity.uploading = true;
		aldadorMapActivity mainActivity = AppGlobals.mainActivity;
		if (mainActivity != null) mainActivity.refreshMapView(707);
	}
	
	/**
	 * Group-space counterpart of sendSetObj: the request names qunId and parentId, and the same
	 * qunId is passed to InitUploadInfo instead of 0.
	 */
	void sendSetQunObj() {
		if (downloadHandle != 0) {
			oFun.showTip(this, StringRes.get("未知错误"));
			return;
		}
		
		ViewUtil.setEnabled(titleBar.rightButton, false);
		JNIOmClient.SendSetQunObj(company, true, qunId, parentId, 0, name, objType, fndMsgHandle);
		
		downloadHandle = JNICompOsData.NewCompOsDownload();
		JNICompOsData.InitUploadInfo(downloadHandle, fndMsgHandle, mergedMsgHandle, 
			attaIds, attaLen, name, parentId, qunId);
		
		aldadorMapActivity.uploading = true;
		aldadorMapActivity mainActivity = AppGlobals.mainActivity;
		if (mainActivity != null) mainActivity.refreshMapView(707);
	}
	
	/**
	 * Gathers, under the object lock, the related signs of the current selection into a temporary
	 * set, then converts it to an int array and frees the set. It returns false when there are
	 * none, so the caller carries on. Otherwise it asks the user and returns true, and either
	 * answer re-enters addSelectedItems with bCheckRelated false so the question is not asked
	 * twice.
	 */
	public boolean confirmRelatedSign(final int[] selectedIds, final String groupText) {
		JNIOMapSrv.LockObj(true);
		long lObjDWordSet = JNIOConvObj.NewObjDwordSet();
		boolean hasRelated = JNIOMapSrv.GetSelectedObjItemRelateSign(lObjDWordSet, false);
		JNIOMapSrv.UnLockObj(true);
		
		final int[] relatedObjIds = JNIOConvObj.DwordSetToIntList(lObjDWordSet);
		JNIOConvObj.FreeObjDwordSet(lObjDWordSet);
		
		if (!hasRelated || (relatedObjIds == null || relatedObjIds.length <= 0)) return false;
				
		String strNotice = StringRes.replaceArg(StringRes.getPlural("轨迹关联了%1个标签, 是否要一起选中？", relatedObjIds.length), relatedObjIds.length);
		DialogInterface.OnClickListener onOkButton = (dialog, which) -> onMultiSelectYes(selectedIds, relatedObjIds, groupText, dialog, which);
		DialogInterface.OnClickListener onNoButton = (dialog, which) -> onMultiSelectNo(selectedIds, groupText, dialog, which);
		oFun.showYesNo(this, null, strNotice, onOkButton, StringRes.get("是"), onNoButton, StringRes.get("否"));
		return true;
	}
	
	/**
	 * A yes answer passes the related ids on so they are added to the group as well.
	 */
	private void onMultiSelectYes(int[] selectedIds, int[] relatedObjIds, String groupText, DialogInterface dialog, int which) {
		addSelectedItems(selectedIds, relatedObjIds, groupText, false);
	}
	
	/**
	 * A no answer passes null, so only the originally selected ids are copied.
	 */
	private void onMultiSelectNo(int[] selectedIds, String groupText, DialogInterface dialog, int which) {
		addSelectedItems(selectedIds, null, groupText, false);
	}
	
	/**
	 * Runs on success as well as on failure. It clears the uploading flag, deletes the task,
	 * enables confirm and refreshes the map.
	 */
	void cancelUpload() {
		aldadorMapActivity.uploading = false;
		
		if (downloadHandle != 0) {
			JNICompOsData.DelCompOsDownload(downloadHandle);
			downloadHandle = 0;
		}
		
		ViewUtil.setEnabled(titleBar.rightButton, true);
		
		aldadorMapActivity mainActivity = AppGlobals.mainActivity;
		if (mainActivity != null) mainActivity.refreshMapView(707);
	}
	
	/**
	 * Copies the chosen map objects into a new group item, encodes that group into a new pending
	 * message, derives objType and a default name, and offers attachment options when related
	 * attachments exist.
	 */
	public void addSelectedItems(int[] selectedIds, int[] relatedObjIds, String groupText, boolean bCheckRelated) {
		JNIOMapSrv.LockObj(true);
		if (groupText != null) {
			if (objTreeHandle == 0) {
				objTreeHandle = JNIOMapSrv.LoadObjTreeRet1(treeIdOut, failCount, StringUtil.stringToBytes(groupText));
			}
		}
		if (bCheckRelated) {
			JNIOMapSrv.UnLockObj(true);
			boolean shouldAsk = confirmRelatedSign(selectedIds, groupText);
			if (shouldAsk) { return; }//需要用户确认
			JNIOMapSrv.LockObj(true);
		}

		// 拷贝所有被选中的Item到组中
		long hGroupItem = JNIOmShare.NewGroupItem(0);
		// Index 0 of the new group is its root item; only a root of type 30 gets the related ids
		// appended as a list group below.
		VcObjItem objItem = JNIOMapSrv.GetObjItemObjItem(hGroupItem, 0);
		JNIOMapSrv.SelectObjItemInTree(selectedIds, false, 0);
		JNIOMapSrv.CopySelectedObjItemToGroup(hGroupItem, null, false, 0);
		if (relatedObjIds != null && relatedObjIds.length != 0) {
			if (objItem != null && objItem.iType == 30) {
				long hListGroup =JNIOCommon.NewListGroupItem(relatedObjIds, null, false);
				if (hListGroup != 0) {
					JNIOMapSrvFunc.AddObjItemToGroup(objItem.lpObjBuf, -1, hListGroup, false);
				}
			}
		}
        // The tree is unloaded while still inside the lock, and the handle is reset so a later
        // selection loads it again.
        if (objTreeHandle != 0) {
        	JNIOMapSrv.UnLoadObjTreeRet1(objTreeHandle);
			objTreeHandle = 0;
		}
		
		JNIOMapSrv.UnLockObj(true);
		
		// The previous selection's messages and attachment state are dropped before the new
		// message is allocated, so only one pending payload exists at a time.
		clearPendingMsgs();//清除上次保存信息
		fndMsgHandle = JNIOMapSrv.NewFndMsg();
		// If encoding fails, both the group tree and the new message are freed, and fndMsgHandle
		// is zeroed so no stale handle is used later.
		if (!JNIOCommon.EncodeObjToSrvMsgExt(hGroupItem, fndMsgHandle, false)) {
			JNIOmShare.CkFreeGroupItemTree(hGroupItem, true);
			JNIOMapSrv.FreeSrvMsg(fndMsgHandle,1);
			fndMsgHandle = 0;
			oFun.showTip(this, StringRes.get("未知错误"));

			return;
		}
		
		if (objItem == null) {
			oFun.showTip(this, StringRes.get("未知错误"));
			return;
		}
		
		int type = 0;
		VcObjGroup objGroup = StringUtil.castTo(JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, 30),
				VcObjGroup.class);
		// When the group holds exactly one child, that child's type becomes the low bits of
		// objType, and its name fills an empty name. For example, message type 2 with a child of
		// type 5 gives 0x20005; with several children the low bits stay 0.
		if (objGroup != null && objGroup.nChild == 1) {
			objItem = JNIOMapSrv.GetObjItemObjItem(objGroup.lpChild, 0);
			if (objItem != null) type = objItem.iType;
			
			if ((name == null || name.isEmpty()) && objItem != null) {
				name = StringUtil.bytesToString(JNIOMapSrv.GetObjItemObjName(objItem.lpThis, 0));//用子对象名做名称
			}
		}
		VcSrvMessage srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
		if (srvMessage != null)	objType = (srvMessage.type << 16) | type;
		
		long[] arrObjId = new long[1];		
		// The second output, written into arrObjId[0], is forwarded as lAttaLen to the options
		// screen, whose result case 1004 handles.
		long[] attaIds = JNIOCommon.GetSignRelateAttaFromObjItem(hGroupItem, arrObjId);
		// The group tree is freed here because the message encoded above is what gets uploaded
		// from now on.
		JNIOmShare.CkFreeGroupItemTree(hGroupItem, true);
		
		if (attaIds != null && attaIds.length > 0) {
			Bundle bundle = new Bundle();
			bundle.putLongArray("laAttaId", attaIds);
			bundle.putLong("lAttaLen", arrObjId[0]);
			bundle.putBoolean("bCompany", company);
			
			ViewUtil.startForResult(this, CompOsObjAttaOptActivity.class, 1004, bundle);
		}
		
		// With failures, the list is refreshed only after the user dismisses the notice, through
		// onFailNoticeOk.
		if (failCount[0] > 0) {
		    String strNotice = StringRes.replaceArg(StringRes.getPlural("有%1个对象加载失败或被忽略。", failCount[0]), failCount[0]);
			DialogInterface.OnClickListener onOkButton = (dialog, which) -> onFailNoticeOk(dialog, which);
			oFun.showAlertWithButton(this, null, strNotice, onOkButton, StringRes.get("确定"));
			return;
		}
		
		refreshItems();		
	}
	
	private void onFailNoticeOk(DialogInterface dialog, int which) {
		refreshItems();
	}
	
	/**
	 * Request codes 21 and 22 come from the text editor. Each other code matches one picker: it
	 * clears the old payload, builds a new message, sets objType to (message type << 16) | kind,
	 * and names the entry after the first item when exactly one was added and no name was typed.
	 */
	@Override
	protected void onActivityResult(int iRequestCode, int iResultCode, Intent data) {		
		super.onActivityResult(iRequestCode, iResultCode, data);
		
		if (ViewUtil.handleCommonResult(this, iRequestCode, iResultCode, data) >= 0) return;

		Bundle bundle = ViewUtil.getResultExtras(iResultCode, data);
		if (bundle == null) return;
		
		// Request codes 21 and 22 are the row ids of the name and comment rows, because
		// onItemClick passes the row id as the request code.
		if (iRequestCode == 21 || iRequestCode == 22) {//名称/备注
			String text = bundle.getString("strTxtInfo");
			if (iRequestCode == 21) name = text;
			else comment = text;
			refreshItems();
			return;
		}
		
		boolean bUpload;
		String defaultFileName = null;
		VcSrvMessage srvMessage;
		int fileCount;
		switch (iRequestCode)
		{
		case 101://网页插件目录
		{
			company = bundle.getBoolean("bCompany");
			final byte[] bPath = StringUtil.stringToBytes(bundle.getString("strPath"));
			
			int[] errOut = new int[1];
			VcWebPlugin webPlugin = JNIOCommon.GetWebPluginFromDir(bPath, errOut);
			// On any negative code the method returns before clearPendingMsgs, so the previously
			// pending message stays in place.
			if (errOut[0] < 0) {
				if (errOut[0] == -111) {//找不到plugin.html
					oFun.showAlert(this, null, StringRes.replaceArg(StringRes.get("指定的目录不存在[%1]插件文件"), "plugin.html"));
				} else {
					oFun.showTip(this, StringRes.get("未知错误"));
				}
				return;
			} 
			
			clearPendingMsgs();//清除上次保存信息
			fndMsgHandle = JNIOMapSrv.NewFndMsg();
			JNIOmShare.AddFndMsgSignObj(fndMsgHandle, webPlugin.lpThis, 50);
			
			srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
			// 0x32 is 50, the same kind passed to AddFndMsgSignObj above, so the low bits of
			// objType match the object placed in the message.
			if (srvMessage != null) objType = (srvMessage.type << 16) | 0x32;
			String typeDetail = StringRes.get("网页插件");
			if (JNIOMapSrv.GetFndMsgCnt(fndMsgHandle) == 1 && (name == null || name.isEmpty())) {
				name = typeDetail;
			}
			
			refreshItems();
			return;
		}
		case 1004://附件上传选项
			// When bUpload is false no attachment state changes; only the company flag is taken
			// and the list is refreshed.
			bUpload = bundle.getBoolean("bUpload");
			company = bundle.getBoolean("bCompany");
			
			if (bUpload) {
				long attaLen = bundle.getLong("lAttaLen");
				final long[] laAttaListId = bundle.getLongArray("laAttaId");
				if (laAttaListId == null || laAttaListId.length == 0) {
					oFun.showTip(this, StringRes.get("未知错误"));
					return;
				}
				
				boolean bMergeAtta = bundle.getBoolean("bMerge");
				// Merged attachments go into a separate message, while unmerged ids are kept in
				// attaIds and passed to InitUploadInfo when the upload starts.
				if (bMergeAtta) {
					if (mergedMsgHandle != 0) {
						oFun.showTip(this, StringRes.get("未知错误"));
						return;
					}
					
					mergedMsgHandle = JNIOMapSrv.NewFndMsg();
					for (long i : laAttaListId) {
						JNIOMapSrv.AddFndMsgSignAttachExt(mergedMsgHandle, i, false);
					}
				} else {
					attaIds = laAttaListId;
				}
				this.attaLen = attaLen;
			}
			refreshItems();
			return;
		case 1002:
		{
			company = bundle.getBoolean("bCompany");
			
			long[] idLiat = bundle.getLongArray("idDataList");
			if (idLiat == null || idLiat.length == 0) {
				oFun.showTip(this, StringRes.get("未知错误"));
				return;
			}
			clearPendingMsgs();//清除上次保存信息
			fndMsgHandle = JNIOMapSrv.NewFndMsg();
			for (long i : idLiat) {
				JNIOMapSrv.AddFndMsgSignAttachExt(fndMsgHandle, i, false);
				// The default name is taken from the first id whose attachment data is found, with
				// its type extension appended by CkAddFileNameExt.
				if (defaultFileName == null) {
					VcMapSignAttachment msa = JNIOMapSrv.GetMapSaData(i, true, true);
					if (msa != null) {
						defaultFileName = JNIOCommon.CkAddFileNameExt(StringUtil.bytesToString(msa.strName), StringUtil.bytesToString(msa.strExtTypeName));
					}
				}
			}
			srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
			// Attachments and plain files (case 21101) both use kind 0x1c, i.e. 28.
			if (srvMessage != null) objType = (srvMessage.type << 16) | 0x1c;
			fileCount = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
			if (defaultFileName != null && fileCount == 1 && (name == null || name.isEmpty())) {
				name = defaultFileName;
			}
			refreshItems();
			return;
		}
		case 21104:
		{
			company = bundle.getBoolean("bCompany");
			
			// The ids come from static fields of MapObjSelActivity rather than the bundle.
			// lastObjIds is passed as the ids to select and selectedIds as the related list, and
			// onDestroy nulls both.
			final int[] iArrayObj = MapObjSelActivity.lastObjIds;
			final int[] selectedIds = MapObjSelActivity.selectedIds;
			String groupText = bundle.getString("sPwd", null);
			boolean bCheckRelated = bundle.getBoolean("bGetRealObj", false);
			if (iArrayObj == null || iArrayObj.length == 0) {
				return;
			}
			
			addSelectedItems(iArrayObj, selectedIds, groupText, bCheckRelated);
			return;
		}
		case 21101:
		{
			company = bundle.getBoolean("bCompany");
			
			ArrayList<String> liatPathFile = bundle.<String>getStringArrayList("saPathLiat");//通过文件
			if (liatPathFile == null || liatPathFile.isEmpty()) return;
			
			clearPendingMsgs();//清除上次保存信息
			fndMsgHandle = JNIOMapSrv.NewFndMsg();
			// Each path is attached as a file, and the default name is the file name of the first
			// path.
			Iterator<String> it = liatPathFile.iterator();
			while(it.hasNext()){
				String path = it.next();
				JNIOCommon.AddFndMsgFileAtta(fndMsgHandle, path);
				if (defaultFileName == null) defaultFileName = JNIOCommon.GetPathFileName(path);
			}
			srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
			if (srvMessage != null) objType = (srvMessage.type << 16) | 0x1c;
			fileCount = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
			if (defaultFileName != null && fileCount == 1 && (name == null || name.isEmpty())) {
				name = defaultFileName;
			}
			refreshItems();
			return;
		}
		case 1003:
		{
			company = bundle.getBoolean("bCompany");
			
			ArrayList<String> liatTempName = bundle.<String>getStringArrayList("saTempNameList");
			if (liatTempName == null || liatTempName.isEmpty()) return;
			clearPendingMsgs();//清除上次保存信息
			fndMsgHandle = JNIOMapSrv.NewFndMsg();
			Iterator<String> it1 = liatTempName.iterator();
			while(it1.hasNext()){
				String str = it1.next();
				// Template names with no stored data are skipped, so fileCount can end up smaller
				// than the list that came back.
				VcCommentTemplate ct = JNIOMapSrv.DbGetCommentTemplateData(str);
				if (ct == null) continue;
				
				if (defaultFileName == null) defaultFileName = str;
				
				long hCommentTteml = JNIOCommon.NewCommentTemplateP(ct);
				JNIOmShare.AddFndMsgSignObj(fndMsgHandle, hCommentTteml, 43);
				JNIOmShare.FreeCommentTemplate(hCommentTteml, 1, true);
			}
			srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
			if (srvMessage != null) objType = (srvMessage.type << 16) | 0x2b;
			fileCount = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
			if (defaultFileName != null && fileCount == 1 && (name == null || name.isEmpty())) {
				name = defaultFileName;
			}
			refreshItems();
			return;
		}
		case 1005:
		{
			company = bundle.getBoolean("bCompany");
			
			ArrayList<Integer> listMapId = bundle.<Integer>getIntegerArrayList("IntArrayListIdMap");
			if (listMapId == null || listMapId.isEmpty()) return;
			clearPendingMsgs();//清除上次保存信息
			fndMsgHandle = JNIOMapSrv.NewFndMsg();
			Iterator<Integer> it3 = listMapId.iterator();
			while(it3.hasNext()){
				int idMap = it3.next();
				// Map ids with no stored configuration are skipped; 0x25 below is 37, the kind
				// used when adding.
				VcCustomMap cm = JNIOMapSrv.GetCustomMapCfg(idMap);
				if (cm == null) continue;
				
				if (defaultFileName == null) defaultFileName = StringUtil.bytesToString(cm.strName);
				
				JNIOmShare.AddFndMsgSignObj(fndMsgHandle, cm.lpThis, 37);
			}
			srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
			if (srvMessage != null) objType = (srvMessage.type << 16) | 0x25;
			fileCount = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
			if (defaultFileName != null && fileCount == 1 && (name == null || name.isEmpty())) {
				name = defaultFileName;
			}
			refreshItems();
			return;
		}
		case 1006:
		{
			company = bundle.getBoolean("bCompany");
			
			VcCadCoordAdj[] oarrA = StringUtil.castTo(
					OvSerializableArray.gettSerializableArray(bundle, "oarrOvRelSel"), VcCadCoordAdj[].class);
			// The arrays are rebuilt from the bundle with OvSerializableArray and cast; a null or
			// empty array ends the case without touching the pending message.
			if (oarrA == null || oarrA.length == 0) return;
			clearPendingMsgs();//清除上次保存信息
			fndMsgHandle = JNIOMapSrv.NewFndMsg();
			for (VcCadCoordAdj ca : oarrA) {
				if (defaultFileName == null) defaultFileName = StringUtil.bytesToString(ca.strName);
						
				long hOvRelatePt = JNIOCommon.NewOvRelatePtP(ca);
				JNIOmShare.AddFndMsgSignObj(fndMsgHandle, hOvRelatePt, 36);
				JNIOmShare.FreeMapObjItem(hOvRelatePt, 36, 1);
			}
			srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
			// 0x24 is 36, matching the kind used when adding and freeing each relate point.
			if (srvMessage != null) objType = (srvMessage.type << 16) | 0x24;
			fileCount = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
			if (defaultFileName != null && fileCount == 1 && (name == null || name.isEmpty())) {
				name = defaultFileName;
			}
			refreshItems();
			return;
		}
		case 1007:
		{
			company = bundle.getBoolean("bCompany");
			
			VcOvRelateProj[] oarrProj = StringUtil.castTo(
					OvSerializableArray.gettSerializableArray(bundle, "ovProjSel"), VcOvRelateProj[].class);
			if (oarrProj == null || oarrProj.length <= 0) return;
			clearPendingMsgs();//清除上次保存信息
			fndMsgHandle = JNIOMapSrv.NewFndMsg();
			for (VcOvRelateProj proj : oarrProj) {	
				if (defaultFileName == null) defaultFileName = StringUtil.bytesToString(proj.strName);
								
				long hOvRelateProj = JNIOCommon.NewOvRelateProjP(proj);
				JNIOmShare.AddFndMsgSignObj(fndMsgHandle, hOvRelateProj, 42);
				
				JNIOmShare.FreeMapObjItem(hOvRelateProj, 42, 1);
			}
			srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
			// 0x2a is 42, the relate-project kind used in the loop.
			if (srvMessage != null) objType = (srvMessage.type << 16) | 0x2a;
			fileCount = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
			if (defaultFileName != null && fileCount == 1 && (name == null || name.isEmpty())) {
				name = defaultFileName;
			}
			refreshItems();
			return;
		}
		case 1008:
		{
			company = bundle.getBoolean("bCompany");
			
			VcMercatorArgvExt[] oarrMerExt = StringUtil.castTo(
					OvSerializableArray.gettSerializableArray(bundle, "oListMerExtSel"), VcMercatorArgvExt[].class);
			if (oarrMerExt == null || oarrMerExt.length <= 0) return;
			clearPendingMsgs();//清除上次保存信息
			fndMsgHandle = JNIOMapSrv.NewFndMsg();
			for (VcMercatorArgvExt me : oarrMerExt) {
				
				if (defaultFileName == null) defaultFileName = StringUtil.bytesToString(me.strName);
								
				long hOvRelateProj = JNIOCommon.NewMercatorArgvExtP(me);
				JNIOmShare.AddFndMsgSignObj(fndMsgHandle, hOvRelateProj, 35);
				
				JNIOmShare.FreeMapObjItem(hOvRelateProj, 35, 1);
			}
			
			srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
			// 0x23 is 35, the kind used for each Mercator entry.
			if (srvMessage != null) objType = (srvMessage.type << 16) | 0x23;
			fileCount = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
			if (defaultFileName != null && fileCount == 1 && (name == null || name.isEmpty())) {
				name = defaultFileName;
			}
			refreshItems();
			return;
		}
		case 1009:
		{
			company = bundle.getBoolean("bCompany");
			
			ArrayList<Integer> listPatId = bundle.<Integer>getIntegerArrayList("IntArrayListIdPat");
			if (listPatId == null || listPatId.isEmpty()) return;
			
			boolean bCADPatten = bundle.getBoolean("bCadPattern");
			// Both pattern pickers return with code 1009, and bCadPattern picks kind 45 (CAD) or
			// 44 (image). That kind selects the lookup, is passed when adding, and forms the low
			// bits of objType; for example, message type 1 with CAD gives 0x1002D.
			int nObjType = bCADPatten ? 45 : 44;
			
			clearPendingMsgs();//清除上次保存信息
			fndMsgHandle = JNIOMapSrv.NewFndMsg();
			for (int idPat : listPatId) {
				if (nObjType == 45) {//Cad 图案
					VcShapeFillCadPattern cadPtan = JNIOMapSrvFunc.FindShapeFillCadPatternById(idPat, null);
					if (cadPtan == null) continue;
					
					if (defaultFileName == null) defaultFileName = StringUtil.bytesToString(cadPtan.strName);
					
					JNIOmShare.AddFndMsgSignObj(fndMsgHandle, cadPtan.lpThis, nObjType);
				} else {
					VcShapeFillInfo sfi = JNIOMapSrv.FindShapeFillPatternInfo(idPat);
					if (sfi == null) continue;
					
					if (defaultFileName == null) defaultFileName = StringUtil.bytesToString(sfi.strName);
								
					JNIOmShare.AddFndMsgSignObj(fndMsgHandle, sfi.lpThis, nObjType);
				}
			}
			srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
			if (srvMessage != null) objType = (srvMessage.type << 16) | nObjType;
			fileCount = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
			if (defaultFileName != null && fileCount == 1 && (name == null || name.isEmpty())) {
				name = defaultFileName;
			}
			refreshItems();
			return;
		}
		// Request codes not listed above are ignored.
		default:
			return;
		}
	}
	
	/**
	 * Opens the file selector in directory mode; the chosen directory comes back as strPath under
	 * request code 101.
	 */
	private void pickWebPlugin() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bDirPatten", true);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(this, FileSelectActivity.class, 101, bundle);
	}
		
	/**
	 * Each picker below passes the current company flag and uses the request code that its case in
	 * onActivityResult expects.
	 */
	private void pickSignAttachment(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("bDoSelect", 2);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(activity, SignAttachMgrActivity.class, 1002, bundle);
	}
	
	private void pickFile(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bMultiFile", true);//多选模式
		// Limits the selectable file size to MAX_SEND_ATTA_BYTE_SIZE; the total message size is
		// checked again against MAX_FILE_LEN on confirm.
		bundle.putLong("nFileSize", JNIODef.MAX_SEND_ATTA_BYTE_SIZE);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(activity, FileSelectActivity.class, 21101, bundle);
	}
	
	private void pickCommentTemplate(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("iSelectTemp", 2);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(activity, CommentTempMgrActivity.class, 1003, bundle);
	}
	
	private void pickCustomMap(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("iSltType", 2);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(activity, CusMapMgrActivity.class, 1005, bundle);
	}
	private void pickRelatePoint(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("iSltType", 3);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(activity, RelatePtMgrActivity.class, 1006, bundle);
	}
	private void pickRelateProj(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("iSltType", 2);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(activity, RelateProjMgrActivity.class, 1007, bundle);
	}
	
	private void pickMercatorCoord(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("iSltType", 2);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(activity, MerCoordMgrActivity.class, 1008, bundle);
	}
	
	private void pickImagePattern(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("iSltType", 2);
		bundle.putBoolean("bCadPattern", false);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(activity, FillPatMgrActivity.class, 1009, bundle);
	}
	
	/**
	 * Shares request code 1009 with pickImagePattern; the two differ only in the bCadPattern flag.
	 */
	private void pickCadPattern(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("iSltType", 2);
		bundle.putBoolean("bCadPattern", true);
		bundle.putBoolean("bCompany", company);
		
		ViewUtil.startForResult(activity, FillPatMgrActivity.class, 1009, bundle);
	}
	
	/**
	 * Builds the payload directly without a picker screen. A zero handle stops before any pending
	 * selection is cleared, and on success the name is always replaced.
	 */
	private void startGeeService() {
		long hGee = JNIOMapSrv.NewGeEnterpriseCfgP();
		if (hGee == 0) return;
		
		name = StringRes.get("GEE协议服务");
		clearPendingMsgs();
		fndMsgHandle = JNIOMapSrv.NewFndMsg();
		JNIOmShare.AddFndMsgSignObj(fndMsgHandle, hGee, 48);
		JNIOmShare.FreeMapObjItem(hGee, 48, 1);
		VcSrvMessage srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
		if (srvMessage != null) objType = (srvMessage.type << 16) | 0x30;
				
		refreshItems();
	}
	
	/**
	 * VIP status is checked before anything else. The local name holds only the feature label for
	 * the tip, so the field is set through this.name.
	 */
	private void pickTrackAttrs() {
		String name = StringRes.get("上传轨迹扩展属性");
		final String strTip = StringRes.get("只有VIP用户才支持'%1'功能");
		String tip = StringRes.replaceArg(strTip, name);
		if (!oFun.checkVip(this, tip)) return;
		long hTrackAdvAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
		if (hTrackAdvAttr == 0) return;
		
		this.name = StringRes.get("轨迹扩展属性");
		clearPendingMsgs();//清除上次保存信息
		fndMsgHandle = JNIOMapSrv.NewFndMsg();
		JNIOmShare.AddFndMsgSignObj(fndMsgHandle, hTrackAdvAttr, 34);
		VcSrvMessage srvMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
		if (srvMessage != null) objType = (srvMessage.type << 16) | 0x22;
		
		refreshItems();
	}
	
	/**
	 * Resets the tree handle and the out arrays before the picker opens, so addSelectedItems
	 * starts from a clean load and a zero failure count.
	 */
	private void pickFavoriteObj(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bRelateSign", true);
		bundle.putBoolean("bCompany", company);
		bundle.putBoolean("bcheckUnload", true);
			
		objTreeHandle = 0;
		failCount = new int[1];
		treeIdOut = new int[1];
		ViewUtil.startForResult(activity, MapObjSelActivity.class, 21104, bundle);
	}
	
	/**
	 * The left button simply closes the screen. Confirm checks the name, the total size, and then
	 * either the group-space quota or, for cloud entries, a slash in the name, payload presence, a
	 * duplicate name and the password, in that order.
	 */
	@Override
	public void onClick(View view) {
		if (view == titleBar.leftButton) {
			finish();
		} else if (view == titleBar.rightButton) {// 确定
			if (name == null || name.isEmpty()) {
				oFun.showTip(this, StringRes.get("名称不能为空"));
				return;
			}
			int fileLen = JNIOMapSrv.GetFndMsgLen(fndMsgHandle);
			final String str = StringRes.get("文件大小不能超出%1");
			if (fileLen > JNIODef.MAX_FILE_LEN) {
				String size = JNIOCommon.hfmtbytes(JNIODef.MAX_FILE_LEN);
				String tipText = StringRes.replaceArg(str, size);
				oFun.showAlert(this, null, tipText);
				return;
			}
			// Group uploads need a payload and must fit the quota. For example, a 100 MB limit is
			// 104857600 bytes, so 104000000 bytes used plus a 900000-byte message gives 104900000
			// and is refused.
			if (qunId != 0) {//群空间
				if (fileLen == 0) {
					oFun.showAlert(this, null, StringRes.get("您需要先选择上传对象"));
					return;
				}
				VcUserQunDetail uqd = JNIOmClient.GetQunDetail(company, true, qunId);
				if (uqd != null && uqd.uqi != null) {
					if (fileLen + uqd.uqi.nUseBytes > uqd.uqi.nLimitMb * 1024 * 1024L) {
						oFun.showAlert(this, null, StringRes.get("无法上传,将超出群空间限制"));
						return;
					}
				} else {
					oFun.showTip(this, StringRes.get("未知错误"));
					return;
				}
				sendSetQunObj();
				return;
			}
			// Only cloud entries are checked for '/'; group uploads have already returned above.
			if (name.indexOf('/') >= 0) {
				oFun.showAlert(this, null, StringRes.get("名称不能含有非法字符"));
				return;
			}
			
			long idReal = osCloudObjHdr != null ? osCloudObjHdr.idObj : 0;
			// Only a new non-folder entry must carry a payload; editing an existing entry or
			// creating a folder may send none.
			if (osCloudObjHdr == null && objType > 0 && fileLen == 0) {
				oFun.showAlert(this, null, StringRes.get("您需要先选择上传对象"));
				return;
			}
			CompShareCloudMgrActivity currentActivity = CompShareCloudMgrActivity.currentInstance;//先检查同名,再输入密码
			if (currentActivity != null && currentActivity.isNameUsedByOther(name, idReal)) {
				oFun.showTip(this, StringRes.get("已存在相同的名称"));
				return;
			}
			
			// An encrypted entry asks for the password, and the key derived by
			// MakeOsCloudPasswdKey goes to sendSetObj; otherwise the key is 0.
			if (osCloudObjHdr != null && osCloudObjHdr.idCrypt > 0) {
				InputDialog.showInput(this, (password) -> onPasswordEntered(idReal, password), StringRes.get("密码"),
					StringRes.format("%s:", StringRes.get("请输入密码")), null, null, null, 3);
				return;
			}
			
			sendSetObj(idReal, 0L);
		}
	}
	
	private void onExitConfirm(DialogInterface dialog, int which) {
		ViewUtil.finishWithResult(this);
	}
	
	private void onPasswordEntered(long idReal, String password) {
		sendSetObj(idReal, JNIOCommon.MakeOsCloudPasswdKey(password));
	}

	@Override
	public void	onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	} 
	/**
	 * loadInitData runs before the layout, so a missing bundle finishes without building any UI.
	 * The group-space mode listens for commands 562, 570 and 572; the cloud mode listens for 744,
	 * 746, 754 and 756.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!loadInitData()) { finish(); return; }
		
		setContentView(R.layout.list_title_bar);

		listView = (ListView) findViewById(R.id.listView_l);

		titleBar = new TitleBar(this);
		
		setupTitles();
		
		listView.setOnItemClickListener(this);

		titleBar.setClickListener(this, true);
				
		adapter = new ListItemAdapter(this, items);	
		listView.setAdapter(adapter);
		
		String title = "";
		if (qunId != 0) {
			title = StringRes.get("上传对象");
		} else if (objType == 0) {
			title = osCloudObjHdr != null ? StringRes.get("分组属性") : StringRes.get("新建分组");
		} else {
			title = osCloudObjHdr != null ? StringRes.get("对象属性") : StringRes.get("上传对象");
		}
		ViewUtil.setText(titleBar.title, title);
		
		if (qunId != 0) {
			OmCmdCallback.SetCmdCallbackExt(562, true, 0, this, company);
			OmCmdCallback.SetCmdCallbackExt(570, true, 0, this, company);
			OmCmdCallback.SetCmdCallbackExt(572, true, 0, this, company);
		} else {
			OmCmdCallback.SetCmdCallbackExt(744, true, 0, this, company);
			OmCmdCallback.SetCmdCallbackExt(746, true, 0, this, company);
			OmCmdCallback.SetCmdCallbackExt(754, true, 0, this, company);
			OmCmdCallback.SetCmdCallbackExt(756, true, 0, this, company);
		}
		
		refreshItems();
	}
	
	/**
	 * Unregisters all seven command ids whatever the mode was, then frees the send buffer, the
	 * pending messages and any task. It also clears the static selection ids and lowers the
	 * uploading flag.
	 */
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(562, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(570, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(572, false, 0, this, company);
		
		OmCmdCallback.SetCmdCallbackExt(744, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(746, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(754, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(756, false, 0, this, company);
		
		JNIOmClient.FreeSendUnitBuf(company);
		clearPendingMsgs();//清除上次保存信息
		if (downloadHandle != 0) {
			JNICompOsData.DelCompOsDownload(downloadHandle);
			downloadHandle = 0;
		}
		aldadorMapActivity.uploading = false;
		if (MapObjSelActivity.selectedIds != null) {
			MapObjSelActivity.selectedIds = null;
		}
		if (MapObjSelActivity.lastObjIds != null) {
			MapObjSelActivity.lastObjIds = null;//清除上次保存信息
		}
		
		aldadorMapActivity mainActivity = AppGlobals.mainActivity;
		if (mainActivity != null) mainActivity.refreshMapView(707);
		
		super.onDestroy();
	}
	
	/**
	 * The name and comment rows open an editable text screen whose request code is the row id; the
	 * name editor is single-line. Row 41 opens the object menu, and every other row is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == listView) {
			ListItem item = items.get(position);
			if (item == null) return;

			StringRes.debugLog(item.id);
			Bundle bundle;
			switch (item.id) {
			case 21:
			case 22:
				bundle = new Bundle();
				bundle.putString("sTitle", item.title);
				String text = null;
				if (item.id == 21) text = name;
				else if (item.id == 22) text = comment;
				
				bundle.putString("strTxtInfo", text != null ? text : "");
				bundle.putBoolean("bEditable", true);
				
				if (item.id == 21) bundle.putBoolean("bSingleLine", true);
				
				ViewUtil.startForResult(this, TextInfoActivity.class, item.id, bundle);
				break;
			case 41:
				showAddMenu();
				break;
			default:
				break;
			}
		}
	}
	//刷新items列表
	public void refreshItems() {
		// Owner and password rows appear only for an existing entry, followed by a blank separator
		// row, and the comment row is left out in group space.
		items.clear();

		ListItem item;

		// 名称
		item = new ListItem(StringRes.get("名称"), 21);
		item.value = name;
		item.style = 32768;
		items.add(item);
		
		if (qunId == 0) {// 备注
			item = new ListItem(StringRes.get("备注"), 22);
			item.style = 32768;
			item.value = comment != null ? comment : "";
			items.add(item);
		}
		
		if (osCloudObjHdr != null) {
			item = new ListItem(StringRes.get("拥有者"), 31);
			item.value = JNIOCommon.GetFndNickText(osCloudObjHdr.idUser, company, true);
			item.style = 32768;
			item.enabled = false;
			items.add(item);
			
			item = new ListItem(StringRes.get("使用访问密码"), 32);
			item.value = StringRes.get(osCloudObjHdr.idCrypt > 0 ? "是" : "否");//是否需要密码
			item.style = 32768;
			item.enabled = false;
			items.add(item);
			
			item = new ListItem("", -1);
			items.add(item);
		}
		
		if (objType > 0 || qunId != 0) {
			item = new ListItem(StringRes.get("对象"), 41);
			int tFileLen = JNIOMapSrv.GetFndMsgLen(fndMsgHandle);//对象数据长度
			// With no pending message on an existing entry, the header's stored length is shown;
			// otherwise the message length plus attaLen, e.g. 2048 + 1000 shows 3048 bytes.
			int nLenShow = tFileLen == 0 && osCloudObjHdr != null ? osCloudObjHdr.nDataLen : (int)(tFileLen + attaLen);
			item.value = dataSizeText = JNIOCommon.hfmtbytes(nLenShow);
			item.style = 32768;
			items.add(item);
			
			// The count in brackets appears only for unmerged attachments held in attaIds; merged
			// ones show just their total size.
			if (attaLen > 0 ) {
				int nAttaCount = 0;
				if (attaIds != null) nAttaCount = attaIds.length;
				
				String countInfo = nAttaCount > 0 ? StringRes.format("(%d)", nAttaCount) : "";
				String text = StringRes.format("%s: %s%s", StringRes.get("附件"), JNIOCommon.hfmtbytes(attaLen), countInfo);
				
				item = new ListItem(text, -1);
				items.add(item);
			}
		}
		
		adapter.notifyDataSetChanged();
	}	
	
	/**
	 * Resets every piece of pending payload state: both messages are released through FreeSrvMsg
	 * and zeroed, and the attachment ids and length are forgotten.
	 */
	void clearPendingMsgs() {
		attaIds = null;
		attaLen = 0;
		
		if (fndMsgHandle != 0) {
			JNIOMapSrv.FreeSrvMsg(fndMsgHandle, 1);
			fndMsgHandle = 0;
		}
        if (mergedMsgHandle != 0) {
			JNIOMapSrv.FreeSrvMsg(mergedMsgHandle, 1);
			mergedMsgHandle = 0;
		}

	}
	
	/**
	 * The GEE entry is offered only when IsGeeAllow returns true; every other entry is always
	 * listed.
	 */
	void showAddMenu() {
		ActionSheet acs = new ActionSheet();
		acs.add(StringRes.get("收藏夹"), () -> pickFavoriteObj(this));
		acs.add(StringRes.get("附件"), () -> pickSignAttachment(this));
		acs.add(StringRes.get("文件"), () -> pickFile(this));
		acs.add(StringRes.get("备注模板"), () -> pickCommentTemplate(this));
		acs.add(StringRes.get("自定义地图"), () -> pickCustomMap(this));
		acs.add(StringRes.getWithContext("单数", "关联点"), () -> pickRelatePoint(this));
		acs.add(StringRes.getWithContext("单数", "关联点方案"), () -> pickRelateProj(this));
		acs.add(StringRes.get("横轴墨卡托投影坐标"), () -> pickMercatorCoord(this));
		acs.add(StringRes.format("%s[%s]", StringRes.get("自定义图案"), StringRes.get("图片")), () -> pickImagePattern(this));
		acs.add(StringRes.format("%s[CAD]", StringRes.get("自定义图案")), () -> pickCadPattern(this));
		if (JNIOmClient.IsGeeAllow(false)) {
			acs.add(StringRes.get("GEE协议服务"), () -> startGeeService());
		}
		acs.add(StringRes.get("网页插件"), () -> pickWebPlugin());
		acs.add(StringRes.get("轨迹扩展属性"), () -> pickTrackAttrs());
		
		InputDialog.showActionSheet(this, StringRes.get("对象"), acs);
	}
	//处理服务器命令回调
	@Override
	public void onServerCmd(CmdEvent ev) {
		// All seven registered command ids share one path. A negative result code cancels with a
		// localised message. Otherwise DealCmd advances the task, and its return value either
		// cancels, finishes, or updates the title with progress.
		int cmdId = ev.cmd;
		int errCode = ev.result;
		int flag = ev.flag;
		long timem = ev.longParam;
		int lenUnit = ev.intParam;
		StringRes.debugLog(cmdId, errCode, flag, timem, lenUnit);
		switch (cmdId) {
		case 744:
		case 746:
		case 756:
		case 754:
		case 562:
		case 572:
		case 570:
			if (downloadHandle == 0) {
				oFun.showTip(this, StringRes.get("未知错误"));
				return;
			}
			
			if (errCode < 0) {
				oFun.showTip(this, JNIOMultiLang.GetOsCloudSetErrString(errCode));
				cancelUpload();
				return;
			}
			
			int ret = JNICompOsData.DealCmd(downloadHandle, company, flag, cmdId, errCode, lenUnit, timem);
			if (ret < 0) {
				cancelUpload();
				// A server too old for related attachments shows an alert whose OK finishes the
				// screen with a result; any other failure shows only a tip.
				if (ret == CoordConst.UPLOAD_ERR_OLD_SERVER) {
					DialogInterface.OnClickListener onOkButton = (dialog, which) -> onExitConfirm(dialog, which);
					String strInfo = StringRes.get("服务器版本太低，不支持上传关联附件");
					oFun.showAlertWithListener(this, null, strInfo, onOkButton);
				} else {
					oFun.showTip(this, StringRes.get("未知错误"));
				}
				return;
			}
			if (ret == CoordConst.UPLOAD_DONE) {//成功
				// cancelUpload runs before finishing, so the task is freed and downloadHandle is
				// already 0 by the time onDestroy runs.
				cancelUpload();
				ViewUtil.finishWithResult(this);
			}
			//刷新窗口进度条
			else if (ret == CoordConst.UPLOAD_PROGRESS) {
				String progressText = JNICompOsData.GetUploadPerInfo(downloadHandle, company, errCode);
				ViewUtil.setText(titleBar.title, progressText);
			}
			break;
		}
	}
}
