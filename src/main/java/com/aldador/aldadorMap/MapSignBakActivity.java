/*
 * An Android screen that backs up favorite sign objects to a file and imports them back, through
 * native calls. On creation it lists five default sign types, all checked, and builds a backup
 * file name from the checked types and the server time; toggling a row rebuilds that name. The
 * backup button ORs each checked type's bit into a mask and asks native code to write the file
 * under the config path's backup folder. Importing picks an .ovobj file and validates it with a
 * decode. It then starts a background read into a new message handle, while a 500 ms timer polls
 * parseState to update a progress dialog until the state reaches 2 and the import page opens.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangText;
import com.aldador.aldadorLib.RepeatTimer;
import com.aldador.aldadorLib.RepeatTimerListener;

import java.util.ArrayList;

public class MapSignBakActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnCancelListener, RepeatTimerListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	
	TextView fileNameView;
	ListView listView;
	LinearLayout toolbarLayout;
	TextView tooltitleView;
	Button toolLeftButton;
	Button toolRightButton;
	
	int serverTime;
	/**
	 * Holds ListItem rows shared with the adapter; it is a raw ArrayList, so the loops cast it to
	 * ArrayList<ListItem>.
	 */
	ArrayList signItems = new ArrayList();
	SignItemAdapter adapter = null;
	String fileName = null;
	String backupDir = "backup";
	/**
	 * While 0, openImportPage adds the bEmptyFaviImport flag; nothing here changes it.
	 */
	int importMode = 0;
	
	RepeatTimer refresher = new RepeatTimer();
	String currentFileName = null; //正在分析的文件
	/**
	 * Native message handle owned by this activity until it is handed to the import page;
	 * releaseMsg frees it and resets it to 0.
	 */
	long msgHandle = 0;
	String lastError = null;
	int parseState = 0; //0未开始，2完成
	ParseProgress progressDialog = null;
	
	void applyLabels(){
		ViewUtil.setText(titleView, LangText.getText("UTF8_BACKUP_FAVORITE"));
		ViewUtil.setText(leftButton, LangText.getText("UTF8_BACK"));
		ViewUtil.setText(rightButton, LangText.getText("UTF8_CLOSE"));
		
		ViewUtil.setText(toolLeftButton, LangText.getText("UTF8_IMPORT"));
		ViewUtil.setText(toolRightButton, LangText.getText("UTF8_BACKUP"));
	}
	void showDecodeError(int err){
		String strMsg = JNIOCommon.GetOvobjDecodeErrTxt(err);
		AppState.showErrorText(strMsg, this);
	}
	/**
	 * The handle is passed by value to SelectSignActivity; the caller zeroes msgHandle afterwards
	 * so releaseMsg does not free a handle the next page uses.
	 */
	void openImportPage(long hMsg){
		Bundle bundle = new Bundle();
		
		bundle.putString(SelectSignActivity.KEY_BTN_TEXT, LangText.getText("UTF8_IMPORT"));
		bundle.putLong(SelectSignActivity.KEY_FND_MSG, hMsg);
		bundle.putBoolean(SelectSignActivity.KEY_SHOW_IMPORT_TYPE, true);
		if(importMode == 0) bundle.putBoolean("bEmptyFaviImport", true);
		
		ViewUtil.startActivity(this, SelectSignActivity.class, bundle);
	}
	@Override
	public void onTimer(RepeatTimer timer) {
		updateParseProgress();
	}
	
	/**
	 * The normalized name is used only for the extension test; the raw path goes to the decoder.
	 * Passing handle 0 decodes only as a validity check, and a nonzero error code shows its text
	 * instead of parsing. Any other extension shows an unknown error and stops.
	 */
	void importFile(String path){
		
		String fileName = LangText.normalize(path);
		int err;
		boolean ret = true;

		if(fileName.endsWith(".ovobj")){
			err = JNIOCommon.OvobjDecodeF(0, ByteUtil.stringToBytes(path), null);
			if(err != 0) ret = false;
		}else{ //无法识别的文件格式
			DialogUtil.showMessage(this, null, LangText.getText("UTF8_UNKNOWN_ERR"));
			return;
		}
		if(ret){
			parseFile(path);
		}else{
			showDecodeError(err);
		}
	}
	/**
	 * Example: if only the first two types are checked, the name becomes "<type1>_<type2>_" plus
	 * the timestamp; if all are checked, the favorites label replaces the type list; if none are,
	 * the name is just the "none" text, with no time or extension.
	 */
	void updateFileName(){
		String strTime = "";
		boolean bAll = true;
		
		for(ListItem tmpI : (ArrayList<ListItem>)signItems){
			if(!tmpI.checked){
				bAll = false;
				continue;
			}
			strTime += LangText.format("%s_", SignTextUtil.getSignTypeName(tmpI.signType));
		}
		if(strTime.length() == 0){ //没有可用的项目
			strTime = LangText.getText("UTF8_NONE");
			fileName = strTime;
			return;
		}
		if(bAll){
			strTime = LangText.format("%s_", LangText.getText("UTF8_FAVORITES"));
		}
		// Uses serverTime read once in onCreate, so the stamp stays the same while the screen is
		// open.
		String strD = SignTextUtil.formatTime(serverTime, "yyyymmdd_hhmiss.ovobj");
		strTime += strD;
		fileName = strTime;
	}
	
	/**
	 * Frees any earlier handle before allocating a new one, clears the decode exit flag so
	 * decoding is not aborted, and resets parseState to 0 so the timer shows nothing until the
	 * read reports progress.
	 */
	public void parseFile(String path){
		
		releaseMsg();
		
		msgHandle = JNIOMapSrv.NewFndMsg();
		currentFileName = JNIOCommon.GetPathFileName(path);
		
		JNIOCommon.setOvobjDecodeExit(0);
		parseState = 0;
		showProgress(LangText.getText("UTF8_PARSE_FILE"));
		String strShow = LangText.format("%s ... ", LangText.getText("UTF8_READING_FILE"));
		if(progressDialog != null)
			ViewUtil.setText(progressDialog.textView, strShow);
		
		new FileReadTask(this, path).start();
	}
	/**
	 * Returns null when the file decodes into msgHandle without error, otherwise an error text; a
	 * null byte path or an unsupported extension also yields a message.
	 */
	public String checkFile(String path){
		String ext = null;
		String info = null;
		int err = 0;

		byte []pBuf = ByteUtil.stringToBytes(path);
		if(pBuf == null){
			info = LangText.getText("UTF8_UNKNOWN_ERR");
			return info;
		}
		ext = JNIOCommon.GetPathNameExt(path);
		ext = LangText.normalize(ext);
		if(ext.endsWith("ovobj")){ //收藏夹文件
			
			err = JNIOCommon.OvobjDecodeF(msgHandle, pBuf, null);
			if(err != 0){
				info = JNIOCommon.GetOvobjDecodeErrTxt(err);
			}
			
		}else{
			info = LangText.formatText("UTF8_FMT_CURRENT_VER_SUPPORT_S_FILE_EXT", SignTextUtil.getSupportedExts());
		}
		return info;
	}
	void refreshFileNameView(){
		updateFileName();
		
		String strName = LangText.format("%s: %s", LangText.getText("UTF8_FILENAME"), fileName);
		ViewUtil.setText(fileNameView, strName);

	}
	/**
	 * Must run after the adapter is created, since it reads adapter.ITEM_TYPE_CHECK and notifies
	 * it.
	 */
	void fillDefaultItems(){
		signItems.clear();
		int []signList =  //默认图标类型列表
		{
			7, 
			8, 
			10, 
			11, 
			13,
		};
		for(int i = 0; i < signList.length; i++){
			ListItem lItem = new ListItem(SignTextUtil.getSignTypeName(signList[i]), 0);
			lItem.itemType = adapter.ITEM_TYPE_CHECK;
			lItem.checked = true;
			lItem.signType = signList[i];
			signItems.add(lItem);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Creates the dialog only once; the busy flag set here is cleared by onCancel.
	 */
	void showProgress(String title){
		
		if(progressDialog == null){
			DialogUtil.setBusy(AppGlobals.mainActivity, true);
			progressDialog = InputDialogUtil.showProgress(this, title, this);
		}
	}
	
	void pickBackupFile(){
		String path = LangText.format("%s/%s", JNIOMapSrv.GetCfgPath(), backupDir);
		
		String[] pExtArr = {"ovobj"};
		Bundle bundle = new Bundle();
		bundle.putStringArray("strPatten", pExtArr);
		bundle.putString("strDirPath", path);
		
		// Request code 21101 is matched in onActivityResult to get the chosen path.
		ViewUtil.startActivityForResult(this, FileSelectActivity.class, 21101, bundle);
	}
	
	void releaseMsg(){
		if(msgHandle != 0){
			JNIOMapSrv.FreeSrvMsg(msgHandle, 1);
			msgHandle = 0;
		}
	}
	/**
	 * Nothing happens while there is no dialog, parsing has not started, or the exit flag is set.
	 * Completion calls onCancel, which sets the exit flag, so later ticks return early until
	 * parseFile clears it again.
	 */
	public void updateParseProgress(){
		if(progressDialog == null || parseState == 0
			|| JNIOCommon.getOvobjDecodeExit() != 0)
			return;
		
		if(parseState == 2){ //解析完成
			onCancel(progressDialog.dialog);
			// Any decoded objects go to the import page; otherwise the last error or a "nothing to
			// import" message is shown.
			if(JNIOMapSrv.GetFndMsgCnt(msgHandle) > 0){
				openImportPage(msgHandle);
				msgHandle = 0;
			}
			else if(lastError != null){
				DialogUtil.showMessage(this, null, lastError);
			}else{
				DialogUtil.showMessage(this, null, LangText.getText("UTF8_NO_OBJECT_TO_IMPORT"));
			}
		
		}else{
			String s = "";
			if(currentFileName != null){
				s += LangText.formatText("UTF8_FMT_ANALYSING_S_FILE", currentFileName);
				s += "\n";
			}
			// Reports the running object count while the background read is still going.
			int total = JNIOCommon.GetFndMsgCntFast(msgHandle);
			s += LangText.formatText("UTF8_FMT_PARSE_D_OBJ", total);
			
			ViewUtil.setText(progressDialog.textView, s);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is handled here only when the shared helper returns a negative value and a
		// result bundle exists.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) < 0){
			Bundle bundle;
			if((bundle = ViewUtil.getResultBundle(resultCode,data)) == null){
				return;
			}
			switch(requestCode){
			case 21101:
			{
				String strPath = bundle.getString("strPath");
				// Busy is set around importFile because the validating decode runs on the UI
				// thread.
				DialogUtil.setBusy(AppGlobals.mainActivity, true);
				
				importFile(strPath);
				DialogUtil.setBusy(AppGlobals.mainActivity, false);
			}
				break;
			}
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		if(progressDialog != null && dialog == progressDialog.dialog){
			dialog.dismiss();
			progressDialog = null;
		}
		DialogUtil.setBusy(AppGlobals.mainActivity, false);
		JNIOCommon.setOvobjDecodeExit(1);
	}
	@Override
	public void onClick(View v) {
		if(v == leftButton){
			finish();
		}
		else if(v == rightButton){
			ViewUtil.finishWithResult(this, null);
		}
		else if(v == toolLeftButton){
			pickBackupFile();
		}
		else if(v == toolRightButton){
			
			// Builds a bit mask from the checked types; an empty mask means nothing is selected.
			int bitType = 0;
			for(ListItem tmpI : (ArrayList<ListItem>)signItems){
				if(tmpI.checked == false) continue;
				bitType |= JNIOCommon.MsgTypeToSignBit(tmpI.signType);
			}
			if(bitType == 0 || fileName == null){
				DialogUtil.showMessage(this, null, LangText.getText("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"));
				return;
			}
			
			String s = LangText.format("%s/%s/%s", JNIOMapSrv.GetCfgPath(), backupDir, fileName);
			byte[] pDstBuf = ByteUtil.stringToBytes(s);
			int ret =  JNIOCommon.BackupAllSignObj(pDstBuf, bitType);
			
			// A positive result means objects were written, 0 that none were found, and a negative
			// value that the backup failed.
			if(ret == 0){
				s = LangText.getText("UTF8_DO_NOT_FIND_ANY_OBJ");
			}
			else if(ret < 0){
				s = LangText.getText("UTF8_OPERATION_FAILS");
			}
			else{
				s = LangText.formatText("UTF8_FMT_FNAME_IS_S", fileName);
				DialogUtil.showConfirm(this, null, LangText.format("%s, %s, %s?" ,
						LangText.getText("UTF8_BAK_SUCCESS"), 
						s, 
						LangText.getText("UTF8_SURE_JUMP_IMPORT_PAGE")), new BackupJumpListener(this));
				return;
			}
			DialogUtil.showMessage(this, null, s);
		}
		else if(progressDialog != null && v == progressDialog.cancelButton){
			onCancel(progressDialog.dialog);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_sign_bak);
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		
		fileNameView = (TextView)findViewById(R.id.textView_fileName);
		listView = (ListView)findViewById(R.id.listView_l);
		toolbarLayout = (LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		tooltitleView = (TextView)findViewById(R.id.textView_tooltitle);
		
		toolLeftButton = (Button)findViewById(R.id.btn_toolLeft);
		toolRightButton = (Button)findViewById(R.id.btn_toolRight);
		
		applyLabels();
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		ViewUtil.setVisibility(toolRightButton, View.VISIBLE);
		toolLeftButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);
		
		adapter = new SignItemAdapter(this, signItems);
		listView.setAdapter(adapter);
		// Read before filling the items and refreshing the name, because updateFileName formats
		// this time.
		serverTime = JNIOmClient.GetSrvTime();
		fillDefaultItems();
		refreshFileNameView(); //刷新文件名
		
		refresher.setListener(this);
		// Polls every 500 ms; onTimer forwards each tick to updateParseProgress.
		refresher.start(500, 500);
	}

	@Override
	protected void onDestroy() {
		// Clears the busy flag in case a dialog was still open, stops polling, and frees a handle
		// that was never handed on.
		DialogUtil.setBusy(AppGlobals.mainActivity, false);
		refresher.stop();
		releaseMsg();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Toggling a row changes both the list check mark and the generated file name.
		if(parent == listView){
			ListItem lItem = (ListItem)signItems.get(position);
			if(lItem != null){
				lItem.checked = !lItem.checked;
				adapter.notifyDataSetChanged();
				refreshFileNameView();
			}
		}
	}
}
