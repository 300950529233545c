/*
 * Shows one chat conversation and sends new messages to it, for a friend, a group, a team or a
 * list of recipients. Messages are read from the native store through the JNI classes, turned into
 * ChatMsg rows by buildMsgItem, kept in msgList and drawn by MessageAdapter. Text, images, files,
 * voice recordings, map objects and shared settings are all packed into native message handles and
 * go out through sendMsg. Server callbacks registered in onCreate arrive in onCmdEvent and reload
 * or patch rows. A 500 ms timer redraws transfer progress and the voice playback icon. onCreate
 * must read the extras and create mHandler before anything posts to it, and onDestroy turns the
 * callbacks off again.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.AppState;
import com.aldador.aldadorLib.Callback;
import com.aldador.aldadorLib.MenuBuilder;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.RepeatTimer;
import com.aldador.aldadorLib.SpeexRecorder;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.TouchButton;
import com.aldador.aldadorLib.WaitDialog;
import com.aldador.aldadorLib.sDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A single instance is the listener for clicks, the editor send action, chat updates, row actions,
 * media player completion and errors, and both repeat timers. Each callback tells its sources
 * apart by comparing the view, player or timer with the fields below.
 */
public class ChatActivity extends BaseActivity
		implements
			View.OnClickListener,
			TextView.OnEditorActionListener,
			ChatUpdateListener,
			ViewActionListener,
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener,
			RepeatTimer.TimerListener {
	/**
	 * Request code openHistory uses to start a second ChatActivity in history mode. When that
	 * activity returns RESULT_OK, onActivityResult reloads the live list with loadMoreMsgs(false).
	 */
	public static int historyRequestCode = 1;
	/**
	 * Static, so it is shared by every instance. showWaitDialog creates it only while it is null,
	 * dismissWaitDialog clears it on the UI thread, and onDestroy drops the reference.
	 */
	static WaitDialog waitDialog;

	StatusBarToolbar _toolbar;
	TextView txtTitle;
	TextView txtRight;
	TextView txtPrompt;
	LinearLayout llBottom;
	boolean bHistory;
	/**
	 * Id of the open conversation. 0 means a send to every entry of saFndItem, and a negative
	 * value makes sendMsg refuse to send. -100 is stored when the group, team or friend turns out
	 * to be invalid, and onClick then ignores every click.
	 */
	long lValud_idFnd;
	boolean bCompany;
	/**
	 * Time stamp and log id of the newest loaded message. loadNewMsgs passes both to
	 * DbGetSrvMsgNew so that only later messages are fetched, and updateLastMsgKey moves them
	 * forward.
	 */
	int iLastMsgTm;
	long lLastIdLog;
	/**
	 * Adds the "more messages" entry to the menus. loadMoreMsgs sets it for groups, and event 556
	 * sets it when the server reports more history.
	 */
	boolean bHasMoreMsg;
	/**
	 * First native error text met while sendObjects collects objects. The 21104 result handler
	 * resets it to null before each send, so one error per send is shown.
	 */
	String lastErrText;
	ListView lvMsg;
	RelativeLayout rlInput;
	Button btnSend;
	Button btnAddBtn;
	EditText etInput;
	Button sendBBs;
	TouchButton btnVoice;
	LinearLayout llRecording;
	ImageView ivAmp;
	TextView recordTime;
	TextView btnVoiceCancel;
	TextView txtSlide;
	Button btnFirst;
	Button btnPrev;
	Button btnFindRecord;
	Button btnNext;
	Button btnLast;
	/**
	 * Request codes checked in onActivityResult. reqQunInfo and reqQunMem equal the literal codes
	 * 4 and 5 that showQunMenu and showTeamMenu pass to startForResult.
	 */
	final int reqSignAtta = 2;
	final int reqFndSelect = 3;
	final int reqQunInfo = 4;
	final int reqQunMem = 5;
	/**
	 * Same code as the FileSelectActivity request that showOptionsMenu starts for entry 8, so the
	 * chosen plugin folder comes back to the reqWebPlugin branch.
	 */
	public final int reqWebPlugin = 101;
	ArrayList<ChatMsg> msgList = new ArrayList<>();
	MessageAdapter adapter = null;
	boolean isVoice = false;
	/**
	 * Total size in bytes of the local attachments and models found for the objects being sent.
	 * The first dialog button compares it with JNIODef.MAX_SEND_ATTA_BYTE_SIZE before sending
	 * them.
	 */
	long lPendingAttaSize = 0;
	/**
	 * Recipients of a multi send. sendMsg passes each lData to SendFndMsg, and onCreate lists
	 * sData and lData as the only row.
	 */
	sDataObject[] saFndItem = null;
	/**
	 * Set whenever a message is sent or resent, so that onDestroy calls AppContext.updateMsgList
	 * only when something changed.
	 */
	boolean bNeedUpdateMsg = false;
	/**
	 * Both timers report to onTimerTick with this activity as listener, which tells them apart by
	 * identity: timerMsg refreshes rows and timerRecord updates the recording panel.
	 */
	RepeatTimer timerMsg = new RepeatTimer(this);
	RepeatTimer timerRecord = new RepeatTimer(this);
	String userName = "";
	// message paging
	final int pageSize = 20;
	/**
	 * Zero-based page shown in history mode. pageCount is the record count divided by pageSize and
	 * rounded up in onCreate.
	 */
	int pageCur = 0;
	int pageCount = 0;
	/**
	 * Rows added per loadMoreMsgs(true): onCreate sets 50 for groups and 20 otherwise. offset
	 * grows by that amount and, in groups, also by every batch loadNewMsgs appends. A negative
	 * offset stops loadMoreMsgs.
	 */
	int queryCount = 0;
	int offset = 0;
	/**
	 * Read once when the activity is constructed. It decides isMe for group messages and is the
	 * sender id passed to ResendFndMsg.
	 */
	long myUserId = JNIOmClient.GetLoginUserId();

	/**
	 * Item ids of the message context menu, added in onCreateContextMenu and matched in
	 * onContextItemSelected.
	 */
	public final int menuForward = 51;
	public final int menuCopy = 52;
	boolean bIsContextMenuShow = false;
	/**
	 * Log time in seconds of the last row that got a time header. buildMsgItem compares each
	 * message against it, and loadPage and loadMoreMsgs reset it to 0 so the first rebuilt row
	 * shows its time.
	 */
	int iChatTm = 0;

	final int msgKindOne = 1;
	final int msgKindTwo = 2;

	Handler mHandler = null;
	/**
	 * Message id and sign index of the voice item being played, plus the animation frame. They are
	 * read and written only inside synchronized (ChatActivity.this) blocks, so the id and the
	 * index change together.
	 */
	long idPlayMsgLog = 0;
	int iPlaySignIndex = 0;
	int iAnimFrm = 0;
	MediaPlayer mPlayer = null;
	/**
	 * Temporary wav file being played. stopPlayback deletes it and clears the field.
	 */
	String mPlayWavPath = null;
	final String RECORD_FILE_NAME_1 = "recordFile.raw";
	final String RECORD_FILE_NAME_2 = "recordFile.wav";
	/**
	 * Cache paths of the raw PCM capture and of the wav file. The wav path is also the output file
	 * of the SpeexRecorder made in setupVoiceButton.
	 */
	String strRecordFile = oFun.cachePath(RECORD_FILE_NAME_1);
	String strWavRecordFile = oFun.cachePath(RECORD_FILE_NAME_2);
	int recBufSize = 0;
	AudioRecord audioRecord = null;
	long recTime = 0;
	boolean bStopRecord = false;
	boolean bCancelRecord = false;
	boolean bRecording = false;
	/**
	 * Arguments of getMinBufferSize and the AudioRecord constructor. In the Android API a source
	 * of 1 is the microphone, a channel config of 2 is the legacy mono constant and a format of 2
	 * is 16-bit PCM, at 8000 samples per second.
	 */
	final int audioSource = 1;
	final int sampleRateInHz = 8000;
	final int channelConfig = 2;
	final int audioFormat = 2;
	/**
	 * recordVolume is the 0 to 10 level of the last chunk, iSpeexSize counts the raw bytes
	 * written, and totalDuration is in whole seconds. It is iSpeexSize / wavformat, so 40000 bytes
	 * at 16000 bytes per second gives 2.
	 */
	int recordVolume = 0;
	long totalDuration = 0;
	final int defFormat = 1;
	long iSpeexSize = 0;
	/**
	 * Bytes per second of the raw capture (8000 samples times 2 bytes). It is the duration divisor
	 * in recordToFile and the byte rate in the wav header.
	 */
	long wavformat = 16000;
	SpeexRecorder mSpeexRec = null;
	/**
	 * Runs when the SpeexRecorder stops. A true second argument counts as failure: the recording
	 * stops and an error toast is posted. A cancelled take, or one under one second, is discarded.
	 * Otherwise the wav file is encoded into a temporary spx file, which is read back into memory,
	 * and both files are deleted. postVoice then hands the bytes to the handler, which calls
	 * sendVoice.
	 */
	SpeexRecorder.RecordCallback mSpeexRecordCb = (obj, width) -> {
		if (width) {
			stopRecord();
			postToast(StrUtil.tr("\u5f55\u5236\u8bed\u97f3\u5931\u8d25"));
			return;
		}
		if (bCancelRecord) {
			obj.discard();
			return;
		}
		// The duration is cut to whole seconds, so a 0.9 second take becomes 0 and is rejected by
		// the check below.
		totalDuration = (long) obj.getDuration();
		if (totalDuration < 1) {
			obj.discard();
			postToast(StrUtil.fillArgs(StrUtil.trPlural("\u5f55\u97f3\u65f6\u95f4\u4e0d\u80fd\u5c11\u4e8e%1\u79d2", 1L), 1));
			return;
		}
		String fWavPath = strWavRecordFile;
		byte[] bbFileS = StringUtil.toBytes(fWavPath);
		int lDuration = (int) totalDuration;
		String spxPath = oFun.newTempFile("spx");
		byte[] bbFileD = StringUtil.toBytes(spxPath);
		// The native codec takes both paths as byte arrays. On failure both files are deleted, so
		// no partial output stays in the cache.
		if (!JNIOCommon.SpeexEncodeFile(bbFileS, bbFileD)) {
			BitmapCache.deleteFile(fWavPath);
			BitmapCache.deleteFile(spxPath);
			postToast(StrUtil.tr("\u8f6c\u6362wav\u4e3aspx\u5931\u8d25"));
			return;
		}
		byte[] bb = JNIOCommon.hreadfile(bbFileD);
		BitmapCache.deleteFile(fWavPath);
		BitmapCache.deleteFile(spxPath);
		if (bb != null && bb.length != 0) {
			postVoice(bb, lDuration);
			return;
		}
		postToast(StrUtil.tr("\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25"));
	};
	// running sum of squared samples and sample count for the volume meter
	int iNewTouchY = 0;
	int iOldTouchY = 0;
	/**
	 * Group or team id saved when the user confirms leaving it. Event 158 with a zero wParam then
	 * sends command 543 with this id and closes the screen.
	 */
	long lPendingQunId = 0;
	/**
	 * Indexed with Calendar.DAY_OF_WEEK - 1, so Sunday (1) is entry 0 and Saturday (7) is entry 6.
	 */
	String[] weekDays = {StrUtil.tr("\u5468\u65e5"), StrUtil.tr("\u5468\u4e00"), StrUtil.tr("\u5468\u4e8c"),
			StrUtil.tr("\u5468\u4e09"), StrUtil.tr("\u5468\u56db"), StrUtil.tr("\u5468\u4e94"),
			StrUtil.tr("\u5468\u516d")};

	/**
	 * Posted to the UI thread so that worker threads such as sendObjects and sendFile can call it.
	 * The wait flag is cleared even when no dialog exists.
	 */
	public static void dismissWaitDialog() {
		ThreadUtil.runOnUi(() -> {
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			oFun.setAppFlag(AppConfig.FLAG_WAIT_DIALOG, false);
		});
	}

	/**
	 * After confirmation, builds a native config object, attaches it to a new message as a type 48
	 * sign object and formats the message text from it. The config object is freed only after that
	 * text is made, because the text is read from its buffer. The message handle is freed whatever
	 * sendMsg returns, and the list scrolls to the end only on success.
	 */
	private void shareGeeConfig() {
		oFun.showConfirm(ChatActivity.this, null,
				StrUtil.fillArgs(StrUtil.tr("\u786e\u5b9a\u8981\u5206\u4eab[%1]\u914d\u7f6e\u5417\uff1f"),
						StrUtil.tr("GEE\u534f\u8bae\u670d\u52a1")),
				(dialog, which) -> {
					long idCfg = JNIOMapSrv.NewGeEnterpriseCfgP();
					// NewGeEnterpriseCfgP returning 0 means there is nothing to share, so no
					// message is created.
					if (idCfg == 0) return;
					long idFndMsg = JNIOMapSrv.NewFndMsg();
					JNIOmShare.AddFndMsgSignObj(idFndMsg, idCfg, 48);
					String sText = "" + JNIOCommon.FmtObjBufMsgTxt(idCfg, 48, 1);
					JNIOmShare.FreeMapObjItem(idCfg, 48, 1);
					boolean bRet = sendMsg(idFndMsg, StringUtil.toBytes(sText));
					JNIOmShare.FreeSrvMsg(idFndMsg, 1, true);
					if (!bRet) return;
					lvMsg.setSelection(msgList.size() - 1);
				});
	}

	/**
	 * Runs on a worker thread. idFndMsg collects the objects, and idFndMsg1 collects their
	 * attachments when bSendAtta is set. The object tree stays locked while both are filled.
	 * idFndMsg1 is then merged into idFndMsg and freed, the text lists at most 50 numbered
	 * entries, and idFndMsg is sent and freed.
	 */
	private void sendObjects(int[] arrIdObj, int[] arrIdLine, boolean bSendAtta) {
		long idFndMsg = JNIOMapSrv.NewFndMsg();
		long idFndMsg1 = JNIOMapSrv.NewFndMsg();
		JNIOMapSrv.LockObj(true);
		StringBuilder strSignTxt = new StringBuilder();
		int nObjCnt = arrIdObj.length;
		int nShowSignIdx = 0;
		for (int i = 0; i < nObjCnt; ++i) {
			VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(arrIdObj[i], false);
			// Ids that no longer resolve to a tree item are skipped without a number in the text.
			if (objItem == null) continue;
			int idTemp;
			// Items of type 30 are added with their whole group tree, and other items one by one.
			// A return of 0 means nothing was added, so the object gets no text entry.
			if (objItem.iType == 30) {
				idTemp = JNIOmShare.AddFndMsgObjGroupTree(idFndMsg, objItem.lpThis);
			} else {
				idTemp = JNIOmShare.AddFndMsgObjItem(idFndMsg, objItem);
			}
			if (idTemp == 0) continue;
			byte[] bbSign = JNIOMapSrv.GetFndMsgShow2(objItem.lpObjBuf, objItem.iType);
			int iMarkIcon = 0;
			if (objItem.iType == 7) {
				iMarkIcon = JNIOMapSrv.GetObjMapBufMarkIcon(objItem.lpObjBuf);
			}
			// Group trees are listed in the text with type 32 instead of 30, the same type used
			// for the grouped line objects further down.
			int iMsgType = objItem.iType;
			if (iMsgType == 30) {
				iMsgType = 32;
			}
			// only the first 50 objects are listed in the message text
			if (i < 50) {
				// Counts only the objects that were added, so the entries stay numbered 1, 2, 3
				// when some objects are skipped.
				nShowSignIdx++;
				strSignTxt.append(StringUtil.fromBytes(JNIOCommon.FmtSignFndMsgTxt(iMsgType,
						nShowSignIdx, iMarkIcon, bbSign)));
			}
			// Without attachments a pending native error is always looked at. With attachments it
			// is looked at only when CheckAddFndMsgSignAttachObj returns false. The first text
			// found is kept in lastErrText.
			boolean bCheckErr = true;
			if (bSendAtta) {
				bCheckErr = !JNIOCommon.CheckAddFndMsgSignAttachObj(idFndMsg1, objItem.lpThis, true);
			}
			if (bCheckErr && lastErrText == null && JNIOmShare.GetLastOvErrNo() != 0) {
				lastErrText = JNIOmShare.GetLastOvErrTxt1();
			}
		}
		if (nObjCnt >= 50) {
			strSignTxt.append("\n...");
		}
		// The error is shown and the wait dialog closed, but the objects found are still sent
		// below.
		String errText = lastErrText;
		if (errText != null) {
			oFun.showMessage(ChatActivity.this, null, errText);
			JNIOmShare.SetLastOvErrNo(0);
			dismissWaitDialog();
		}
		// Line ids from MapObjSelActivity are wrapped by NewListGroupItem into one group tree.
		// Only when its first item is a type 30 group is the tree added as the next numbered
		// entry: with 3 objects already in the message it becomes entry 4.
		if (arrIdLine != null && arrIdLine.length > 0) {
			long idLst = JNIOCommon.NewListGroupItem(arrIdLine, null, false);
			if (idLst != 0) {
				VcObjItem objItem0 = JNIOMapSrv.GetObjItemObjItem(idLst, 0);
				if (objItem0 != null && objItem0.iType == 30 && objItem0.lpObjBuf != 0) {
					int nMsgCnt = JNIOMapSrv.GetFndMsgCnt(idFndMsg) + 1;
					JNIOmShare.AddFndMsgObjGroupTree(idFndMsg, objItem0.lpThis);
					strSignTxt.append(StringUtil.fromBytes(JNIOCommon.FmtSignFndMsgTxt(32,
							nMsgCnt, 0, JNIOMapSrv.GetFndMsgShow2(objItem0.lpObjBuf, 30))));
					JNIOmShare.CkFreeGroupItemTree(idLst, true);
				}
			}
		}
		// Unlocked only after the grouped lines were read, because they come from the same object
		// tree.
		JNIOMapSrv.UnLockObj(true);
		JNIOmShare.AddFndMsgMsg(idFndMsg, idFndMsg1);
		JNIOmShare.FreeSrvMsg(idFndMsg1, 1, true);
		// The static selection is cleared so that a later 21104 result cannot send the same
		// objects again.
		if (MapObjSelActivity.lastObjIds != null) {
			MapObjSelActivity.lastObjIds = null;
		}
		if (MapObjSelActivity.selectedIds != null) {
			MapObjSelActivity.selectedIds = null;
		}
		boolean bRet = sendMsg(idFndMsg, StringUtil.toBytes(strSignTxt.toString()));
		JNIOmShare.FreeSrvMsg(idFndMsg, 1, true);
		if (!bRet) {
			dismissWaitDialog();
			return;
		}
		// The scroll and the final dismiss are posted to the UI thread because this method runs on
		// a worker thread.
		ThreadUtil.runOnUi(() -> {
			lvMsg.setSelection(msgList.size() - 1);
			dismissWaitDialog();
		});
	}

	/**
	 * Same flow as shareGeeConfig, for the track attribute settings as a type 34 sign object,
	 * after a VIP check that may stop it. The attribute pointer from GetMapTrackAdvAttrP is not
	 * freed here, only the message.
	 */
	private void shareTrackAttr() {
		oFun.showConfirm(ChatActivity.this, null,
				StrUtil.fillArgs(StrUtil.tr("\u786e\u5b9a\u8981\u5206\u4eab[%1]\u914d\u7f6e\u5417\uff1f"),
						StrUtil.tr("\u8f68\u8ff9\u6269\u5c55\u5c5e\u6027")),
				(dialog, which) -> {
					String funName = StrUtil.tr("\u53d1\u9001\u8f68\u8ff9\u6269\u5c55\u5c5e\u6027");
					if (!oFun.checkVip(ChatActivity.this,
							StrUtil.fillArgs(StrUtil.tr("\u53ea\u6709VIP\u7528\u6237\u624d\u652f\u6301'%1'\u529f\u80fd"), funName))) return;
					long lpAdvAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
					if (lpAdvAttr == 0) return;
					long lMsg = JNIOMapSrv.NewFndMsg();
					JNIOmShare.AddFndMsgSignObj(lMsg, lpAdvAttr, 34);
					String sText = "" + JNIOCommon.FmtObjBufMsgTxt(lpAdvAttr, 34, 1);
					boolean bRet = sendMsg(lMsg, StringUtil.toBytes(sText));
					JNIOmShare.FreeSrvMsg(lMsg, 1, true);
					if (!bRet) return;
					lvMsg.setSelection(msgList.size() - 1);
				});
	}

	/**
	 * Does nothing while a dialog exists or while no ChatActivity is registered in AppContext,
	 * since the dialog is attached to that activity. The text is strInfo followed by a translated
	 * suffix.
	 */
	static void showWaitDialog(String strInfo) {
		if (waitDialog == null && AppContext.chatActivity != null) {
			oFun.setAppFlag(AppConfig.FLAG_WAIT_DIALOG, true);
			String text = StrUtil.format("%s, %s ...", strInfo, StrUtil.tr("\u8bf7\u7a0d\u5019"));
			waitDialog = oFun.createWaitDialog(AppContext.chatActivity, text, null);
		}
	}

	/**
	 * Static, so other screens can offer the same choices. Entries 0 and 1 act on idObj, and
	 * entries 2 and 3 pass -1 in its place. Entries 1 and 3 first open MapGroupSelActivity with
	 * request 10002, and that result comes back to onActivityResult with the message id and object
	 * index wrapped in oBundleData.
	 */
	public static void showObjOptions(Activity context, long idMsg, int idObj, Callback resendMessage_func,
									  boolean bCompany, boolean bQunMsg) {
		String title = StrUtil.tr("\u6d88\u606f");
		String[] strArrayTmp = new String[]{
				StrUtil.tr("\u663e\u793a\u5f53\u524d\u5bf9\u8c61"), StrUtil.tr("\u6536\u85cf\u5f53\u524d\u5bf9\u8c61"),
				StrUtil.tr("\u663e\u793a\u6240\u6709\u5bf9\u8c61"), StrUtil.tr("\u6536\u85cf\u6240\u6709\u5bf9\u8c61")};
		DialogUtil.showList(context, title,
				strArrayTmp, (dialog, which) -> {
					int idObjSelect = (which == 2 || which == 3) ? -1 : idObj;
					if (which == 0 || which == 2) {
						// show the objects on the map
						ChatActivity.importMsgObjects(context, idMsg, idObjSelect,
								0, bCompany, bQunMsg, resendMessage_func);
					} else if (which == 1 || which == 3) {
						// let the user pick a favorites group first
						Bundle bundle = new Bundle();
						bundle.putLong("lLongData", idMsg);
						bundle.putInt("iIntData", idObjSelect);
						Bundle bundleCoord = new Bundle();
						bundleCoord.putBundle("oBundleData", bundle);
						bundleCoord.putInt("idGroupSel", 1);
						ViewUtil.startForResult(context, MapGroupSelActivity.class, 10002, bundleCoord);
					} else {
						return;
					}
				});
	}

	/**
	 * Loads the message by id. A 0 handle stops here before any dialog is shown. Otherwise the
	 * wait dialog opens and the import runs on a worker thread, which receives the message handle
	 * rather than the id.
	 */
	public static void importMsgObjects(final Activity context, long idMsg, int idObj0, int idGroup,
										boolean bCompany, boolean bQunMsg, Callback resendMessage_func) {
		long lpObjMsg = JNIOMapSrv.DbGetSrvMsgByID(idMsg, bCompany, bQunMsg, true);
		if (lpObjMsg == 0)
			return;
		showWaitDialog(StrUtil.tr("\u6b63\u5728\u52a0\u8f7d\u6570\u636e"));
		ThreadUtil.runAsync(() -> {
			importObjItem(context, lpObjMsg, idObj0, idGroup, resendMessage_func);
		});
	}

	/**
	 * idMsg is the message handle from importMsgObjects. When the objects cannot be read into the
	 * new item, both the message and the item are freed. Every later path frees them too, through
	 * mergeObjGroup or the third dialog button.
	 */
	public static void importObjItem(Activity context, long idMsg, int idObj, int idGroup,
		Callback resendMessage_func) {
		long lpObjItem = JNIOConvObj.NewObjItem();
		if (!JNIOCommon.GetSrvMsgObjItem(lpObjItem, idMsg, idObj)) {
			JNIOMapSrv.FreeSrvMsg(idMsg, 1);
			JNIOmShare.OmFree(lpObjItem);
			dismissWaitDialog();
			return;
		}
		// Only an import into a chosen group, anything other than 0 or 202, is checked. When
		// ClearObjItemGpsEvent(item, true) returns true, a three-button dialog asks what to do.
		// The first button calls it again with false and then merges, the second merges as is, and
		// the third frees everything.
		if (idGroup != 0 && idGroup != 202) {
			if (JNIOMapSrvFunc.ClearObjItemGpsEvent(lpObjItem, true)) {
				String sM = StrUtil.tr("\u68c0\u6d4b\u5230\u60a8\u8981\u6536\u85cf\u7684\u5bf9\u8c61\u5305\u542b\u6709\u6807\u7b7eGPS\u4e8b\u4ef6, \u8fd9\u53ef\u80fd\u4f1a\u9020\u6210\u4e2a\u4eba\u4f4d\u7f6e\u4fe1\u606f\u7684\u6cc4\u6f0f, \u5efa\u8bae\u60a8\u6267\u884c\u6e05\u7a7aGPS\u4e8b\u4ef6\u518d\u6536\u85cf\u64cd\u4f5c");
				DialogInterface.OnClickListener oc1 = (dlg2, wh2) -> {
					JNIOMapSrvFunc.ClearObjItemGpsEvent(lpObjItem, false);
					mergeObjGroup(context, idMsg, lpObjItem, idGroup, resendMessage_func);
				};
				DialogInterface.OnClickListener oc2 = (dlg2, wh2) -> {
					mergeObjGroup(context, idMsg, lpObjItem, idGroup, resendMessage_func);
				};
				DialogInterface.OnClickListener oc3 = (dlg2, wh2) -> {
					JNIOmShare.CkFreeGroupItemTree(lpObjItem, true);
					JNIOMapSrv.FreeSrvMsg(idMsg, 1);
					dismissWaitDialog();
				};
				// The dialog must be shown on the UI thread because this method runs on the import
				// worker thread.
				ThreadUtil.runOnUi(() -> {
					oFun.showThreeButtonDialog(context, null, sM, oc1,
							StrUtil.tr("\u6e05\u7a7a\u518d\u5bfc\u5165"), oc2, StrUtil.tr("\u76f4\u63a5\u5bfc\u5165"), oc3, null);
				});
				return;
			}
		}
		mergeObjGroup(context, idMsg, lpObjItem, idGroup, resendMessage_func);
	}

	/**
	 * An idGroup of 0 selects automatic mode: the objects go into group 202 and the map moves to
	 * their position, without DbSaveCfg. Any other group saves the settings and commits the map
	 * database after the merge. The message is freed before the merge and the item tree after it,
	 * and idRet >= 0 counts as success.
	 */
	public static void mergeObjGroup(Activity context, long idMsg, long lpObjItem, int idGroup,
		Callback resendMessage_func) {
		if (idMsg == 0) return;
		boolean bAutoCfg = idGroup == 0;
		final int idGroup1 = bAutoCfg ? 202 : idGroup;
		ThreadUtil.runAsync(() -> {
			VcLatLngLv goLvLatLng = new VcLatLngLv();
			if (bAutoCfg) {
				// Read before the merge, because the item tree is freed right after
				// MergeObjGroupTreeToMainGroup1.
				goLvLatLng = JNIOMapSrv.GetObjItemTreeLlGo(lpObjItem);
			}
			JNIOCommon.CheckSaveMapSignAttach2(idMsg, 0L);
			JNIOMapSrv.FreeSrvMsg(idMsg, 1);
			int idRet = JNIOMapSrv.MergeObjGroupTreeToMainGroup1(lpObjItem, 0, true, true, idGroup1);
			JNIOmShare.CkFreeGroupItemTree(lpObjItem, true);
			if (idRet >= 0) {
				if (bAutoCfg) {
					if (goLvLatLng != null) {
						oFun.moveMapTo(goLvLatLng);
					}
					// resendMessage_func is run on the UI thread. ChatActivity passes
					// reopenWithBundle, which reopens the chat, and passes null when the import
					// comes from a group selection.
					if (resendMessage_func != null) {
						ThreadUtil.runOnUi(resendMessage_func);
					}
					dismissWaitDialog();
					return;
				}
				if (resendMessage_func != null) {
					ThreadUtil.runOnUi(resendMessage_func);
				}
				JNIOMapSrv.DbSaveCfg(true, true);
				JNIOMapSrv.DbMapCommit();
				dismissWaitDialog();
				oFun.showToast(context, StrUtil.tr("\u64cd\u4f5c\u6210\u529f"));
				return;
			}
			dismissWaitDialog();
			oFun.showToast(context, StrUtil.tr("\u64cd\u4f5c\u5931\u8d25"));
		});
	}

	/**
	 * Opens the item a row action points at, based on its message type or action type. The return
	 * value tells onViewAction whether to free idLog. Types 43, 48 and 54 return false because the
	 * handle is passed on: for 48 the confirm callback frees it.
	 */
	public static boolean openMsgItem(Activity context, final ChatMsg chatMsg, final ContentAction contentAction, long idLog, long idMsg, Callback resendMessage_func,
									  boolean bCompany, boolean bQunMsg) {
		int iType = contentAction.iMsgType;
		// Voice message: the item is saved to a temporary spx file and decoded to a temporary wav
		// file, and RecordAudioActivity gets the wav path. The spx file is deleted whether or not
		// decoding works.
		if (iType == 29) {
			String spxPath = oFun.newTempFile("spx");
			byte[] bbFile = StringUtil.toBytes(spxPath);
			if (!JNIOMapSrv.SaveFndMsgToFile(idLog, contentAction.iSignIndex, null, bbFile)) {
				BitmapCache.deleteFile(spxPath);
				oFun.showToast(context, StrUtil.tr("\u91ca\u653e[spx]\u6587\u4ef6\u5931\u8d25"));
				return true;
			}
			String wavPath = oFun.newTempFile("wav");
			boolean bOk = JNIOCommon.SpeexDecodeFile(bbFile,
					StringUtil.toBytes(wavPath));
			BitmapCache.deleteFile(spxPath);
			if (!bOk) {
				BitmapCache.deleteFile(wavPath);
				String sFmt = StrUtil.tr("\u8f6c\u6362%1\u6587\u4ef6\u4e3a%2\u6587\u4ef6\u5931\u8d25");
				sFmt = StrUtil.fillArgs(sFmt, "spx", "wav");
				oFun.showToast(context, sFmt);
				return true;
			}
			Bundle bundle = new Bundle();
			bundle.putString("strPlayFile", wavPath);
			ViewUtil.start(context, RecordAudioActivity.class, bundle);
		} else if (iType == 23) {
			// File item: the raw bytes are shown in a text dialog titled with the file name taken
			// from sText.
			String sName = contentAction.sText;
			byte[] bb = JNIOMapSrv.GetFndMsg(idLog, contentAction.iSignIndex, null);
			if (bb == null) {
				String sErr = StrUtil.format("%s[bb == null]", StrUtil.tr("\u672a\u77e5\u9519\u8bef"));
				oFun.showToast(context, sErr);
			} else {
				DialogUtil.showText(context, sName, bb);
			}
		} else if (contentAction.iActionType == 13) {
			String filePath = contentAction.sText;
			byte[] bb = JNIOMapSrv.GetFndMsg(idLog, contentAction.iSignIndex, null);
			if (bb == null) {
				String sErr = StrUtil.format("%s[bbData == null]", StrUtil.tr("\u672a\u77e5\u9519\u8bef"));
				oFun.showToast(context, sErr);
				return true;
			}
			VcMemData memData = JNIOCommon.ByteArrayToMemData(bb);
			if (memData == null) {
				oFun.showToast(context, StrUtil.tr("\u5185\u5b58\u5206\u914d\u5931\u8d25"));
				return true;
			}
			Bundle bundle = new Bundle();
			memData.sData = filePath;
			bundle.putSerializable("oMemData", memData);
			ViewUtil.start(context, ShowImgActivity.class, bundle);
		} else if (JNIODef.IS_SIGN_EXT_MSG_TYPE(iType)
				|| iType == 31) {
			int[] iType2 = new int[1];
			long lMsg = JNIOMapSrv.GetFndMsgL(idLog, contentAction.iSignIndex, iType2);
			int objType = iType2[0];
			if (lMsg != 0) {
				if (idMsg == 0) {
					oFun.showToast(context, StrUtil.tr("\u672a\u77e5\u9519\u8bef"));
				} else {
					showObjOptions(context, idMsg, contentAction.iSignIndex, resendMessage_func, bCompany, bQunMsg);
				}
				JNIOMapSrv.FreeOmapBuf(lMsg, objType);
				return true;
			} else {
				String sErr = StrUtil.format("%s[lMsg == null]", StrUtil.tr("\u672a\u77e5\u9519\u8bef"));
				oFun.showToast(context, sErr);
			}
		} else if (iType == 35) {
			// Types 35, 36, 37 and 60 are lists: GetFndMsgObjList returns them and they are cast
			// to the element class before being passed to the matching manager screen as import
			// data.
			VcMercatorArgvExt[] sList = (VcMercatorArgvExt[]) StringUtil.castArray(
					JNIOmShare.GetFndMsgObjList(idLog, 35),
					VcMercatorArgvExt.class);
			Bundle bundle = new Bundle();
			OvSerializableArray.putSerializableArray(bundle, "merListImport", sList);
			ViewUtil.start(context, MerCoordMgrActivity.class, bundle);
		} else if (iType == 36) {
			VcCadCoordAdj[] sList = (VcCadCoordAdj[]) StringUtil.castArray(
					JNIOmShare.GetFndMsgObjList(idLog, 36),
					VcCadCoordAdj.class);
			RelatePtMgrActivity.importRelatePoints(context, sList, true);
		} else if (iType == 37) {
			VcCustomMap[] sList = (VcCustomMap[]) StringUtil.castArray(
					JNIOmShare.GetFndMsgObjList(idLog, 37), VcCustomMap.class);
			Bundle bundle = new Bundle();
			OvSerializableArray.putSerializableArray(bundle, "oarrOvCmImport", sList);
			ViewUtil.startSingle(context, CusMapMgrActivity.class, bundle);
		} else if (iType == 60) {
			VcShapeShowProj[] sList = (VcShapeShowProj[]) StringUtil.castArray(
					JNIOmShare.GetFndMsgObjList(idLog, 60),
					VcShapeShowProj.class);
			Bundle bundle = new Bundle();
			OvSerializableArray.putSerializableArray(bundle, "oarrOvShapeShowProImport", sList);
			ViewUtil.startSingle(context, ShapeShowProjMgrActivity.class, bundle);
		} else if (iType == 47) {
			// The buffer is handed to DesignToolbarActivity through a static setter before that
			// activity starts.
			DesignToolbarActivity.setImportBuf(JNIOmShare.GetFndMsgObjListBuf(idLog, iType), true);
			ViewUtil.start(context, DesignToolbarActivity.class, null);
		} else if (iType == 34) {
			// The attribute buffer is passed to SetTrackAdvAttrActivity as a raw pointer in the
			// bundle. When the item turns out not to be type 34, it is freed and nothing opens.
			int[] out = new int[1];
			long lpAdvAttr = JNIOMapSrv.GetFndMsgL(idLog, contentAction.iSignIndex, out);
			int iType2 = out[0];
			if (iType2 != 34) {
				JNIOMapSrv.FreeOmapBuf(lpAdvAttr, iType2);
				return true;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lpAdvAttrImport", lpAdvAttr);
			ViewUtil.start(context, SetTrackAdvAttrActivity.class, bundle);
		} else if (iType == 42) {
			VcOvRelateProj[] sList = (VcOvRelateProj[]) StringUtil.castArray(
					JNIOmShare.GetFndMsgObjList(idLog, 42), VcOvRelateProj.class);
			RelateProjMgrActivity.importRelateProjs(context, sList, true);
		} else if (iType == 43) {
			CommentTempMgrActivity.startImportHandle(context, idLog, true);
			return false;
		} else if (iType == 44 || iType == 45) {
			FillPatMgrActivity.importPatterns(context, JNIOmShare.GetFndMsgObjListBuf(idLog, iType),
					contentAction.iMsgType == 45, true);
		} else if (iType == 48) {
			oFun.showConfirm(context, null,
					StrUtil.tr("\u786e\u5b9a\u8981\u5bfc\u5165[GEE\u534f\u8bae\u670d\u52a1]\u914d\u7f6e\u5417\uff1f"),
					(dlg2, wh2) -> {
				JNIOMapSrv.SetGeEnterpriseCfg(idLog, true);
				JNIOMapSrv.FreeSrvMsg(idLog, 1);
				ViewUtil.finishWithResult(context, null);
			});
			return false;
		} else if (iType == 54) {
			ObjConvPluginMgrActivity.importPlugins(context, idLog, true);
			return false;
		} else if (iType == 50) {
			// Web plugin. A nonzero platform mask must contain bit 2, and a nonzero iAppVer must
			// not be above the client version. The version in the message is formatted as
			// V(v/100).(v%100/10).(v%10), so 523 gives V5.2.3.
			VcWebPlugin pData = JNIOCommon.GetWebPlugin(JNIOmShare.GetFndMsgObjListBuf(idLog, iType).llData);
			int tmServer = JNIOmClient.GetMyVersion();
			if (pData != null) {
				if (pData.iPlatform != 0 && (pData.iPlatform & 2) == 0) {
					String sTemp = StrUtil.tr("\u8be5\u7f51\u9875\u63d2\u4ef6\u4e0d\u652f\u6301\u5728%1\u5e73\u53f0\u5b89\u88c5");
					sTemp = StrUtil.fillArgs(sTemp, "Android");
					oFun.showToast(context, sTemp);
					return true;
				}
				if (pData.iAppVer != 0 && pData.iAppVer > tmServer) {
					String sVer = StrUtil.format("(V%d.%d.%d)", tmServer / 100, tmServer % 100 / 10, tmServer % 10);
					String sTemp = StrUtil.fillArgs(
							StrUtil.tr("\u8be5\u7f51\u9875\u63d2\u4ef6\u9700\u8981[%1]\u4ee5\u4e0a\u7684\u5ba2\u6237\u7aef\u7248\u672c\u624d\u652f\u6301"),
							sVer);
					oFun.showToast(context, sTemp);
					return true;
				}
			}
			String sTemp;
			if (!JNIOMapSrv.IsVip()) {
				sTemp = StrUtil.tr("\u975eVIP\u7528\u6237\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u7f51\u9875\u63d2\u4ef6,\u60a8\u786e\u5b9a\u8981\u5b89\u88c5\u8be5\u9875\u9762\u63d2\u4ef6\u5417\uff1f");
			} else {
				sTemp = StrUtil.tr("\u60a8\u786e\u5b9a\u8981\u5b89\u88c5\u8be5\u9875\u9762\u63d2\u4ef6\u5417\uff1f");
			}
			// A note is added to the question when a plugin already exists. A loaded plugin is
			// asked through JavaScript to save its data before the new one can replace it.
			if (JNIOCommon.CheckWebPluginExist()) {
				sTemp += StrUtil.format("\n%s: %s", StrUtil.tr("\u63d0\u793a"),
						StrUtil.tr("\u8be5\u64cd\u4f5c\u5c06\u4f1a\u8986\u76d6\u60a8\u5df2\u6709\u914d\u7f6e"));
			}
			if (AppConfig.bWebPluginLoaded) {
				AppContext.mainActivity.webView.loadUrl("javascript:SaveDataToApp()");
			}
			// On confirmation the client service stops, the plugin is extracted into the settings
			// folder, the web socket flag is set, the settings are saved and the services restart.
			// When extraction fails, the services restart without the other steps.
			oFun.showConfirm(context, null, sTemp, (dlg2, wh2) -> {
				JNIOmClient.StopService();
				if (JNIOCommon.ExtraWebPluginToCfgDir(pData) < 0) {
					oFun.showToast(context, StrUtil.tr("\u5b89\u88c5\u9875\u9762\u63d2\u4ef6\u5931\u8d25"));
					oFun.restartServices(true);
					return;
				}
				VcWebSocketConf pConf = JNIOmClient.GetWebSocketConf();
				pConf.iWssFlag = 1;
				JNIOmClient.SetWebSocketConf(pConf);
				AppConfig.setWebPluginEnabled(true);
				oFun.saveConfig();
				oFun.restartServices(true);
				int[] out = new int[1];
				// A nonzero handle means the plugin carries a custom map, and the user is asked
				// whether to import it. Both buttons import and select it. out[0] > 0 makes both
				// report the maps not found among the built-in ones. The first button also opens
				// CusMapMgrActivity with the imported list, and the second just finishes.
				long hFile = JNIOCommon.checkCusMap(out);
				if (hFile != 0) {
					DialogInterface.OnClickListener oc1 = (dlg22, wh22) -> {
						int[] idCusMap = new int[1];
						VcCustomMap[] sList = JNIOCommon.DoImportCusMap(hFile, idCusMap);
						if (out[0] > 0) {
							int[] nameList = JNIOCommon.GetNoInnerMap(hFile);
							if (nameList != null && nameList.length > 0) {
								oFun.showNoInnerMaps(nameList);
							}
						}
						if (idCusMap[0] >= 0) {
							oFun.selectCustomMap(context, idCusMap[0], false, null);
						}
						Bundle bundle = new Bundle();
						OvSerializableArray.putSerializableArray(bundle, "oarrOvCmImport", sList);
						ViewUtil.startSingle(context, CusMapMgrActivity.class, bundle);
					};
					DialogInterface.OnClickListener oc2 = (dlg22, wh22) -> {
						int[] idCusMap = new int[1];
						JNIOCommon.DoImportCusMap(hFile, idCusMap);
						if (out[0] > 0) {
							int[] nameList = JNIOCommon.GetNoInnerMap(hFile);
							if (nameList != null && nameList.length > 0) {
								oFun.showNoInnerMaps(nameList);
							}
						}
						if (idCusMap[0] >= 0) {
							oFun.selectCustomMap(context, idCusMap[0], false, null);
						}
						ViewUtil.finishWithResult(context, null);
					};
					oFun.showTwoButtonDialog(context, null,
							StrUtil.tr("\u68c0\u6d4b\u5230\u7f51\u9875\u63d2\u4ef6\u4e2d\u5305\u542b\u6709\u81ea\u5b9a\u4e49\u5730\u56fe, \u662f\u5426\u8981\u5bfc\u5165\uff1f"),
							oc1, StrUtil.tr("\u662f"), oc2, StrUtil.tr("\u5426"));
				} else {
					ViewUtil.finishWithResult(context, null);
				}
			});
			return true;
		} else {
			return true;
		}
		return true;
	}

	/**
	 * The timer stops first so the panel is no longer updated. For the AudioRecord path,
	 * bStopRecord is set before release so that the loop in recordToFile ends, and audioRecord is
	 * nulled so startRecord can run again.
	 */
	void stopRecord() {
		timerRecord.stop();
		if (mSpeexRec != null) {
			mSpeexRec.stop();
		}
		if (audioRecord != null) {
			bStopRecord = true;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * Once setupVoiceButton has created mSpeexRec, the Speex path is taken and the AudioRecord
	 * code below is skipped. On that path a second start while recording does nothing. The
	 * AudioRecord path needs a positive minimum buffer size and the RECORD_AUDIO permission, where
	 * 0 is PERMISSION_GRANTED. It then starts the capture and runs recordAndSend on a new thread.
	 */
	void startRecord() {
		if (mSpeexRec != null) {
			if (!mSpeexRec.isRecording()) {
				stopPlayback(true);
				if (mSpeexRec.start()) {
					bCancelRecord = false;
					recTime = System.currentTimeMillis();
					timerRecord.start(500, 500);
				}
			}
			return;
		}
		if (audioRecord != null)
			return;
		stopPlayback(true);
		recBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		if (recBufSize <= 0) {
			String sFmt = StrUtil.tr("\u672a\u77e5\u9519\u8bef[%1]");
			oFun.showToast(ChatActivity.this, StrUtil.fillArgs(sFmt, "getMinBufferSize"));
			return;
		}
		if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0) {
			audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, recBufSize);
			audioRecord.startRecording();
			recTime = System.currentTimeMillis();
			bCancelRecord = false;
			bStopRecord = false;
			timerRecord.start(500, 500);
			new Thread() {
				@Override
				public void run() {
					recordAndSend();
				}
			}.start();
		} else {
			// Without permission, a tip dialog is stored on the main activity and permission is
			// requested with code 23002. onRequestPermissionsResult dismisses the tip and handles
			// a denial.
			if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
					AppConfig.setAudioPermAsked(false);
				}
				aldadorMapActivity mainActivity = AppContext.mainActivity;
				if (mainActivity != null) {
					mainActivity.permTipDialog = oFun.showPermissionTip(this, StrUtil.tr("\u5f55\u97f3\u6743\u9650\u4f7f\u7528\u8bf4\u660e"),
							StrUtil.tr("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u5f55\u97f3\u9644\u4ef6\u3001\u6dfb\u52a0\u5f55\u97f3\u5730\u56fe\u52a8\u753b\u3001\u53d1\u9001\u8bed\u97f3\u6d88\u606f\u670d\u52a1"));
				}
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 23002);
			}
		}
	}

	/**
	 * Called every 500 ms by timerRecord. The AudioRecord path prints whole seconds as m:ss and
	 * reads the averaged level from computeVolumeLevel. The Speex path prints mm:ss and asks the
	 * recorder for a level on a 10 step scale, so 75 seconds shows as 1:15 or 01:15.
	 */
	void updateRecordTimer() {
		if (audioRecord != null) {
			long time = totalDuration;
			ViewUtil.setText(recordTime, StrUtil.format("%d:%02d", time / 60, time % 60));
			int iVal = computeVolumeLevel(-1, -1);
			setVolumeIcon(iVal);
		}
		if (mSpeexRec != null) {
			long time = (long) mSpeexRec.getDuration();
			ViewUtil.setText(recordTime, StrUtil.format("%02d:%02d", time / 60, time % 60));
			int iVal = mSpeexRec.getLevel(null, 10);
			setVolumeIcon(iVal);
		}
	}

	/**
	 * History mode delete: removes the stored logs of this conversation, tells the message list
	 * screen to refresh, then closes.
	 */
	void clearMessages() {
		JNIOMapSrv.DbDelLog(0, lValud_idFnd, bCompany);
		AppContext.updateMsgList();
		ViewUtil.closeActivity(this);
	}

	/**
	 * Given as resendMessage_func after an import. It finishes this screen and asks the main
	 * activity to open the same class again with the same id, mode, name and company flag, so the
	 * list is rebuilt from the store.
	 */
	void reopenWithBundle() {
		ViewUtil.finishWithResult(this, null);
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idFnd", lValud_idFnd);
		bundle.putBoolean("bHistory", bHistory);
		bundle.putString("strUserName", userName);
		bundle.putBoolean("bCompany", bCompany);
		AppContext.mainActivity.reopenActivity(getClass(), bundle, null);
	}

	/**
	 * FndSelectActivity returns idLog and the chosen user ids under reqFndSelect. onActivityResult
	 * then resends the log to each user.
	 */
	void forwardMsg(long idMsg) {
		Bundle bundle = new Bundle();
		bundle.putLong("idLog", idMsg);
		bundle.putInt("nFriendListUse", 4);
		bundle.putBoolean("bFndForWard", true);
		bundle.putBoolean("bCompany", bCompany);
		ViewUtil.startForResult(ChatActivity.this, FndSelectActivity.class, reqFndSelect, bundle);
	}

	/**
	 * Linear search over the loaded rows only, so a message on another page or outside the loaded
	 * window gives null.
	 */
	public ChatMsg findMsgById(long msgId) {
		for (ChatMsg chatMsg : msgList) {
			if (chatMsg.loginEventObj == msgId) {
				return chatMsg;
			}
		}
		return null;
	}

	/**
	 * Uses the default locale, and a new formatter on each call.
	 */
	public String formatTime(long msgTime) {
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(msgTime));
	}

	/**
	 * Language values other than 1 and 2 from GetGIntL use the English patterns. A message from
	 * today shows only HH:mm, and one from the day before gets a label in front. Two to six days
	 * back in the same WEEK_OF_MONTH, and not on a Sunday, it gets the weekday name. Otherwise it
	 * gets a month-day pattern, or a pattern with the year when the year differs. The day gap is
	 * counted only within the same month.
	 */
	public String formatDateTime(long msgTime) {
		int lang = JNIOCommon.GetGIntL();
		boolean bEnUS = lang != 1 && lang != 2;

		Calendar myday = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(msgTime);
		int iHour = today.get(Calendar.HOUR_OF_DAY);
		String sPre;
		// Hour buckets for the non-English patterns: before 6, before 12, exactly 12, before 18,
		// and the rest. The English patterns leave the label out.
		if (iHour < 6) {
			sPre = StrUtil.tr("\u51cc\u6668");
		} else if (iHour < 12) {
			sPre = StrUtil.tr("\u65e9\u4e0a");
		} else if (iHour == 12) {
			sPre = StrUtil.tr("\u4e2d\u5348");
		} else if (iHour < 18) {
			sPre = StrUtil.tr("\u4e0b\u5348");
		} else {
			sPre = StrUtil.tr("\u665a\u4e0a");
		}
		String sTime1 = (bEnUS ? "MM-dd " : "M\u6708d\u65e5 " + sPre) + " HH:mm";
		String sTime2 = (bEnUS ? "MMM d, yyyy " : "yyyy\u5e74M\u6708d\u65e5 " + sPre) + " HH:mm";
		if (myday.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			if (myday.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
				int d_day = myday.get(Calendar.DAY_OF_MONTH)
						- today.get(Calendar.DAY_OF_MONTH);
				switch (d_day) {
					case 0:
						return formatTime(msgTime);
					case 1:
						return StrUtil.tr("\u6628\u5929") + " " + formatTime(msgTime);
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						// Example: today Thursday the 14th, message Tuesday the 12th in the same
						// week. d_day is 2 and DAY_OF_WEEK is 3, so weekDays[2] is put before the
						// time.
						if (today.get(Calendar.WEEK_OF_MONTH) == myday.get(Calendar.WEEK_OF_MONTH)) {
							if (today.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
								return weekDays[today.get(Calendar.DAY_OF_WEEK) - 1]
										+ formatTime(msgTime);
							}
							return formatDateLocale(msgTime, sTime1, bEnUS);
						}
						return formatDateLocale(msgTime, sTime1, bEnUS);
					default:
						return formatDateLocale(msgTime, sTime1, bEnUS);
				}
			} else {
				return formatDateLocale(msgTime, sTime1, bEnUS);
			}
		} else {
			return formatDateLocaleYear(msgTime, sTime2, bEnUS);
		}
	}

	/**
	 * Finds the action of type 24, the voice icon buildMsgItem adds, that has the given sign index
	 * in the given message. refreshPlayingIcon swaps its bitmap to animate playback.
	 */
	ContentAction findVoiceMsg(long idLog, int iSignIndex) {
		for (ChatMsg chatMsg : msgList) {
			if (chatMsg.loginEventObj != idLog)
				continue;
			for (Object o : chatMsg.msgActions) {
				ContentAction contentAction = (ContentAction) o;
				if (contentAction.iSignIndex == iSignIndex && contentAction.iActionType == 24) {
					return contentAction;
				}
			}
		}
		return null;
	}

	/**
	 * Builds one display row from a native message handle and returns null when the message has no
	 * items, no header or no detail text. The row gets an optional time header, attachment size
	 * and expiry, a status line with a cancel or resend action, and then its body. The body is
	 * either the embedded "<o .../>" tokens turned into links, images and actions, or every item
	 * listed in order.
	 */
	public ChatMsg buildMsgItem(long idMsg) {
		int nMsgCnt = JNIOMapSrv.GetFndMsgCnt(idMsg);
		if (nMsgCnt == 0) {
			return null;
		}
		VcSrvMessage msg = JNIOMapSrv.GetSrvMessage(idMsg);
		if (msg == null) {
			return null;
		}
		int[] iTypeOut = new int[1];
		byte[] bb = JNIOMapSrv.FmtSrvMsgDetail(idMsg, 0, iTypeOut);
		if (bb == null) {
			return null;
		}
		// The direction value decides isMe, and later the status text, the busy flag and the
		// available actions.
		int dir = JNIOMapSrv.GetSrvMsgDirType(idMsg, bCompany);
		boolean isMe = JNIODef.IS_ME_SRV_MSG_DIR(dir);

		if (iChatTm == 0) {
			iChatTm = msg.iLogTm;
		}
		// only show a time stamp when 5 minutes have passed since the last one
		String sTime;
		// Example: iChatTm 1000 and a message at 1200 gives 1300 > 1200, so no header. A message
		// at 1300 fails the test, gets a header and becomes the new iChatTm. The first message
		// sets iChatTm to its own time, so the equality branch gives it a header.
		if (iChatTm + 300 > msg.iLogTm) {
			if (iChatTm == msg.iLogTm) {
				sTime = formatDateTime(msg.iLogTm * 1000L);
			} else {
				sTime = "";
			}
		} else {
			sTime = formatDateTime(msg.iLogTm * 1000L);
			iChatTm = msg.iLogTm;
		}

		String sFNick;
		// In groups the direction-based isMe is replaced by comparing the sender id with the
		// logged-in user, and the sender's nickname plus a space becomes the row's nick line.
		if (JNIODef.IS_QUN_ID(lValud_idFnd)) {
			String sFNick1 = StringUtil.fromBytes(msg.strNickFrom);
			if (msg.idFrom == myUserId) {
				isMe = true;
			} else {
				isMe = false;
			}
			sFNick = StrUtil.format("%s ", sFNick1);
		} else {
			sFNick = "";
		}
		ChatMsg chatMsg;
		if (JNIODef.IS_QUN_ID(lValud_idFnd)) {
			chatMsg = new ChatMsg(this, msg, isMe, sTime, sFNick);
		} else {
			chatMsg = new ChatMsg(this, msg, isMe, sTime);
		}
		// server side attachments are kept for 7 days
		boolean bExpired = msg.iLogTm < JNIOmClient.GetSrvTime() - 604800;
		boolean bHasExt = false;
		if (msg.iExtType != 0) {
			chatMsg.addText(" ");
			String sTemp = "";
			if (bExpired) {
				if (msg.bExtDataOK == 0) {
					sTemp = StrUtil.tr("\u9644\u4ef6\u5df2\u8fc7\u671f");
				}
			} else {
				if (msg.bExtDataOK == 0) {
					// Days left of the 7 day window, rounded down and capped at 7. A message
					// logged 2.5 days ago gives (604800 - 216000) / 86400 = 4. Under one day the
					// text for one day is used.
					int iDays = (604800 - (JNIOmClient.GetSrvTime() - msg.iLogTm)) / 86400;
					if (iDays > 7) {
						iDays = 7;
					}
					if (iDays < 1) {
						sTemp = StrUtil.fillArgs(StrUtil.trPlural("\u9644\u4ef6\u5c06\u5728%1\u5929\u5185\u8fc7\u671f", 1L), Integer.valueOf(1));
					} else {
						sTemp = StrUtil.fillArgs(StrUtil.trPlural("\u9644\u4ef6\u5c06\u5728%1\u5929\u540e\u8fc7\u671f", iDays), Integer.valueOf(iDays));
					}
				}
			}
			chatMsg.addStyledText(StrUtil.format("%s: %s, %s ", StrUtil.tr("\u9644\u4ef6\u5927\u5c0f"),
					JNIOCommon.hfmtbytes(msg.iExtLen), sTemp), 16);
			bHasExt = true;
		}
		// Messages not in one of the two completed states get a status line, and transfers still
		// in progress are marked busy. Style 17 is used for the two states that finished without
		// the attachment and 18 for the others. refreshMsgStatus and updateSendStatus later find
		// these actions by type and rewrite them.
		if (dir != JNIODef.SRV_MSG_DIR_FND_EXT_OK()
				&& dir != JNIODef.SRV_MSG_DIR_ME_OK()) {
			if (JNIODef.IS_DOING_SRV_MSG_DIR(dir)) {
				chatMsg.bBusy = true;
			}
			byte[] bbTemp = JNIOCommon.GetFndMsgDirTxt(dir);
			int iType = 18;
			if (dir == JNIODef.SRV_MSG_DIR_FND_NO_EXT_OK()
					|| dir == JNIODef.SRV_MSG_DIR_ME_NO_EXT_OK()) {
				iType = 17;
			}
			chatMsg.addText(" ");
			if (!bExpired) {
				chatMsg.addStyledText(StringUtil.fromBytes(bbTemp), iType);
			}
			String sTitle = "";
			int iActionType = 0;
			// Own failed messages get a resend action (21), except in history mode. Other states
			// get a cancel action (19) while not cancelled and not expired. Its title is emptied
			// when the message is completing or not busy, but the action is still added with empty
			// text.
			if (dir == JNIODef.SRV_MSG_DIR_ME_FAILED() && !bExpired) {
				if (!bHistory) {
					sTitle = StrUtil.tr("\u91cd\u53d1");
					iActionType = 21;
				}
			} else if (dir != JNIODef.SRV_MSG_DIR_FND_NO_EXT_OK()) {
				if (dir != JNIODef.SRV_MSG_DIR_ME_CANCEL() && !bExpired) {
					sTitle = StrUtil.tr("\u53d6\u6d88");
					iActionType = 19;
				}
				if (dir == JNIODef.SRV_MSG_DIR_ME_COMPLETING() || !chatMsg.bBusy) {
					sTitle = "";
				}
			}
			if (iActionType != 0) {
				chatMsg.addText(" ");
				chatMsg.addStyledText(sTitle, iActionType);
			}
		}
		if (bHasExt) {
			chatMsg.addText("\n");
		}
		int[] out = new int[1];
		String signTxt = StringUtil.fromBytes(JNIOCommon.FindLinkAndConvert(bb, out));
		int nLinkCnt = out[0];
		// Counts the links FindLinkAndConvert found. Text containing the fixed map-sign link
		// fragment counts as one link even when none was converted, so it takes the token parsing
		// path below.
		int iExtHyperlink = signTxt.contains("maps.example/mapsign") && nLinkCnt == 0 ? 1 : nLinkCnt;
		if (msg.iExtType != 0 || iExtHyperlink != 0) {
			// split the text into plain parts and embedded "<o .../>" objects
			String sObjPrefix = "<o";
			String sObjSuffix = "/>";
			while (true) {
				// Takes the first "<o" and the first "/>" after it. Text before the token becomes
				// plain text, and parsing continues after the token. "hi<o a/>bye" gives "hi", one
				// object, then "bye". An unclosed "<o" ends the loop, and the remainder is added
				// as plain text.
				int p0 = signTxt.indexOf(sObjPrefix);
				if (p0 < 0) break;
				int p1 = signTxt.indexOf(sObjSuffix, p0);
				if (p1 < 0) break;
				if (p0 > 0) {
					chatMsg.addText(signTxt.substring(0, p0));
				}
				p1 += sObjSuffix.length();
				String sSign = signTxt.substring(p0, p1);
				signTxt = signTxt.substring(p1);
				BbsObjArg sTemp = JNIOCommon.GetBbsObjByString(StringUtil.toBytes(sSign));
				if (sTemp == null) continue;
				String sObjName = StringUtil.fromBytes(sTemp.s);
				String sObjInfo = StringUtil.fromBytes(sTemp.s2);
				// Type 27 is a hyperlink. An empty target falls back to the shown name.
				if (sTemp.t == 27) {
					if (sObjInfo.isEmpty()) {
						sObjInfo = sObjName;
					}
					chatMsg.addLink(sObjName, sObjInfo);
				} else {
					Bitmap bitmap;
					int iCmdType;
					// Type 22 is an image. It is loaded from the stored attachment once
					// downloaded, and otherwise shown as a w by h placeholder that
					// refreshMsgStatus replaces later. Action 13 is what openMsgItem and
					// refreshMsgStatus look for.
					if (sTemp.t == 22) {
						if (msg.bExtDataOK != 0) {
							bitmap = BitmapCache.loadMsgImage(this, idMsg, sTemp.i);
						} else {
							bitmap = BitmapCache.createPlaceholder(this, sTemp.w, sTemp.h);
						}
						if (bitmap == null && msg.bExtDataOK != 0) {
							bitmap = BitmapCache.createPlaceholder(this,
									sTemp.w, sTemp.h);
						}
						iCmdType = 13;
					} else if (sTemp.t == 23 || sTemp.t == 29) {
						int idResImg;
						if (sTemp.t == 23) {
							idResImg = DrawableIds.fileIcon;
							iCmdType = 15;
						} else {
							idResImg = DrawableIds.voicePlay;
							iCmdType = 24;
							if (sTemp.iSec > 0) {
								sObjName = StrUtil.format("%d\", %s",
										sTemp.iSec, sObjName);
							}
						}
						bitmap = BitmapCache.loadRes(this, idResImg);
					} else if (JNIODef.IS_SIGN_EXT_MSG_TYPE(sTemp.t)) {
						bitmap = StringUtil.decodeBitmap(oFun.getSignIconBuf(sTemp.t, sTemp.ico, AppConfig.iScale), null);
						iCmdType = 14;
					} else if (JNIODef.IS_CFG_MSG_TYPE(sTemp.t)) {
						bitmap = StringUtil.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf(11, AppConfig.iScale), null);
						iCmdType = 25;
					} else {
						bitmap = null;
						iCmdType = 0;
					}
					if (bitmap != null) {
						chatMsg.addImage(sTemp.i, sTemp.t, sObjName, bitmap, iCmdType);
						chatMsg.addText("\n");
					}
				}
				// Voice, file, sign and config items also get a clickable text entry with action
				// 20. playVoiceMsg accepts action 20 when the message type is 29.
				if (sTemp.t == 29
						|| sTemp.t == 23
						|| JNIODef.IS_SIGN_EXT_MSG_TYPE(sTemp.t)
						|| JNIODef.IS_CFG_MSG_TYPE(sTemp.t)) {
					chatMsg.addAction(sTemp.i, sTemp.t, sObjName, 20);
				}
			}
			if (!signTxt.isEmpty()) {
				chatMsg.addText(signTxt);
			}
			return chatMsg;
		}
		// Without an attachment or links each item is formatted on its own. Sign types become
		// action 14 entries with the item index as sign index, and all other items plain text.
		for (int ii = 0; ii < nMsgCnt; ii++) {
			byte[] bbItem = JNIOMapSrv.FmtSrvMsgDetail(idMsg, ii, iTypeOut);
			if (bbItem == null) continue;
			int typeMsg = iTypeOut[0];
			String sTemp2 = StringUtil.fromBytes(bbItem);
			if (JNIODef.IS_SIGN_MSG_TYPE(typeMsg)) {
				chatMsg.addAction(ii, typeMsg, sTemp2, 14);
			} else {
				chatMsg.addText(sTemp2);
			}
		}
		return chatMsg;
	}

	/**
	 * A new formatter is built for each call, with Locale.ENGLISH when bLocalEn is set and
	 * Locale.CHINESE otherwise.
	 */
	public String formatDateLocale(long time, String format, boolean bLocalEn) {
		SimpleDateFormat g_csdfMMddHHmmByEn = new SimpleDateFormat(format, bLocalEn ? Locale.ENGLISH : Locale.CHINESE);
		return g_csdfMMddHHmmByEn.format(new Date(time));
	}

	/**
	 * Eleven levels, 0 to 10. Any value outside that range shows the level 0 icon.
	 */
	int mapVoiceIcon(int iVal) {
		int[] voiceIconRes = {
				DrawableIds.voiceLevel0,
				DrawableIds.voiceLevel1,
				DrawableIds.voiceLevel2,
				DrawableIds.voiceLevel3,
				DrawableIds.voiceLevel4,
				DrawableIds.voiceLevel5,
				DrawableIds.voiceLevel6,
				DrawableIds.voiceLevel7,
				DrawableIds.voiceLevel8,
				DrawableIds.voiceLevel9,
				DrawableIds.voiceLevel10
		};
		if (iVal < 0 || iVal >= voiceIconRes.length) return voiceIconRes[0];
		return voiceIconRes[iVal];
	}

	/**
	 * Same as formatDateLocale. formatDateTime uses this one for the pattern that includes the
	 * year.
	 */
	public String formatDateLocaleYear(long time, String format, boolean bLocalEn) {
		SimpleDateFormat g_csdfMMddHHmmByEn = new SimpleDateFormat(format, bLocalEn ? Locale.ENGLISH : Locale.CHINESE);
		return g_csdfMMddHHmmByEn.format(new Date(time));
	}

	/**
	 * Created from onCreate, so the Handler is bound to the UI thread's looper and the recording
	 * worker can post to it. what 1 shows obj as a toast. what 2 sends obj as voice bytes with
	 * arg1 as the duration in seconds.
	 */
	void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						Object o1 = msg.obj;
						if (o1 instanceof String) {
							String text = (String) o1;
							oFun.showToast(ChatActivity.this, text);
						}
						break;
					case 2:
						int iDuration = msg.arg1;
						Object o = msg.obj;
						if (o instanceof byte[]) {
							byte[] ab = (byte[]) o;
							sendVoice(ab, iDuration);
						}
						break;
				}
			}
		};
	}

	/**
	 * Creating mSpeexRec here makes startRecord use the Speex path from now on. Its callback is
	 * mSpeexRecordCb.
	 */
	void setupVoiceButton() {
		mSpeexRec = new SpeexRecorder(strWavRecordFile);
		mSpeexRec.setCallback(mSpeexRecordCb);

		// DOWN and MOVE update the two hints depending on whether the finger is above the button.
		// DOWN locks the orientation, checks the permission, shows the recording panel and
		// disables the other buttons. UP and CANCEL undo all of that and stop the recording.
		TouchButton.TouchListener tt = (obj, event) -> {
			if (obj == btnVoice) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE
						|| action == MotionEvent.ACTION_DOWN) {
					String text1;
					String text2;
					if (isSlideUp(event)) {
						text1 = StrUtil.tr("\u677e\u5f00\u624b\u6307, \u53d6\u6d88\u53d1\u9001");
						text2 = StrUtil.tr("\u624b\u6307\u4e0b\u6ed1, \u53d1\u9001\u5f55\u97f3");
					} else {
						text1 = StrUtil.tr("\u677e\u5f00\u624b\u6307, \u53d1\u9001\u5f55\u97f3");
						text2 = StrUtil.tr("\u624b\u6307\u4e0a\u6ed1, \u53d6\u6d88\u53d1\u9001");
					}
					ViewUtil.setText(btnVoiceCancel, text1);
					ViewUtil.setText(txtSlide, text2);
				}
				if (action == MotionEvent.ACTION_DOWN) {
					AppConfig.savedOrientation = oFun.getOrientation(this);
					oFun.lockOrientation(this, true);
					if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
							AppConfig.setAudioPermAsked(false);
						}
						aldadorMapActivity mainActivity = AppContext.mainActivity;
						if (mainActivity != null) {
							mainActivity.permTipDialog = oFun.showPermissionTip(this, StrUtil.tr("\u5f55\u97f3\u6743\u9650\u4f7f\u7528\u8bf4\u660e"),
									StrUtil.tr("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u5f55\u97f3\u9644\u4ef6\u3001\u6dfb\u52a0\u5f55\u97f3\u5730\u56fe\u52a8\u753b\u3001\u53d1\u9001\u8bed\u97f3\u6d88\u606f\u670d\u52a1"));
						}
						ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 23002);
						return;
					}
					btnVoice.setBackgroundResource(DrawableIds.btnVoicePressed);
					ViewUtil.setText(btnVoice, StrUtil.tr("\u677e\u5f00\u7ed3\u675f"));
					ViewUtil.setVisibility(llRecording, View.VISIBLE);
					ViewUtil.setText(recordTime, "00:00");
					setVolumeIcon(0);
					startRecord();
					ViewUtil.setVisibility(txtPrompt, View.VISIBLE);
					ViewUtil.setEnabled(txtRight, false);
					ViewUtil.setEnabled(btnAddBtn, false);
					ViewUtil.setEnabled(sendBBs, false);
					return;
				}
				if (action == MotionEvent.ACTION_UP) {
					oFun.lockOrientation(this, false);
					btnVoice.setBackgroundResource(DrawableIds.btnVoiceNormal);
					ViewUtil.setText(btnVoice, StrUtil.tr("\u6309\u4f4f\u8bf4\u8bdd"));
					ViewUtil.setVisibility(llRecording, View.GONE);
					// sliding up before release cancels the recording
					bCancelRecord = isSlideUp(event);
					stopRecord();
					ViewUtil.setEnabled(txtRight, true);
					ViewUtil.setEnabled(btnAddBtn, true);
					ViewUtil.setEnabled(sendBBs, true);
					ViewUtil.setVisibility(txtPrompt, View.GONE);
					return;
				}
				if (action == MotionEvent.ACTION_CANCEL) {
					oFun.lockOrientation(this, false);
					btnVoice.setBackgroundResource(DrawableIds.btnVoiceNormal);
					ViewUtil.setText(btnVoice, StrUtil.tr("\u6309\u4f4f\u8bf4\u8bdd"));
					ViewUtil.setVisibility(llRecording, View.GONE);
					bCancelRecord = isSlideUp(event);
					stopRecord();
					ViewUtil.setEnabled(txtRight, true);
					ViewUtil.setEnabled(btnAddBtn, true);
					ViewUtil.setEnabled(sendBBs, true);
					ViewUtil.setVisibility(txtPrompt, View.GONE);
				}
			}
		};
		btnVoice.setTouchButtonListener(tt);
	}

	/**
	 * True when the finger's raw Y is above a line one button height above the button's top. Top
	 * 1800 and height 120 put the line at 1680, so rawY 1600 counts as a slide up. A negative
	 * height is replaced by 24.
	 */
	boolean isSlideUp(MotionEvent event) {
		int[] location = new int[2];
		btnVoice.getLocationOnScreen(location);
		int iHeight = btnVoice.getHeight();
		if (iHeight < 0) {
			iHeight = 24;
		}
		location[1] -= iHeight;
		return event.getRawY() < location[1];
	}

	/**
	 * Reads the id and the index under the same lock setPlayingMsg uses, so they always belong to
	 * the same item.
	 */
	boolean isPlayingMsg(long idMsg, int sign) {
		boolean bIsPlay;
		synchronized (ChatActivity.this) {
			bIsPlay = idPlayMsgLog == idMsg && iPlaySignIndex == sign;
		}
		return bIsPlay;
	}

	/**
	 * Blank input sends nothing. Text containing the "<o" or "/>" markers is refused, because
	 * buildMsgItem would parse them as embedded objects. The input clears only when sendMsg
	 * succeeds, which also scrolls the list to the end.
	 */
	void sendInputText() {
		String sendText = ViewUtil.getText(etInput);

		if (!sendText.isEmpty()) {
			if (sendText.contains("<o")) {
				String sFmt = StrUtil.tr("\u5185\u5bb9\u4e0d\u80fd\u542b\u6709'%1'");
				oFun.showMessage(ChatActivity.this, null, StrUtil.fillArgs(sFmt, "<o"));
				return;
			}
			if (sendText.contains("/>")) {
				String sFmt = StrUtil.tr("\u5185\u5bb9\u4e0d\u80fd\u542b\u6709'%1'");
				oFun.showMessage(ChatActivity.this, null, StrUtil.fillArgs(sFmt, "/>"));
				return;
			}
			if (sendMsg(0, StringUtil.toBytes(sendText))) {
				ViewUtil.setText(etInput, "");
				lvMsg.setSelection(msgList.size() - 1);
			}
		}
	}

	/**
	 * ResendFndMsg returns the id of the new copy, and 0 means nothing was resent. The copy is
	 * read back and appended as a new row.
	 */
	public void resendMsg(long msg) {
		long result = JNIOmClient.ResendFndMsg(lValud_idFnd, myUserId, msg, bCompany);
		if (result == 0) {
			return;
		}
		bNeedUpdateMsg = true;
		appendMsgAndRefresh(result);
		lvMsg.setSelection(msgList.size() - 1);
	}

	/**
	 * Runs on the thread startRecord started. It records raw PCM until stopped, then converts it
	 * to wav, rejects takes under one second, encodes to spx, reads the bytes and posts them to
	 * the handler. bRecording is true only while this runs, and every exit path deletes the
	 * temporary files it made.
	 */
	void recordAndSend() {
		if (bStopRecord || bCancelRecord)
			return;

		bRecording = true;
		if (!recordToFile(strRecordFile)) {
			bRecording = false;
			BitmapCache.deleteFile(strRecordFile);
			stopRecord();
			postToast(StrUtil.tr("\u5f55\u5236\u8bed\u97f3\u5931\u8d25"));
			return;
		}

		// A cancel that arrived while the loop was running deletes the raw file before any
		// conversion.
		if (bCancelRecord) {
			bRecording = false;
			BitmapCache.deleteFile(strRecordFile);
			return;
		}
		if (!convertRawToWav(strRecordFile, strWavRecordFile)) {
			bRecording = false;
			BitmapCache.deleteFile(strRecordFile);
			BitmapCache.deleteFile(strWavRecordFile);
			postToast(StrUtil.tr("\u4fdd\u5b58\u6587\u4ef6\u5931\u8d25"));
			return;
		}
		if (totalDuration < 1) {
			bRecording = false;
			BitmapCache.deleteFile(strRecordFile);
			BitmapCache.deleteFile(strWavRecordFile);
			postToast(StrUtil.fillArgs(StrUtil.trPlural("\u5f55\u97f3\u65f6\u95f4\u4e0d\u80fd\u5c11\u4e8e%1\u79d2", 1L), 1));
			return;
		}
		BitmapCache.deleteFile(strRecordFile);
		String fWavPath = strWavRecordFile;
		byte[] bbFileS = StringUtil.toBytes(fWavPath);
		int lDuration = (int) totalDuration;
		String spxPath = oFun.newTempFile("spx");
		byte[] bbFileD = StringUtil.toBytes(spxPath);
		if (!JNIOCommon.SpeexEncodeFile(bbFileS, bbFileD)) {
			bRecording = false;
			BitmapCache.deleteFile(fWavPath);
			BitmapCache.deleteFile(spxPath);
			postToast(StrUtil.tr("\u8f6c\u6362wav\u4e3aspx\u5931\u8d25"));
			return;
		}
		byte[] bb = JNIOCommon.hreadfile(bbFileD);
		BitmapCache.deleteFile(fWavPath);
		BitmapCache.deleteFile(spxPath);
		if (bb != null && bb.length != 0) {
			bRecording = false;
			postVoice(bb, lDuration);
			return;
		}
		bRecording = false;
		postToast(StrUtil.tr("\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25"));
	}

	/**
	 * onClick flips isVoice before calling this. Voice mode hides the keyboard and text box and
	 * shows the hold-to-talk button, with the switch icon showing the keyboard. Text mode does the
	 * reverse and opens the keyboard only when showInput is set.
	 */
	void switchInputMode(boolean showInput) {
		if (isVoice) {
			AppState.hideKeyboard(this, etInput);
			etInput.clearFocus();
			int resId = oFun.isNightMode(this) ? DrawableIds.keyboardNight : DrawableIds.keyboard;
			sendBBs.setBackgroundResource(resId);
			ViewUtil.setVisibility(etInput, View.GONE);
			ViewUtil.setVisibility(btnSend, View.GONE);
			ViewUtil.setVisibility(btnVoice, View.VISIBLE);
			ViewUtil.setText(btnVoice, StrUtil.tr("\u6309\u4f4f\u8bf4\u8bdd"));
		} else {
			int resId = oFun.isNightMode(this) ? DrawableIds.voiceNight : DrawableIds.voice;
			sendBBs.setBackgroundResource(resId);
			ViewUtil.setVisibility(etInput, View.VISIBLE);
			ViewUtil.setVisibility(btnSend, View.VISIBLE);
			ViewUtil.setVisibility(btnVoice, View.GONE);
			if (showInput) {
				etInput.requestFocus();
				AppState.showKeyboard(this, etInput);
			}
		}
	}

	/**
	 * Also called from a worker thread for request 21101. The size is checked on the file length
	 * (negative means an error) and again on the buffer read. An empty file, or one at or above
	 * MAX_UNZIP_MSG_LEN, is refused, and every refusal closes the wait dialog. The message uses
	 * item type 23, and the text is built from the file name.
	 */
	void sendFile(String sPath, String sFName) {
		if (sPath == null) {
			return;
		}
		byte[] bbFile = StringUtil.toBytes(sPath);
		byte[] bbFName = StringUtil.toBytes(sFName);
		long lFileSize = JNIOCommon.hgetfilelen64(bbFile);
		if (lFileSize < 0) {
			oFun.showToast(ChatActivity.this, StrUtil.tr("\u672a\u77e5\u9519\u8bef"));
			dismissWaitDialog();
			return;
		} else if (lFileSize >= JNIODef.MAX_UNZIP_MSG_LEN()) {
			String sDes = StrUtil.fillArgs(StrUtil.tr("\u4e0d\u80fd\u8d85\u8fc7%1"),
					JNIOCommon.hfmtbytes(JNIODef.MAX_UNZIP_MSG_LEN()));
			String sErr = StrUtil.format("%s, %s", StrUtil.tr("\u6587\u4ef6\u592a\u5927"), sDes);
			oFun.showToast(ChatActivity.this, sErr);
			dismissWaitDialog();
			return;
		}
		byte[] buffer = JNIOCommon.hreadfile(bbFile);
		if (buffer == null) {
			oFun.showToast(ChatActivity.this, StrUtil.tr("\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25"));
			dismissWaitDialog();
			return;
		} else if (buffer.length == 0) {
			oFun.showToast(ChatActivity.this, StrUtil.tr("\u6587\u4ef6\u5185\u5bb9\u4e3a\u7a7a"));
			dismissWaitDialog();
			return;
		} else if (buffer.length >= JNIODef.MAX_UNZIP_MSG_LEN()) {
			String sErr = StrUtil.fillArgs(StrUtil.tr("\u4e0d\u80fd\u8d85\u8fc7%1"),
					JNIOCommon.hfmtbytes(JNIODef.MAX_UNZIP_MSG_LEN()));
			oFun.showToast(ChatActivity.this, sErr);
			dismissWaitDialog();
			return;
		}

		long msg = JNIOMapSrv.NewFndMsg();
		if (JNIOMapSrv.AddFndMsg(msg, 23, buffer) == 0) {
			JNIOMapSrv.FreeSrvMsg(msg, 1);
			dismissWaitDialog();
			return;
		}
		boolean bRet = sendMsg(msg, JNIOCommon.FmtFileFndMsgTxt(1, bbFName));
		JNIOMapSrv.FreeSrvMsg(msg, 1);
		if (!bRet) return;
		ThreadUtil.runOnUi(() -> {
			lvMsg.setSelection(msgList.size() - 1);
		});
	}

	/**
	 * A null buffer returns without a message. Width and height come from a bounds-only decode and
	 * go into the message text with the name. The item type is 22.
	 */
	void sendImage(byte[] imageBuffer, String sPath, int iWidth, int iHeight) {
		if (imageBuffer == null) {
			return;
		} else if (imageBuffer.length >= JNIODef.MAX_UNZIP_MSG_LEN()) {
			String sDes = StrUtil.fillArgs(StrUtil.tr("\u4e0d\u80fd\u8d85\u8fc7%1"),
					JNIOCommon.hfmtbytes(JNIODef.MAX_UNZIP_MSG_LEN()));
			String sErr = StrUtil.format("%s, %s", StrUtil.tr("\u6587\u4ef6\u592a\u5927"), sDes);
			oFun.showToast(ChatActivity.this, sErr);
			return;
		}

		long msg = JNIOMapSrv.NewFndMsg();
		if (JNIOMapSrv.AddFndMsg(msg, 22, imageBuffer) == 0) {
			JNIOMapSrv.FreeSrvMsg(msg, 1);
			return;
		}
		boolean bRet = sendMsg(msg, JNIOCommon.FmtImgFndMsgTxt(1, iWidth, iHeight, StringUtil.toBytes(sPath)));
		JNIOMapSrv.FreeSrvMsg(msg, 1);
		if (!bRet) return;
		lvMsg.setSelection(msgList.size() - 1);
	}

	/**
	 * Callable from any thread. Messages posted before initHandler ran are dropped.
	 */
	void postToast(String text) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = text;
		if (mHandler == null) return;
		mHandler.sendMessage(message);
	}

	/**
	 * Carries the encoded bytes in obj and the duration in arg1. The handler calls sendVoice on
	 * the UI thread.
	 */
	void postVoice(byte[] bb, int iDuration) {
		Message message = Message.obtain();
		message.what = 2;
		message.obj = bb;
		message.arg1 = iDuration;
		if (mHandler == null) return;
		mHandler.sendMessage(message);
	}

	/**
	 * An empty buffer, or one at or above MAX_UNZIP_MSG_LEN, is refused. The bytes become a type
	 * 29 item named FmtMapSaName(null, 3) plus ".spx", and the duration goes into the message
	 * text.
	 */
	void sendVoice(byte[] bb, int lDuration) {
		long dataSize = 0;
		if (bb != null) {
			dataSize = bb.length;
		}
		if (dataSize <= 0) {
			oFun.showToast(ChatActivity.this, StrUtil.tr("\u5185\u5bb9\u4e3a\u7a7a"));
			return;
		}
		if (dataSize >= JNIODef.MAX_UNZIP_MSG_LEN()) {
			String sDes = StrUtil.fillArgs(StrUtil.tr("\u4e0d\u80fd\u8d85\u8fc7%1"),
					JNIOCommon.hfmtbytes(JNIODef.MAX_UNZIP_MSG_LEN()));
			String sErr = StrUtil.format("%s, %s", StrUtil.tr("\u6d88\u606f\u5185\u5bb9\u592a\u5927"), sDes);
			oFun.showToast(ChatActivity.this, sErr);
			return;
		}
		byte[] bbFName = StringUtil.toBytes(StrUtil.format("%s.spx", JNIOCommon.FmtMapSaName(null, 3)));
		long msg = JNIOMapSrv.NewFndMsg();
		if (JNIOMapSrv.AddFndMsg(msg, 29, bb) == 0) {
			JNIOMapSrv.FreeSrvMsg(msg, 1);
			return;
		}
		boolean bRet = sendMsg(msg, JNIOCommon.FmtSpxFndMsgTxt(1, bbFName, lDuration));
		JNIOMapSrv.FreeSrvMsg(msg, 1);
		if (!bRet) return;
		lvMsg.setSelection(msgList.size() - 1);
	}

	/**
	 * msg may be 0 for a text-only message. The caller keeps ownership of msg and frees it
	 * afterwards. A positive result is the new message id and is appended to the list. -2 and -1
	 * are errors, where -1 means the text is longer than MAX_FND_MSG_TXT. Any other negative value
	 * is minus the message size: -3000000 reports 3000000 bytes against MAX_FNDMSG_LEN.
	 */
	public boolean sendMsg(long msg, byte[] bbTxt) {
		if (lValud_idFnd < 0) {
			oFun.showToast(ChatActivity.this, StrUtil.tr("\u672a\u77e5\u9519\u8bef"));
			dismissWaitDialog();
			return false;
		}
		int len = StringUtil.byteLen(bbTxt);
		long result;
		// In a multi send the loop stops at the first negative result, and the last result decides
		// the return value. No row is appended, because this screen only lists the recipients.
		if (lValud_idFnd == 0) {
			// group send: deliver to every selected friend
			result = 0;
			for (sDataObject obj : saFndItem) {
				result = JNIOmClient.SendFndMsg(obj.lData, msg, bbTxt, bCompany);
				if (result < 0) break;
			}
		} else {
			result = JNIOmClient.SendFndMsg(lValud_idFnd, msg, bbTxt, bCompany);
		}
		if (result == -2) {
			oFun.showMessage(ChatActivity.this, null, StrUtil.tr("\u672a\u77e5\u9519\u8bef"));
			dismissWaitDialog();
		} else if (result == -1) {
			String sFmt = StrUtil.tr(
					"\u5f53\u524d\u6587\u672c\u5df2\u8fbe\u5230%1, \u5df2\u8d85\u51fa\u7cfb\u7edf\u9650\u5236\uff08%2)\uff0c\u8bf7\u51cf\u5c0f\u6587\u672c\u5185\u5bb9\u3002");
			String text = StrUtil.fillArgs(sFmt, JNIOCommon.hfmtbytes(len),
					JNIOCommon.hfmtbytes(JNIODef.MAX_FND_MSG_TXT()));
			oFun.showMessage(ChatActivity.this, null, text);
			dismissWaitDialog();
		} else if (result < 0) {
			String sFmt = StrUtil.tr(
					"\u5f53\u524d\u6d88\u606f\u5df2\u8fbe\u5230%1\uff0c\u5df2\u8d85\u51fa\u7cfb\u7edf\u9650\u5236\uff08%2)\uff0c\u8bf7\u51cf\u5c0f\u6d88\u606f\u5185\u5bb9\u3002");
			String text = StrUtil.fillArgs(sFmt, JNIOCommon.hfmtbytes(-result),
					JNIOCommon.hfmtbytes(JNIODef.MAX_FNDMSG_LEN()));
			oFun.showMessage(ChatActivity.this, null, text);
			dismissWaitDialog();
		} else if (result > 0) {
			bNeedUpdateMsg = true;
			if (lValud_idFnd != 0) {
				long msgId = result;
				ThreadUtil.runOnUi(() -> {
					appendMsgAndRefresh(msgId);
				});
			}
		}
		return result > 0;
	}

	/**
	 * Resets the animation frame so a new playback starts on the first icon.
	 */
	void setPlayingMsg(long idMsg, int iSignIndex) {
		synchronized (ChatActivity.this) {
			idPlayMsgLog = idMsg;
			iPlaySignIndex = iSignIndex;
			iAnimFrm = 0;
		}
	}

	/**
	 * The names and menu codes are kept in parallel lists so a list position always maps to a
	 * fixed code. Without the GEE entry, position 8 maps to code 10. Each code starts a picker
	 * whose result comes back under request 21107 to 21112 or 101, or shares a setting right away.
	 */
	public void showOptionsMenu() {
		boolean bGeeAllow = JNIOmClient.IsGeeAllow(false);
		String sTitle = StrUtil.tr("\u914d\u7f6e");
		List<String> sNameList = new ArrayList<>();
		List<Integer> idxList = new ArrayList<>();
		sNameList.add(StrUtil.tr("\u5907\u6ce8\u6a21\u677f"));
		idxList.add(1);
		sNameList.add(StrUtil.tr("\u81ea\u5b9a\u4e49\u5730\u56fe"));
		idxList.add(2);
		sNameList.add(StrUtil.trCtx("\u590d\u6570", "\u5173\u8054\u70b9"));
		idxList.add(3);
		sNameList.add(StrUtil.trCtx("\u590d\u6570", "\u5173\u8054\u70b9\u65b9\u6848"));
		idxList.add(4);
		sNameList.add(StrUtil.tr("\u6a2a\u8f74\u58a8\u5361\u6258\u6295\u5f71\u5750\u6807"));
		idxList.add(5);
		sNameList.add(StrUtil.trCtx("\u590d\u6570", StrUtil.tr("\u81ea\u5b9a\u4e49\u56fe\u6848[\u56fe\u7247]")));
		idxList.add(6);
		sNameList.add(StrUtil.trCtx("\u590d\u6570", StrUtil.tr("\u81ea\u5b9a\u4e49\u56fe\u6848[CAD]")));
		idxList.add(7);
		sNameList.add(StrUtil.tr("\u7f51\u9875\u63d2\u4ef6"));
		idxList.add(8);
		if (bGeeAllow) {
			sNameList.add(StrUtil.tr("GEE\u534f\u8bae\u670d\u52a1"));
			idxList.add(9);
		}
		sNameList.add(StrUtil.tr("\u8f68\u8ff9\u6269\u5c55\u5c5e\u6027"));
		idxList.add(10);
		String[] sArray = sNameList.toArray(new String[0]);
		Integer[] idxArray = idxList.toArray(new Integer[0]);
		DialogUtil.showList(this, sTitle,
				sArray, (dialog, which1) -> {
					if (which1 < 0 || which1 >= idxArray.length) {
						return;
					}
					int iMenu = idxArray[which1];
					if (iMenu == 1) {
						Bundle bundle = new Bundle();
						bundle.putInt("iSelectTemp", 2);
						ViewUtil.startForResult(ChatActivity.this, CommentTempMgrActivity.class, 21107, bundle);
					} else if (iMenu == 2) {
						oFun.runWithCusMapCheck(ChatActivity.this, () -> {
							Bundle bundle = new Bundle();
							bundle.putInt("iSltType", 2);
							ViewUtil.startForResult(ChatActivity.this, CusMapMgrActivity.class, 21108, bundle);
						});
					} else if (iMenu == 3) {
						Bundle bundle = new Bundle();
						bundle.putInt("iSltType", 3);
						ViewUtil.startForResult(ChatActivity.this, RelatePtMgrActivity.class, 21109, bundle);
					} else if (iMenu == 4) {
						Bundle bundle = new Bundle();
						bundle.putInt("iSltType", 2);
						ViewUtil.startForResult(ChatActivity.this, RelateProjMgrActivity.class, 21110, bundle);
					} else if (iMenu == 5) {
						Bundle bundle = new Bundle();
						bundle.putInt("iSltType", 2);
						ViewUtil.startForResult(ChatActivity.this, MerCoordMgrActivity.class, 21111, bundle);
					} else if (iMenu == 6) {
						Bundle bundle = new Bundle();
						bundle.putInt("iSltType", 2);
						bundle.putBoolean("bCadPattern", false);
						ViewUtil.startForResult(ChatActivity.this, FillPatMgrActivity.class, 21112, bundle);
					} else if (iMenu == 7) {
						Bundle bundle = new Bundle();
						bundle.putInt("iSltType", 2);
						bundle.putBoolean("bCadPattern", true);
						ViewUtil.startForResult(ChatActivity.this, FillPatMgrActivity.class, 21112, bundle);
					} else if (iMenu == 8) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("bDirPatten", true);
						ViewUtil.startForResult(ChatActivity.this, FileSelectActivity.class, 101, bundle);
					} else if (iMenu == 9) {
						shareGeeConfig();
					} else if (iMenu == 10) {
						shareTrackAttr();
					}
				});
	}

	void setVolumeIcon(int iVal) {
		int resId = mapVoiceIcon(iVal);
		ivAmp.setImageResource(resId);
	}

	/**
	 * Only for a single friend or group. The friend list is refreshed, and then only messages
	 * newer than iLastMsgTm and lLastIdLog are fetched and appended. In groups offset grows by the
	 * batch size so a later loadMoreMsgs window still includes them.
	 */
	public void loadNewMsgs() {
		if (lValud_idFnd <= 0) {
			return;
		}
		FndListTabActivity fndListActivity = AppContext.fndListActivity;
		if (fndListActivity != null) {
			fndListActivity.refreshList(true);
		}
		int[] nRecCount = new int[1];
		long lRetMsg = JNIOMapSrv.DbGetSrvMsgNew(lValud_idFnd, iLastMsgTm, 0, lLastIdLog, 0L, 0, nRecCount, bCompany);
		if (nRecCount[0] <= 0) {
			return;
		}
		for (int i = 0; i < nRecCount[0]; ++i) {
			ChatMsg msgItem = buildMsgItem(JNIOMapSrv.GetSubSrvMsg(lRetMsg, i));
			if (msgItem == null) {
				continue;
			}
			msgList.add(msgItem);
		}
		if (JNIODef.IS_QUN_ID(lValud_idFnd)) {
			offset += nRecCount[0];
		}
		updateLastMsgKey(lRetMsg, nRecCount[0]);
		JNIOMapSrv.FreeSrvMsg(lRetMsg, nRecCount[0]);
		adapter.notifyDataSetChanged();
		lvMsg.setSelection(msgList.size() - 1);
	}

	/**
	 * Both timers tick every 500 ms and share this callback.
	 */
	@Override
	public void onTimerTick(RepeatTimer obj) {
		if (obj == timerRecord) {
			updateRecordTimer();
		}
		if (obj == timerMsg) {
			refreshMsgList();
		}
	}

	/**
	 * Without extras the activity finishes and onCreate stops. saFndItem is null unless a
	 * recipient list was passed.
	 */
	boolean readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		lValud_idFnd = bundle.getLong("lValud_idFnd");
		bHistory = bundle.getBoolean("bHistory");
		bCompany = bundle.getBoolean("bCompany");
		userName = bundle.getString("strUserName");
		saFndItem = (sDataObject[]) StringUtil
				.castObject(OvSerializableArray.gettSerializableArray(bundle, "saFndItem"), sDataObject[].class);
		return true;
	}

	void setButtonTexts() {
		etInput.setHint(StrUtil.tr("\u8f93\u5165\u6d88\u606f"));
		ViewUtil.setText(btnFirst, StrUtil.tr("\u7b2c\u4e00\u9875"));
		ViewUtil.setText(btnPrev, StrUtil.tr("\u524d\u4e00\u9875"));
		ViewUtil.setText(btnFindRecord, StrUtil.tr("\u641c\u7d22"));
		ViewUtil.setText(btnNext, StrUtil.tr("\u540e\u4e00\u9875"));
		ViewUtil.setText(btnLast, StrUtil.tr("\u6700\u540e\u9875"));
	}

	/**
	 * History mode only. It loads the rows starting at pageCur * pageSize, so page 2 starts at
	 * record 40. With pageCount 0 it does nothing. The title shows the page as 3/10(name).
	 */
	void loadPage() {
		if (pageCount == 0) {
			return;
		}
		msgList.clear();
		iChatTm = 0;
		int[] msgCount = new int[1];
		long retMsg = JNIOMapSrv.DbGetSrvMsg(lValud_idFnd, 0, 0, 0, pageCur * pageSize, pageSize, 1, msgCount, bCompany);
		for (int i = 0; i < msgCount[0]; ++i) {
			ChatMsg msgItem = buildMsgItem(JNIOMapSrv.GetSubSrvMsg(retMsg, i));
			if (msgItem == null) {
				continue;
			}
			msgList.add(msgItem);
		}
		JNIOMapSrv.FreeSrvMsg(retMsg, msgCount[0]);
		ViewUtil.setText(txtTitle, StrUtil.format("%d/%d(%s)", pageCur + 1, pageCount, userName));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens this same activity in history mode. The name is passed only when
	 * oFun.shouldPassUserName() allows it.
	 */
	void openHistory() {
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idFnd", lValud_idFnd);
		if (oFun.shouldPassUserName()) {
			bundle.putString("strUserName", userName);
		}
		bundle.putBoolean("bHistory", true);
		bundle.putBoolean("bCompany", bCompany);
		ViewUtil.startForResult(ChatActivity.this, ChatActivity.class, historyRequestCode, bundle);
	}

	/**
	 * Rebuilds the whole list and passes offset as a count argument to DbGetSrvMsgNew. With bAdd,
	 * offset first grows by queryCount, so the first call in onCreate uses 20, or 50 for a group.
	 * In groups bHasMoreMsg turns off when fewer records than offset come back: 73 for an offset
	 * of 100.
	 */
	void loadMoreMsgs(boolean bAdd) {
		if (offset < 0) {
			return;
		}
		if (bAdd) {
			offset += queryCount;
		}
		msgList.clear();
		iChatTm = 0;
		int[] nRecCount = new int[1];
		long lRetMsg = JNIOMapSrv.DbGetSrvMsgNew(lValud_idFnd, 0, 0, 0L, 0L, offset, nRecCount, bCompany);
		for (int i = 0; i < nRecCount[0]; ++i) {
			ChatMsg msgItem = buildMsgItem(JNIOMapSrv.GetSubSrvMsg(lRetMsg, i));
			if (msgItem == null) {
				continue;
			}
			msgList.add(msgItem);
		}
		updateLastMsgKey(lRetMsg, nRecCount[0]);
		JNIOMapSrv.FreeSrvMsg(lRetMsg, nRecCount[0]);
		AppContext.updateMsgList();
		adapter.notifyDataSetChanged();
		lvMsg.setSelection(msgList.size() - 1);
		if (bAdd && JNIODef.IS_QUN_ID(lValud_idFnd)) {
			bHasMoreMsg = nRecCount[0] < offset ? false : true;
		}
	}

	/**
	 * When bHasMoreMsg is set and checkOffline reports offline, no menu is shown. The report entry
	 * is offered only for other users outside company mode, and opens the report page with tousuid
	 * set to the friend id.
	 */
	void showMsgMenu() {
		MenuBuilder poi = new MenuBuilder();
		if (bHasMoreMsg) {
			if (oFun.checkOffline(ChatActivity.this)) {
				return;
			}
			poi.add(StrUtil.tr("\u663e\u793a\u66f4\u591a\u6d88\u606f"), () -> {
				loadMoreMsgs(true);
			});
		}
		poi.add(StrUtil.tr("\u663e\u793a\u5386\u53f2\u6d88\u606f"), this::openHistory);
		poi.add(StrUtil.tr("\u53d1\u9001\u5bf9\u8c61"), this::showSendMenu);
		if (lValud_idFnd != myUserId && !bCompany) {
			poi.add(StrUtil.tr("\u4e3e\u62a5"), () -> {
				if (oFun.checkOffline(ChatActivity.this)) {
					return;
				}
				Bundle bundle = new Bundle();
				String sUrl = StringUtil.fromBytes(JNIOmClient.GetPageWebLink(oFun.PageId.ReportUser.ordinal()));
				bundle.putString(WebActivity.KEY_URL, sUrl + "&tousuid=" + lValud_idFnd);
				bundle.putBoolean(WebActivity.KEY_SHOW_TITLE, true);
				ViewUtil.start(ChatActivity.this, WebActivity.class, bundle);
			});
		}
		DialogUtil.showMenu(this, StrUtil.tr("\u83dc\u5355"), poi);
	}

	/**
	 * Skipped in history mode. An online friend gets the normal text color for the current night
	 * mode, and an offline one a reddish color. Event 34 calls this again.
	 */
	public void updateTitleColor() {
		if (bHistory) {
			return;
		}
		if (JNIOmClient.isFndOnline(lValud_idFnd, bCompany)) {
			txtTitle.setTextColor(AppConfig.bNightMode ? 0xFFB4B4B4 : 0xFF000000);
			return;
		}
		txtTitle.setTextColor(0xFFE08080);
	}

	/**
	 * The id and company flag are copied into locals for the menu lambdas. The group object entry
	 * appears only in company or enterprise mode. When checkQunValid fails there, no menu is shown
	 * at all. A confirmed quit stores the id for event 158.
	 */
	void showQunMenu() {
		MenuBuilder poi = new MenuBuilder();
		long idQun = this.lValud_idFnd;
		boolean bCompanyQun = this.bCompany;
		if (bHasMoreMsg) {
			if (oFun.checkOffline(ChatActivity.this)) {
				return;
			}
			poi.add(StrUtil.tr("\u663e\u793a\u66f4\u591a\u6d88\u606f"), () -> {
				loadMoreMsgs(true);
			});
		}
		poi.add(StrUtil.tr("\u663e\u793a\u5386\u53f2\u6d88\u606f"), this::openHistory);
		poi.add(StrUtil.tr("\u67e5\u770b\u7fa4\u8d44\u6599"), () -> {
			if (oFun.checkOffline(ChatActivity.this)) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idQun", idQun);
			bundle.putBoolean("bCompany", bCompanyQun);
			ViewUtil.startForResult(ChatActivity.this, QunInfoActivity.class, 4, bundle);
		});
		poi.add(StrUtil.tr("\u6210\u5458\u7ba1\u7406"), () -> {
			if (oFun.checkOffline(ChatActivity.this)) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idQun", idQun);
			bundle.putBoolean("bCompany", bCompanyQun);
			ViewUtil.startForResult(ChatActivity.this, QunMemMgrActivity.class, 5, bundle);
		});
		poi.add(StrUtil.tr("\u7fa4\u8bbe\u7f6e"), () -> {
			if (oFun.checkOffline(ChatActivity.this)) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idQun", idQun);
			bundle.putBoolean("bCompany", bCompanyQun);
			ViewUtil.startSingle(ChatActivity.this, QunCfgActivity.class, bundle);
		});
		if (bCompanyQun || oFun.isEnterpriseMode()) {
			if (!checkQunValid()) {
				return;
			}
			poi.add(StrUtil.tr("\u7fa4\u5bf9\u8c61\u7ba1\u7406"), () -> {
				Bundle bundle = new Bundle();
				bundle.putLong("lValud_idQun", idQun);
				bundle.putBoolean("bCompany", bCompanyQun);
				ViewUtil.startSingle(ChatActivity.this, QunObjMgrActivity.class, bundle);
			});
		}
		poi.add(StrUtil.tr("\u53d1\u9001\u5bf9\u8c61"), () -> {
			if (oFun.checkOffline(ChatActivity.this) || !checkQunValid()) {
				return;
			}
			showSendMenu();
		});
		if (!bCompany) {
			poi.add(StrUtil.tr(JNIOmClient.IsQunOwner(false, true, idQun) != 0 ? "\u89e3\u6563\u8be5\u7fa4"
					: "\u9000\u51fa\u8be5\u7fa4"), () -> {
				if (!oFun.checkOffline(ChatActivity.this) && oFun.quitQun(ChatActivity.this, idQun, true)) {
					lPendingQunId = idQun;
				}
			});
			poi.add(StrUtil.tr("\u4e3e\u62a5"), () -> {
				if (oFun.checkOffline(ChatActivity.this)) {
					return;
				}
				Bundle bundle = new Bundle();
				String sUrl = StringUtil.fromBytes(JNIOmClient.GetPageWebLink(oFun.PageId.ReportUser.ordinal()));
				bundle.putString(WebActivity.KEY_URL, sUrl + "&tousuid=" + idQun);
				bundle.putBoolean(WebActivity.KEY_SHOW_TITLE, true);
				ViewUtil.start(ChatActivity.this, WebActivity.class, bundle);
			});
		}
		DialogUtil.showMenu(this, StrUtil.tr("\u83dc\u5355"), poi);
	}

	/**
	 * Order matters. A pending custom map selection and the shared result codes come first. The
	 * image pick results are handled before the RESULT_OK check so a cancel resets the pick state.
	 * reqQunInfo refreshes the title whatever the result, and every later branch needs RESULT_OK
	 * and a result bundle.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle bundle = ViewUtil.getResultBundle(resultCode, intent);
		if (AppConfig.bOpenCusMapSel) {
			ViewUtil.startSingle(this, CusMapSelActivity.class, null);
			AppConfig.bOpenCusMapSel = false;
		}
		if (ViewUtil.handleCommonResult(ChatActivity.this, requestCode, resultCode, intent) >= 0) {
			return;
		}
		// 21004 returns a file path in the bundle, while 21003 is read through
		// oFun.readPickedImage. HEIC files go out through sendFile instead of sendImage. A missing
		// path is replaced by "/aaa.jpg", used only to build the file name.
		if (requestCode == 21004 || requestCode == 21003) {
			if (resultCode != Activity.RESULT_OK) {
				AppConfig.lastPickTime = System.currentTimeMillis();
				AppConfig.pendingCapture = null;
				return;
			}
			byte[] imageBuffer;
			String sPath;
			String sFN;
			if (requestCode == 21004) {
				if (bundle == null) {
					return;
				}
				sPath = bundle.getString("sImagePath");
				imageBuffer = JNIOCommon.hreadfile(StringUtil.toBytes(sPath));
				sFN = oFun.getFileName(sPath);
			} else {
				AppConfig.lastPickTime = System.currentTimeMillis();
				String[] sPathOut = new String[1];
				int[] iLenOut = new int[1];
				imageBuffer = oFun.readPickedImage(ChatActivity.this, requestCode, resultCode, intent, null, sPathOut, aldadorMapActivity.imgPickOpt, iLenOut, true);
				if (sPathOut[0] == null) {
					sPathOut[0] = "/aaa.jpg";
				}
				sPath = sPathOut[0];
				sFN = oFun.getFileName(sPath);
				if ("heic".equals(StrUtil.toLower(JNIOCommon.GetPathNameExt(sFN)))) {
					sendFile(sPathOut[0], sFN);
					return;
				}
			}
			// only read the image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sPath, options);
			sendImage(imageBuffer, sFN, options.outWidth, options.outHeight);
			return;
		}
		// Reloads the group or team name. When no details come back while logged in, the
		// conversation is marked -100 and an error toast is shown.
		if (requestCode == reqQunInfo) {
			if (JNIODef.IS_QUN_ID(lValud_idFnd) || JNIODef.IS_TEAM_ID(lValud_idFnd)) {
				VcUserQunDetail pDetail = JNIOmClient.GetQunDetail(bCompany, true, lValud_idFnd);
				if (pDetail != null && pDetail.uqi != null) {
					userName = StringUtil.fromBytes(pDetail.uqi.strName);
				} else if (JNIOmClient.IsLogin()) {
					boolean bTeam = JNIODef.IS_TEAM_ID(lValud_idFnd);
					lValud_idFnd = -100L;
					oFun.showToast(ChatActivity.this,
							StrUtil.tr(bTeam ? "\u65e0\u6548\u7684\u961f\u4f0d" : "\u65e0\u6548\u7684\u7fa4"));
					return;
				}
				ViewUtil.setText(txtTitle, userName);
			}
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// The history screen returned RESULT_OK, so the live list is rebuilt with the current
		// offset, which does not grow.
		if (requestCode == historyRequestCode) {
			loadMoreMsgs(false);
			return;
		}
		if (intent == null || bundle == null) {
			return;
		}
		// The file is read and sent on a worker thread while the wait dialog shows.
		if (requestCode == 21101) {
			String fName = bundle.getString("strName");
			String fPath = bundle.getString("strPath");
			showWaitDialog(StrUtil.tr("\u6b63\u5728\u8bfb\u53d6\u6587\u4ef6"));
			ThreadUtil.runAsync(() -> {
				sendFile(fPath, fName);
			});
		} else if (requestCode == 21104) {
			int[] arrIdObj = MapObjSelActivity.lastObjIds;
			int[] arrIdLine = MapObjSelActivity.selectedIds;
			if (arrIdObj == null || arrIdObj.length == 0) {
				return;
			}
			showWaitDialog(StrUtil.tr("\u6b63\u5728\u53d1\u9001"));
			lPendingAttaSize = 0;
			ThreadUtil.runAsync(() -> {
				lastErrText = null;
				int[] o = new int[1];
				VcAttaSetInfo pAttaInfo = new VcAttaSetInfo();
				JNIOCommon.GetMapObjListRelateObj(arrIdObj, new boolean[1], o, pAttaInfo);
				if (pAttaInfo.nTotalAttaCnt <= 0 && pAttaInfo.nTotalModelCnt <= 0) {
					sendObjects(arrIdObj, arrIdLine, true);
					return;
				}
				// ask whether related attachments and models should be sent too
				String sEnclosure = StrUtil.tr("\u5bf9\u8c61\u5173\u8054");
				if (pAttaInfo.nTotalAttaCnt > 0) {
					sEnclosure += StrUtil.format("\n%s", StrUtil.tr("\u9644\u4ef6"));
					if (pAttaInfo.nExistAttaCnt > 0) {
						lPendingAttaSize += pAttaInfo.nExistAttaSize;
						sEnclosure += StrUtil.format("\n %s", StrUtil.fillArgs(
								StrUtil.trPlural("\u672c\u5730\u9644\u4ef6: %1\u4e2a/%2", pAttaInfo.nExistAttaCnt),
								pAttaInfo.nExistAttaCnt, JNIOCommon.hfmtbytes(pAttaInfo.nExistAttaSize)));
					}
					if (pAttaInfo.nMissAttaCnt > 0) {
						sEnclosure += StrUtil.format("\n %s", StrUtil.fillArgs(
								StrUtil.trPlural("\u4e91\u7aef[\u6216\u4e22\u5931]\u9644\u4ef6: %1\u4e2a", pAttaInfo.nMissAttaCnt),
								pAttaInfo.nMissAttaCnt));
					}
				}
				if (pAttaInfo.nTotalModelCnt > 0) {
					sEnclosure += StrUtil.format("\n%s", StrUtil.tr("\u6a21\u578b"));
					if (pAttaInfo.nExistModelCnt > 0) {
						lPendingAttaSize += pAttaInfo.nExistModelSize;
						sEnclosure += StrUtil.format("\n %s", StrUtil.fillArgs(
								StrUtil.trPlural("\u672c\u5730\u6a21\u578b: %1\u4e2a/%2", pAttaInfo.nExistModelCnt),
								pAttaInfo.nExistModelCnt, JNIOCommon.hfmtbytes(pAttaInfo.nExistModelSize)));
					}
					if (pAttaInfo.nMissModelCnt > 0) {
						sEnclosure += StrUtil.format("\n %s", StrUtil.fillArgs(
								StrUtil.trPlural("\u4e22\u5931\u6a21\u578b: %1\u4e2a", pAttaInfo.nMissModelCnt),
								pAttaInfo.nMissModelCnt));
					}
				}
				String sText = sEnclosure
						+ StrUtil.format("\n\n%s", StrUtil.tr("\u662f\u5426\u8981\u4e00\u8d77\u53d1\u9001\uff1f"));
				DialogInterface.OnClickListener listener1 = (dialog, which) -> {
					if (lPendingAttaSize > JNIODef.MAX_SEND_ATTA_BYTE_SIZE) {
						String sErr = StrUtil.fillArgs(StrUtil.tr("\u4e0d\u652f\u6301\u53d1\u9001\u8d85\u8fc7%1\u5927\u5c0f\u7684\u9644\u4ef6"),
								JNIOCommon.hfmtbytes(JNIODef.MAX_SEND_ATTA_BYTE_SIZE));
						oFun.showMessage(ChatActivity.this, null, sErr);
						dismissWaitDialog();
						return;
					}
					sendObjects(arrIdObj, arrIdLine, true);
				};
				DialogInterface.OnClickListener listener2 = (dialog, which) -> {
					sendObjects(arrIdObj, arrIdLine, false);
				};
				DialogInterface.OnClickListener listener3 = (dialog, which) -> {
					dismissWaitDialog();
				};
				// The dialog is built on the worker thread but must be shown on the UI thread.
				ThreadUtil.runOnUi(() -> {
					oFun.showThreeButtonDialog(ChatActivity.this, StrUtil.tr("\u6e29\u99a8\u63d0\u793a"), sText, listener1,
							StrUtil.tr("\u53d1\u9001\u5173\u8054"), listener2, StrUtil.tr("\u4e0d\u53d1\u9001\u5173\u8054"), listener3,
							StrUtil.tr("\u53d6\u6d88\u53d1\u9001"));
				});
			});
		} else if (requestCode == 21107) {
			// Comment templates are found by name, and names not found are skipped without a
			// number. Each template object is freed right after its text entry is formatted, since
			// the message keeps its own copy.
			ArrayList<String> sList = bundle.getStringArrayList("saTempNameList");
			if (sList == null || sList.isEmpty()) {
				return;
			}
			long msg = JNIOMapSrv.NewFndMsg();
			int n = 0;
			StringBuilder strSignTxt = new StringBuilder();
			for (String name : sList) {
				VcCommentTemplate pTmp = JNIOMapSrv.DbGetCommentTemplateData(name);
				if (pTmp == null) continue;
				long idObj = JNIOCommon.NewCommentTemplateP(pTmp);
				JNIOmShare.AddFndMsgSignObj(msg, idObj, 43);
				strSignTxt.append(JNIOCommon.FmtObjBufMsgTxt(idObj, 43, ++n));
				JNIOmShare.FreeCommentTemplate(idObj, 1, true);
			}
			boolean bRet = sendMsg(msg, StringUtil.toBytes(strSignTxt.toString()));
			JNIOmShare.FreeSrvMsg(msg, 1, true);
			if (!bRet) return;
			lvMsg.setSelection(msgList.size() - 1);
		} else if (requestCode == 21108) {
			// Custom maps are attached through their config pointer. n numbers only the maps that
			// were found.
			ArrayList<Integer> idLst = bundle.getIntegerArrayList("IntArrayListIdMap");
			if (idLst == null || idLst.isEmpty()) {
				return;
			}
			long msg = JNIOMapSrv.NewFndMsg();
			int n = 0;
			StringBuilder strSignTxt = new StringBuilder();
			for (Integer id : idLst) {
				VcCustomMap mapCfg = JNIOMapSrv.GetCustomMapCfg(id);
				if (mapCfg == null) continue;
				JNIOmShare.AddFndMsgSignObj(msg, mapCfg.lpThis, 37);
				strSignTxt.append(JNIOCommon.FmtObjBufMsgTxt(mapCfg.lpThis, 37, ++n));
			}
			boolean bRet = sendMsg(msg, StringUtil.toBytes(strSignTxt.toString()));
			JNIOmShare.FreeSrvMsg(msg, 1, true);
			if (!bRet) return;
			lvMsg.setSelection(msgList.size() - 1);
		} else if (requestCode == 21109) {
			// Each selected element is turned into a native object, attached, formatted as entry n
			// and freed. The two following branches do the same for types 42 and 35.
			VcCadCoordAdj[] sList = (VcCadCoordAdj[]) StringUtil.castObject(
					OvSerializableArray.gettSerializableArray(bundle,
							"oarrOvRelSel"),
					VcCadCoordAdj[].class);
			if (sList == null || sList.length <= 0) {
				return;
			}
			long msg = JNIOMapSrv.NewFndMsg();
			StringBuilder strSignTxt = new StringBuilder();
			int n = 0;
			for (int i = 0, length = sList.length; i < length; i++) {
				long lpMapData = JNIOCommon.NewOvRelatePtP(sList[i]);
				JNIOmShare.AddFndMsgSignObj(msg, lpMapData, 36);
				strSignTxt.append(JNIOCommon.FmtObjBufMsgTxt(lpMapData, 36, ++n));
				JNIOmShare.FreeMapObjItem(lpMapData, 36, 1);
			}
			boolean bRet = sendMsg(msg, StringUtil.toBytes(strSignTxt.toString()));
			JNIOmShare.FreeSrvMsg(msg, 1, true);
			if (!bRet) return;
			lvMsg.setSelection(msgList.size() - 1);
		} else if (requestCode == 21110) {
			VcOvRelateProj[] sList = (VcOvRelateProj[]) StringUtil.castObject(
					OvSerializableArray.gettSerializableArray(bundle,
							"ovProjSel"),
					VcOvRelateProj[].class);
			if (sList == null || sList.length <= 0) {
				return;
			}
			long msg = JNIOMapSrv.NewFndMsg();
			int n = 0;
			StringBuilder strSignTxt = new StringBuilder();
			for (int i = 0, length = sList.length; i < length; i++) {
				long lpMapData = JNIOCommon.NewOvRelateProjP(sList[i]);
				JNIOmShare.AddFndMsgSignObj(msg, lpMapData, 42);
				strSignTxt.append(JNIOCommon.FmtObjBufMsgTxt(lpMapData, 42, ++n));
				JNIOmShare.FreeMapObjItem(lpMapData, 42, 1);
			}
			boolean bRet = sendMsg(msg, StringUtil.toBytes(strSignTxt.toString()));
			JNIOmShare.FreeSrvMsg(msg, 1, true);
			if (!bRet) return;
			lvMsg.setSelection(msgList.size() - 1);
		} else if (requestCode == 21111) {
			VcMercatorArgvExt[] sList = (VcMercatorArgvExt[]) StringUtil.castObject(
					OvSerializableArray.gettSerializableArray(bundle,
							"oListMerExtSel"),
					VcMercatorArgvExt[].class);
			if (sList == null || sList.length <= 0) {
				return;
			}
			long msg = JNIOMapSrv.NewFndMsg();
			int n = 0;
			StringBuilder strSignTxt = new StringBuilder();
			for (int i = 0, length = sList.length; i < length; i++) {
				long lpMapData = JNIOCommon.NewMercatorArgvExtP(sList[i]);
				JNIOmShare.AddFndMsgSignObj(msg, lpMapData, 35);
				strSignTxt.append(JNIOCommon.FmtObjBufMsgTxt(lpMapData, 35, ++n));
				JNIOmShare.FreeMapObjItem(lpMapData, 35, 1);
			}
			boolean bRet = sendMsg(msg, StringUtil.toBytes(strSignTxt.toString()));
			JNIOmShare.FreeSrvMsg(msg, 1, true);
			if (!bRet) return;
			lvMsg.setSelection(msgList.size() - 1);
		} else if (requestCode == 21112) {
			// bCadPattern chooses item type 45 for CAD patterns and 44 otherwise. n grows only
			// after a pattern was found, so the entries stay numbered without gaps.
			ArrayList<Integer> idLst = bundle.getIntegerArrayList("IntArrayListIdPat");
			if (idLst == null || idLst.isEmpty()) {
				return;
			}
			int idCodeMsg;
			if (bundle.getBoolean("bCadPattern")) {
				idCodeMsg = 45;
			} else {
				idCodeMsg = 44;
			}
			long msg = JNIOMapSrv.NewFndMsg();
			int n = 0;
			StringBuilder strSignTxt = new StringBuilder();
			for (Integer id : idLst) {
				if (idCodeMsg == 45) {
					VcShapeFillCadPattern pData = JNIOMapSrvFunc.FindShapeFillCadPatternById(id, null);
					if (pData == null) continue;
					JNIOmShare.AddFndMsgSignObj(msg, pData.lpThis, idCodeMsg);
					strSignTxt.append(JNIOCommon.FmtObjBufMsgTxt(pData.lpThis, idCodeMsg, n + 1));
				} else {
					VcShapeFillInfo pData = JNIOMapSrv.FindShapeFillPatternInfo(id);
					if (pData == null) continue;
					JNIOmShare.AddFndMsgSignObj(msg, pData.lpThis, idCodeMsg);
					strSignTxt.append(JNIOCommon.FmtObjBufMsgTxt(pData.lpThis, idCodeMsg, n + 1));
				}
				++n;
			}
			boolean bRet = sendMsg(msg, StringUtil.toBytes(strSignTxt.toString()));
			JNIOmShare.FreeSrvMsg(msg, 1, true);
			if (!bRet) return;
			lvMsg.setSelection(msgList.size() - 1);
		} else if (requestCode == reqSignAtta) {
			// The recorded attachment file is read and deleted, and then sent as a voice message
			// with its length in seconds.
			String sPath = bundle.getString("strPath");
			int duration = bundle.getInt("iSec");
			byte[] bb = SignAttachMgrActivity.readAttachFile(this, sPath, null);
			BitmapCache.deleteFile(sPath);
			if (bb != null) {
				sendVoice(bb, duration);
			}
		} else if (requestCode == reqFndSelect) {
			// The logged message is resent to every chosen user on a worker thread. Only a copy
			// sent to this conversation is appended, through the UI thread.
			long idMsgLog = bundle.getLong("idLog");
			long[] ids = bundle.getLongArray("idUsers");
			if (idMsgLog == 0 || ids == null) return;
			showWaitDialog(StrUtil.tr("\u6b63\u5728\u8bfb\u53d6\u6587\u4ef6"));
			ThreadUtil.runAsync(() -> {
				for (long id : ids) {
					long idResult = JNIOmClient.ResendFndMsg(id, myUserId, idMsgLog, bCompany);
					if (idResult >= 0 && id == lValud_idFnd) {
						ThreadUtil.runOnUi(() -> {
							appendMsgAndRefresh(idResult);
						});
					}
				}
				dismissWaitDialog();
			});
		} else if (requestCode == 10002) {
			// Result of the group choice that showObjOptions started. Missing data, a zero group
			// or a zero message id end the import before it starts.
			BaseBundle data = bundle.getBundle("oBundleData");
			int idGroup = bundle.getInt("idGroupSel");
			if (data == null || idGroup == 0) return;
			long idMsg = data.getLong("lLongData");
			int idObj = data.getInt("iIntData");
			if (idMsg == 0) return;
			importMsgObjects(ChatActivity.this, idMsg, idObj,
					idGroup, bCompany, JNIODef.IS_QUN_ID(lValud_idFnd), null);
		} else if (requestCode == reqWebPlugin) {
			// A result of -111 means the chosen folder has no plugin.html, and other negative
			// values show a general error. The plugin goes out as a single type 50 sign object.
			byte[] bbDirPath = StringUtil.toBytes(bundle.getString("strPath"));
			int[] out = new int[1];
			VcWebPlugin sData = JNIOCommon.GetWebPluginFromDir(bbDirPath, out);
			int iErrNumOut = out[0];
			if (iErrNumOut < 0) {
				if (iErrNumOut == -111) {
					oFun.showMessage(ChatActivity.this, null,
							StrUtil.fillArgs(StrUtil.tr("\u6307\u5b9a\u7684\u76ee\u5f55\u4e0d\u5b58\u5728[%1]\u63d2\u4ef6\u6587\u4ef6"),
									"plugin.html"));
					return;
				}
				oFun.showToast(ChatActivity.this, StrUtil.tr("\u672a\u77e5\u9519\u8bef"));
				return;
			}
			long msg = JNIOMapSrv.NewFndMsg();
			JNIOmShare.AddFndMsgSignObj(msg, sData.lpThis, 50);
			String sText = "" + JNIOCommon.FmtObjBufMsgTxt(sData.lpThis, 50, 1);
			boolean bRet = sendMsg(msg, StringUtil.toBytes(sText));
			JNIOmShare.FreeSrvMsg(msg, 1, true);
			if (!bRet) return;
			lvMsg.setSelection(msgList.size() - 1);
		} else if (requestCode == reqQunMem) {
			if (bundle.getBoolean("bClose", false)) {
				finish();
			}
		} else if (requestCode == 21114) {
			// DbLocateSrvMsg returns the 1-based position of the found message in this
			// conversation, and 0 or less means not found. Position 25 lies on page (25 - 1) / 20
			// = 1, the second page.
			long idMsg = bundle.getLong("lValud_idMsg", 0L);
			if (idMsg == 0) return;
			int iPos = JNIOMapSrv.DbLocateSrvMsg(idMsg, lValud_idFnd, 0L, 0L, 0, 0, bCompany);
			if (iPos <= 0) return;
			// jump to the page that holds the found message
			int iPage = (iPos - 1) / pageSize;
			if (iPage != pageCur) {
				pageCur = iPage;
				loadPage();
			}
			// The row within the page: (25 - 1) % 20 = 4. The selection is posted so it applies
			// after loadPage has refreshed the list.
			int iSel = (iPos - 1) % pageSize;
			lvMsg.post(() -> lvMsg.setSelection(iSel));
		}
	}

	/**
	 * Any click stops voice playback first, and an invalid conversation (-100) ignores every
	 * click. Send, add and switch need the client to be online. A non-company send only asks the
	 * server to check the words, and event 652 then calls sendInputText.
	 */
	@Override
	public void onClick(View v) {
		stopPlayback(true);
		if (lValud_idFnd == -100L) return;
		if (v == btnSend || v == btnAddBtn || v == sendBBs) {
			if (oFun.checkOffline(this)) return;
		}
		if (v == btnSend) {
			if (!checkQunValid()) return;
			if (bCompany) {
				sendInputText();
				return;
			}
			String text = ViewUtil.getText(etInput);
			if (!text.isEmpty()) {
				// the text is sent once the word filter check passes
				JNIOmClient.SendWordFilterCheck(StringUtil.toBytes(oFun.prepareFilterText(text)));
			}
		} else if (v == btnAddBtn) {
			if (!checkQunValid()) return;
			showSendMenu();
		} else if (v == txtRight) {
			if (bHistory) {
				if (oFun.checkOffline(ChatActivity.this)) {
					return;
				}
				String sMsg = StrUtil.tr("\u60a8\u786e\u5b9a\u8981\u6e05\u7a7a\u6d88\u606f\u5417\uff1f");
				DialogInterface.OnClickListener listener1 = (dialog, which) -> {
					clearMessages();
				};
				oFun.showConfirm(ChatActivity.this, null, sMsg, listener1);
			} else {
				if (JNIODef.IS_QUN_ID(lValud_idFnd) || JNIODef.IS_TEAM_ID(lValud_idFnd)) {
					if (JNIODef.IS_TEAM_ID(lValud_idFnd))
						showTeamMenu();
					else
						showQunMenu();
				} else {
					showMsgMenu();
				}
			}
		} else if (v == btnFirst || v == btnPrev || v == btnNext || v == btnLast) {
			// The target page is clamped into 0 to pageCount - 1. On page 4 of 5, Next gives 5,
			// which is clamped back to 4, so nothing reloads.
			int page = pageCur;
			if (v == btnFirst) {
				page = 0;
			} else if (v == btnPrev) {
				--page;
			} else if (v == btnNext) {
				++page;
			} else {
				page = pageCount - 1;
			}
			if (page < 0) {
				page = 0;
			}
			if (page > pageCount - 1) {
				page = pageCount - 1;
			}
			if (page != pageCur) {
				pageCur = page;
				loadPage();
			}
		} else if (v == sendBBs) {
			// The mode flips before checkQunValid, and the input area is redrawn only when the
			// group is still valid.
			isVoice = !isVoice;
			if (!checkQunValid()) return;
			switchInputMode(true);
		} else if (v == btnFindRecord) {
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idFnd", lValud_idFnd);
			bundle.putBoolean("bCompany", bCompany);
			ViewUtil.startForResult(ChatActivity.this, MsgSrhActivity.class, 21114, bundle);
		}
	}

	/**
	 * Only the current player is handled, so a player already released is ignored.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp == mPlayer) {
			stopPlayback(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The row is taken by adapter position. Forwarding asks for confirmation when the attachment
	 * is not on the device. Copy builds the row text with no listener, so only plain text goes to
	 * the clipboard.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			int iPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			LogUtil.debug(this, "onContextItemSelected, pos:" + iPos);
			int itemId = item.getItemId();
			ChatMsg chatMsg = msgList.get(iPos);
			if (itemId == menuForward) {
				if (oFun.checkOffline(ChatActivity.this)) {
					return true;
				}
				if (!chatMsg.bExtOK) {
					String sMsg = StrUtil.tr("\u9644\u4ef6\u4e0d\u5b58\u5728\uff0c\u662f\u5426\u7ee7\u7eed\u8f6c\u53d1\uff1f");
					DialogInterface.OnClickListener listener1 = (dialog, which) -> {
						forwardMsg(chatMsg.loginEventObj);
					};
					oFun.showConfirm(ChatActivity.this, null, sMsg, listener1);
					return true;
				}
				forwardMsg(chatMsg.loginEventObj);
				return true;
			} else if (itemId == menuCopy) {
				oFun.copyToClipboard(this, chatMsg.buildText(null).toString(), StrUtil.tr("\u64cd\u4f5c\u6210\u529f"));
				return true;
			}
		}
		return false;
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		bIsContextMenuShow = false;
	}

	/**
	 * Extras are read first and the views looked up. The handler is created before anything can
	 * post to it. A multi send shows the recipients as one row and returns early, and a zero id
	 * without recipients is marked invalid. Friends must be in the friend list when logged in. The
	 * callbacks are registered next, and history or live loading starts. AppContext.chatActivity
	 * is set last, and showWaitDialog needs it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!readIntentExtras()) {
			return;
		}
		AppConfig.iChatState = 0;
		setContentView(LayoutRes.chat);
		_toolbar = (StatusBarToolbar) findViewById(ResourceIds.toolbar);
		txtTitle = (TextView) findViewById(ResourceIds.txtTitle);
		txtRight = (TextView) findViewById(ResourceIds.txtRight);
		txtPrompt = (TextView) findViewById(ResourceIds.txtPrompt);
		lvMsg = (ListView) findViewById(ResourceIds.lvMsg);
		rlInput = (RelativeLayout) findViewById(ResourceIds.rlInput);
		btnSend = (Button) findViewById(ResourceIds.btnSend);
		btnAddBtn = (Button) findViewById(ResourceIds.btnAdd);
		etInput = (EditText) findViewById(ResourceIds.etInput);
		sendBBs = (Button) findViewById(ResourceIds.btnSwitch);
		btnVoice = (TouchButton) findViewById(ResourceIds.btnVoice);
		llRecording = (LinearLayout) findViewById(ResourceIds.llRecording);
		ivAmp = (ImageView) findViewById(ResourceIds.ivAmp);
		recordTime = (TextView) findViewById(ResourceIds.txtRecordTime);
		btnVoiceCancel = (TextView) findViewById(ResourceIds.txtVoiceCancel);
		txtSlide = (TextView) findViewById(ResourceIds.txtSlide);
		llBottom = (LinearLayout) findViewById(ResourceIds.llBottom);
		btnFirst = (Button) findViewById(ResourceIds.btnFirst);
		btnPrev = (Button) findViewById(ResourceIds.btnPrev);
		btnFindRecord = (Button) findViewById(ResourceIds.btnSearch);
		btnNext = (Button) findViewById(ResourceIds.btnNext);
		btnLast = (Button) findViewById(ResourceIds.btnLast);
		setButtonTexts();

		ViewUtil.setVisibility(llRecording, View.GONE);
		initHandler();
		txtRight.setBackgroundResource(oFun.isNightMode(this) ? DrawableIds.menuNight : DrawableIds.menu);

		txtRight.setOnClickListener(this);
		txtRight.setOnClickListener(this);
		etInput.setOnEditorActionListener(this);
		btnSend.setOnClickListener(this);
		btnAddBtn.setOnClickListener(this);
		sendBBs.setOnClickListener(this);
		btnFirst.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnFindRecord.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnLast.setOnClickListener(this);
		adapter = new MessageAdapter(this, msgList, this);
		lvMsg.setAdapter(adapter);
		_toolbar.setNavigationOnClickListener(view -> finish());

		switchInputMode(false);

		// Only a company multi send with at least one recipient is accepted. It hides the menu and
		// the paging bar and lists each recipient as name(id).
		if (lValud_idFnd == 0) {
			if (saFndItem != null && saFndItem.length != 0 && bCompany) {
				// group send to the selected friends
				ViewUtil.setVisibility(txtRight, View.GONE);
				ViewUtil.setText(txtTitle, StrUtil.tr("\u7fa4\u53d1"));
				StringBuilder msgAll = new StringBuilder();
				for (sDataObject obj : saFndItem) {
					msgAll.append(StrUtil.format("%s(%d)\n", obj.sData, Long.valueOf(obj.lData)));
				}
				ChatMsg chatMsg = new ChatMsg(this, "");
				chatMsg.addText(msgAll.toString());
				msgList.add(chatMsg);
				ViewUtil.setVisibility(llBottom, View.GONE);
				setupVoiceButton();
				AppState.initSoftInput(this);
				timerMsg.start(500, 500);
				return;
			}
			lValud_idFnd = -100L;
			oFun.showToast(ChatActivity.this, StrUtil.tr("\u672a\u77e5\u9519\u8bef"));
			return;
		}
		boolean bQun = JNIODef.IS_QUN_ID(lValud_idFnd);
		queryCount = bQun ? 50 : 20;

		if (lValud_idFnd == AppConst.ADMIN_USER_ID) {
			userName = StrUtil.tr("\u8d85\u7ea7\u7ba1\u7406\u5458");
		} else if (bQun) {
			VcUserQunDetail pDetail = JNIOmClient.GetQunDetail(bCompany, true, lValud_idFnd);
			if (pDetail != null && pDetail.uqi != null) {
				userName = StringUtil.fromBytes(pDetail.uqi.strName);
			} else if (JNIOmClient.IsLogin()) {
				boolean bTeam = JNIODef.IS_TEAM_ID(lValud_idFnd);
				lValud_idFnd = -100L;
				oFun.showToast(ChatActivity.this,
						StrUtil.tr(bTeam ? "\u65e0\u6548\u7684\u961f\u4f0d" : "\u65e0\u6548\u7684\u7fa4"));
				return;
			}
			txtRight.setBackgroundResource(oFun.isNightMode(this) ? DrawableIds.menuNight : DrawableIds.menu);
		} else if (JNIOmClient.IsLogin()) {
			FndList sFnd = JNIOmClient.GetFndListItem(true, bCompany, lValud_idFnd);
			if (sFnd == null) {
				lValud_idFnd = -100L;
				oFun.showMessage(ChatActivity.this, null,
						StrUtil.tr("\u5bf9\u65b9\u4e0d\u662f\u60a8\u7684\u597d\u53cb\uff0c\u8bf7\u6dfb\u52a0\u5bf9\u65b9\u4e3a\u597d\u53cb\u540e\u518d\u9605\u8bfb\u6d88\u606f"));
				return;
			}
			userName = StringUtil.fromBytes(sFnd.strNick);
		}
		registerForContextMenu(lvMsg);
		ViewUtil.setVisibility(txtRight, View.VISIBLE);

		if (bQun) {
			// Callback 556 is registered only for groups. The friend message callback is
			// registered only when not in history mode, since history rows never change live.
			OmCmdCallback.SetCmdCallbackExt(556, true, 0, this, bCompany);
		}
		OmCmdCallback.SetCmdCallback(652, true, 0, this);
		OmCmdCallback.SetCmdCallbackExt(592, true, 0, this, bCompany);
		JNIOmClient.ResetUnreadMsgCount(bCompany, true, lValud_idFnd, true);
		if (!bHistory) {
			OmCmdCallback.SetFndMsgCallback(lValud_idFnd, true, 0, this, bCompany);
		}
		OmCmdCallback.SetCmdCallbackExt(264, true, 0, this, bCompany);

		if (bHistory) {
			if (JNIODef.IS_QUN_ID(lValud_idFnd)
					|| JNIODef.IS_TEAM_ID(lValud_idFnd)) {
				txtRight.setVisibility(View.GONE);
			}
			ViewUtil.setVisibility(rlInput, View.GONE);
			txtRight.setBackgroundResource(oFun.isNightMode(this) ? DrawableIds.deleteNight : DrawableIds.delete);

			// The page count is the record count rounded up: 45 records over 20 per page give 2
			// full pages plus 1.
			int nMessRecCount = JNIOMapSrv.DbGetSrvMsgNum(lValud_idFnd, 0, 0, 0, 0, 0, 0, bCompany);
			pageCount = nMessRecCount / pageSize;
			if (nMessRecCount % pageSize != 0) {
				++pageCount;
			}
			ViewUtil.setText(txtTitle, StrUtil.format("0/0(%s)", userName));
			loadPage();
		} else {
			txtRight.setVisibility(View.VISIBLE);
			ViewUtil.setVisibility(llBottom, View.GONE);
			setupVoiceButton();
			ViewUtil.setText(txtTitle, userName);
			updateTitleColor();
			loadMoreMsgs(true);
		}
		AppState.initSoftInput(this);
		timerMsg.start(500, 500);
		AppContext.chatActivity = this;
	}

	/**
	 * Rows still sending or receiving get no menu. Forward is left out in history mode, and copy
	 * is always offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ChatMsg chatMsg = msgList.get(info.position);
		if (chatMsg.bBusy) {
			// no context menu while the message is still being transferred
			return;
		}
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v instanceof ListView && v == lvMsg) {
			if (!bHistory) {
				menu.add(0, menuForward, 0, StrUtil.tr("\u8f6c\u53d1"));
			}
			menu.add(0, menuCopy, 0, StrUtil.tr("\u590d\u5236"));
			bIsContextMenuShow = true;
		}
	}

	/**
	 * Stops both timers and playback without redrawing. Every command callback is turned off,
	 * callback 158 included, and the unread count is reset. The message list screen is refreshed
	 * only when bNeedUpdateMsg is set, and the static object selection is cleared.
	 */
	@Override
	protected void onDestroy() {
		waitDialog = null;
		timerMsg.stop();
		timerRecord.stop();
		AppContext.chatActivity = null;
		stopPlayback(false);
		OmCmdCallback.SetCmdCallback(652, false, 0, this);
		OmCmdCallback.SetCmdCallbackExt(556, false, 0, this, bCompany);
		OmCmdCallback.SetCmdCallbackExt(592, false, 0, this, bCompany);
		OmCmdCallback.SetCmdCallbackExt(264, false, 0, this, bCompany);
		OmCmdCallback.SetFndMsgCallback(lValud_idFnd, false, 0, this, bCompany);
		JNIOmClient.ResetUnreadMsgCount(bCompany, true, lValud_idFnd, false);
		OmCmdCallback.SetCmdCallback(158, false, 0, this);
		if (bNeedUpdateMsg) {
			AppContext.updateMsgList();
		}
		if (MapObjSelActivity.lastObjIds != null) {
			MapObjSelActivity.lastObjIds = null;
		}
		if (MapObjSelActivity.selectedIds != null) {
			MapObjSelActivity.selectedIds = null;
		}
		super.onDestroy();
	}

	/**
	 * The keyboard send action calls sendInputText directly, without the word filter step the send
	 * button uses. Returning false lets the default handling continue.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v == etInput) {
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				sendInputText();
			}
		}
		return false;
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion as well. That second call does nothing,
	 * because stopPlayback has already nulled mPlayer.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == mPlayer) {
			stopPlayback(true);
		}
		return false;
	}

	/**
	 * 0 in grantResults means granted. For audio, storage and media location, a denial with no
	 * rationale to show only sets the asked flag the first time. The hint that leads to the
	 * settings appears from the second such denial on. startRecord clears the audio flag while a
	 * rationale can still be shown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (oFun.checkPermissionResult(requestCode, permissions, grantResults)) {
			Dialog permTipDialog = AppContext.mainActivity.permTipDialog;
			if (permTipDialog != null) {
				permTipDialog.dismiss();
			}
			// Once granted, the camera opens right away with the same capture settings
			// showSendMenu uses, except for the second argument.
			if (requestCode == 23001) {
				if (grantResults[0] == 0) {
					AppConfig.lastPickTime = 1;
					AppConfig.pendingCapture = oFun.openCamera(this, 0, false, 3, false, false);
					return;
				}
				oFun.showPermissionSettings(this, StrUtil.fillArgs(StrUtil.tr("\u9700\u8981[%1]\u6743\u9650"), StrUtil.tr("\u76f8\u673a")),
						StrUtil.tr("\u7528\u4e8e\u63d0\u4f9b\u626b\u4e00\u626b\u3001\u8bc6\u522b\u76f8\u518c\u4e8c\u7ef4\u7801\u3001\u6dfb\u52a0\u62cd\u7167\u9644\u4ef6\u3001\u53d1\u9001\u56fe\u50cf\u6d88\u606f\u7b49\u670d\u52a1"));
			} else if (requestCode == 23002) {
				if (grantResults[0] != 0
						&& !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
					// only show the settings hint once the user chose "don't ask again"
					if (AppConfig.bAudioPermAsked) {
						oFun.showPermissionSettings(this, StrUtil.fillArgs(StrUtil.tr("\u9700\u8981[%1]\u6743\u9650"), StrUtil.tr("\u5f55\u97f3")),
								StrUtil.tr("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u5f55\u97f3\u9644\u4ef6\u3001\u53d1\u9001\u8bed\u97f3\u6d88\u606f\u670d\u52a1"));
					} else {
						AppConfig.setAudioPermAsked(true);
					}
				}
			} else if (requestCode == 23003) {
				if (grantResults[0] != 0
						&& !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
					if (AppConfig.bStoragePermAsked) {
						oFun.showPermissionSettings(this, StrUtil.fillArgs(StrUtil.tr("\u9700\u8981[%1]\u6743\u9650"), StrUtil.tr("\u624b\u673a\u5b58\u50a8")),
								StrUtil.tr("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u6587\u4ef6\u9644\u4ef6\u3001\u53d1\u9001\u6587\u4ef6\u3001\u5bfc\u5165\u6587\u4ef6\u7b49\u670d\u52a1"));
					} else {
						AppConfig.setStoragePermAsked(true);
					}
				}
			} else if (requestCode == 23012) {
				if (grantResults[0] != 0
						&& !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_MEDIA_LOCATION")) {
					if (AppConfig.bMediaPermAsked) {
						oFun.showPermissionSettings(this,
								StrUtil.fillArgs(StrUtil.tr("\u9700\u8981[%1]\u6743\u9650"), StrUtil.tr("\u624b\u673a\u56fe\u7247\u5a92\u4f53")),
								StrUtil.tr("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u53d1\u9001\u56fe\u7247\u670d\u52a1"));
					} else {
						AppConfig.setMediaPermAsked(true);
					}
				}
			}
		}
	}

	/**
	 * The caller keeps ownership of idMsg and frees it. A message buildMsgItem cannot render is
	 * skipped.
	 */
	public void appendMsg(long idMsg) {
		ChatMsg chatMsg = buildMsgItem(idMsg);
		if (chatMsg == null) return;
		msgList.add(chatMsg);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A list position maps to a fixed code, and the camera and album entries are left out when
	 * there is no camera. lastPickTime is set to 1 before a pick starts, and onActivityResult sets
	 * it to the current time when the pick returns.
	 */
	void showSendMenu() {
		if (oFun.checkOffline(this)) {
			return;
		}
		List<String> sNameList = new ArrayList<>();
		List<Integer> idxList = new ArrayList<>();
		if (!AppConfig.bNoCamera) {
			sNameList.add(StrUtil.tr("\u7167\u76f8"));
			idxList.add(1);
			sNameList.add(StrUtil.tr("\u76f8\u518c"));
			idxList.add(2);
		}
		sNameList.add(StrUtil.tr("\u6587\u4ef6"));
		idxList.add(3);
		sNameList.add(StrUtil.tr("\u6536\u85cf\u5939"));
		idxList.add(4);
		sNameList.add(StrUtil.tr("\u914d\u7f6e"));
		idxList.add(5);
		String[] sArray = sNameList.toArray(new String[0]);
		Integer[] idxArray = idxList.toArray(new Integer[0]);
		DialogUtil.showList(this, StrUtil.tr("\u53d1\u9001\u5bf9\u8c61"), sArray, (dialog, which) -> {
			if (which < 0 || which >= idxArray.length) {
				return;
			}
			int iMenu = idxArray[which];
			if (iMenu == 1) {
				if (AppConfig.iDeviceType == 2) {
					oFun.showToast(ChatActivity.this, StrUtil.tr("\u6b64\u8bbe\u5907\u4e0d\u652f\u6301\u76f8\u673a\u529f\u80fd"));
					return;
				}
				AppConfig.lastPickTime = 1;
				AppConfig.iCaptureMode = 0;
				AppConfig.pendingCapture = oFun.openCamera(ChatActivity.this, 0, true, 3, false, false);
			} else if (iMenu == 2) {
				if (AppConfig.iDeviceType == 2) {
					oFun.showToast(ChatActivity.this, StrUtil.tr("\u6b64\u8bbe\u5907\u4e0d\u652f\u6301\u76f8\u518c\u529f\u80fd"));
					return;
				}
				AppConfig.lastPickTime = 1;
				oFun.openAlbum(ChatActivity.this, 0, true);
			} else if (iMenu == 3) {
				ViewUtil.startForResult(ChatActivity.this, FileSelectActivity.class, 21101, null);
			} else if (iMenu == 4) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("idObjSendAtta", false);
				bundle.putBoolean("bRelateSign", true);
				ViewUtil.startForResult(ChatActivity.this, MapObjSelActivity.class, 21104, bundle);
			} else if (iMenu == 5) {
				showOptionsMenu();
			}
		});
	}

	/**
	 * Binds msgList rows to the chat item layout. The row listener is the activity, so link and
	 * image taps reach onViewAction.
	 */
	private class MessageAdapter extends ArrayAdapter<ChatMsg> {

		int itemLayout = LayoutRes.chatItem;
		LayoutInflater inflater;
		List<ChatMsg> data;
		ViewActionListener listener;

		public MessageAdapter(Context context, List<ChatMsg> data, ViewActionListener listener) {
			super(context, LayoutRes.chatItem, data);
			this.inflater = LayoutInflater.from(context);
			this.data = data;
			this.listener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean bInited = false;
			// Only a newly inflated view gets the link movement method, since recycled views
			// already have it and it keeps the spans clickable.
			if (convertView == null) {
				convertView = inflater.inflate(itemLayout, null);
				bInited = true;
			}
			TextView itemDate = (TextView) convertView.findViewById(ResourceIds.txtDate);
			TextView itemNickname = (TextView) convertView.findViewById(ResourceIds.txtNickname);
			LinearLayout llMessage = (LinearLayout) convertView.findViewById(ResourceIds.llMessage);
			LinearLayout llMessage1 = (LinearLayout) convertView.findViewById(ResourceIds.llMessage1);
			TextView itemTxtLeft = (TextView) convertView.findViewById(ResourceIds.txtMsgLeft);
			TextView itemTxtRight = (TextView) convertView.findViewById(ResourceIds.txtMsgRight);
			if (bInited) {
				itemTxtLeft.setMovementMethod(LinkMovementMethod.getInstance());
				itemTxtRight.setMovementMethod(LinkMovementMethod.getInstance());
			}
			ChatMsg chatMsg = data.get(position);

			if ("".equals(chatMsg.sTime)) {
				ViewUtil.setVisibility(itemDate, View.GONE);
			} else {
				ViewUtil.setText(itemDate, chatMsg.sTime);
				ViewUtil.setVisibility(itemDate, View.VISIBLE);
			}
			if ("".equals(chatMsg.sNick)) {
				ViewUtil.setVisibility(itemNickname, View.GONE);
			} else {
				ViewUtil.setText(itemNickname, chatMsg.sNick);
				ViewUtil.setVisibility(itemNickname, View.VISIBLE);
			}

			CharSequence temp = chatMsg.buildText(listener);
			// own messages are shown in the right hand text view
			if (chatMsg.bMe) {
				if (JNIODef.IS_QUN_ID(lValud_idFnd)) {
					llMessage1.setGravity(Gravity.END);
				}
				TextView temp2 = itemTxtRight;
				itemTxtRight = itemTxtLeft;
				itemTxtLeft = temp2;
			} else {
				if (JNIODef.IS_QUN_ID(lValud_idFnd)) {
					llMessage1.setGravity(Gravity.START);
				}
			}
			chatMsg.tvText = itemTxtLeft;
			itemTxtLeft.setText(temp);
			ViewUtil.setVisibility(itemTxtLeft, View.VISIBLE);
			ViewUtil.setText(itemTxtRight, "");
			ViewUtil.setVisibility(itemTxtRight, View.GONE);
			return convertView;
		}
	}

	/**
	 * Resend (21) does not return, so the later checks still run. Cancel (19) stops the send or
	 * receive command for the row id and re-reads its status. Every other action loads the message
	 * again. An attachment not yet downloaded is either expired or requested from the server,
	 * unless the client is offline or a download is already running.
	 */
	@Override
	public void onViewAction(View v, ChatMsg chatMsg, ContentAction contentAction) {
		// ignore clicks while recording, while the context menu or another popup is shown
		if (ViewUtil.isVisible(txtPrompt)
				|| bIsContextMenuShow
				|| AppConfig.bPopupShown) {
			return;
		}
		if (contentAction.iActionType == 21) {
			resendMsg(chatMsg.loginEventObj);
		}
		if (contentAction.iActionType == 9) {
			String sLink = contentAction.sLink;
			oFun.openLink(this, sLink.isEmpty() ? contentAction.sText : sLink);
			return;
		}
		if (contentAction.iActionType == 19) {
			if (chatMsg.bMe) {
				JNIOmClient.CancelSendCmd(31, (int) chatMsg.loginEventObj, bCompany);
			} else {
				JNIOmClient.CancelRecvCmd(264, (int) chatMsg.loginEventObj, bCompany);
			}
			loadMsgDetail(chatMsg.loginEventObj, false);
			return;
		}

		long lRetMsg = JNIOMapSrv.DbGetSrvMsgByID(chatMsg.loginEventObj, bCompany, JNIODef.IS_QUN_ID(lValud_idFnd), true);
		if (lRetMsg == 0) {
			return;
		}
		VcSrvMessage sMsg = JNIOMapSrv.GetSrvMessage(lRetMsg);
		if (sMsg == null) {
			JNIOMapSrv.FreeSrvMsg(lRetMsg, 1);
			return;
		}
		if (sMsg.iExtType != 0 && sMsg.bExtDataOK == 0) {
			// the attachment has not been downloaded yet
			if (sMsg.iLogTm < JNIOmClient.GetSrvTime() - 604800) {
				oFun.showToast(ChatActivity.this, StrUtil.tr("\u9644\u4ef6\u5df2\u8fc7\u671f"));
				JNIOMapSrv.FreeSrvMsg(lRetMsg, 1);
				return;
			}
			JNIOMapSrv.FreeSrvMsg(lRetMsg, 1);
			if (oFun.checkOffline(ChatActivity.this)
					|| JNIOmClient.GetCmdRecvStatus(264, (int) chatMsg.loginEventObj, null, bCompany) >= 0) {
				return;
			}
			JNIOmClient.SendGetFndExtMsg(sMsg.idLog, sMsg.idExt, sMsg.iExtLen,
					sMsg.iExtType, lValud_idFnd, sMsg.direction, bCompany);
			loadMsgDetail(sMsg.idLog, false);
			return;
		}
		boolean bSign = false;
		// Only a -1 from playVoiceMsg falls through to openMsgItem. lRetMsg is freed here after
		// a voice item, or when openMsgItem returns true.
		if (playVoiceMsg(ChatActivity.this, chatMsg, contentAction, lRetMsg) == -1) {
			Callback resendMessage_func = this::reopenWithBundle;
			bSign = openMsgItem(this, chatMsg, contentAction, lRetMsg, chatMsg.loginEventObj, resendMessage_func, bCompany, JNIODef.IS_QUN_ID(lValud_idFnd));
		} else {
			bSign = true;
		}
		if (bSign) {
			JNIOMapSrv.FreeSrvMsg(lRetMsg, 1);
		}
	}

	/**
	 * Reads the message by id, appends it, frees the handle and closes any wait dialog left open
	 * by a send.
	 */
	public void appendMsgAndRefresh(long idMsg) {
		long msg = JNIOMapSrv.DbGetSrvMsgByID(idMsg, bCompany, JNIODef.IS_QUN_ID(lValud_idFnd), false);
		if (msg == 0) return;
		appendMsg(msg);
		JNIOMapSrv.FreeSrvMsg(msg, 1);
		dismissWaitDialog();
	}

	/**
	 * The current team is stored per login user under the key ID_L_NOW_TEAM plus the user id. The
	 * entry to make this team current appears only when it is not already current. Team info and
	 * members use codes 4 and 5, so they come back as reqQunInfo and reqQunMem.
	 */
	void showTeamMenu() {
		MenuBuilder poi = new MenuBuilder();
		long idQun = this.lValud_idFnd;
		String sKey = "ID_L_NOW_TEAM" + JNIOmClient.GetLoginUserIdExt(false);
		if (AppConfig.getLong(this, sKey, 0L) != lValud_idFnd) {
			poi.add(StrUtil.tr("\u8bbe\u4e3a\u5f53\u524d\u961f\u4f0d"), () -> {
				if (!oFun.checkOffline(ChatActivity.this)) {
					AppConfig.putLong(ChatActivity.this, sKey, lValud_idFnd);
					aldadorMapActivity at = AppContext.mainActivity;
					if (at != null) {
						at.refreshTeam();
					}
				}
			});
		}
		poi.add(StrUtil.tr("\u663e\u793a\u5386\u53f2\u6d88\u606f"), this::openHistory);
		poi.add(StrUtil.tr("\u67e5\u770b\u961f\u4f0d\u8d44\u6599"), () -> {
			if (oFun.checkOffline(ChatActivity.this)) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idQun", idQun);
			ViewUtil.startForResult(ChatActivity.this, TeamSetActivity.class, 4, bundle);
		});
		poi.add(StrUtil.tr("\u6210\u5458\u7ba1\u7406"), () -> {
			if (oFun.checkOffline(ChatActivity.this)) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idQun", idQun);
			ViewUtil.startForResult(ChatActivity.this, TeamMemMgrActivity.class, 5, bundle);
		});
		poi.add(StrUtil.tr("\u961f\u4f0d\u8bbe\u7f6e"), () -> {
			if (oFun.checkOffline(ChatActivity.this)) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idQun", idQun);
			bundle.putBoolean("bCompany", false);
			ViewUtil.startSingle(ChatActivity.this, QunCfgActivity.class, bundle);
		});
		poi.add(StrUtil.tr("\u67e5\u770b\u5386\u53f2\u4f4d\u7f6e"), () -> {
			if (oFun.checkOffline(ChatActivity.this)) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idQun", idQun);
			ViewUtil.startSingle(ChatActivity.this, TeamGpsHistoryActivity.class, bundle);
		});
		poi.add(StrUtil.tr("\u53d1\u9001\u5bf9\u8c61"), () -> {
			if (oFun.checkOffline(ChatActivity.this) || !checkQunValid()) {
				return;
			}
			showSendMenu();
		});
		poi.add(StrUtil.tr(JNIOmClient.IsQunOwner(bCompany, true, idQun) != 0 ? "\u89e3\u6563\u8be5\u961f\u4f0d"
				: "\u9000\u51fa\u8be5\u961f\u4f0d"), () -> {
			if (!oFun.checkOffline(ChatActivity.this) && oFun.quitTeam(ChatActivity.this, idQun, true)) {
				lPendingQunId = idQun;
			}
		});
		if (!bCompany) {
			poi.add(StrUtil.tr("\u4e3e\u62a5"), () -> {
				if (oFun.checkOffline(ChatActivity.this)) {
					return;
				}
				Bundle bundle = new Bundle();
				String url = StringUtil.fromBytes(JNIOmClient.GetPageWebLink(oFun.PageId.ReportUser.ordinal()));
				bundle.putString(WebActivity.KEY_URL, url + "&tousuid=" + idQun);
				bundle.putBoolean(WebActivity.KEY_SHOW_TITLE, true);
				ViewUtil.start(ChatActivity.this, WebActivity.class, bundle);
			});
		}
		DialogUtil.showMenu(this, StrUtil.tr("\u83dc\u5355"), poi);
	}

	/**
	 * 34 redraws the title color, 24 reloads new messages and 264 refreshes a row whose attachment
	 * has arrived. 556 and 592 reload when they concern this chat, and 652 is the word filter
	 * result. 158 is the result of leaving a group: on success command 543 is sent with
	 * lPendingQunId and the screen closes.
	 */
	@Override
	public void onCmdEvent(CmdResult pEvt) {
		int idAction = pEvt.idAction;
		int wParam = pEvt.wParam;
		int lParam = pEvt.lParam;
		long wParam64 = pEvt.wParam64;
		int uParam = pEvt.uParam;
		if (idAction == 34) {
			updateTitleColor();
			return;
		}
		if (idAction == 32) {
			long idMsg = 0;
			// A send result carries a payload only when lParam is 0 and uParam is at least 12. In
			// extended id mode or company mode the payload gives the id under argument 8 and
			// argument 16. The row with the first id gets the second one before its status is
			// reloaded.
			if (lParam == 0 && uParam >= 12) {
				if (!oFun.useExtMsgId(true) && !bCompany) {
					idMsg = JNIODeco.decodeLong(wParam64, uParam, 8);
				} else {
					// the reply carries the temporary id and the id assigned by the server
					idMsg = JNIODeco.decodeLong(wParam64, uParam, 16);
					replaceMsgId(JNIODeco.decodeLong(wParam64, uParam, 8), idMsg);
				}
			}
			if (idMsg != 0) {
				loadMsgDetail(idMsg, true);
			}
			return;
		}
		if (idAction == 24) {
			AppContext.updateMsgList();
			loadNewMsgs();
			return;
		}
		if (idAction == 264) {
			Object data = pEvt.obj;
			if (data == null) {
				oFun.showMessage(ChatActivity.this, null, StrUtil.tr("\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u4fe1\u606f\u5931\u8d25"));
				return;
			}
			loadMsgDetail(((GetFndExtMsgReq) data).idLog, false);
			return;
		}
		if (idAction == 556 || idAction == 592) {
			boolean bNeedUpdate;
			if (idAction == 556) {
				VcGetQunMsgGet pLog = JNIODeco.decodeGetQunMsgGet(wParam64, uParam);
				if (pLog == null) return;
				bNeedUpdate = pLog.idQun == lValud_idFnd;
				// bHasMoreMsg is set only for this group and only when tmTo is nonzero. A group
				// message batch also reloads new messages.
				if (bNeedUpdate && !bHasMoreMsg && pLog.tmTo != 0) {
					bHasMoreMsg = true;
				}
			} else {
				bNeedUpdate = wParam > 0;
			}
			if (bNeedUpdate) loadNewMsgs();
		} else if (idAction == 652) {
			if (wParam == 0) {
				sendInputText();
			} else {
				oFun.showMessage(ChatActivity.this, null,
						StrUtil.tr("\u60a8\u53d1\u9001\u7684\u6d88\u606f\u542b\u6709\u654f\u611f\u8bcd\u4e0d\u5408\u89c4"));
			}
		} else if (idAction == 158) {
			if (wParam != 0) {
				oFun.showToast(ChatActivity.this, StrUtil.tr("\u5bc6\u7801\u9519\u8bef"));
			} else {
				JNIOmClient.SendCmdLong(543, 0, lPendingQunId);
				finish();
			}
		}
	}

	/**
	 * For each busy row it asks for the send or receive status. Status 0 means waiting and 1 means
	 * in progress, with a percentage such as 512 of 2048 bytes = 25.0%. The cancel text stays
	 * while the status is 0 or more. It returns true whenever some row is busy, so the list
	 * redraws on every tick while transfers run.
	 */
	public boolean updateSendStatus() {
		boolean bDirty = false;
		for (ChatMsg msg : msgList) {
			if (!msg.bBusy) {
				continue;
			}
			int[] out = new int[2];
			String pDes = null;
			int iStatus;
			if (msg.bMe) {
				iStatus = JNIOmClient.GetCmdSendStatus(31, (int) msg.loginEventObj, out, bCompany);
				int iTotalSize = out[0];
				int iProgSize = out[1];
				if (iStatus == 0 || iStatus == 1) {
					if (iStatus == 0) {
						pDes = StrUtil.tr("\u7b49\u5f85\u53d1\u9001");
					} else if (iTotalSize != 0) {
						double prog = 100 * (double) iProgSize / iTotalSize;
						pDes = StrUtil.format("%s %.1f%% ...", StrUtil.tr("\u6b63\u5728\u53d1\u9001"), prog);
					}
				}
			} else {
				iStatus = JNIOmClient.GetCmdRecvStatus(264, (int) msg.loginEventObj,
						out, bCompany);
				int iTotalSize = out[0];
				int iProgSize = out[1];
				if (iStatus == 0 || iStatus == 1) {
					if (iStatus == 0) {
						pDes = StrUtil.tr("\u7b49\u5f85\u63a5\u6536");
					} else if (iTotalSize != 0) {
						double prog = 100 * (double) iProgSize / iTotalSize;
						pDes = StrUtil.format("%s %.1f%% ...", StrUtil.tr("\u6b63\u5728\u63a5\u6536"), prog);
					}
				}
			}
			String sTitle = iStatus >= 0 ? StrUtil.tr("\u53d6\u6d88") : "";
			ContentAction contentAction = msg.findAction(19);
			if (contentAction != null) {
				contentAction.sText = sTitle;
			}
			if (pDes != null) {
				contentAction = msg.findAction(18);
				if (contentAction != null) {
					contentAction.sText = pDes;
				}
			}
			bDirty = true;
		}
		return bDirty;
	}

	/**
	 * Reads the last record of the batch and takes its time and id when either is not older than
	 * the stored key. A count of 0 leaves the key unchanged.
	 */
	public void updateLastMsgKey(long lRetMsg0, int nRecCount) {
		if (nRecCount > 0) {
			VcSrvMessage sRet = JNIOMapSrv.GetSrvMessage(JNIOMapSrv.GetSubSrvMsg(lRetMsg0, nRecCount - 1));
			if (sRet != null) {
				if (sRet.iLogTm >= iLastMsgTm || sRet.idLog >= lLastIdLog) {
					iLastMsgTm = sRet.iLogTm;
					lLastIdLog = sRet.idLog;
				}
			}
		}
	}

	/**
	 * Returns false when nothing is playing or the item is no longer loaded, so no redraw is
	 * needed. During playback each call shows the next of three frames, iAnimFrm % 3, which at 500
	 * ms per tick repeats every 1.5 seconds. bStop puts the plain play icon back.
	 */
	boolean refreshPlayingIcon(boolean bStop) {
		synchronized (ChatActivity.this) {
			if (idPlayMsgLog == 0) {
				return false;
			}
			ContentAction contentAction = findVoiceMsg(idPlayMsgLog, iPlaySignIndex);
			if (contentAction == null) {
				return false;
			}
			int iResAnim;
			if (!bStop) {
				int[] animId = {DrawableIds.voicePlay1, DrawableIds.voicePlay2, DrawableIds.voicePlay3};
				iResAnim = animId[iAnimFrm % 3];
			} else {
				iResAnim = DrawableIds.voicePlay;
			}
			Bitmap bm = BitmapCache.loadRes(ChatActivity.this, iResAnim);
			if (bm == null)
				return false;
			iAnimFrm++;
			contentAction.bitmap = bm;
		}
		return true;
	}

	/**
	 * The playing icon is updated before the send status is checked. The adapter redraws only when
	 * one of the two changed something.
	 */
	public void refreshMsgList() {
		boolean bIsRefresh = false;
		boolean bStrokeRate = refreshPlayingIcon(false);
		if (updateSendStatus() || bStrokeRate) {
			bIsRefresh = true;
		}
		if (!bIsRefresh) {
			return;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only groups are checked. When CheckQunLimit sets flag 0, flag 1 chooses which of two
	 * messages the toast shows, and the action is refused.
	 */
	public boolean checkQunValid() {
		if (JNIODef.IS_QUN_ID(lValud_idFnd)) {
			boolean[] iErrFlag = JNIOmClient.CheckQunLimit(false, true, lValud_idFnd, 1);
			if (iErrFlag[0]) {
				String sErr = StrUtil.tr(iErrFlag[1]
						? "\u6b64\u7fa4\u670d\u52a1\u6709\u6548\u671f\u5df2\u8fc7\uff0c\u8bf7\u5148\u7eed\u8d39\uff01"
						: "\u6b64\u7fa4\u670d\u52a1\u6709\u6548\u671f\u5df2\u8fc7\uff0c\u8bf7\u8054\u7cfb\u7fa4\u4e3b\u7eed\u8d39\uff01");
				oFun.showToast(ChatActivity.this, sErr);
				return false;
			}
		}
		return true;
	}

	/**
	 * Synchronized because the recording thread adds to it while the timer reads it. Negative
	 * arguments read the level: the RMS is the square root of sum / count, clamped to 50..80, and
	 * (RMS - 50) * 8 / 30 gives 0 to 8. A sum of 4900000 over 1000 samples gives an RMS of 70 and
	 * level 5. Any other call adds to the sum and the count and returns 0.
	 */
	public synchronized int computeVolumeLevel(int iSum, int nCount) {
		// negative arguments read and reset the accumulated level
		if (iSum < 0 && nCount < 0) {
			int n = iOldTouchY;
			if (n == 0) {
				iNewTouchY = 0;
				return 0;
			}
			int iAmp = (int) Math.sqrt((double) iNewTouchY / n);
			if (iAmp < 50) {
				iAmp = 50;
			}
			int iLevel = ((iAmp > 80 ? 80 : iAmp) - 50) * 8 / 30;
			iNewTouchY = 0;
			iOldTouchY = 0;
			return iLevel;
		}
		iNewTouchY += iSum;
		iOldTouchY += nCount;
		return 0;
	}

	/**
	 * The wav header holds the raw file's size, 8000 Hz, 1 channel, wavformat as byte rate and 16
	 * bits. The data is copied in recBufSize chunks. An old wav file is removed first and the raw
	 * file deleted after copying. Any exception returns false.
	 */
	boolean convertRawToWav(String sRawPath, String sWavPath) {
		long lByteRate = wavformat;
		try {
			File file = new File(sRawPath);
			FileInputStream in = new FileInputStream(file);
			File file1 = new File(sWavPath);
			if (file1.exists()) {
				file1.delete();
			}
			FileOutputStream out = new FileOutputStream(file1);
			byte[] bb = new byte[recBufSize];
			out.write(SpeexRecorder.wavHeader(in.getChannel().size(), 8000L, 1, lByteRate, 16));
			while (true) {
				int read = in.read(bb);
				if (read == -1) {
					break;
				}
				out.write(bb, 0, read);
			}
			in.close();
			out.close();
			if (file.exists()) {
				file.delete();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * idMsg is a loaded message handle, and the row is found by its log id. Image actions reload
	 * their bitmap once the attachment is on the device, falling back to a 500 by 500 placeholder.
	 * A cancel action is emptied when the transfer is over. Status actions get new text, and type
	 * 0 once the message is complete.
	 */
	public void refreshMsgStatus(long idMsg) {
		VcSrvMessage pMsg = JNIOMapSrv.GetSrvMessage(idMsg);
		boolean bExtDataOK = pMsg.bExtDataOK != 0;
		ChatMsg chatMsg = findMsgById(pMsg.idLog);
		if (chatMsg == null) return;
		if (chatMsg.bExtOK != bExtDataOK) {
			chatMsg.bExtOK = bExtDataOK;
		}
		for (Object o : chatMsg.msgActions) {
			ContentAction contentAction = (ContentAction) o;
			if (contentAction.iActionType == 13) {
				if (bExtDataOK) {
					contentAction.bitmap = BitmapCache.loadMsgImage(this, idMsg, contentAction.iSignIndex);
					if (contentAction.bitmap == null) {
						contentAction.bitmap = BitmapCache.createPlaceholder(this, 500, 500);
					}
				}
			} else if (contentAction.iActionType == 19) {
				int iStatus = JNIOMapSrv.GetSrvMsgDirType(idMsg, bCompany);
				if (iStatus == JNIODef.SRV_MSG_DIR_ME_COMPLETING() || !JNIODef.IS_DOING_SRV_MSG_DIR(iStatus)) {
					// the transfer is over, the cancel link is no longer needed
					contentAction.sText = "";
					contentAction.iActionType = 0;
					chatMsg.bBusy = false;
				}
			} else if (contentAction.iActionType == 18
					|| contentAction.iActionType == 17) {
				int iStatus = JNIOMapSrv.GetSrvMsgDirType(idMsg, bCompany);
				byte[] bbTemp = JNIOCommon.GetFndMsgDirTxt(iStatus);
				if (JNIODef.IS_DOING_SRV_MSG_DIR(iStatus)) {
					chatMsg.bBusy = true;
				}
				int iType = 17;
				if (iStatus != JNIODef.SRV_MSG_DIR_FND_NO_EXT_OK()) {
					if (iStatus == JNIODef.SRV_MSG_DIR_FND_EXT_OK()
							|| iStatus == JNIODef.SRV_MSG_DIR_ME_OK()) {
						chatMsg.bBusy = false;
						iType = 0;
					} else {
						iType = 18;
					}
				}
				contentAction.sText = StringUtil.fromBytes(bbTemp);
				contentAction.iActionType = iType;
			}
		}
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Equal ids do nothing. Otherwise every row that still has the temporary id gets the id the
	 * server assigned.
	 */
	public void replaceMsgId(long idMsgTmp, long idMsgReal) {
		if (idMsgTmp == idMsgReal) {
			return;
		}
		for (ChatMsg msg : msgList) {
			if (msg.loginEventObj == idMsgTmp) {
				msg.loginEventObj = idMsgReal;
			}
		}
	}

	/**
	 * bAdd comes from a send result and moves the last message key to this message, so the next
	 * loadNewMsgs starts after it. The handle is freed before returning.
	 */
	public void loadMsgDetail(long idMsg, boolean bAdd) {
		long msg = JNIOMapSrv.DbGetSrvMsgByID(idMsg, bCompany, JNIODef.IS_QUN_ID(lValud_idFnd), true);
		if (msg == 0) {
			return;
		}
		refreshMsgStatus(msg);
		if (bAdd) {
			updateLastMsgKey(msg, 1);
		}
		JNIOMapSrv.FreeSrvMsg(msg, 1);
	}

	/**
	 * Loops until stopRecord sets bStopRecord. For each chunk it works out the RMS of the absolute
	 * byte values, clamps it to 50..80 and gives recordVolume (RMS - 50) * 10 / 30. The chunk is
	 * added to the meter sums and written out, and totalDuration is updated. A write or math error
	 * on one chunk is ignored.
	 */
	boolean recordToFile(String strWriteFileName) {
		int bufSize = recBufSize;
		byte[] bb = new byte[bufSize];
		FileOutputStream fOutStream;
		try {
			File file = new File(strWriteFileName);
			if (file.exists()) {
				file.delete();
			}
			fOutStream = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		recordVolume = 0;
		iSpeexSize = 0;
		while (!bStopRecord) {
			int readSize = audioRecord.read(bb, 0, recBufSize);
			if (readSize > 0) {
				try {
					int sum = 0;
					for (int i = 0; i < readSize; i++) {
						int v = Math.abs(bb[i]);
						sum += v * v;
					}
					int iAmp = (int) Math.sqrt((double) sum / readSize);
					if (iAmp < 50) {
						iAmp = 50;
					}
					if (iAmp > 80) {
						iAmp = 80;
					}
					recordVolume = (iAmp - 50) * 10 / 30;
					computeVolumeLevel(sum, readSize);
					fOutStream.write(bb, 0, bufSize);
					iSpeexSize += bufSize;
					// Bytes written divided by 16000 bytes per second: 40000 bytes give 2 seconds.
					totalDuration = iSpeexSize / wavformat;
				} catch (Exception e) {
				}
			}
		}
		recordVolume = 0;
		try {
			fOutStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns -1 for actions that are not voice, and onViewAction then calls openMsgItem. Tapping
	 * the item already playing stops it and returns 1. Otherwise the item is saved to spx and
	 * decoded to a temporary wav, which startPlayback plays. A failed step shows a toast and
	 * returns 0.
	 */
	public int playVoiceMsg(Activity context, final ChatMsg chatMsg,
			final ContentAction contentAction, long idMsg) {
		int iActionType = contentAction.iActionType;
		if (iActionType != 24 && (iActionType != 20 || contentAction.iMsgType != 29)) {
			return -1;
		}
		long lSign = chatMsg.loginEventObj;
		int iSign = contentAction.iSignIndex;
		if (isPlayingMsg(lSign, iSign)) {
			stopPlayback(true);
			return 1;
		}
		String spxPath = oFun.newTempFile("spx");
		byte[] bbFile = StringUtil.toBytes(spxPath);
		if (!JNIOMapSrv.SaveFndMsgToFile(idMsg, contentAction.iSignIndex, null, bbFile)) {
			BitmapCache.deleteFile(spxPath);
			oFun.showToast(context, StrUtil.tr("\u91ca\u653e[spx]\u6587\u4ef6\u5931\u8d25"));
			return 0;
		}
		String wavPath = oFun.newTempFile("wav");
		boolean bOk = JNIOCommon.SpeexDecodeFile(bbFile,
				StringUtil.toBytes(wavPath));
		BitmapCache.deleteFile(spxPath);
		if (!bOk) {
			BitmapCache.deleteFile(wavPath);
			String sFmt = StrUtil.tr("\u8f6c\u6362%1\u6587\u4ef6\u4e3a%2\u6587\u4ef6\u5931\u8d25");
			oFun.showToast(context, StrUtil.fillArgs(sFmt, "spx", "wav"));
			return 0;
		}
		startPlayback(wavPath, lSign, iSign);
		return 1;
	}

	/**
	 * The icon is reset before the playing ids are cleared, since refreshPlayingIcon finds the row
	 * by them. The list redraws only when an icon changed and bRefresh is set. The player is then
	 * released and its temporary wav deleted.
	 */
	void stopPlayback(boolean bRefresh) {
		boolean bRet = refreshPlayingIcon(true);
		setPlayingMsg(0, 0);
		if (bRet && bRefresh) {
			adapter.notifyDataSetChanged();
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (mPlayWavPath != null) {
			BitmapCache.deleteFile(mPlayWavPath);
			mPlayWavPath = null;
		}
	}

	/**
	 * The previous playback is stopped first, which also deletes its wav file. When prepare fails,
	 * the new file is deleted and an error toast shown. Otherwise the playing ids are set so that
	 * the message timer animates the icon, and this activity handles completion and errors.
	 */
	void startPlayback(String wavPath, long lSign, int iSign) {
		stopPlayback(true);
		MediaPlayer mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mp.setDataSource(wavPath);
			mp.prepare();
		} catch (IOException e) {
			mp.release();
			BitmapCache.deleteFile(wavPath);
			String sErr = StrUtil.fillArgs(StrUtil.tr("\u672a\u77e5\u9519\u8bef[%1]"), StrUtil.tr("\u64ad\u653e\u58f0\u97f3"));
			oFun.showToast(ChatActivity.this, sErr);
			return;
		}
		setPlayingMsg(lSign, iSign);
		mPlayWavPath = wavPath;
		mPlayer = mp;
		mp.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.start();
	}
}
