/*
 * Lists local map attachments and one user's cloud attachments in two tabbed lists, and copies
 * them between the two sides. onCreate registers native command handlers, builds the user chooser
 * and requests space limits. The limits reply sets the header text and shareFlag, then requests
 * the cloud list, and the cloud list reply enables the buttons. Uploads and downloads move one
 * item at a time: continueUpload or continueDownload sends a request and returns, and the matching
 * reply in onCmdCallback advances the index and calls them again until finishSync. progressDialog
 * being non-null marks a running sync, and most transfer steps check it before acting.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as its own listener for clicks, row taps, tab changes, native command replies and both
 * countdown timers; onTimer and onCmdCallback tell sources apart by identity or command code.
 */
public class CloudAttaMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, CountdownTimer.Callback, RadioGroup.OnCheckedChangeListener {

	TextView titleView;
	Button titleLeftButton;
	Button titleRightButton;
	Button uploadButton;
	Button downloadButton;
	Button shareButton;
	TextView userTextView;
	Button userButton;
	ListView localList;
	ListView cloudList;

	RadioGroup radioGroup;
	RadioButton radioLoc;
	RadioButton radioCloud;
	
	/**
	 * Read from the intent and passed to every native client call. In company mode no attachment
	 * socket is created and checkCloudLimit always passes.
	 */
	boolean isCompany = false;
	/**
	 * Row lists shown by the adapters: a header text row (type -1), a count row (-101 or -102),
	 * then the attachment items, all rebuilt by refreshLists.
	 */
	ArrayList<ListItem> localListItems = new ArrayList<ListItem>();
	ListItemAdapter localAdapter = null;
	ArrayList<ListItem> cloudListItems = new ArrayList<ListItem>();
	ListItemAdapter cloudAdapter = null;
	
	String headerText = "";
	/**
	 * Source data, one ListItem per attachment, whose data holds a VcMapSignAttachment (local) or
	 * VcUserObjAtta (cloud). The same objects are placed in the row lists, so a checked mark
	 * survives a refresh.
	 */
	ArrayList<ListItem> localAttaItems = new ArrayList<ListItem>();
	ArrayList<ListItem> cloudAttaItems = new ArrayList<ListItem>();
	
	/**
	 * Parallel arrays built in onCreate; index 0 is the logged-in user and the rest are friends.
	 */
	String[] userNames;
	Long[] userIds;

	/**
	 * Position of the item now being transferred in uploadItems or downloadItems, advanced both by
	 * the continue loops and by transfer replies.
	 */
	int uploadIndex = 0;
	int downloadIndex = 0;
	/**
	 * Selection snapshots filled by filterChecked when a sync is confirmed.
	 */
	ArrayList<ListItem> uploadItems = new ArrayList<ListItem>();
	ArrayList<ListItem> downloadItems = new ArrayList<ListItem>();
	/**
	 * Last decoded space limits; null while a new request is outstanding, and delete and sync
	 * actions refuse to start until it is set.
	 */
	VcSrvObjLimit srvLimit = null;
	// 0: idle, 1: uploading, 2: downloading
	int syncMode = 0;
	/**
	 * 0 selects the user's own space; otherwise a friend id from userIds.
	 */
	long userId = 0;
	/**
	 * Bit mask read by updateButtons and onCheckedChanged: 8 delete, 4 upload, 1 download.
	 */
	int shareFlag = 0;
	/**
	 * Native handle from NewOmSocketAtta, created only outside company mode and freed in
	 * onDestroy.
	 */
	long objAttaSocket = 0;
	// sync to start once the cloud list arrives: 1 download, 2 upload
	int syncAction = 0;
	/**
	 * Bytes of finished items and the sum of all selected sizes, used for the overall percentage;
	 * skipped and already-current items also count as done.
	 */
	long doneBytes = 0;
	long totalBytes = 0;
	/**
	 * Becomes 1 once skip is chosen in the upload error dialog; after that, -4 and -5 send errors
	 * skip their item without asking.
	 */
	int skipFlag = 0;
	boolean isLocalTab = true;
	int userIndex = 0;
	/**
	 * Scroll tracking shared by both lists: scrollCount rises on every onScroll, lastIdleCount
	 * records it when scrolling stops, and onTimer compares the two.
	 */
	boolean isIdle = false;
	int scrollCount = 0;
	int lastIdleCount = 0;
	CountdownTimer fastScrollTimer;
	int tickCount = 0;
	
	CountdownTimer progressTimer;
	/**
	 * Non-null only while the sync dialog is open; continue loops, updateProgress and transfer
	 * replies return early when it is null.
	 */
	MessageDialog progressDialog = null;
	/**
	 * Set by finishSync so a later press of the dialog's close button in onProgressCancel does not
	 * reload a second time.
	 */
	boolean isCancelled = false;
	
	/**
	 * Both timers call back into this object; onTimer compares the timer reference to decide which
	 * one ticked.
	 */
	public CloudAttaMgrActivity() {
		fastScrollTimer = new CountdownTimer(this);
		progressTimer = new CountdownTimer(this);
	}
	
