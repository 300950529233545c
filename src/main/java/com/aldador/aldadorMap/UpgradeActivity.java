/*
 * Checks for a newer app version and downloads it. onCreate builds the screen, subscribes to
 * commands 52 and 54 and sends command 51; the answer to command 52 reaches showVersionInfo, which
 * stores the VersionInfo and enables Upgrade when the server version is newer. Upgrade, or Force
 * in developer mode, runs startUpgrade, which saves data, prepares the download natively and
 * starts UpgradeDownloadThread. Progress and state changes go to UpgradeMessageHandler through
 * sendStateMessage, and finishUpgrade ends the upgrade with the download path and the MD5 value.
 * Cancel, Back and onDestroy set state to 2, and onDestroy unsubscribes from both commands.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldador.base.ActivityUtil;
import com.aldador.aldadorLib.StrRes;

public class UpgradeActivity extends Activity 
implements Button.OnClickListener, CmdListener
{
	TextView versionInfoView = null;
	Button upgradeButton;
	Button cancelButton;
	Button forceButton;
	Button newFeaturesButton;
	ProgressBar progressBar = null;
	/**
	 * Set only by showVersionInfo with a non-null argument; the click handlers check it for null
	 * before using it.
	 */
	VersionInfo versionInfo = null;
	/**
	 * Built in startUpgrade from the download directory and the new version's file name, then
	 * passed again to MyEndUpgrade.
	 */
	String downloadPath;
	long downloadId;
	int progress = 0;
	public final int stateNone = 1;
	public final int stateDownloading = 2;
	public final int stateDownloaded = 1;
	public final int stateInstalling = 2;
	public final int stateFailed = 3;
	public final int stateDone = 4;
	public final int stateCanceled = 5;
	int state = stateNone;
	/**
	 * Created in onCreate; sendStateMessage dereferences it, so state messages can only be sent
	 * after onCreate.
	 */
	Handler messageHandler = null;
	
	void refreshTexts()
	{
		versionInfoView.setText("\n" + StrRes.get("UTF8_CURRENT_VERSION") + "\n");
		newFeaturesButton.setText(StrRes.get("UTF8_NEW_FEATURES"));
		upgradeButton.setText(StrRes.get("UTF8_UPGRADE"));
		cancelButton.setText(StrRes.get("UTF8_CANCEL"));
	}
	
	/**
	 * Updates a view, so it must run on the UI thread.
	 */
	public void setUpgradeProgress(int p)
	{
		progress = p;
		progressBar.setProgress(progress);
	}
	
	public void sendStateMessage(int what, int arg1)
	{
		// Message.obtain reuses a pooled message; what and arg1 are delivered to
		// UpgradeMessageHandler on the handler's thread.
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		messageHandler.sendMessage(msg);
	}
	
	public void finishUpgrade(int newState, boolean bResult)
	{
		// Native end of the upgrade, given the file path bytes and the expected MD5: true maps to
		// stateDone (4), false to stateCanceled (5).
		boolean bFinish = JNIOMapLib.MyEndUpgrade(bResult, ByteUtil.strToBytes(downloadPath), versionInfo.iMd5Value);
		int endState = bFinish ? stateDone : stateCanceled;
		// a still running download reports the result of ending the upgrade
		sendStateMessage(stateInstalling, (newState == stateNone) 
				? endState : newState);
	}

	public void showVersionInfo(VersionInfo verInfo)
	{
		String textToShow = null;
		do {
			if(verInfo == null) {
				DialogUtil.showMessage(this, null, StrRes.get("UTF8_DETECT_NEW_VERSION_FAILED_CHECK_NETWORK"));
				return;
			}
			versionInfo = verInfo;
			// iVersion 0 means no version was reported. Versions are split into three decimal
			// digits: appVersion 123 gives 1, 2, 3 and iVersion 205 gives 2, 0, 5; iVersionLen is
			// shown as the size.
			if(verInfo.iVersion != 0 && AppState.appVersion < verInfo.iVersion) {
				textToShow = StrRes.get("UTF8_FMT_VERSION_INFO_AND_SIZE", new Object[] {
						AppState.appVersion / 100, AppState.appVersion / 10 % 10, AppState.appVersion % 10,
						verInfo.iVersion / 100, verInfo.iVersion % 100 / 10, 
						verInfo.iVersion % 10, verInfo.iVersionLen});
				upgradeButton.setEnabled(true);
				// New Features is enabled only when the server also sent release notes.
				if (verInfo.strVersionInfo != null) {
					newFeaturesButton.setEnabled(true);
				}
			} else {
				textToShow = StrRes.get("UTF8_CURRENT_VERSION_IS_THE_LAST_VERSION_DONOT_NEED_TO_UPDATE") + "\n ";
			}
		} while(false);
		versionInfoView.setText(textToShow);
	}
	
	@Override
	public void onCommand(CmdMessage msg) 
	{
		int cmd = msg.cmd;
		// 52 carries the answer to the command 51 request from onCreate; 54 reports that the
		// upgrade has finished.
		if(cmd == 52) {
			showVersionInfo((VersionInfo)msg.data);
		} else if(cmd == 54) {
			onUpgradeFinished();
		}
	}
	
	public void startUpgrade()
	{
		// Saves the configuration and commits the map database first, then deletes any package
		// previously downloaded for the current version.
		JNIOMapSrv.DbSaveCfg(true, false);
		JNIOMapSrv.DbMapCommit();
		AppState.deleteFile((AppState.paths.downloadDir + "/" + AppState.upgradeFileName(AppState.appVersion)), true);
		downloadPath = AppState.paths.downloadDir + "/" 
			+ AppState.upgradeFileName(versionInfo.iVersion);
		// A negative id means preparation failed; no download starts and no message is shown.
		downloadId = JNIOMapLib.MyPrepareUpgrade(ByteUtil.strToBytes(downloadPath), versionInfo.iVersionLen);
		if (downloadId >= 0) {
			beginDownload();
		}
	}
	
	public void beginDownload()
	{
		// Disables both start buttons so a second download thread cannot start while one is
		// running.
		upgradeButton.setEnabled(false);
		forceButton.setEnabled(false);
		state = 1;
		(new UpgradeDownloadThread(this)).start();
	}
	
	public void onUpgradeFinished()
	{
		state = stateFailed;
	}
	
	void createMessageHandler()
	{
		messageHandler = new UpgradeMessageHandler(this);
	}
	
	/**
	 * Confirm hands over to InstallConfirmListener; Cancel only closes the dialog.
	 */
	void showInstallDialog()
	{
		new AlertDialog.Builder(this)
			.setTitle(StrRes.get("UTF8_OVITALMAP"))
			.setMessage(StrRes.get("UTF8_DOWNLOAD_COMPLETED_SURE_TO_INSTALL_NOW"))
			.setIcon(R.drawable.icon)
			.setPositiveButton(StrRes.get("UTF8_CONFIRM"),
					new InstallConfirmListener(this))
			.setNegativeButton(StrRes.get("UTF8_CANCEL"),
					DialogUtil.cancelListener())
			.show();
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    ActivityUtil.init(this, false);
		setContentView(R.layout.upgrade);
		setTitle(StrRes.get("UTF8_CHECK_UPDATES"));
		versionInfoView = (TextView) findViewById(R.id.textView_versionInfo);
		progressBar = (ProgressBar) findViewById(R.id.progress_upgrade);
		upgradeButton = (Button)findViewById(R.id.btn_beginUpgrade);
		cancelButton = (Button)findViewById(R.id.btn_cancelUpgrade);
		forceButton = (Button)findViewById(R.id.btn_forceUpgrade);
		newFeaturesButton = (Button) findViewById(R.id.btn_newVersionInfo);
		refreshTexts();
		upgradeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		forceButton.setOnClickListener(this);
		newFeaturesButton.setOnClickListener(this);
		upgradeButton.setEnabled(false);
		newFeaturesButton.setEnabled(false);
		// Force is shown only in developer mode; unlike Upgrade it skips the newer-version check
		// and only needs a nonzero iVersion.
		ViewUtil.setVisibility(forceButton, AppState.developerMode ? View.VISIBLE : View.GONE);
		
		createMessageHandler();
		OmCmdCallback.SetNoCmdCallback(
				2, false, null);
		// Command 52 is subscribed with 15 and command 54 with 0; onDestroy unsubscribes with the
		// same arguments.
		OmCmdCallback.SetCmdCallback(
				52, true, 15, this);
		OmCmdCallback.SetCmdCallback(
				54, true, 0, this);
		
		// The request is sent only after both callbacks are registered, so its reply cannot arrive
		// before there is a handler for it.
		JNIOmClient.SendCmd(51, 2, null);
	}
    
    @Override
    protected void onDestroy()
    {
    	if (state != 2) {
    		state = 2;
    	}
		OmCmdCallback.SetCmdCallback(
				52, false, 15, this);
		OmCmdCallback.SetCmdCallback(
				54, false, 0, this);
    	super.onDestroy();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
   		// TouchHelper gets the event first; only unhandled touches reach the default handling.
   		if (TouchHelper.handleTouch(this, event)) {
   			return true;
   		}
    	return super.onTouchEvent(event);
    }
    
	@Override
	public void onClick(View v) 
	{
		if(v == upgradeButton) {
			String textToShow = null;
			do {
				if(versionInfo == null) {
					textToShow = StrRes.get("UTF8_DOESNOT_DETECT_THE_VERSION_INFO");
					DialogUtil.showMessage(this, null, textToShow);
					break;
				}
				if(versionInfo.iVersion != 0 && AppState.appVersion < versionInfo.iVersion ) {
					startUpgrade();
					break;
				}
				textToShow = StrRes.get("UTF8_CURRENT_VERSION_IS_THE_LAST_VERSION_DONOT_NEED_TO_UPDATE");
				DialogUtil.showMessage(this, null, textToShow);
			} while (false);
		}
		else if (v == forceButton) {
			do {
				if(versionInfo == null) {
					String textToShow = StrRes.get("UTF8_DOESNOT_DETECT_THE_VERSION_INFO");
					DialogUtil.showMessage(this, null, textToShow);
					break;
				}
				if(versionInfo.iVersion == 0 ) {
					DialogUtil.showMessage(this, null, "当前版本已是最新版本(为0),不需要更新...");
					break;
				}
				startUpgrade();
			} while (false);
		}
		else if(v == cancelButton ) {
			state = 2;
			finish();
		}
		else if(v == newFeaturesButton ) {
			do {
				// Release notes arrive as bytes; they are turned into a string and CRLF is changed
				// to LF before display.
				if(versionInfo == null || versionInfo.strVersionInfo == null ) {
					break;
				}
				String s = ByteUtil.bytesToStr(versionInfo.strVersionInfo);
				if (s == null)break;
				s = s.replace("\r\n", "\n");
				DialogUtil.showMessage(this, null, s);
			} while (false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bHandled = false;
		// Back behaves like Cancel; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			state = 2;
			finish();
			bHandled = true;
		}
		if (!bHandled) {
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}
}
