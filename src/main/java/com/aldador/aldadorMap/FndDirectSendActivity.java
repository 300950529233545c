/*
 * Runs one peer-to-peer transfer session on screen, either as the initiator who picks and sends
 * data or as the receiver who answers a request and saves what arrives. onCreate reads the intent,
 * obtains the native handles, registers this activity for command callbacks and sends the first
 * request; onCmdEvent then drives the handshake, the receive prompts, the sender's chunk loop and
 * completion. A repeating timer calls refreshTransferStatus to report connection changes and
 * progress. Log lines are appended to a list through postInfo on the UI thread. onDestroy undoes
 * the registrations, frees both handles and reopens the map database if a received map closed it.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FndDirectSendActivity extends BaseActivity2 implements View.OnClickListener,CmdCallbackListener, CountdownTimer.Callback{
	/**
	 * Static so that the static updateReqFnd can reach the handle of the running session; it is
	 * either the idDev extra or a new handle from NewOst.
	 */
	static long ostHandle;

	/**
	 * Static for the same reason; it holds the current request and is replaced or patched as the
	 * handshake replies arrive.
	 */
	static VcReqDirectConnFnd reqFnd;

	RecyclerView recyclerInfo;
	ArrayList<LinkedHashMap<String, String>> infoList;
	FileInfoAdapter infoAdapter = null;
	TextView infoText;
	TextView nameText;

	long idFnd;
	long sfdHandle = 0;
	boolean isInitiator = true;
	/**
	 * Set once the session has failed or been told to end, so that back exits without asking.
	 */
	boolean closing = false;
	/**
	 * Set by the first command 604, after which repeated requests with iReqFlag 0 are ignored.
	 */
	boolean hasRecvFnd = false;
	/**
	 * Only refreshTransferStatus can make this negative, and then appendInfo drops every later log
	 * line.
	 */
	int transferState = 0;
	/**
	 * Last auth flag seen by refreshTransferStatus, so each change is reported once.
	 */
	int lastAuthFlag = 0;
	/**
	 * Records that a received map (iType 2) closed the map database, so onDestroy reopens it.
	 */
	boolean mapDbClosed = false;
	boolean refuse = false;
	/**
	 * Receive target directory; respondFile appends the folder name to it when accepting a
	 * directory.
	 */
	String currentPath = "";
	String peerName = "";
	String fileTypeName = "";
	/**
	 * Set only on the initiator after a successful 604, which makes failures -3 and -4 trigger
	 * retryConnect instead of ending the session.
	 */
	boolean retryEnabled = false;
	long devId = 0;
	/**
	 * Name of the last received plain file (null for folders), passed to the file locator opened
	 * by the right title button.
	 */
	String fileName = null;
	boolean attachmentMode = false;
	LinearLayout layoutSend;

	ImageView btnSendMap, btnSendAttachment, btnSendFile, btnSendFolder, btnSendModel;

	TextView labelSendMap, labelSendAttachment, labelSendFolder, labelSendFile, labelSendModel;

	TitleBar ui;

	CountdownTimer refreshTimer = new CountdownTimer();

	/**
	 * Restarts the transfer after a connection failure, but only while the socket is not yet in
	 * transfer mode; resetting transferState to 0 keeps log lines flowing.
	 */
	private void retryConnect() {
		VcOmSocketTwo pSocketTwo = JNIOMapLib.GetOmSocketValue(ostHandle);
		if (pSocketTwo.m_bTransferMode != 0) return;
		transferState = 0;
		postInfo(StringRes.tr("发起连接请求"));
		JNIOMapLib.StartTransfer(reqFnd, !isInitiator, ostHandle);
	}

	/**
	 * Handles a request for the running session: with iReqFlag 0 it replies through ReqToFnd with
	 * flag 3; otherwise it acts only when the peer id matches the current request, adopting the
	 * new data and its UDP setting before replying with 11.
	 */
	public static void updateReqFnd(VcReqDirectConnFnd reqData) {
		if (reqData.iReqFlag == 0) {
			JNIOMapLib.ReqToFnd(reqData.idFnd, reqData.iFndFlag, 3, reqData.bReqType, ostHandle);
		} else {
			if (reqData.idFnd != reqFnd.idFnd) return;
			reqFnd = reqData;
			JNIOMapLib.SetUseUpd(reqData.bUdp != 0, ostHandle);
			JNIOMapLib.ReqToFnd(reqFnd.idFnd, reqFnd.iFndFlag, 11, reqData.bReqType, ostHandle);
		}
	}

	/**
	 * Runs when the user confirms sending despite skipped long names, repeating the last steps of
	 * sendPath.
	 */
	private void sendAfterConfirm(long lTotalLen, int nMsgLen, DialogInterface dlg, int which) {
		if (!JNIOMapLib.SendPrepare(sfdHandle, lTotalLen, nMsgLen, ostHandle)) {
			String info = StringRes.tr(nMsgLen != 0 ? "发送文件夹信息失败" : "发送文件信息失败");
			refreshConnLabels();
			postInfo(info);
			return;
		}
		VcMsgFileHdr mfs = new VcMsgFileHdr();
		mfs.nTotalLen = lTotalLen;
		String strFn = JNIOMapLib.SavePrepare2(mfs, sfdHandle, ostHandle);
		postInfo(StringRes.format("%s: [%s], %s: [%s]", StringRes.tr(nMsgLen != 0 ? "正在发送文件夹" : "正在发送文件"), strFn, StringRes.tr("大小"), JNIOCommon.hfmtbytes2(lTotalLen, true)));
		ViewUtil.setVisibility(layoutSend, View.GONE);
	}

	/**
	 * "Default" choice for a map, attachment or model folder: the target root becomes currentPath,
	 * then type 2 closes the map database (reopened in onDestroy) and type 3 sets attachment mode
	 * for respondFile.
	 */
	private void acceptIntoDir(String dirPath, VcMsgFileHdr mfs, boolean isDir, String fileName, long lpMsg, int nMsgLen, DialogInterface dlg, int which) {
		currentPath = dirPath;
		refuse = false;
		if (mfs.iType == 2) {
			mapDbClosed = true;
			JNIOMapSrv.DbMapClose();
		} else if (mfs.iType == 3) {
			attachmentMode = true;
		}
		respondFile(refuse, isDir, fileName, mfs, lpMsg, nMsgLen);
	}

	/**
	 * "Save as" choice: opens the directory picker, whose result comes back to onActivityResult as
	 * request 102.
	 */
	private void chooseSavePath(String fileName, VcMsgFileHdr mfs, long lpMsg, int nMsgLen, boolean isDir, DialogInterface dlg, int which) {
		refuse = false;
		openSavePicker(fileName, mfs, lpMsg, nMsgLen, isDir);
	}

	private void refuseIncoming(boolean isDir, long lpMsg, int nMsgLen, DialogInterface dlg, int which) {
		refuse = true;
		respondFile(true, isDir, null, null, lpMsg, nMsgLen);
		refreshConnLabels();
	}

	/**
	 * Runs on the UI thread through postInfo; appends a time and text row, then scrolls to the
	 * last row.
	 */
	private void appendInfo(String info) {
		if (transferState < 0)
			return;
		String date = TimeUtil.format(JNIOCommon.htime(), "yyyy-mm-dd  hh:mi:ss");
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("time", date);
		map.put("value", info);
		infoList.add(map);

		final int index = infoList.size();
		// Notifies the previous and new row indices, e.g. after the third row is added it passes 1
		// and 2; with a single row it skips this.
		if (index >= 2)
			infoAdapter.notifyRowsChanged(index - 2, index - 1);
		recyclerInfo.smoothScrollToPosition(infoAdapter.getItemCount() - 1);
	}

	/**
	 * Confirmed exit: clears the main activity's pending send and the direct-send flag before
	 * finishing.
	 */
	private void onExitConfirm(DialogInterface dlg, int which) {
		MapSettings.mainActivity.pendingDirectSend = null;
		oFun.setFlag(AppSettings.directSendFlag, false);
		closing = false;
		finish();
	}

	/**
	 * Bound to the second button of the overwrite prompt; it passes true to respondFile, so the
	 * file is refused.
	 */
	private void acceptReplaceExisting(boolean isDir, String fileName, VcMsgFileHdr mfs, long lpMsg, int nMsgLen, DialogInterface dlg, int which) {
		respondFile(true, isDir, fileName, mfs, lpMsg, nMsgLen);
	}

	/**
	 * Bound to the first button of the overwrite prompt; it accepts the file into currentPath.
	 */
	private void acceptFile(boolean isDir, String fileName, VcMsgFileHdr mfs, long lpMsg, int nMsgLen, DialogInterface dlg, int which) {
		respondFile(false, isDir, fileName, mfs, lpMsg, nMsgLen);
	}

	private void sendMapDb(ArrayList<Integer> dbTypes, DialogInterface dlg, int which) {
		// The list dialog shows mapNames in the same order as dbTypes, so the picked position maps
		// straight to its map type.
		int mapType = dbTypes.get(which);
		// Sends type 2; sendPath treats any nonzero type as a folder.
		sendPath(StringUtil.toBytes(JNIOMapSrv.GetDbPathByMapType(mapType)), 2);
		dlg.dismiss();
	}

	private void sendAttachmentDir(String attaPath, DialogInterface dlg, int which) {
		sendPath(StringUtil.toBytes(attaPath), 3);
	}

	private void sendModelDir(String modelPath, DialogInterface dlg, int which) {
		sendPath(StringUtil.toBytes(modelPath), 4);
	}

	private void finishOnDismiss(DialogInterface dlg, int which) {
		finish();
	}

	/**
	 * Replies with a temporary handle that is created and freed around the single ReqToFnd call,
	 * leaving the static ostHandle untouched.
	 */
	public static void reqFndOnce(VcReqDirectConnFnd reqData) {
		long ostLocal = JNIOMapLib.NewOst();
		JNIOMapLib.ReqToFnd(reqData.idFnd, reqData.iFndFlag, reqData.ret[0], reqData.bReqType, ostLocal);
		JNIOMapLib.FreeOst(ostLocal);
	}

	/**
	 * Called for each peer acknowledgement: SendNext returns 0 while more remains, negative on
	 * error and positive once everything has been sent.
	 */
	public void sendNextChunk() {
		int ret = JNIOMapLib.SendNext(sfdHandle, ostHandle);
		if (ret == 0)
			return;
		if (ret < 0) {
			String errInfo = StringRes.fill(StringRes.tr("未知错误[%1]"), ret);
			postInfo(errInfo);
			refreshConnLabels();
			showErrorDialog(errInfo);
			return;
		}
		postInfo(StringRes.tr("发送完成"));
		refreshConnLabels();
		// On completion it ends the send, shows the send buttons again for another transfer and
		// sends command 105 with 1, which the receiver reports as finished.
		JNIOMapLib.SetEndSend(ostHandle);
		ViewUtil.setVisibility(layoutSend, View.VISIBLE);
		JNIOMapLib.SendCmd(105, 1, 0, 0, ostHandle);
	}

	/**
	 * Three cases: a request extra makes this side the receiver; no request but a nonzero idFnd or
	 * idDev makes it the initiator with a fresh request; neither makes onCreate finish.
	 */
	boolean readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return false;
		}
		VcReqDirectConnFnd reqData = (VcReqDirectConnFnd) extras.getSerializable("KEY_DIRECT_CONN_FND");
		idFnd = extras.getLong("lValud_idFnd", 0);
		devId = extras.getLong("idDev", 0);
		isInitiator = true;
		if (reqData != null) {
			reqFnd = reqData;
			isInitiator = false;
		} else if (idFnd != 0 || devId != 0) {
			reqFnd = new VcReqDirectConnFnd();
		} else {
			return false;
		}
		// Overwrites the id in both cases, so a receiver intent must also carry lValud_idFnd or
		// the request id becomes 0.
		reqFnd.idFnd = idFnd;
		// Starting at -1 means a first reading of -1 is not reported as a change.
		lastAuthFlag = -1;
		mapDbClosed = false;
		return true;
	}

	void applyLabels() {
		ViewUtil.setText(ui.titleText, StringRes.tr("点对点传输"));
		ViewUtil.setText(ui.rightButton, StringRes.tr("取消"));
		ViewUtil.setText(labelSendMap, StringRes.tr("发送地图"));
		ViewUtil.setText(labelSendAttachment, StringRes.tr("发送附件"));
		ViewUtil.setText(labelSendFolder, StringRes.tr("发送文件夹"));
		ViewUtil.setText(labelSendFile, StringRes.tr("发送文件"));
		ViewUtil.setText(labelSendModel, StringRes.tr("发送模型"));
	}

	/**
	 * nMsgLen carries the transfer type: 0 file, 1 folder, 2 map, 3 attachment, 4 model, and any
	 * nonzero value selects folder wording and folder scanning.
	 */
	public void sendPath(byte[] pPath, int nMsgLen) {
		// InitDir returns the total size: 0 means empty, negative means the scan failed.
		long lTotalLen = JNIOMapLib.InitDir(pPath, nMsgLen != 0, sfdHandle);
		if (lTotalLen <= 0) {
			String errInfo = lTotalLen == 0 ? StringRes.tr(nMsgLen != 0 ? "文件夹为空" : "文件为空") : StringRes.tr(nMsgLen != 0 ? "获取文件夹信息失败" : "获取文件信息失败");
			postInfo(errInfo);
			refreshConnLabels();
			return;
		}
		if (JNIOMapLib.CheckLsfdNameLen(sfdHandle)) {
			oFun.showAlert(this, null, StringRes.tr(0 == nMsgLen ? "文件名太长, 无法发送" : "文件夹名称太长, 无法发送"));
			return;
		}
		// A non-null skip name means some entries will be left out, so the user must confirm
		// before sendAfterConfirm continues.
		byte[] pSkipName = JNIOMapLib.GetSkipFile(sfdHandle);
		if (pSkipName != null) {
			String skipName = StringUtil.fromBytes(pSkipName);
			oFun.showConfirm(this, null, StringRes.fill(StringRes.tr("以下内容由于名称太长将被忽略\r\n%1\r\n确定要继续吗？"), skipName),
					(dlg, which) -> sendAfterConfirm(lTotalLen, nMsgLen, dlg, which));
			return;
		}
		if (!JNIOMapLib.SendPrepare(sfdHandle, lTotalLen, nMsgLen, ostHandle)) {
			String errInfo = StringRes.tr(nMsgLen != 0 ? "发送文件夹信息失败" : "发送文件信息失败");
			refreshConnLabels();
			postInfo(errInfo);
			return;
		}
		VcMsgFileHdr mfs = new VcMsgFileHdr();
		mfs.nTotalLen = lTotalLen;
		String strFn = JNIOMapLib.SavePrepare2(mfs, sfdHandle, ostHandle);
		postInfo(StringRes.format("%s: [%s], %s: [%s]", StringRes.tr(nMsgLen != 0 ? "正在发送文件夹" : "正在发送文件"), strFn, StringRes.tr("大小"), JNIOCommon.hfmtbytes2(lTotalLen, true)));
		// The send buttons stay hidden until the transfer ends or the peer refuses, which prevents
		// a second send meanwhile.
		ViewUtil.setVisibility(layoutSend, View.GONE);
	}

	/**
	 * Carries the whole pending header and message through the picker so onActivityResult can
	 * finish the reply for request 102.
	 */
	public void openSavePicker(String fileName, VcMsgFileHdr mfs, long lpMsg, int nMsgLen, boolean isDir) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bDirPatten", true);
		bundle.putBoolean("bSelPath", true);
		bundle.putString("strRecName", fileName);
		bundle.putSerializable("VcMfs", mfs);
		bundle.putLong("lpMsg", lpMsg);
		bundle.putInt("nMsgLen", nMsgLen);
		bundle.putBoolean("bIsDir", isDir);
		ViewUtil.startActivityForResult(this, FileSelectActivity.class, 102, bundle);
	}

	public void postInfo(final String info) {
		ThreadUtil.runOnUi(() -> appendInfo(info));
	}

	public void onBackConfirm() {
		if (closing) {
			oFun.setFlag(AppSettings.directSendFlag, false);
			finish();
		} else {
			DialogInterface.OnClickListener listener = (dlg, which) -> onExitConfirm(dlg, which);
			String msg = StringRes.format("%s,%s", StringRes.tr("正在点对点传输"), StringRes.tr("确定要退出吗？"));
			oFun.showConfirm(this, StringRes.tr("温馨提示"), msg, listener);
		}
	}

	public void refreshConnLabels() {
		ViewUtil.setText(infoText, StringRes.format("%s%s:", StringRes.tr("连接对象"), peerName));
		ViewUtil.setText(nameText, StringRes.format("%s", peerName));
	}

	/**
	 * Accepts null; otherwise a name containing a slash or backslash, or equal to "..", is
	 * rejected so a received folder cannot leave currentPath.
	 */
	private static boolean isSingleDirName(String name) {
		if (name == null)
			return true;
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals("..");
	}

	/**
	 * Always answers the peer with command 108: 1 after preparing the save target, -1 on refusal;
	 * an unsafe folder name is turned into a refusal.
	 */
	public void respondFile(boolean refuse, boolean isDir, String fileName, VcMsgFileHdr mfs, long lpMsg, int nMsgLen) {
		if (!refuse && isDir && !isSingleDirName(fileName))
			refuse = true;
		if (!refuse) {
			if (isDir)
				currentPath += StringRes.format("/%s", fileName);
			byte[] path = StringUtil.toBytes(currentPath);
			if (isDir)
				JNIOSysDep.CheckAndCreateDirPath(currentPath);
			JNIOMapLib.SavePrepare(mfs, path, ostHandle);
			if (attachmentMode)
				JNIOMapLib.SetAttaCheckFlag(true, ostHandle);
			JNIOMapLib.SendCmd(108, 1, lpMsg, nMsgLen, ostHandle);
			// Hides the right title button while receiving; command 105 shows it again as the
			// locate button.
			ViewUtil.setVisibility(ui.rightButton, View.GONE);
		} else {
			JNIOMapLib.SendCmd(108, -1, lpMsg, nMsgLen, ostHandle);
			postInfo(StringRes.tr("拒绝接收"));
			refreshConnLabels();
		}
	}

	/**
	 * Sets closing and shows an alert whose button finishes the activity; nothing is shown while
	 * already finishing.
	 */
	public void showErrorDialog(String errInfo) {
		if (!isFinishing()) {
			DialogInterface.OnClickListener listener = (dlg, which) -> finishOnDismiss(dlg, which);
			closing = true;
			oFun.showAlertThen(this, null, errInfo, listener);
		}
	}

	/**
	 * Polled by the timer; connection messages are logged only when the auth flag differs from
	 * lastAuthFlag, while the progress line is rewritten on every tick.
	 */
	public void refreshTransferStatus() {
		VcOmSocketTwo pSocketTwo = JNIOMapLib.GetOmSocketValue(ostHandle);
		int curAuthFlag = pSocketTwo.m_iAuthFlag;
		if (lastAuthFlag != curAuthFlag) {
			// The trailing dots show whether the socket is in transfer mode.
			String arrowText = pSocketTwo.m_bTransferMode != 0 ? ".." : ".";
			String connText = "";
			// Flag 2 is a connection: the initiator gets the send buttons, the receiver waits.
			if (curAuthFlag == 2) {
				if (isInitiator) {
					connText = StringRes.fill(StringRes.tr("建立连接成功,请选择要传送的数据%1"), arrowText);
					postInfo(connText);
					ViewUtil.setVisibility(layoutSend, View.VISIBLE);
				} else {
					connText = StringRes.fill(StringRes.tr("建立连接成功,正在等待对方发送数据%1"), arrowText);
					postInfo(connText);
				}
			} else if (curAuthFlag < 0) {
				int state;
				if (curAuthFlag == -1) {
					connText = StringRes.format("%s%s", StringRes.tr("连接已断开"), arrowText);
					state = -1;
				} else if (curAuthFlag == -2) {
					connText = StringRes.format("%s%s", StringRes.tr("连接异常断开"), arrowText);
					state = -1;
				} else if (curAuthFlag == -3 || curAuthFlag == -4) {
					// With retry enabled, e.g. flag -3: retryConnect resets transferState to 0 if
					// not yet transferring, so state stays 0 and no error dialog follows.
					if (retryEnabled) {
						connText = StringRes.format("%s%s", StringRes.tr("连接失败, 尝试重新连接"), arrowText);
						retryConnect();
						state = transferState;
					} else {
						connText = StringRes.format("%s%s", StringRes.tr("连接失败"), arrowText);
						state = -1;
					}
				} else {
					state = -1;
				}
				postInfo(connText);
				// The new state is written on the UI thread, where appendInfo reads it.
				if (curAuthFlag == -3 || curAuthFlag == -4) {
					final int newState = state;
					ThreadUtil.runOnUi(() -> transferState = newState);
				}
				closing = true;
				refreshConnLabels();
				ViewUtil.setVisibility(layoutSend, View.GONE);
				// Error dialog for every negative flag except -3 and -4 while retry is enabled.
				if (state == -1 && (!retryEnabled || (curAuthFlag != -3 && curAuthFlag != -4))) {
					showErrorDialog(connText);
				}
			}

			lastAuthFlag = curAuthFlag;
		}

		ViewUtil.setText(infoText, StringRes.format("%s:", StringRes.tr("连接对象")));
		String connNick = peerName;
		// A scale of exactly 100 shows the checksum message; otherwise it is a fraction shown as a
		// percentage with speed, e.g. 0.425 shows 42.50%.
		if (pSocketTwo.m_dDealScale > 0) {
			if (pSocketTwo.m_dDealScale == 100) {
				connNick += StringRes.format("--%s", StringRes.tr("正在计算文件校验码"));
			} else {
				long lSpeed = JNIOMapLib.CalcSpeed(ostHandle);
				connNick += StringRes.format("\n%s:%.2f%%, %s:%s/s", StringRes.tr(isInitiator ? "正在发送" : "正在接收"), pSocketTwo.m_dDealScale * 100.0, StringRes.tr("速度"), JNIOCommon.hfmtbytes2(lSpeed, true));
			}
		}
		ViewUtil.setText(nameText, connNick);
	}

	@Override
	public void onRefreshTick(CountdownTimer timer) {
		refreshTransferStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A result of 0 or more means the shared helper already handled it.
		int iRet = ViewUtil.handleActivityResult(this, requestCode, resultCode, result);
		if (iRet >= 0)
			return;
		Bundle bundle = ViewUtil.getResultExtras(resultCode, result);
		if (bundle == null)
			return;
		// Request 102 is the receive picker opened by openSavePicker.
		if (requestCode == 102) {
			boolean bReject = bundle.getBoolean("bReject");
			String strPath = bundle.getString("strPath");
			boolean isDir = bundle.getBoolean("bIsDir");
			String fileName = bundle.getString("strRecName");
			VcMsgFileHdr mfs = (VcMsgFileHdr) bundle.getSerializable("VcMfs");
			long lpMsg = bundle.getLong("lpMsg");
			int nMsgLen = bundle.getInt("nMsgLen");

			if (strPath != null) {
				currentPath = strPath;
			}

			if (bReject) {
				respondFile(true, isDir, fileName, mfs, lpMsg, nMsgLen);
				return;
			}

			// Only plain files and folders (iType 0 or 1) are checked for an existing target of
			// the same name before accepting.
			if (mfs != null && (mfs.iType == 0 || mfs.iType == 1)) {
				String target = StringRes.format("%s/%s", currentPath, fileName);
				if (JNIOCommon.hIsFileExist(target) > 0) {
					DialogInterface.OnClickListener replaceListener = (dlg, which) -> acceptReplaceExisting(isDir, fileName, mfs, lpMsg, nMsgLen, dlg, which);
					DialogInterface.OnClickListener keepListener = (dlg, which) -> acceptFile(isDir, fileName, mfs, lpMsg, nMsgLen, dlg, which);
					String msg = StringRes.fill(StringRes.tr("检测到在目录[%1]下已存在同名的%2[%3]，已存在的文件将会被替换，确定要继续吗？"), currentPath, fileTypeName, fileName);
					oFun.showTwoChoice(this, StringRes.tr("提示"), msg, keepListener, StringRes.tr("确定"), replaceListener, StringRes.tr("取消"));
					return;
				}
			}
			respondFile(false, isDir, fileName, mfs, lpMsg, nMsgLen);
		} else if (requestCode == 101) {
			String strPath = bundle.getString("strPath");
			sendPath(StringUtil.toBytes(strPath), 1);
		} else if (requestCode == 21101) {
			boolean bLocationFile = bundle.getBoolean("bLocationFile");
			String strPath = bundle.getString("strPath");
			// The locator result finishes this session and opens the KML export screen for the
			// chosen path; a plain pick sends it as a file.
			if (bLocationFile) {
				oFun.setFlag(AppSettings.directSendFlag, false);
				finish();

				Bundle bundle1 = new Bundle();
				bundle1.putString("strFilePath", strPath);
				ViewUtil.startActivity(MapSettings.mainActivity, KmlExportActivity.class, bundle1);
			} else {
				sendPath(StringUtil.toBytes(strPath), 0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		onBackConfirm();
	}

	@Override
	public void onClick(View v) {
		if (v == ui.backButton) {
			onBackConfirm();
		} else if (v == ui.rightButton) {
			// Only the receiver reacts, opening the locator at currentPath and the last received
			// file name.
			if (!isInitiator) {
				Bundle bundle = new Bundle();
				bundle.putStringArray("strPatten", null);
				if (currentPath != null) {
					bundle.putString("strDirPath", currentPath);
					if (fileName != null) {
						bundle.putString("strFileName", fileName);
					}
					bundle.putBoolean("bLocationFile", true);
					ViewUtil.startActivityForResult(this, FileSelectActivity.class, 21101, bundle);
				}
			}
		} else if (v == btnSendMap) {
			ArrayList<String> mapNames = new ArrayList<>();
			ArrayList<Integer> mapTypes = new ArrayList<>();
			VcMapTypeSdbIndex[] mapSdbIndex = JNIOMapLib.GetMapTypeSdbIndex();
			// the index list ends with an entry whose map type is negative
			for (int i = 0; ; i++) {
				int mapType = mapSdbIndex[i].iMapType;
				int mapIdx = mapSdbIndex[i].iMapIdx;
				if (mapType < 0) {
					break;
				}
				if (JNIOMapSrv.IsMapExist(mapType)) {
					String mapName = JNIOCommon.GetSysmapLayerName(mapType);
					String strName = StringRes.format("%03d - %s", mapIdx, mapName);
					mapNames.add(strName);
					mapTypes.add(mapType);
				}
			}
			// Custom maps are added as well, with their idMap used as the map type, e.g. id 7 is
			// shown as "007 - name".
			for (VcCustomMap map : JNIOMapSrv.GetCustomMapCfgList(-1, false)) {
				int mapIdx = map.idMap;
				String strName = StringRes.format("%03d - %s", mapIdx, StringUtil.fromBytes(map.strName));
				mapNames.add(strName);
				mapTypes.add(map.idMap);
			}
			String[] mapTitleArray = mapNames.toArray(new String[0]);
			if (mapTitleArray.length > 0) {
				DialogInterface.OnClickListener modeListener = (dlg, which) -> sendMapDb(mapTypes, dlg, which);
				oFun.showListChoice(this, mapTitleArray, StringRes.tr("地图目录"), 0, modeListener);
			} else {
				oFun.showTip(this, StringRes.tr("地图数据不存在无法发送！"));
			}
		} else if (v == btnSendAttachment) {
			String bakPath = JNIOMapSrv.GetCfgPath();
			String strAttaPath = StringRes.format("%s/%s", bakPath, "attachment");
			// A negative result means the folder does not exist.
			if (JNIOCommon.hIsFileExist(strAttaPath) < 0) {
				oFun.showTip(this, StringRes.fill(StringRes.tr("附件文件夹[%1]不存在"), strAttaPath));
				return;
			}
			DialogInterface.OnClickListener listener = (dlg, which) -> sendAttachmentDir(strAttaPath, dlg, which);
			String msg = StringRes.fill(StringRes.tr("确定要发送附件文件夹[%1]吗？"), strAttaPath);
			oFun.showConfirm(this, null, msg, listener);
		} else if (v == btnSendFolder) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("bDirPatten", true);
			ViewUtil.startActivityForResult(this, FileSelectActivity.class, 101, bundle);
		} else if (v == btnSendFile) {
			Bundle bundle = new Bundle();
			bundle.putStringArray("strPatten", null);
			ViewUtil.startActivityForResult(this, FileSelectActivity.class, 21101, bundle);
		} else if (v == btnSendModel) {
			String strModelPath = JNIOMapSrv.GetModelRootPath(1);
			if (JNIOCommon.hIsFileExist(strModelPath) < 0) {
				oFun.showTip(this, StringRes.fill(StringRes.tr("附件文件夹[%1]不存在"), strModelPath));
				return;
			}
			DialogInterface.OnClickListener listener = (dlg, which) -> sendModelDir(strModelPath, dlg, which);
			String msg = StringRes.fill(StringRes.tr("确定要发送模型文件夹[%1]吗？"), strModelPath);
			oFun.showConfirm(this, null, msg, listener);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Finishing before any handle or callback is set up; onDestroy sees infoList null and
		// skips its cleanup.
		if (!readIntentExtras()) {
			finish();
			return;
		}

		// Locks portrait on phones unless the API level is 26 or rotation is enabled in the main
		// activity.
		if (!oFun.isTablet(this) &&
				Build.VERSION.SDK_INT != Build.VERSION_CODES.O
				&& !aldadorMapActivity.rotateEnabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		oFun.setFlag(AppSettings.directSendFlag, true);
		setContentView(R.layout.fnd_direct_send);

		recyclerInfo = findViewById(R.id.recyclerView_info);
		infoText = findViewById(R.id.textView_info);
		nameText = findViewById(R.id.textView_name);
		ui = new TitleBar(this);
		btnSendMap = findViewById(R.id.btn_send_map);
		btnSendAttachment = findViewById(R.id.btn_send_attachment);
		btnSendFile = findViewById(R.id.btn_send_file);
		btnSendFolder = findViewById(R.id.btn_send_folder);
		btnSendModel = findViewById(R.id.btn_send_model);
		layoutSend = findViewById(R.id.linearLayout_send);
		labelSendMap = findViewById(R.id.txt_send_map);
		labelSendAttachment = findViewById(R.id.txt_send_attachment);
		labelSendFile = findViewById(R.id.txt_send_file);
		labelSendFolder = findViewById(R.id.txt_send_folder);
		labelSendModel = findViewById(R.id.txt_send_model);

		applyLabels();
		ui.init(this, false);
		btnSendMap.setOnClickListener(this);
		btnSendAttachment.setOnClickListener(this);
		btnSendFile.setOnClickListener(this);
		btnSendFolder.setOnClickListener(this);
		btnSendModel.setOnClickListener(this);
		infoList = new ArrayList<>();
		infoAdapter = new FileInfoAdapter(this, infoList);
		recyclerInfo.setAdapter(infoAdapter);
		recyclerInfo.setLayoutManager(new LinearLayoutManager(this));
		recyclerInfo.setItemAnimator(null);

		// A device id is used directly as the handle; otherwise a new handle is created.
		if (devId != 0) {
			ostHandle = devId;
		} else {
			ostHandle = JNIOMapLib.NewOst();
		}
		sfdHandle = JNIOMapLib.NewSfd();
		// Commands 604 and 607 are registered globally; 107 and 108 are bound to this session's
		// handle.
		OmCmdCallback.SetCmdCallbackExt(604, true, 0, this, false);
		OmCmdCallback.SetCmdCallbackExt(607, true, 0, this, false);
		OmCmdCallback.SetCmdCallbackOstExt(107, true, 0, this, false, ostHandle);
		OmCmdCallback.SetCmdCallbackOstExt(108, true, 0, this, false, ostHandle);
		postInfo(StringRes.tr("正在等待对方应答..."));
		if (reqFnd.idFnd > 0) {
			FndList pList = JNIOmClient.GetFndDetail(reqFnd.idFnd, true);
			if (pList != null) {
				peerName = StringRes.format("[%d - %s]", pList.idFnd, StringUtil.fromBytes(pList.strNick));
				JNIOmClient.UnLockFndList(true, false);
			}
		} else {
			VcOmSocketTwo pSocketTwo = JNIOMapLib.GetOmSocketValue(ostHandle);
			peerName = StringUtil.fromBytes(pSocketTwo.m_strDstDevName);
		}
		// The initiator also listens for 102 and sends the first request; the receiver listens for
		// 105 and replies to the request it was given.
		if (isInitiator) {
			OmCmdCallback.SetCmdCallbackOstExt(102, true, 0, this, false, ostHandle);
			if (reqFnd.idFnd > 0) {
				JNIOMapLib.ReqToFnd(reqFnd.idFnd, 0, 0, 0, ostHandle);
			}
			ViewUtil.setVisibility(layoutSend, View.GONE);
			ViewUtil.setText(infoText, StringRes.format("%s:", StringRes.tr("连接对象")));
			ViewUtil.setText(nameText, StringRes.format("%s", peerName));
		} else {
			OmCmdCallback.SetCmdCallbackOstExt(105, true, 0, this, false, ostHandle);
			VcReqDirectConnFnd req = reqFnd;
			if (req.idFnd > 0) {
				JNIOMapLib.ReqToFnd(req.idFnd, req.iReqFlag, req.ret[0], req.bReqType, ostHandle);
				// A stored result of 2 ends the activity right after replying.
				if (reqFnd.ret[0] == 2) {
					finish();
					return;
				}
			}
			ViewUtil.setText(infoText, StringRes.format("%s:", StringRes.tr("连接对象")));
			ViewUtil.setText(nameText, StringRes.format("%s", peerName));
			ViewUtil.setVisibility(layoutSend, View.GONE);
		}
		// Status polling starts only after the handles exist, since refreshTransferStatus reads
		// ostHandle.
		refreshTimer.setCallback(this);
		refreshTimer.start(500, 500);
		aldadorMapActivity.inPointTrans = true;
		aldadorMapActivity mainActivity = MapSettings.mainActivity;
		if (mainActivity != null) {
			mainActivity.notifyChanged(707);
		}
	}

	@Override
	protected void onDestroy() {
		// infoList is null only when onCreate finished early, before anything needed undoing.
		if (infoList == null) {
			super.onDestroy();
			return;
		}
		OmCmdCallback.SetCmdCallbackExt(604, false, 0, this, false);
		OmCmdCallback.SetCmdCallbackExt(607, false, 0, this, false);
		OmCmdCallback.SetCmdCallbackOstExt(107, false, 0, this, false, ostHandle);
		OmCmdCallback.SetCmdCallbackOstExt(108, false, 0, this, false, ostHandle);
		OmCmdCallback.SetCmdCallbackOstExt(101, false, 0, this, false, ostHandle);
		OmCmdCallback.SetCmdCallbackOstExt(105, false, 0, this, false, ostHandle);
		OmCmdCallback.SetCmdCallbackOstExt(102, false, 0, this, false, ostHandle);
		// Both handles are freed here, so no later callback may use them.
		JNIOMapLib.FreeOst(ostHandle);
		JNIOMapLib.FreeSfd(sfdHandle);
		if (mapDbClosed) {
			JNIOMapSrv.DbMapReopen();
		}
		refreshTimer.stop();
		if (MapSettings.mainActivity != null)
			MapSettings.mainActivity.pendingDirectSend = null;
		oFun.setFlag(AppSettings.directSendFlag, false);
		aldadorMapActivity.inPointTrans = false;
		aldadorMapActivity mainActivity = MapSettings.mainActivity;
		if (mainActivity != null) {
			mainActivity.notifyChanged(707);
		}
		super.onDestroy();
	}

	@Override
	public void onCmdEvent(CmdEvent ev) {
		int cmd = ev.cmd;
		int ret = ev.ret;
		int nRetLocal = ev.retLocal;
		int nMsgLen = ev.msgLen;
		long lpMsg = ev.msgPtr;
		StringRes.logCmd(cmd, ret, nRetLocal, lpMsg, nMsgLen);
		if (cmd == 604) {
			VcReqDirectConnFnd reqData = JNIODeco.decodeReqDirectConnFnd(lpMsg, nMsgLen);
			// Repeated requests with iReqFlag 0 after the first are ignored.
			if (hasRecvFnd && reqData.iReqFlag == 0) {
				return;
			}
			hasRecvFnd = true;
			if (ret < 0) {
				if (ret == -1) {
					showErrorDialog(StringRes.tr("对方版本太低，不支持点对点传输"));
				} else {
					showErrorDialog(StringRes.fill(StringRes.tr("未知错误[%1]"), ret));
				}
			} else if (ret == 0) {
				// A return of 0 is a refusal; refuse flag 3 means the peer is busy receiving.
				showErrorDialog(reqData.iRefuseFlag == 3 ? StringRes.tr("对方正在接收中，无法响应请求") : StringRes.tr("对方拒绝接收"));
			} else {
				// The initiator adopts the whole reply, while the receiver copies only the peer's
				// address and port into its own fields before connecting.
				if (isInitiator) {
					reqFnd = reqData;
				} else {
					reqFnd.dwMyIP = reqData.dwFndIP;
					reqFnd.wMyPort = reqData.wFndPort;
				}
				if (reqData.iReqFlag == 0) {
					postInfo(StringRes.tr("正在等待对方连接..."));
				} else {
					postInfo(StringRes.tr("正在与对方建立连接..."));
				}
				JNIOMapLib.StartConnect(reqFnd, !isInitiator, ostHandle);
				if (isInitiator) {
					retryEnabled = true;
				}
			}
		}
		if (cmd == 607) {
			VcStartDirectConnFnd start = JNIODeco.decodeStartDirectConnFnd(lpMsg, nMsgLen);
			// A message marking the dialog's end is ignored; a transfer message restarts the
			// transfer, and any other message for this peer sets the flag from bTtlOK.
			if (start.bEndDialog != 1) {
				if (start.bTransfer == 1) {
					transferState = 0;
					JNIOMapLib.StartTransfer(reqFnd, !isInitiator, ostHandle);
				} else if (start.idFnd == reqFnd.idFnd) {
					JNIOMapLib.SetTtlTestFlag(start.bTtlOK, ostHandle);
				}
			}
		}
		if (cmd == 107) {
			VcMsgFileHdr msg = JNIODeco.decodeMsgFileHdr(lpMsg, nMsgLen);
			if (msg == null) {
				showErrorDialog(StringRes.tr("未知错误"));
				return;
			}
			String strFn = StringUtil.fromBytes(JNIOCommon.Hstrsetreplace(msg.strFn));
			// Types 1 to 4 are folders; types 2, 3 and 4 get a three-way prompt with a default
			// root, while 0 and 1 go straight to the picker.
			boolean isDir = msg.iType == 1 || msg.iType == 2 || msg.iType == 3 || msg.iType == 4;
			fileTypeName = StringRes.tr(isDir ? "文件夹" : "文件");
			String strLog = StringRes.format("%s%s: [%s],%s: [%s]", StringRes.tr("正在接收"), fileTypeName, strFn, StringRes.tr("大小"), JNIOCommon.hfmtbytes2(msg.nTotalLen, true));
			fileName = isDir ? null : strFn;
			postInfo(strLog);
			// Reset for each new header, so only the "Default" choice for type 3 turns attachment
			// mode on.
			attachmentMode = false;
			if (msg.iType == 0 || msg.iType == 1 || msg.iType == 2 || msg.iType == 3 || msg.iType == 4) {
				String prompt;
				if (msg.iType == 2 || msg.iType == 3 || msg.iType == 4) {
					String targetRoot;
					String targetType;
					prompt = StringRes.tr(
							"确定要接收%1文件夹[%2]吗？\n" +
							"注意:将在目标目录执行合并覆盖操作, 即:添加新文件, 替换已存在的文件\n" +
							"选择\"默认\"可保存(合并覆盖)到默认目录[%3]\n" +
							"选择\"另存为\"可保存(合并覆盖)到自定义目录\n" +
							"选择\"拒绝\"可拒绝接收");
					if (msg.iType == 2) {
						targetRoot = JNIOMapSrv.GetMapPath();
						targetType = StringRes.tr("地图");
					} else if (msg.iType == 3) {
						targetRoot = JNIOMapSrv.GetCfgPath();
						targetType = StringRes.tr("附件");
					} else {
						targetRoot = JNIOMapSrv.GetModelRootPath(2);
						targetType = StringRes.tr("模型");
					}
					final String resolvedRoot = targetRoot;
					final String resolvedType = targetType;
					DialogInterface.OnClickListener keepListener = (dlg, which) -> acceptIntoDir(resolvedRoot, msg, isDir, strFn, lpMsg, nMsgLen, dlg, which);
					DialogInterface.OnClickListener saveAsListener = (dlg, which) -> chooseSavePath(strFn, msg, lpMsg, nMsgLen, isDir, dlg, which);
					DialogInterface.OnClickListener refuseListener = (dlg, which) -> refuseIncoming(isDir, lpMsg, nMsgLen, dlg, which);
					String statement = StringRes.fill(prompt, resolvedType, strFn, resolvedRoot);
					oFun.showThreeChoice(this, StringRes.tr("提示"), statement, keepListener, StringRes.tr("默认"), saveAsListener, StringRes.tr("另存为"), refuseListener, StringRes.tr("拒绝"));
				} else {
					openSavePicker(strFn, msg, lpMsg, nMsgLen, isDir);
				}
			}
		}
		if (cmd == 108) {
			// Sender side: -1 is a refusal and -2 a peer read/write error, and both show the send
			// buttons again; 1 asks for the next chunk.
			if (ret == -1) {
				refreshConnLabels();
				postInfo(StringRes.tr("对方拒绝接收"));
				ViewUtil.setVisibility(layoutSend, View.VISIBLE);
			} else if (ret == -2) {
				refreshConnLabels();
				postInfo(StringRes.tr("对方读写异常"));
				ViewUtil.setVisibility(layoutSend, View.VISIBLE);
			} else if (ret == 1) {
				sendNextChunk();
			} else {
				String errInfo = StringRes.fill(StringRes.tr("未知错误[%1]"), ret);
				postInfo(errInfo);
				refreshConnLabels();
				showErrorDialog(errInfo);
			}
		}

		// Command 102 with -1 or -2 ends the session with an error dialog; any other value sends
		// the next chunk.
		if (cmd == 102) {
			if (ret == -1) {
				refreshConnLabels();
				showErrorDialog(StringRes.tr("对方拒绝接收"));
			} else if (ret == -2) {
				refreshConnLabels();
				showErrorDialog(StringRes.tr("对方读写异常"));
			} else {
				sendNextChunk();
			}
		}

		if (cmd == 105) {
			// Receiver side: 1 marks completion and turns the right title button into the file
			// locator; 0 is ignored.
			if (ret == 1) {
				JNIOMapLib.SetEndSend(ostHandle);
				postInfo(StringRes.tr("接收完成"));
				ViewUtil.setText(infoText, StringRes.format("%s:", StringRes.tr("连接对象")));
				ViewUtil.setText(nameText, StringRes.format("%s", peerName));
				refreshConnLabels();
				ViewUtil.setText(ui.rightButton, StringRes.tr("定位文件"));
				ViewUtil.setVisibility(ui.rightButton, View.VISIBLE);
			} else if (ret != 0) {
				postInfo(StringRes.tr("文件结束状态未知"));
				refreshConnLabels();
			}
		}
	}
}
