/*
 * Lets the user browse the device file system as a list, starting from the path in the launching
 * intent or from "/" if there is none. The field currentPath holds the only navigation state. The
 * toolbar buttons, the typed-directory dialog and taps on folder rows all change currentPath and
 * then call reloadList, which rebuilds entries from disk and refreshes the adapter. Tapping a file
 * row reads the whole file through the native layer and reports whether the byte count matches the
 * size recorded when the list was built.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowseActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener{
TextView titleView;
Button leftButton;
Button rightButton;
ListView listView;
Button rootButton,sdCardButton,dirTestButton,writeTestButton,upButton;
/**
 * Index 0 always holds the path header row with id -1, and file rows follow it, so onItemClick and
 * onActivityResult can index this list directly with adapter positions.
 */
ArrayList<ListItem> entries=new ArrayList<ListItem>();
/**
 * Entry names are resolved against this value by enterDirectory, onItemClick and the write test;
 * each navigation stores an absolute path here.
 */
String currentPath;//当前路径
FileListAdapter adapter=null;

/**
 * Decoded once in onCreate and shared by every row that reloadList builds, so they must exist
 * before the first reload.
 */
Bitmap fileIcon = null;
Bitmap folderIcon = null;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	if(!readIntentTitle()){
		this.finish();
		return;
	}
	
	// No extras, or an extra without the path key, leaves this null, so browsing starts at the
	// file-system root.
	if(currentPath==null)currentPath="/";
	
	setContentView(R.layout.list_title_tool_bar_m5);
	titleView=(TextView)findViewById(R.id.textView_tTitle);
    leftButton=(Button)findViewById(R.id.btn_titleLeft);
    rightButton=(Button)findViewById(R.id.btn_titleRight);
    listView=(ListView)findViewById(R.id.listView_l);
    
    LinearLayout mdl1=(LinearLayout)findViewById(R.id.linearLayout_toolbarMiddle1);
    LinearLayout mdl2=(LinearLayout)findViewById(R.id.linearLayout_toolbarMiddle2);
    LinearLayout mdl3=(LinearLayout)findViewById(R.id.linearLayout_toolbarMiddle3);
    LinearLayout mdl4=(LinearLayout)findViewById(R.id.linearLayout_toolbarMiddle4);
    LinearLayout mdl5=(LinearLayout)findViewById(R.id.linearLayout_toolbarMiddle5);
    
    rootButton=(Button)findViewById(R.id.btn_toolbarMiddle1);
    sdCardButton=(Button)findViewById(R.id.btn_toolbarMiddle2);
    dirTestButton=(Button)findViewById(R.id.btn_toolbarMiddle3);
    writeTestButton=(Button)findViewById(R.id.btn_toolbarMiddle4);
    upButton=(Button)findViewById(R.id.btn_toolbarMiddle5);
    
    TextView tmpTextView=(TextView)findViewById(R.id.textView_toolbarMiddle3);
    
    applyTexts();
    
    ViewUtil.setVisibility(rightButton, 0);

    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    listView.setOnItemClickListener(this);
    
    rootButton.setOnClickListener(this);
    sdCardButton.setOnClickListener(this);
    dirTestButton.setOnClickListener(this);
    writeTestButton.setOnClickListener(this);
    upButton.setOnClickListener(this);
	
	adapter=new FileListAdapter(this,entries);
    adapter.showIcons=true;
    listView.setAdapter(adapter);
    
	// Both icons are requested from the native layer at the configured icon size and decoded
	// before reloadList runs, so the first listing already has its icons.
	int nImgWidth = AppSettings.iconSize;
	fileIcon = StringUtil.decodeBitmap(JNIOMapSrvFunc.GetObjAuxImgBuf(4, nImgWidth), null);
	folderIcon = StringUtil.decodeBitmap(JNIOMapSrvFunc.GetObjAuxImgBuf(3, nImgWidth), null);
	
	reloadList();
}
@Override
protected void onDestroy() {
	super.onDestroy();
}
@Override
public void onConfigurationChanged(Configuration newConfig)
{
    super.onConfigurationChanged(newConfig);
}
boolean readIntentTitle()
{
	Bundle extras=getIntent().getExtras();
	if(extras==null)return true;
	
	// Bundle.getString returns null when the key is absent, and onCreate then falls back to "/".
	currentPath=extras.getString("strTextTitle");
	return true;
}
void applyTexts(){
	ViewUtil.setText(titleView,StringRes.tr("文件浏览器"));
	ViewUtil.setText(rightButton,StringRes.tr("刷新"));
	ViewUtil.setText(rootButton,StringRes.tr("根目录"));
	ViewUtil.setText(sdCardButton,StringRes.tr("SD卡"));
	ViewUtil.setText(dirTestButton,"目录测试");
	ViewUtil.setText(writeTestButton,"写测试");
	ViewUtil.setText(upButton,StringRes.tr("向上"));
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// The shared handler runs first, and a non-negative return means it has consumed the result.
	if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data)>=0)return;
	
	Bundle extras;
	if((extras=ViewUtil.getResultExtras(resultCode,data))==null)return;
	
	// iData is a position in entries; the chosen selectIndex is stored on that row and applied
	// before the list is redrawn.
	if(requestCode==11){
		int nSelect=extras.getInt("nSelect");
		int index=extras.getInt("iData");
		
		ListItem item=entries.get(index);
		if(item==null)return;
		
		item.selectIndex=nSelect;
		item.applySelection();
		
		adapter.notifyDataSetChanged();
	}
}
/**
 * Resolves a typed name relative to currentPath. For example, with currentPath "/sdcard" and input
 * "Download", the new path becomes "/sdcard/Download" if that is a directory; otherwise the user
 * gets a message and nothing changes.
 */