	@Override
	public void onCmdCallback(CmdEvent ce) {
		final int c = ce.cmd;
		final int flag = ce.flag;
		final int para = ce.para;
		final long uParaExt = ce.paraExt;
		final int iSizeExt = ce.sizeExt;
		
		StringRes.log(c, flag, para, uParaExt, iSizeExt);
		switch(c) {
		case 348: {
			// A nonzero para means the request failed; a timeout alert is shown and nothing else
			// changes, so srvLimit keeps its old value.
			if(para != 0) {
				oFun.showAlert(this, null,
						StringRes.get("从服务器获取信息超时"));
				return;
			}
			// This local shadows the field and is copied to this.srvLimit only at the end of the
			// case.
			VcSrvObjLimit srvLimit = JNIODeco.decodeSrvObjLimit(uParaExt, iSizeExt);
			// A negative flag without a payload still goes on with a freshly constructed object so
			// the not-shared text can be shown.
			if(flag < 0 && srvLimit == null) {
				srvLimit = new VcSrvObjLimit();
			}
			if(srvLimit == null) {
				oFun.showMessage(this, StringRes.fill(StringRes.get("未知错误[%1]"), "decodeSrvObjLimit"));
				return;
			}
			
			String txt;
			// Negative flag: the friend's space is not shared, so shareFlag becomes 0 and no cloud
			// list is requested.
			if(flag < 0) {
				shareFlag = 0;
				txt = StringRes.get("好友的云端空间没有设置分享");
			} else {

				int nCount = srvLimit.nRootCount + srvLimit.nRecycleCount + srvLimit.nAttaCount;
				// The attachment length arrives as two 32-bit halves; high 1 and low 5 give
				// 4294967296 + 5 = 4294967301 bytes.
				long nAttaLen = ((long)srvLimit.nAttaLenHigh << 32) + srvLimit.nAttaLenLow;
				long nDirLen = srvLimit.nRootLen + srvLimit.nRecycleLen + nAttaLen;
				
				if(userId > 0) {
					String privTxt = JNIOCommon.GetAttaSharePrivilegeTxt(srvLimit.iShareFlag);
					
					shareFlag = srvLimit.iShareFlag;
					String spaceTxt = "";
					if(!isCompany) {
						// Remaining space is the count limit minus the count used, and nKByteLimit
						// converted to bytes minus the bytes used, shown in MB; a limit of 1024 KB
						// with 524288 bytes used shows 0.50.
						spaceTxt = StringRes.fill(StringRes.plural("%1个，%2兆", srvLimit.nCountLimit - nCount)
								, srvLimit.nCountLimit - nCount, StringRes.format("%.2f", (srvLimit.nKByteLimit * 1024L - nDirLen) * 1.0 / (1024 * 1024)));
						spaceTxt = StringRes.fill(StringRes.get("好友的云端空间剩余空间为(%1)"), spaceTxt);
					}
					txt = StringRes.format("%s:%s\n%s"
							, StringRes.get("好友分享权限"), privTxt, spaceTxt);
				} else {
					// Own space: 0x0D has bits 8, 4 and 1 set, enabling delete, upload and
					// download; share is gated separately by userId 0.
					shareFlag = 0x0D;
					String strCount = StringRes.fill(StringRes.plural("%1个，%2兆", nCount), nCount, StringRes.format("%.2f", nDirLen * 1.0 / (1024 * 1024)));
					String strRootCount = StringRes.fill(StringRes.plural("%1个，%2兆", srvLimit.nRootCount), srvLimit.nRootCount, StringRes.format("%.2f", srvLimit.nRootLen * 1.0 / (1024 * 1024)));
					String strRecCount = StringRes.fill(StringRes.plural("%1个，%2兆", srvLimit.nRecycleCount), srvLimit.nRecycleCount, StringRes.format("%.2f", srvLimit.nRecycleLen * 1.0 / (1024 * 1024)));
					String strAttaCount = StringRes.fill(StringRes.plural("%1个，%2兆", srvLimit.nAttaCount), srvLimit.nAttaCount, StringRes.format("%.2f", nAttaLen * 1.0 / (1024 * 1024)));
					String strAvailCount = StringRes.fill(StringRes.plural("%1个，%2兆", srvLimit.nCountLimit - nCount), srvLimit.nCountLimit - nCount
							, StringRes.format("%.2f", (srvLimit.nKByteLimit * 1024L - nDirLen) * 1.0 / (1024 * 1024)));
					// Company accounts have no limit, so the remaining-space text is replaced.
					if(isCompany) {
						strAvailCount = StringRes.get("不限制");
					}
					txt = StringRes.fill(StringRes.get("您的云端空间已使用(%1)，其中: \n1. 收藏夹占用(%2)\n2. 回收站占用(%3)\n3. 附件库占用(%4)\n您的云端剩余空间(%5)")
							, strCount, strRootCount, strRecCount, strAttaCount, strAvailCount);
					// Appends the over-limit warning using the same test as checkCloudLimit.
					if(!isCompany && (nCount >= srvLimit.nCountLimit || nDirLen > srvLimit.nKByteLimit * 1024L)) {
						txt += "\n" + StringRes.get("您的云端空间已超出限制，请进入云端管理页面删除部份数据后再执行操作。");
					}
				}
				// Buttons stay disabled until the cloud list arrives and the 364 case calls
				// updateButtons(true).
				updateButtons(false);
				JNIOmClient.SendGetUserObjAttaData(userId, isCompany);
			}
			
			// refreshLists rebuilds the visible tab so its header row shows the new text.
			headerText = txt;
			this.srvLimit = srvLimit;
			refreshLists();
			
		}
		break;
		case 364: {
			// Rebuilds cloudAttaItems from scratch; a null decode is treated as an empty list.
			VcUserObjAtta atas[] = JNIODeco.decodeUserObjAttaArray(uParaExt, iSizeExt);
			if(atas == null) {
				atas = new VcUserObjAtta[0];
			}
			
			cloudAttaItems.clear();
			for (VcUserObjAtta ta : atas) {
				String txt = describeCloudAtta(ta);
				ListItem item = new ListItem(txt, 3);
				item.flags = 131072;
				item.data = ta;
				cloudAttaItems.add(item);
			}
			refreshLists();
			
			// Enables the buttons by shareFlag, then runs a sync asked for by the intent's
			// iSyncAtta value (1 download, 2 upload); the confirm methods reset syncAction, so it
			// runs only once.
			updateButtons(true);
			if(syncAction == 1) {
				confirmDownload();
			} else if(syncAction == 2) {
				confirmUpload();
			}
			
		}
		break;
		case 368: {
			
			// Clearing srvLimit blocks deletes and syncs until new limits arrive, and a successful
			// limits reply requests the cloud list again.
			srvLimit = null;
			JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
			
		}
		break;
		case 360: case 362: case 366: {
			
			// Reads the current transfer state from the native client for this account and socket.
			final VcSrvObjAtta objAtta = JNIOmClient.GetSrvObjAtta(isCompany, objAttaSocket);
			if(objAtta == null) {
				finishSync(StringRes.get("未知错误"));
				return;
			}
			// Without a progress dialog no sync is running, or it was cancelled, so the reply is
			// ignored.
			if(progressDialog == null) {
				return;
			}
			// Case 366 ends the sync on a negative flag; otherwise a matching id adds the uploaded
			// item to the cloud list and counts its bytes before moving to the next item.
			if(c == 366) {
				if(flag < 0) {
					finishSync(JNIOMultiLang.GetSetCloudAttaErrTxt(flag));
					return;
				}
				
				if(objAtta.idAtta != 0) {
					if(uploadIndex < uploadItems.size()) {
						VcMapSignAttachment ta = (VcMapSignAttachment) uploadItems.get(uploadIndex).data;
						if(ta.idAtta == objAtta.idAtta) {
							addCloudItemFromLocal(ta);
						}
						doneBytes += ta.nDataLen;
					}
				}
				
				uploadIndex += 1;
				continueUpload();
				return;
			}
			
			// Data replies go on only for a known attachment id with iDealFlag 2; any other state
			// is ignored while the progress timer keeps polling.
			if(objAtta.idAtta == 0) {
				return;
			} else if(objAtta.iDealFlag != 2) {
				return;
			}
			// Case 360: if the reply matches the current download item, its data is saved locally
			// and the loop goes on; any mismatch ends the sync with an unknown error.
			if(c == 360) {
				
				if(downloadIndex < downloadItems.size()) {
					final VcUserObjAtta ta = (VcUserObjAtta) downloadItems.get(downloadIndex).data;
					if(ta.idAtta == objAtta.idAtta) {
						saveDownloadedAtta(objAtta, ta);
						doneBytes += ta.nDataLen;
						downloadIndex += 1;
						continueDownload();
						return;
					}
				}
				
				finishSync(StringRes.get("未知错误"));
	
			} else {
				
				// Case 362: the current upload item's data has been sent, so its record is set
				// next with sendSetUserAtta, and the 366 case continues from there.
				if(uploadIndex < uploadItems.size()) {
					VcMapSignAttachment ta = (VcMapSignAttachment) uploadItems.get(uploadIndex).data;
					if(ta.idAtta == objAtta.idAtta) {
						sendSetUserAtta();
						return;
					}
				}
				
				finishSync(StringRes.get("未知错误"));
			}
		}
		break;
		case 626: {
			// Hands the flag and socket to LoginAttaServer; onCreate registers this case just
			// before it sends command 625.
			JNIOMapLib.LoginAttaServer(flag, objAttaSocket);
			
		}
		break;
		}
	}
	