private void enterDirectory(String dirName)
{
	if(dirName==null||dirName.isEmpty()){
		DialogUtil.showMessage(this, StringRes.tr("不能为空"));
		return;
	}
	File f=new File(currentPath,dirName);
	if(!f.isDirectory()){
		DialogUtil.showMessage(this,StringRes.tr("不是目录"));
		return ;
	}
	currentPath=f.getAbsolutePath();
	reloadList();
}
@SuppressLint("SdCardPath") @Override
public void onClick(View v) {
	if(v==leftButton){
		this.finish();
	}
	else if(v==rightButton){
		reloadList();
	}
	else if(v==rootButton){
		currentPath="/";
		reloadList();
	}
	else if(v==sdCardButton){
		currentPath="/sdcard";
		reloadList();
	}
	else if(v==dirTestButton){
		// The entered text goes straight to enterDirectory, which does the empty-input and
		// not-a-directory checks.
		InputDialog.show(this,text -> enterDirectory(text),null,null,null,null,null,0);
	}
	else if(v==writeTestButton){
		// Asks the native layer to write a test file named ovtest.txt in the current directory,
		// then shows whatever string it returns.
		String retString=JNIOMapLib.doPathWrTest(StringRes.format("%s/%s",currentPath,"ovtest.txt"));
		DialogUtil.showMessage(this,StringRes.format("%s",retString));
	}
	else if(v==upButton){
		// At "/" getParent returns null, so the path stays at the root, but the list is still
		// reloaded.
		File f=new File(currentPath);
		String parent=f.getParent();
		if(parent!=null)
			currentPath=parent;
		reloadList();
	}
	
} 

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

	if(parent==listView){
	}
	else{
		return;
	}
	ListItem itemm=entries.get(position);
	if(itemm==null)return;

	int nTag=itemm.id;
	StringRes.consume(nTag);
	
	String tmpString1;
	
	switch (nTag) {
	// Only file and folder rows carry id 12; the header row (-1) falls through to default and does
	// nothing.
	case 12:
		File entryFile=new File(currentPath,itemm.label);
		// The directory check uses the file system at tap time rather than the row's isFolder
		// flag.
		if(entryFile.isDirectory()){
			currentPath=entryFile.getAbsolutePath();
			reloadList();
			return;
		}
		tmpString1=StringRes.format("%s/%s",currentPath,itemm.label);
		byte[] byteData=JNIOCommon.hreadfile(StringUtil.toBytes(tmpString1));
		if(byteData==null){
			DialogUtil.showMessage(this, StringRes.tr("失败"));
			return;
		}
		// Compares the bytes actually read with the size stored in longValue by reloadList. For
		// example, a 1024-byte file read in full gives "长度相同"; a file that changed since the
		// listing gives "长度不同".
		if(byteData.length==itemm.longValue){
			tmpString1="长度相同";
		}
		else{
			tmpString1="长度不同";
		}
		DialogUtil.showMessage(this,tmpString1);
		break;
	default:
		break;
	}
}
void reloadList()
{
	entries.clear();
	
	String tmpString1;
	
	tmpString1=StringRes.format("%s: %s",StringRes.tr("本地路径"),currentPath);
	ListItem titleItem=new ListItem(tmpString1,-1);
	entries.add(titleItem);
	//添加所有文件和文件夹
	File fcurrentPath=new File(currentPath);
	List<File> entryFiles=java.util.Arrays.asList(FileSelectActivity.listFilesFiltered(fcurrentPath, ""));
	for(File entryFile:entryFiles){
		String entryName=entryFile.getName();
		boolean isDir=entryFile.isDirectory();
		long fSize=entryFile.length();
		// The visible text has two lines: the entry name, then its size formatted by the native
		// helper.
		tmpString1=StringRes.format("%s\n%s",entryName,JNIOCommon.hfmtbytes(fSize));
		ListItem item=new ListItem(tmpString1,12);
		item.style=2;
		item.icon=isDir?folderIcon:fileIcon;
		item.isFolder=isDir;
		// label keeps the bare name so onItemClick can rebuild the full path, and longValue keeps
		// the listed size for the length comparison.
		item.label=entryName;
		item.longValue=fSize;
		
		entries.add(item);
	}
	adapter.notifyDataSetChanged();
}


}