	/**
	 * Missing extras leave the defaults: personal account and no pending sync.
	 */
	boolean readIntentExtras() {
		Bundle bd = this.getIntent().getExtras();
		if(bd == null) return true;
		isCompany = bd.getBoolean("bCompany");
		syncAction = bd.getInt("iSyncAtta");
		return true;
	}
	
	void setLabels() {
		ViewUtil.setText(titleView, StringRes.get("云端附件管理"));
		ViewUtil.setText(titleRightButton, StringRes.get("删除云端附件"));
		ViewUtil.setText(uploadButton, StringRes.get("本地添加到云端"));
		ViewUtil.setText(downloadButton, StringRes.get("云端添加到本地"));
		ViewUtil.setText(shareButton, StringRes.get("分享设置"));
		ViewUtil.setText(userButton, StringRes.get("用户"));
		ViewUtil.setText(radioLoc, StringRes.get("本地附件"));
		ViewUtil.setText(radioCloud, StringRes.get("企业附件"));
		ViewUtil.setText(userTextView, StringRes.get("用户"));
	}
	
	/**
	 * Copies src into dst, keeping only checked items when onlyChecked is set. Callers pass
	 * (checked count != 0), so with nothing checked every item is taken.
	 */
	void filterChecked(boolean onlyChecked, ArrayList<ListItem> src, ArrayList<ListItem> dst) {
		dst.clear();
		for (ListItem item : src) {
			if(!item.checked && onlyChecked) {
				continue;
			}
			dst.add(item);
		}
	}
	
	/**
	 * Maps a compare result (0 to 2) or the 3 given to items added during a sync to an icon value;
	 * any other type gets 0.
	 */
	int iconForType(int type) {
		switch(type) {
		case 0:
			return 0;
		case 1:
			return 12;
		case 2:
			return 11;
		case 3:
			return 13;
		}
		return 0;
	}
	/**
	 * Rebuilds only the visible tab's rows, recomputing each item's state and icon against the
	 * other side; the hidden tab is rebuilt when onCheckedChanged switches to it. Needs the
	 * adapters created in onCreate.
	 */
	public void refreshLists() {
		if(isLocalTab) {
			localListItems.clear();
			ListItem item;
			
			item = new ListItem(headerText, -1);
			localListItems.add(item);
			String countTxt = StringRes.plural("本地附件共%1项", localAttaItems.size());
			countTxt = StringRes.fill(countTxt, localAttaItems.size());
			item = new ListItem(countTxt, -101);
			localListItems.add(item);
			
			for (ListItem ta : localAttaItems) {
				int type = compareLocalToCloud((VcMapSignAttachment) ta.data);
				ta.state = type;
				ta.iconRes = iconForType(type);
				localListItems.add(ta);
			}
			localAdapter.notifyDataSetChanged();
		} else {

			cloudListItems.clear();
			ListItem item = new ListItem(headerText, -1);
			cloudListItems.add(item);
			
			String countTxt = StringRes.plural("云端附件共%1项", cloudAttaItems.size());
			countTxt = StringRes.fill(countTxt, cloudAttaItems.size());
			item = new ListItem(countTxt, -102);
			cloudListItems.add(item);
			
			for (ListItem ta : cloudAttaItems) {
				int type = compareCloudToLocal((VcUserObjAtta) ta.data);
				ta.state = type;
				ta.iconRes = iconForType(type);
				cloudListItems.add(ta);
			}
			cloudAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A null database result leaves the local list empty.
	 */
	void loadLocalAttas() {
		localAttaItems.clear();
		VcMapSignAttachment[] sas;
		sas = JNIOMapSrv.DbGetMapSaList(0, 0, false, -1, false, null, null, null);
		if(sas == null) return;
		
		for( VcMapSignAttachment sa : sas) {
			String txt = describeLocalAtta(sa);
			ListItem item = new ListItem(txt, 2);
			item.flags = 131072;
			item.data = sa;
			
			localAttaItems.add(item);
		}
	}
	
	// 0: same on both sides, 1: name differs, 2: missing on the other side
	public int compareLocalToCloud(VcMapSignAttachment sa) {
		// Items are matched by idAtta only; name and extension byte arrays then decide between 0
		// and 1. Modify time is not compared here, unlike in the sync loops.
		for(ListItem item : cloudAttaItems) {
			VcUserObjAtta ta = (VcUserObjAtta) item.data;
			if(sa.idAtta != ta.idAtta) continue;
			if(!Arrays.equals(sa.strName, ta.strName) || !Arrays.equals(sa.strExtTypeName, ta.strExtName)) {
				return 1;
			}
			return 0;
		}
		return 2;
	}
	
	/**
	 * Mirror of compareLocalToCloud that searches the local list and returns the same 0, 1 or 2.
	 */
	public int compareCloudToLocal(VcUserObjAtta ta) {
		for(ListItem item : localAttaItems) {
			VcMapSignAttachment sa = (VcMapSignAttachment) item.data;
			if(sa.idAtta != ta.idAtta) continue;
			if(!Arrays.equals(sa.strName, ta.strName) || !Arrays.equals(sa.strExtTypeName, ta.strExtName)) {
				return 1;
			}
			return 0;
		}
		return 2;
	}
	
	/**
	 * Builds a three-line row text: id, full name joined from name and extension, and a readable
	 * size.
	 */
	public String describeLocalAtta(VcMapSignAttachment sa) {
		StringBuilder sb = new StringBuilder();
		byte fullname[] = JNIOCommon.GetFullExtName(sa.strName, sa.strExtTypeName);
		
		sb.append(StringRes.get("附件ID") + ": " + sa.idAtta + "\n");
		sb.append(StringRes.get("名称") + ": " + StringUtil.fromBytes(fullname) + "\n");
		sb.append(StringRes.get("大小") + ": " + JNIOCommon.hfmtbytes(sa.nDataLen));
		return sb.toString();
	}
	
	/**
	 * Same three-line layout as describeLocalAtta, so rows in both lists read alike.
	 */
	public String describeCloudAtta(VcUserObjAtta ta) {
		StringBuilder sb = new StringBuilder();
		byte fullname[] = JNIOCommon.GetFullExtName(ta.strName, ta.strExtName);
		
		sb.append(StringRes.format("%s: %d", StringRes.get("附件ID"), ta.idAtta));
		sb.append(StringRes.format("\n%s: %s", StringRes.get("名称"), StringUtil.fromBytes(fullname)));
		sb.append(StringRes.format("\n%s: %s", StringRes.get("大小"), JNIOCommon.hfmtbytes(ta.nDataLen)));
		return sb.toString();
	}
	
	/**
	 * Writes the downloaded buffer to local storage under the cloud name, extension and modify
	 * time, then adds a matching row to the local list.
	 */
	void saveDownloadedAtta(VcSrvObjAtta objAtta, VcUserObjAtta ta) {
		JNIOCommon.CheckSaveMapSaBuf(objAtta.pData, objAtta.nDataLen, ta.strName, ta.strExtName, ta.tmModify);
		addLocalItemFromCloud(ta);
	}
	
	/**
	 * Builds a cloud record from the uploaded local attachment so the list shows the upload
	 * without a refetch. State 3, outside the compare results, stays until the next refreshLists
	 * recomputes it.
	 */
	void addCloudItemFromLocal(VcMapSignAttachment ta) {
		VcUserObjAtta ca = new VcUserObjAtta();
		ca.idAtta = ta.idAtta;
		ca.strName = ta.strName;
		ca.strExtName = ta.strExtTypeName;
		ca.nDataLen = ta.nDataLen;
		String txt = describeCloudAtta(ca);
		ListItem item = new ListItem(txt, 3);
		item.flags = 131072;
		item.data = ca;
		item.state = 3;
		item.iconRes = iconForType(3);
		cloudAttaItems.add(item);
		
		insertBeforeHeader(item);
	}
	
	/**
	 * Counterpart of addCloudItemFromLocal for downloads, building a local record from the cloud
	 * one.
	 */
	void addLocalItemFromCloud(VcUserObjAtta ta) {
		VcMapSignAttachment sa = new VcMapSignAttachment();
		sa.idAtta = ta.idAtta;
		sa.strName = ta.strName;
		sa.strExtTypeName = ta.strExtName;
		sa.nDataLen = ta.nDataLen;
		
		String txt = describeLocalAtta(sa);
		ListItem item = new ListItem(txt, 2);
		item.flags = 131072;
		item.data = sa;
		item.state = 3;
		item.iconRes = iconForType(3);
		localAttaItems.add(item);
		
		insertBeforeHeader(item);
	}
	
	/**
	 * Type 2 rows go before the -101 count row and type 3 rows before -102; other types are
	 * ignored. Rows [header, count, A] become [header, new, count, A]. If no count row exists yet,
	 * nothing is inserted, and the adapter is not notified here.
	 */
	void insertBeforeHeader(ListItem item) {
		int headerType;
		switch(item.type) {
		case 2:
			headerType = -101;
			break;
		case 3:
			headerType = -102;
			break;
		default:
			return;
		}
		
		ArrayList<ListItem> rows = (item.type == 3) ? cloudListItems : localListItems;
		int cnt = rows.size();
		for (int i = 0; i < cnt; i++) {
			if(rows.get(i).type == headerType) {
				rows.add(i, item);
				break;
			}
		}
	}
	
	/**
	 * False disables all four buttons; true enables each one by its shareFlag bit, and share only
	 * for the user's own space. For a friend, shareFlag 5 enables upload and download but not
	 * delete or share.
	 */
	void updateButtons(boolean isOk) {
		boolean isDel = isOk && ((shareFlag & 8) != 0);
		boolean isUpload = isOk && ((shareFlag & 4) != 0);
		boolean isDownlaod = isOk && ((shareFlag & 1) != 0);
		boolean isShare = isOk && (userId == 0);
		ViewUtil.setEnabled(titleRightButton, isDel);
		ViewUtil.setEnabled(uploadButton, isUpload);
		ViewUtil.setEnabled(downloadButton, isDownlaod);
		ViewUtil.setEnabled(shareButton, isShare);
	}
	
	/**
	 * Clearing the field makes later replies and continue calls return early; bCancel also frees
	 * the native transfer data, and keep-screen-on is released.
	 */
	void closeProgress(boolean bCancel) {
		if(progressDialog == null) {
			return;
		}
		
		oFun.setKeepScreenOn(AppGlobals.mainContext, false);
		
		progressTimer.stop();
		progressDialog.dismiss();
		progressDialog = null;
		if(bCancel) {
			JNIOmClient.FreeObjAttaData(isCompany);
		}
	}
	
	/**
	 * Returns true once every upload item has been handled. An item whose id, name, extension and
	 * modify time all match the cloud is skipped. An id match with any difference sends only the
	 * record update and waits for its reply. An unknown id starts a data send and waits for its
	 * reply.
	 */
	boolean continueUpload() {
		if(progressDialog == null) {
			return false;
		}
		String retTxt = null;
		final int c = uploadItems.size();
		
		for(;uploadIndex < c; uploadIndex++) {
			VcMapSignAttachment sa = (VcMapSignAttachment) uploadItems.get(uploadIndex).data;
			int state = 0;
			for(ListItem item : cloudAttaItems) {
				VcUserObjAtta ta = (VcUserObjAtta) item.data;
				if(sa.idAtta == ta.idAtta) {
					if(Arrays.equals(sa.strName, ta.strName) && Arrays.equals(sa.strExtTypeName, ta.strExtName)
							&& sa.tModify == ta.tmModify) {
						state = 1;
					} else {
						state = 2;
						sendSetUserAtta();
					}
					break;
				}
			}
			
			// the server reply to sendSetUserAtta() continues the upload
			if(state == 2) {
				break;
			}
			
			if(state == 0) {
				// r 0 means the send started; the loop breaks without counting the bytes, which
				// the 366 case adds when the item completes.
				final int r = JNIOmClient.SendSetObjAttaData(sa.idAtta, 0, isCompany, objAttaSocket);
				if(r == 0) {
					break;
				} else {
					retTxt = JNIOCommon.GetSendObjAttaDataErrInfo(r, sa.idAtta);
					// -4 and -5 are handled per item: first a choice dialog offers retry, skip or
					// end, with progress closed until a choice reopens it. Once skip has been
					// chosen, later such errors skip silently. Other errors end the sync.
					if(r == -4 || r == -5) {
						if(skipFlag == 0) {
							closeProgress(false);
							
							DialogInterface.OnClickListener cbOk = (DialogInterface dialog, int which) -> {
								onUploadRetry(sa, c, dialog, which);
							};
							
							DialogInterface.OnClickListener cbSkip = (DialogInterface dialog, int which) -> {
								onUploadSkip(sa, c, dialog, which);
							};
							
							DialogInterface.OnClickListener cbAbort = (DialogInterface dialog, int which) -> {
								onUploadAbort(dialog, which);
							};
							
							oFun.showChoiceDialog(this, StringRes.get("提示"), retTxt
									, cbOk, StringRes.get("跳过"), cbSkip
									, StringRes.get("不再提示"), cbAbort, StringRes.get("结束"));
							return false;
							
						} else if(skipFlag == 1) {
							doneBytes += sa.nDataLen;
							continue;
						}
					} else {
						finishSync(retTxt);
					}
					break;
				}
			}
			
			// Reached for items already identical in the cloud (state 1).
			doneBytes += sa.nDataLen;
		}
		
		// finishSync runs while syncMode is still 1, so it refetches the cloud limits; syncMode is
		// cleared afterwards.
		if(uploadIndex >= c) {
			finishSync(retTxt);
			syncMode = 0;
		}
		
		return (uploadIndex >= c);
	}
	
	/**
	 * Sets skipFlag, reopens the progress dialog and steps past the failed item, counting its
	 * bytes, before resuming the loop.
	 */
	private void onUploadSkip(VcMapSignAttachment va, int nCount, DialogInterface dialog, int which) {
		skipFlag = 1;
		showProgress(StringRes.get("本地添加到云端"));
		uploadIndex += 1;
		doneBytes += va.nDataLen;
		
		if(continueUpload()) {
			return;
		}
		
		if(uploadIndex >= nCount) {
			finishSync(StringRes.get("错误"));
			syncMode = 0;
		}
	}
	
	/**
	 * The progress dialog was closed before the choice was shown, so finishSync only clears
	 * isAttaSyncing and returns early.
	 */
	private void onUploadAbort(DialogInterface dialog, int which) {
		finishSync(StringRes.get("错误"));
		syncMode = 0;
	}
	
	/**
	 * Reopens the progress dialog and resumes from the next item, counting the failed item's
	 * bytes; the same steps as skip except that skipFlag is left unchanged.
	 */
	private void onUploadRetry(VcMapSignAttachment va, int nCount, DialogInterface dialog, int which) {
		showProgress(StringRes.get("本地添加到云端"));
		uploadIndex += 1;
		doneBytes += va.nDataLen;
		
		if(continueUpload()) {
			return;
		}
		
		if(uploadIndex >= nCount) {
			finishSync(StringRes.get("错误"));
			syncMode = 0;
		}
	}
	
	/**
	 * Sends the current upload item's id, size, modify time, name and extension as a record for
	 * userId; an index past the end ends the sync with an unknown error.
	 */
	void sendSetUserAtta() {
		final int c = uploadItems.size();
		if(uploadIndex >= c) {
			finishSync(StringRes.get("未知错误"));
			return;
		}
		VcMapSignAttachment ma = (VcMapSignAttachment) uploadItems.get(uploadIndex).data;
		VcUserObjAtta ta = new VcUserObjAtta();
		ta.idAtta = ma.idAtta;
		ta.nDataLen = ma.nDataLen;
		ta.tmModify = ma.tModify;
		ta.strName = ma.strName;
		ta.strExtName = ma.strExtTypeName;
		JNIOmClient.SendSetUserObjAttaData(ta, userId, isCompany);
	}
	
	/**
	 * Clears syncAction first so a sync requested through the intent runs at most once. Needs
	 * loaded limits within their bounds and at least one local item.
	 */
	public void confirmUpload() {
		syncAction = 0;
		if(srvLimit == null) {
			oFun.showMessage(this
					, StringRes.get("正在从服务器获取信息,请稍候 ..."));
			return;
		}

		if(!checkCloudLimit()) {
			return;
		}
		
		if(localAttaItems.isEmpty()) {
			oFun.showMessage(this, StringRes.get("没有可同步的附件"));
			return;
		}
		
		// The count is captured for onUploadConfirm: zero means upload every local item, otherwise
		// only the checked ones.
		final int ot = countChecked(localAttaItems);
		
		DialogInterface.OnClickListener cb = (DialogInterface dialog, int which) -> {
			onUploadConfirm(ot, dialog, which);
		};
		if(ot == 0) {
			oFun.showConfirm(this, null, StringRes.get("确定要上传所有本地附件吗？"), cb);
		} else {
			oFun.showConfirm(this, null, StringRes.get("确定要上传选中的本地附件吗？"), cb);
		}
	}
	
	/**
	 * Mirror of confirmUpload for the cloud list, ending in onDownloadConfirm.
	 */
	public void confirmDownload() {
		syncAction = 0;
		if(srvLimit == null) {
			oFun.showMessage(this
					, StringRes.get("正在从服务器获取信息,请稍候 ..."));
			return;
		}
		
		if(!checkCloudLimit()) {
			return;
		}
		
		if(cloudAttaItems.isEmpty()) {
			oFun.showMessage(this, StringRes.get("没有可同步的附件"));
			return;
		}
		
		final int ot = countChecked(cloudAttaItems);
		
		DialogInterface.OnClickListener cb = (DialogInterface dialog, int which) -> {
			onDownloadConfirm(ot, dialog, which);
		};
		
		if(ot == 0) {
			oFun.showConfirm(this, null, StringRes.get("确定要下载所有云端附件吗？"), cb);
		} else {
			oFun.showConfirm(this, null, StringRes.get("确定要下载选中的云端附件吗？"), cb);
		}
	}
	
	/**
	 * Does nothing if a dialog is already open. Otherwise it keeps the screen on, resets
	 * isCancelled and starts progressTimer, whose ticks call updateProgress through onTimer.
	 */
	void showProgress(String title) {
		if(progressDialog != null) {
			return;
		}
		
		oFun.setKeepScreenOn(AppGlobals.mainContext, true);
		
		DialogInterface.OnClickListener cb = (DialogInterface dialog, int which) -> {
			onProgressCancel(dialog, which);
		};
		isCancelled = false;
		progressDialog = oFun.showProgressDialog(this, title
				, StringRes.format("%s ... ", StringRes.get("正在同步"))
				, cb, StringRes.get("取消"));
		progressTimer.start(500, 500);
	}
	
	/**
	 * Builds the dialog text from the native transfer state and the sync indexes. The overall
	 * percentage adds the current item's processed bytes to doneBytes: 3 MB done plus 1 MB
	 * processed out of 8 MB shows 50.00%. Zero lengths skip their percentages, so there is no
	 * division by zero.
	 */
	void updateProgress() {
		if(progressDialog == null) {
			return;
		}
		
		VcSrvObjAtta objAtta = JNIOmClient.GetSrvObjAtta(isCompany, objAttaSocket);
		if(objAtta == null) {
			return;
		}
		int nIndex = 0, nCount = 0;
		// With no active attachment or no sync mode, the message is left as it was.
		if(objAtta.idAtta == 0 || syncMode == 0) {
			return;
		}
		
		String infoTxt;
		String nameTxt;
		
		String sizeInfo = "";
		if(syncMode == 1) {
			VcMapSignAttachment ta = (VcMapSignAttachment) uploadItems.get(uploadIndex).data;
			byte fullname[] = JNIOCommon.GetFullExtName(ta.strName, ta.strExtTypeName);
			nameTxt = StringUtil.fromBytes(fullname);
			infoTxt = StringRes.get("正在上传");
			nIndex = uploadIndex;
			nCount = uploadItems.size();
		} else {
			if(downloadIndex >= downloadItems.size()) {
				return;
			}
			final VcUserObjAtta ta = (VcUserObjAtta) downloadItems.get(downloadIndex).data;
			final byte fullname[] = JNIOCommon.GetFullExtName(ta.strName, ta.strExtName);
			nameTxt = StringUtil.fromBytes(fullname);
			infoTxt = StringRes.get("正在下载");
			nIndex = downloadIndex;
			nCount = downloadItems.size();
		}
		
		if(!nameTxt.isEmpty()) {
			nameTxt = StringRes.format("%s: %s ", StringRes.get("名称"), nameTxt);
		}
		if(objAtta.nDataLen > 0) {
			sizeInfo = StringRes.format("[%.2f%%]", objAtta.nDealLen * 100.0 / objAtta.nDataLen);
		}
		
		if(totalBytes > 0) {
			final long doneBytes1 = doneBytes + objAtta.nDealLen;
			infoTxt += StringRes.format(", %s: %s/%s[%.2f%%] "
					+ ",%s: %d/%d", StringRes.get("总进度")
					, JNIOCommon.hfmtbytes(doneBytes1), JNIOCommon.hfmtbytes(totalBytes)
					, doneBytes1 * 100.0 / totalBytes
					, StringRes.get("数量")
					, nIndex, nCount);
		}
		infoTxt += StringRes.format("\n%s: %d", StringRes.get("附件ID"), objAtta.idAtta);
		
		infoTxt += StringRes.format("\n%s: %s/%s", StringRes.get("大小")
				, JNIOCommon.hfmtbytes(objAtta.nDealLen)
				, JNIOCommon.hfmtbytes(objAtta.nDataLen));
		infoTxt += StringRes.format(" %s", sizeInfo);
		infoTxt += StringRes.format("\n%s", nameTxt);
		
		progressDialog.setMessage(infoTxt);
		progressDialog.refresh();
	}

	/**
	 * Walks downloadItems from downloadIndex. Items already local with the same name, extension
	 * and modify time are skipped. The same id with differences only gets its local record
	 * renamed. The first unknown id starts a data request, and the 360 reply resumes the loop. A
	 * send failure ends the sync with its error text.
	 */
	void continueDownload() {
		if(progressDialog == null) {
			return;
		}
		String txt = null;
		final int c = downloadItems.size();
		
		for(; downloadIndex < c; downloadIndex++) {
			VcUserObjAtta oa = (VcUserObjAtta) downloadItems.get(downloadIndex).data;
			int state = 0;
			for(ListItem item : localAttaItems) {
				VcMapSignAttachment sa = (VcMapSignAttachment) item.data;
				if(sa.idAtta == oa.idAtta) {
					if(Arrays.equals(sa.strName, oa.strName) && Arrays.equals(sa.strExtTypeName, oa.strExtName)
							&& sa.tModify == oa.tmModify) {
						state = 1;
					} else {
						state = 2;
						updateLocalAttaName(oa, item);
					}
					break;
				}
			}
			// Both skipped cases count their size as done so the total percentage stays
			// consistent.
			if(state != 0) {
				doneBytes += oa.nDataLen;
				continue;
			}
			
			final int r = JNIOmClient.SendGetObjAttaData(oa.idAtta, 0, isCompany, objAttaSocket);
			if(r != 0) {
				txt = JNIOCommon.GetSendObjAttaDataErrInfo(r, oa.idAtta);
				finishSync(txt);
				return;
			}
			break;
		}
		
		// txt is still null here, so finishSync reports completion.
		if(downloadIndex >= c) {
			finishSync(txt);
		}
	}
	
	/**
	 * With no dialog open it only clears isAttaSyncing. Otherwise it keeps the dialog open with
	 * its button turned to close and reloads data. After an upload it refetches limits, which in
	 * turn request the cloud list; after a download it reloads the local list.
	 */
	void finishSync(String txt) {
		aldadorMapActivity.isAttaSyncing = false;
		if(progressDialog == null) {
			return;
		}
		
		String infoTxt = "";
		
		if(txt != null) {
			// An unknown error tagged [-10] is replaced by a message saying some attachment files
			// were deleted and their objects should be removed in attachment management.
			if(txt.equals(StringRes.format("%s[-10]", StringRes.get("未知错误")))) {
				txt = StringRes.get("部分附件文件已被删除，请到标签附件库管理中删除不存在的附件对象");
			}
			infoTxt = StringRes.format("%s: %s", StringRes.get("错误"), txt);
		} else {
			infoTxt = StringRes.get("完成");
		}
		
		progressTimer.stop();
		if(syncMode == 1) {
			
			updateButtons(false);
			srvLimit = null;
			JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
		} else {
			
			loadLocalAttas();
			refreshLists();
		}
		
		// Makes the later close press in onProgressCancel only dismiss the dialog.
		isCancelled = true;
		progressDialog.setButtonText(StringRes.get("关闭"));
		progressDialog.setMessage(infoTxt);
		progressDialog.refresh();
		aldadorMapActivity.isAttaSyncing = false;
		// Sends the same change code used when a sync starts, so listeners see the syncing flag
		// cleared.
		if(MainApplication.MapSettings != null) {
			MainApplication.MapSettings.notifyChange(707);
		}
	}
	
	/**
	 * The result picks between checked-only and all-items behaviour in the confirm dialogs.
	 */
	int countChecked(ArrayList<ListItem> items) {
		int ot = 0;
		for (ListItem item : items) {
			if(item.checked) {
				ot++;
			}
		}
		return ot;
	}
	
	/**
	 * Company accounts pass. Otherwise it blocks when the used count reaches nCountLimit or the
	 * used bytes exceed nKByteLimit KB; with nCountLimit 100, a count of 100 blocks and 99 passes.
	 */
	boolean checkCloudLimit() {
		if(isCompany) {
			return true;
		}
		
		if(srvLimit == null) {
			oFun.showMessage(this
					, StringRes.get("正在从服务器获取信息,请稍候 ..."));
			return false;
		}
		
		final int nCount = srvLimit.nRootCount + srvLimit.nRecycleCount + srvLimit.nAttaCount;
		final long nAttaLen = ((long)srvLimit.nAttaLenHigh << 32) + srvLimit.nAttaLenLow;
		final long nDirLen = srvLimit.nRootLen + srvLimit.nRecycleLen + nAttaLen;
		
		if(nCount >= srvLimit.nCountLimit || nDirLen > srvLimit.nKByteLimit * 1024L) {
			oFun.showAlert(this, null,
					StringRes.get("您的云端空间已超出限制，请进入云端管理页面删除部份数据后再执行操作。"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Undoes onCreate: frees native transfer data, stops both timers, unregisters each command
	 * handler and, outside company mode, releases the socket. The syncing flag is cleared in case
	 * the screen closes mid-sync.
	 */
	@Override
	protected void onDestroy() {

		JNIOmClient.FreeObjAttaData(isCompany);
		progressTimer.stop();
		fastScrollTimer.stop();
		
		OmCmdCallback.SetCmdCallbackExt(348, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(364, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(368, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(362, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(366, false, 0, this, isCompany);
		if(!isCompany) {

			OmCmdCallback.SetCmdCallbackExt(626, false, 0, this, false);
			OmCmdCallback.SetCmdCallbackOsaExt(362, false, 0, this, isCompany, objAttaSocket);
			OmCmdCallback.SetCmdCallbackOsaExt(360, false, 0, this, isCompany, objAttaSocket);
			JNIOMapLib.FreeOmSocketAtta(objAttaSocket);
		}
		
		aldadorMapActivity.isAttaSyncing = false;
		if(MainApplication.MapSettings != null) {
			MainApplication.MapSettings.notifyChange(707);
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!readIntentExtras()) {
			finish();
			return;
		}
		
		setContentView(R.layout.cloud_atta_mgr);
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		titleLeftButton = (Button)findViewById(R.id.btn_titleLeft);
		titleRightButton = (Button)findViewById(R.id.btn_titleRight);
		localList = (ListView)findViewById(R.id.listView_l);
		cloudList = (ListView)findViewById(R.id.listView_l1);
		LinearLayout linLayout = (LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		userTextView = (TextView)findViewById(R.id.textView_user);
		userButton = (Button)findViewById(R.id.btn_user);
		uploadButton = (Button)findViewById(R.id.btn_toolLeft);
		downloadButton = (Button)findViewById(R.id.btn_toolRight);
		shareButton = (Button)findViewById(R.id.btn_toolMiddle);
		
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioLoc = (RadioButton)findViewById(R.id.radio_loc);
		radioCloud = (RadioButton)findViewById(R.id.radio_cloud);
				
		setLabels();
		
		ViewUtil.setVisibility(titleRightButton, View.VISIBLE);
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		localList.setOnItemClickListener(this);
		cloudList.setOnItemClickListener(this);
		userButton.setOnClickListener(this);
				
		localList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isIdle = true;
					lastIdleCount = scrollCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isIdle = false;
					if(!localList.isFastScrollEnabled()) {
						localList.setFastScrollEnabled(true);
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				scrollCount++;
			}
		});
		
		cloudList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isIdle = true;
					lastIdleCount = scrollCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isIdle = false;
					if(!cloudList.isFastScrollEnabled()) {
						cloudList.setFastScrollEnabled(true);
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				scrollCount++;
			}
		});
		
		ViewUtil.setVisibility(downloadButton, View.VISIBLE);
		ViewUtil.setVisibility(shareButton, View.VISIBLE);
		uploadButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		localAdapter = new ListItemAdapter(this, localListItems);
		localList.setAdapter(localAdapter);
		cloudAdapter = new ListItemAdapter(this, cloudListItems);
		cloudList.setAdapter(cloudAdapter);
		
		// Command handlers are registered before any request is sent in this method.
		OmCmdCallback.SetCmdCallbackExt(348, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(364, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(368, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(360, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(362, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(366, true, 0, this, isCompany);
		if(!isCompany) {

			// Outside company mode a separate attachment socket is created, 626 is registered,
			// command 625 is sent, and the two data replies are also registered for that socket.
			objAttaSocket = JNIOMapLib.NewOmSocketAtta();
			OmCmdCallback.SetCmdCallbackExt(626, true, 0, this, isCompany);
			JNIOMapLib.SendCommand(625, 0, 0);
			OmCmdCallback.SetCmdCallbackOsaExt(362, true, 0, this, isCompany, objAttaSocket);
			OmCmdCallback.SetCmdCallbackOsaExt(360, true, 0, this, isCompany, objAttaSocket);
		}
		
		updateButtons(false);
		
		// Builds the user chooser with the own account first, then friends, leaving out any entry
		// carrying the own id; labels read "id[name]".
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Long> ids = new ArrayList<Long>();
		UserInfo uInfo = JNIOmClient.GetUserInfo(isCompany);
		names.add(StringRes.format("%d[%s]", uInfo.id, StringUtil.fromBytes(uInfo.strUser)));
		ids.add(uInfo.id);
		
		FndList fl[] = JNIOmClient.GetFndList(true, isCompany);
		if(fl == null) fl = new FndList[0];
		
		for (FndList item : fl) {
			if(uInfo.id == item.idFnd) continue;
			names.add(StringRes.format("%d[%s]", item.idFnd, StringUtil.fromBytes(item.strNick)));
			ids.add(item.idFnd);
		}
		
		userNames = names.toArray(new String[0]);
		userIds = ids.toArray(new Long[0]);
		
		// Starts on the user's own space and requests its limits; the reply chain then loads the
		// cloud list.
		userId = 0;
		ViewUtil.setText(userButton, userNames[0]);
		
		JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
		updateButtons(false);
		
		loadLocalAttas();
		// Checking the local radio fires onCheckedChanged when the checked id changes, which sets
		// list visibility and builds the rows.
		radioGroup.check(radioLoc.getId());
		
		fastScrollTimer.start(100, 100);
	}
	
	/**
	 * Toggles the checked mark on the tapped row of either list. Header and count rows toggle too,
	 * but they are rebuilt on each refresh and are not in the source lists, so only attachment
	 * items affect a selection.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem item = null;
		if(parent == localList) {
			item = localListItems.get(position);
		} else {
			item = cloudListItems.get(position);
		}
		
		if(item == null) {
			return;
		}
		
		StringRes.log(item.type);
		if(item.checked) {
			item.checked = false;
		} else {
			item.checked = true;
		}
		
		if(isLocalTab) {
			localAdapter.notifyDataSetChanged();
		} else {
			cloudAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Index 0 maps to userId 0, the own space, rather than to the own id. Clears the cloud data
	 * and header, disables the buttons and requests the chosen user's limits.
	 */
	private void onUserSelected(DialogInterface dialog, int which) {
		userIndex = which;
		ViewUtil.setText(userButton, userNames[which]);
		userId = (which == 0 ? 0 : userIds[userIndex]);
		
		headerText = "";
		cloudAttaItems.clear();
		refreshLists();
		updateButtons(false);
		
		srvLimit = null;
		JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
		dialog.dismiss();
	}
	
	/**
	 * Snapshots the items to download, sums their sizes into totalBytes, sets syncMode 2, opens
	 * progress and starts the loop at index 0.
	 */
	private void onDownloadConfirm(int ot, DialogInterface dialog, int which) {
		filterChecked(ot != 0, cloudAttaItems, downloadItems);
		if(downloadItems.size() == 0) {
			oFun.showMessage(this
					, StringRes.get("未知错误"));
			return;
		}
		
		doneBytes = 0;
		totalBytes = 0;
		for(ListItem item : downloadItems) {
			final VcUserObjAtta ta = (VcUserObjAtta) item.data;
			totalBytes += ta.nDataLen;
		}
		
		syncMode = 2;
		downloadIndex = 0;
		showProgress(StringRes.get("云端添加到本地"));
		
		aldadorMapActivity.isAttaSyncing = true;
		continueDownload();
		if(MainApplication.MapSettings != null) {
			MainApplication.MapSettings.notifyChange(707);
		}
	}
	
	/**
	 * Collects the ids of the checked cloud items, or of all of them when none is checked, into
	 * one delete request; the buttons are disabled while it is outstanding.
	 */
	private void onDeleteCloudConfirm(int ot, DialogInterface dialog, int which) {
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		filterChecked(ot != 0, cloudAttaItems, items);
		
		final int c = items.size();
		if(c <= 0) {
			oFun.showMessage(this
					, StringRes.get("未知错误"));
			return;
		}
		
		long idAttaIds[] = new long[c];
		for (int i = 0; i < c; i++) {
			ListItem item = items.get(i);
			final VcUserObjAtta uoa = (VcUserObjAtta) item.data;
			idAttaIds[i] = uoa.idAtta;
		}
		
		updateButtons(false);
		JNIOmClient.SendDelUserObjAttaData(idAttaIds, userId, isCompany);	
	}
	
	/**
	 * closeProgress(true) also frees native transfer data. After finishSync has run, isCancelled
	 * is set and nothing more happens; a mid-sync cancel reloads in the same way finishSync would.
	 */
	private void onProgressCancel(DialogInterface dialog, int which) {
		closeProgress(true);
		if(isCancelled) {
			return;
		}
		
		if(syncMode == 1) {
			updateButtons(false);
			srvLimit = null;
			JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
		} else {

			loadLocalAttas();
			refreshLists();
		}
	}
	
	/**
	 * Uses the given row or finds one by id, rebuilds its subtitle from the row's local object,
	 * then writes the cloud name, extension and modify time to the local database.
	 */
	void updateLocalAttaName(VcUserObjAtta ta, ListItem item) {
		if(item == null) {
			for(ListItem it : localAttaItems) {
				final VcMapSignAttachment sa = (VcMapSignAttachment) it.data;
				if(sa.idAtta != ta.idAtta) {
					continue;
				}
				
				item = it;
				break;
			}
		}
		
		if(item != null) {
			String txt = describeLocalAtta((VcMapSignAttachment) item.data);
			item.subtitle = txt;
		}
		final byte nginxBuf[] = oFun.stringToBytes(StringUtil.fromBytes(ta.strName));
		JNIOMapSrv.SetMapSaNameAndExtSave(ta.idAtta, nginxBuf, StringUtil.fromBytes(ta.strExtName), ta.tmModify, 2);
	}
	
	/**
	 * Upload counterpart of onDownloadConfirm, with syncMode 1 and uploadIndex starting at 0.
	 */
	private void onUploadConfirm(int ot, DialogInterface dialog, int which) {
		filterChecked(ot != 0, localAttaItems, uploadItems);
		if(uploadItems.size() == 0) {
			oFun.showMessage(this
					, StringRes.get("未知错误"));
			return;
		}
		
		doneBytes = 0;
		totalBytes = 0;
		for(ListItem item : uploadItems) {
			final VcMapSignAttachment ma = (VcMapSignAttachment) item.data;
			totalBytes += ma.nDataLen;
		}
		
		syncMode = 1;
		uploadIndex = 0;
		
		showProgress(StringRes.get("本地添加到云端"));
		// This is set before continueUpload() runs. If that call finishes the whole sync at once,
		// finishSync() clears the flag again.
		aldadorMapActivity.isAttaSyncing = true;
		continueUpload();
		if(MainApplication.MapSettings != null) {
			MainApplication.MapSettings.notifyChange(707);
		}
	}
	
	/**
	 * Results that ViewUtil.handleActivityResult accepts (non-negative return) stop here; the rest
	 * go to handleResult.
	 */
	@Override
	protected void onActivityResult(int flag, int c, Intent i) {
		super.onActivityResult(flag, c, i);
		if(ViewUtil.handleActivityResult(this, flag, c, i) >= 0) {
			return;
		}
		
		ViewUtil.handleResult(c, i);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onClick(View v) {
		if(v == titleLeftButton) {
			finish();
		} else if(v == titleRightButton){
			// Delete needs loaded limits and a non-empty cloud list; as with syncs, no checked
			// items means every cloud item is deleted.
			if(srvLimit == null) {
				oFun.showAlert(this, null,
						StringRes.get("正在从服务器获取信息,请稍候 ..."));
				return;
			}
			
			if(cloudAttaItems.isEmpty()) {
				oFun.showMessage(this, StringRes.get("云端没有任何附件"));
				return;
			}
			
			final int ot = countChecked(cloudAttaItems);
			
			DialogInterface.OnClickListener cb = (DialogInterface dialog, int which) -> {
				onDeleteCloudConfirm(ot, dialog, which);
			};
			
			if(ot == 0) {
				oFun.showConfirm(this, null, StringRes.get("确定要删除所有云端附件吗？"), cb);
			} else {
				oFun.showConfirm(this, null, StringRes.get("确定要删除选中的云端附件吗？")
						, cb);
			}
		} else if(v == uploadButton) {
			confirmUpload();
		} else if(v == downloadButton) {
			confirmDownload();
		} else if(v == shareButton) {
			// Clears a pending syncAction and requires a VIP account, then opens the share
			// settings screen in the same account mode.
			syncAction = 0;
			if(!oFun.checkVip(this, StringRes.fill(StringRes.get("需要VIP用户才能支持'%1'功能"),
					StringRes.get("附件分享")), 1)) {
				return;
			}
			Bundle bd = new Bundle();
			bd.putBoolean("bCompany", isCompany);
			ViewUtil.startActivity(this, CloudAttaShareSetActivity.class, bd);
		} else if(v == userButton) {
			// The single-choice dialog preselects the current userIndex; the choice is applied in
			// onUserSelected.
			DialogInterface.OnClickListener cb = (DialogInterface dialog, int itemIndex) -> {
				onUserSelected(dialog, itemIndex);
			};
			oFun.showSingleChoice(this, userNames
					, StringRes.get("用户"), Gravity.CENTER, userIndex, cb, null);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.radio_loc) {
			isLocalTab = true;
		} else if(checkedId == R.id.radio_cloud) {
			isLocalTab = false;
		}
		
		ViewUtil.setVisibility(localList, isLocalTab ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(cloudList, isLocalTab ? View.GONE : View.VISIBLE);
		
		boolean isVisible = true;
		// The delete button is shown only on the cloud tab and only when shareFlag has bit 8.
		if(isLocalTab || (shareFlag & 8) == 0) {
			isVisible = false;
		} 
		ViewUtil.setShown(titleRightButton, isVisible);
		refreshLists();
	}
	
	@Override
	public void onTimer(CountdownTimer timer) {
		// Every 10th tick of fastScrollTimer, if the lists are idle and no onScroll has happened
		// since they stopped, both fast-scroll thumbs are turned off; the scroll listeners turn
		// them back on when scrolling starts.
		if(timer == fastScrollTimer) {
			tickCount++;
			// hide the fast scroll thumbs once the lists have stopped scrolling
			if(isIdle && tickCount % 10 == 0 && scrollCount == lastIdleCount) {
				
				if(localList.isFastScrollEnabled()) {
					localList.setFastScrollEnabled(false);
				}
				
				if(cloudList.isFastScrollEnabled()) {
					cloudList.setFastScrollEnabled(false);
				}
			}
		} else if(timer == progressTimer) {
			updateProgress();
		}
	}
	
}
