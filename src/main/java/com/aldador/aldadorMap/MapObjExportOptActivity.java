/*
 * Lets the user choose an output format and options for a loaded map-object tree, then writes that
 * tree to a file, shares it or mails it. The native handle objItem comes in through the intent and
 * is freed in onDestroy. Export runs onClick → onExportClicked (path or folder choice) → doExport
 * (type compatibility) → openExportSettings. That step may open a sub-screen whose result reaches
 * runExport through onActivityResult. With a conversion plugin selected, its HTML page runs in a
 * WebView and objects go one at a time to its ov_change script, tracked by syncInfo and a 500 ms
 * timer.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.InputUtil;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.OvTimer;
import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.sDataObject;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every button, as the checked-change listener for the
 * option checkboxes, and as the OvTimer callback that watches plugin conversion progress.
 */
public class MapObjExportOptActivity extends BaseActivity implements View.OnClickListener, 
	CompoundButton.OnCheckedChangeListener, OvTimer.Callback {

	
	/**
	 * Drives plugin conversion once the plugin page has loaded, since its script must exist before
	 * ov_change can be called. The parameter text is read at this moment, so later edits to
	 * paramEdit do not affect a running conversion.
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
	        // A new VcExtSyncInfo gives each run fresh counters and exit flags. initConversion and
	        // every later step read this object, so it must be assigned before them.
	        syncInfo = new VcExtSyncInfo();
	    	initConversion(); 
			pluginParam = ViewUtil.getText( paramEdit );
			// A nonzero handle means initConversion opened an output file for the plugin, so the
			// run starts with the "begin" flag. Otherwise objects are converted straight away,
			// starting at index 0.
			if(pluginHandle != 0) {
				sendPluginFlag();
			} else {
				pollObjConvResult();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // No URL is intercepted; the default decision is returned unchanged.
	        return super.shouldOverrideUrlLoading(view, url);
		}
	}
	/**
	 * Routes plugin page output into app dialogs. Any console message, not only errors, is shown
	 * as a JavaScript exception dialog.
	 */
	public OvWebChromeClient webChromeClient = new OvWebChromeClient(this){
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {	
			String strHint = consoleMessage.message();	
			
			// Appends the script line number to every message except the one saying ov_main is not
			// defined, which is shown as is.
			if( !strHint.contains("ov_main is not defined") ){
				strHint = StrUtil.format( "%s, mLineNumber : %s", consoleMessage.message(), consoleMessage.lineNumber() );
			}
			
			oFun.showMsgDlg( MapObjExportOptActivity.this, StrUtil.translate( "发生JavaScript异常" ), strHint );
			// Turns off error reporting and resets the shared error state after a script message,
			// so the script problem is not also handled as an app error.
			AppSettings.errorReportEnabled = false;
			oFun.resetErrState();
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			oFun.showAlertDlg(view.getContext(), null, message, null);
			// Confirming the JsResult lets the page continue at once; returning true stops the
			// WebView from showing its own alert.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);			
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}	
	};	
	/**
	 * Order defines the index used by fileTypeIndex, fileTypeNames and the file-type chooser;
	 * index 0 (ovobj) is the default choice.
	 */
	public static int[] fileTypeIds = { OvConst.FILE_INT_OVOBJ, OvConst.FILE_INT_OVJSN, OvConst.FILE_INT_GEOJSON, OvConst.FILE_INT_OVKML, OvConst.FILE_INT_OVKMZ, OvConst.FILE_INT_DJI_KMZ, OvConst.FILE_INT_GPX, OvConst.FILE_INT_PLT, OvConst.FILE_INT_DXF, OvConst.FILE_INT_DWG, OvConst.FILE_INT_TXT, OvConst.FILE_INT_CSV, OvConst.FILE_INT_SHP };

	boolean useNewDxf = false;			//是否使用新的方式导出DXF
	/**
	 * Filled, together with useNewDxf, from the CadArgActivity result (request 3) and passed to
	 * DxfFileEncode for both DXF and DWG.
	 */
	VcCadArgv cadArgv;
	
	/**
	 * Total attachment bytes of the tree. While it is zero the attachment, attachment-folder and
	 * per-mark-folder rows stay hidden.
	 */
	long attaSize = 0;
	/**
	 * Both come back from MerCusOptActivity (request 6) and are required by ShpFileEncode; the
	 * export does not start if either is null.
	 */
	VcMercatorArgv mercatorArgv = null;
	VcShpPrj shpPrj = null;
	/**
	 * Target file path from the save dialog, or target folder from the folder picker (request
	 * 21102); set before doExport runs.
	 */
	String exportPath = null;
	/**
	 * Native handle of the object tree to export. Zero means nothing was passed, and
	 * openExportSettings and exportToFile then return at once.
	 */
	long objItem = 0;
	int objType = 0;
						
	TextView titleLabel;				
	Button titleRightButton, titleLeftButton;
			
	TextView exportPathLabel;

	TextView fileTypeLabel;				
	Button fileTypeButton;
	
	RelativeLayout kmlCommentRow; CheckBox kmlCommentCheck;
	RelativeLayout encryptRow; CheckBox encryptCheck; 
	LinearLayout pwdLayout;
	TextView pwdLabel; EditText pwdEdit; 
	LinearLayout confirmPwdLayout;
	TextView confirmPwdLabel; EditText confirmPwdEdit; 
	RelativeLayout exportAttaRow; CheckBox exportAttaCheck; 
	RelativeLayout dirAttaRow; CheckBox dirAttaCheck;
	RelativeLayout markDirRow; CheckBox markDirCheck;
	RelativeLayout compressRow; CheckBox compressCheck; 
	LinearLayout exportOptRow; TextView exportOptLabel; Button exportOptButton;

	Button sendMailButton;
	Button saveButton;
	
	LinearLayout coordTypeRow; TextView coordTypeLabel; Button coordTypeButton;
	LinearLayout verRow; TextView verLabel; Button verButton;
	LinearLayout pluginRow; TextView pluginLabel; Button pluginButton; VcExtSyncInfo syncInfo; LinearLayout pluginMgrRow; Button pluginMgrButton;
	RelativeLayout paramRow; TextView paramLabel; EditText paramEdit;
	VcPlaneCoordCfg planeCoordCfg;
	/**
	 * Column list and coordinate format chosen in SetExportItemActivity (request 5). TXT/CSV
	 * export shows an error instead of writing if the list is null or empty.
	 */
	int[] exportValueList;
	int llFmt;

	WebView webView;
	
	/**
	 * Parallel to fileTypeIds and filled in onCreate; these labels appear in the chooser and in
	 * success messages.
	 */
	final String []fileTypeNames = new String[fileTypeIds.length];
	int fileTypeIndex = 0;
	
	/**
	 * Index 0 makes exportToFile pass the CGCS2000 flag as true, for formats where the coordinate
	 * row is shown.
	 */
	final String [] coordTypeNames = { StrUtil.translate( "CGCS2000地理坐标" ), StrUtil.translate( "GCJ-02地理坐标" ) };
	int coordTypeIndex = 0;
	/**
	 * A file type's position in this array picks its plugin bit in refreshPluginList: position n
	 * gives bit 1<<n.
	 */
	int []pluginTypeMasks = { OvConst.FILE_INT_OVJSN, OvConst.FILE_INT_OVKML, OvConst.FILE_INT_OVKMZ, OvConst.FILE_INT_DJI_KMZ, OvConst.FILE_INT_DXF, OvConst.FILE_INT_TXT, OvConst.FILE_INT_CSV, OvConst.FILE_INT_SHP, OvConst.FILE_INT_DWG };
	/**
	 * oldVerIndex indexes oldVerNames (DXF) and dwgVerIndex indexes dwgVerNames/dwgVerCodes (DWG);
	 * each keeps its own selection.
	 */
	int oldVerIndex = 0, dwgVerIndex = 0;
	
	int exportOptIndex = 0;
	final String []oldVerNames = { StrUtil.translate( "Autocad 2006之后" ), StrUtil.translate( "Autocad 2006(包含)之前" ) };
	/**
	 * The selected index is copied into exportSubType for KML/ovkml when not sharing and no plugin
	 * is chosen: 0 writes one file, 1 writes one file per object, 2 writes one file per top-level
	 * folder.
	 */
	final String []exportOptNames = { 
			StrUtil.format( "%s(%s)", StrUtil.translate( "默认" ), StrUtil.translate( "导出成一个文件" ) ),
			StrUtil.translate( "将每个对象导出成单独的文件" ),
			StrUtil.translate( "按一级文件夹导出成单独的文件" ),
			};
							
	final String []dwgVerNames={"Autocad 2018(DWG)",  "Autocad 2013(DWG)", "Autocad 2010(DWG)", "Autocad 2007(DWG)",  "Autocad 2004(DWG)", "Autocad 2000(DWG)"};
	/**
	 * Paired with dwgVerNames by index; the code at dwgVerIndex is passed to DxfFileEncode for DWG
	 * output.
	 */
	final int []dwgVerCodes = { 33, 31, 29, 27, 25, 23 };
	VcObjConvPlugin[] dbPlugins;
	/**
	 * candidatePlugins[0] is always null for the "not used" entry, so selectedPlugin is null
	 * whenever index 0 is chosen.
	 */
	VcObjConvPlugin selectedPlugin; VcObjConvPlugin[] candidatePlugins;
	String[] pluginNames;
	int pluginIndex = 0;
	/**
	 * Name chosen in the plugin manager (request 7). refreshPluginList uses it once to restore the
	 * selection, then clears it.
	 */
	String pendingPluginName = "";
		
	int idObj = 0;	  
	/**
	 * 1 after a share intent is launched; onResume sees it, sets 2 and moves on to the next file.
	 */
	int shareState = 0;	
	/**
	 * MODE_SEND asks to mail the result after export; MODE_EXPORT shows or shares the result.
	 */
	int exportMode = 0;
	static final int MODE_EXPORT = 1;
	static final int MODE_SEND = 2;
	boolean sharingMode = false;	// 分享到第三方
	/**
	 * 0 for a single file, 1 or 2 for the KML split modes, 101 for DJI_KMZ with more than one
	 * counted item. Values 1, 2 and 101 make onExportClicked ask for a folder instead of a file.
	 */
	int exportSubType = 0;
	/**
	 * CSV object type chosen in doExport or onCsvTypeSelected; one of 7, 13 or 8, matching the
	 * getObjTypeName arguments used there.
	 */
	int csvOption = 0;

	/**
	 * The timer ticks onTimer while a plugin conversion runs. progressDialog is non-null only
	 * between showProgressDialog and dismissProgress.
	 */
	OvTimer pollTask = new OvTimer( this ); OvDialog progressDialog = null;
	
	String[] sharePaths;
	/**
	 * -1 before the first multi-file share, then 0..n-1 for the current file, and -100 once every
	 * file has been offered.
	 */
	int shareIndex = 0;
	
	/**
	 * Set by openPluginHtml. Non-null means the plugin writes its own output, and initConversion
	 * opens a native file handle for it.
	 */
	String pluginExportPath = null; 
	String pluginParam = ""; 
	long pluginHandle = 0;
	/**
	 * Recomputed in exportToFile as the inverse of the compress setting; only then does ovobj use
	 * the direct writer.
	 */
	boolean useDirectWrite = true;
	
	/**
	 * Loads the selected plugin's HTML page. Falls back to candidatePlugins[pluginIndex] when
	 * nothing is selected, and does nothing when that entry is null ("not used").
	 */
	private void openPluginHtml( String strExportPath ) {
		int iMode;
		String strPluginHtmlPath;
		
		if( selectedPlugin == null ) {
			if( candidatePlugins == null ) {
				return;
			}
			selectedPlugin = candidatePlugins[pluginIndex];
		}
				
		if( selectedPlugin == null ) {
			return;
		}
		
		iMode = selectedPlugin.iMode;
		// Plugins with iMode != 0 write a file and need a path; iMode 0 plugins convert objects in
		// place and must get no path. Any other pairing returns quietly.
		if( iMode != 0 && strExportPath == null
			|| iMode == 0 && strExportPath != null ) {
			return;
		}
		
		// The native side prepares the page for this plugin and returns its local path; null means
		// it failed, and the user sees a toast.
		strPluginHtmlPath = JNIOCommon.InitConvPluginHtml( selectedPlugin, 1 );
		if(strPluginHtmlPath == null) {
			oFun.showToast( this, StrUtil.translate( "操作失败" ) );
			return;
		}
		
		// Saved before loading, because initConversion reads it in onPageFinished to decide
		// whether to open an output file.
		pluginExportPath = strExportPath;		
		openWebView( true, "file://" + strPluginHtmlPath );
	}
	
	/**
	 * With bCreate true, a new WebView replaces the old reference and gets the client hooks. A
	 * null URL only updates the reference or settings and loads nothing.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void openWebView( boolean bCreate, String strUrl  ) {
		if( bCreate ) {
			webView = new WebView(this);

			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);		
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
			webView.setWebViewClient(new MyWebViewClient());
			
			webView.setWebChromeClient(webChromeClient);
		}
		
		if( strUrl != null )
			webView.loadUrl(strUrl);		
	}	
	
	/**
	 * Lists only plugins whose iPluginType has the bit for this file type. Example: FILE_INT_DXF
	 * sits at index 4 of pluginTypeMasks, so plugins with bit 16 set are listed. A type missing
	 * from pluginTypeMasks keeps bit 0 and gets only "not used".
	 */
	private void refreshPluginList( int iFileType ) {
		// 1<<n
		int iPluginType = 0;
		for( int i = 0; i < pluginTypeMasks.length; ++i ) {
			if( pluginTypeMasks[i] == iFileType ) {
				iPluginType = 1<<i;
				break;
			}
		}

		ArrayList< String > pluginNamesList = new ArrayList<String>();
		ArrayList< VcObjConvPlugin > pluginsList = new ArrayList<VcObjConvPlugin>();
		pluginNamesList.add( StrUtil.translate( "不使用" ) );
		pluginsList.add( null );
				
		// The loop stops at once when the type has no plugin bit, so only the "not used" entry
		// stays. dbPlugins must already be loaded.
		for( VcObjConvPlugin plugin:dbPlugins ) {
			if( iPluginType == 0 ) {
				break;
			}
			if( 0 != ( plugin.iPluginType & iPluginType ) ) {
				pluginNamesList.add( DataUtil.bytesToStr( plugin.strName ) );
				pluginsList.add( plugin );
			}
		}		
		
		pluginNames = pluginNamesList.toArray( new String[0] );
		pluginIndex = 0;
		// 从插件管理返回时, 查找选定的插件
		if( pluginNamesList.size() != 1 && pendingPluginName.isEmpty() == false ) {
			// Runs only when some real plugin is listed and a name came back from the plugin
			// manager. With no match, pluginIndex stays 0.
			for( int i = 0; i < pluginNames.length; ++i ) {
				if( pendingPluginName.equals( pluginNames[i] ) ) {
					pluginIndex = i;
					break;
				}
			}
			pendingPluginName = "";
		}
		candidatePlugins = pluginsList.toArray( new VcObjConvPlugin[0] );
		// Resets selectedPlugin on every layout refresh, so changing the file type drops an
		// earlier plugin choice that is not in the new list.
		selectedPlugin = candidatePlugins[pluginIndex];
		
		ViewUtil.setVisibility( paramRow, View.GONE );
		ViewUtil.setText( pluginButton, pluginNames[pluginIndex] );
		
		// The parameter row is shown only for plugins with iParam == 1. Plugins without a
		// parameter also clear the text, so a stale value is not passed to the script.
		if( selectedPlugin != null && pluginIndex != 0 ) {
			
			ViewUtil.setVisibility( paramRow, selectedPlugin.iParam == 1 ? View.VISIBLE : View.GONE );
			if( selectedPlugin.iParam == 0 ) {
				ViewUtil.setText( paramEdit, "" );
			}
		} else {
			ViewUtil.setVisibility( paramRow, View.GONE );
			ViewUtil.setText( paramEdit, "" );
		}
	}
	
	/**
	 * Applies a choice from the plugin dialog. which indexes pluginNames and candidatePlugins,
	 * which are built in parallel, so the name and the plugin stay paired.
	 */
	private void onPluginSelected(DialogInterface dialog, int which) {
		pluginIndex = which;
		
		selectedPlugin = candidatePlugins[which];
		ViewUtil.setText(pluginButton, pluginNames[which]);
		
		if(selectedPlugin != null) {
			ViewUtil.setVisibility(paramRow, selectedPlugin.iParam == 1 ? View.VISIBLE : View.GONE);
			if(selectedPlugin.iParam == 0)
				ViewUtil.setText(paramEdit, "");
		} else {
			ViewUtil.setVisibility(paramRow, View.GONE);
			ViewUtil.setText(paramEdit, "");
		}
		
		int iFileInt = fileTypeIds[ fileTypeIndex ];

		// For KML/ovkml outside sharing mode, choosing a real plugin hides the split-export
		// option, because onExportClicked only uses exportOptIndex when no plugin is selected.
		if( ( iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_KML ) && sharingMode == false ) {
			ViewUtil.setVisibility( exportOptRow, selectedPlugin != null && pluginIndex != 0 ? View.GONE : View.VISIBLE );
		}
		dialog.dismiss();
	}
	
	
	/**
	 * Cancel button of the progress dialog: sets the exit flag through dismissProgress(true), so
	 * pollObjConvResult stops, then closes any plugin output file.
	 */
	private void onProgressCancelled(DialogInterface dialog, int which) {
		dismissProgress( true );
		pollTask.stop();
		releaseFpPlugin();
	}
	
	/**
	 * Checks the tree has objects, then works out which object-type bits the chosen format
	 * accepts. ovobj skips every check. The other formats go through a VIP gate and a
	 * compatibility check before openExportSettings.
	 */
	private void doExport(){
		// The count minus one must be above zero; the same expression gives iTotal in
		// exportToFile.
		if( JNIOMapSrvFunc.GetLoadedObjItemTypeCnt( objItem, 0, null ) - 1 <= 0 ) {
			oFun.showToast( this, StrUtil.translate("请先添加对象") );
			return;
		}
		final int iFileInt = fileTypeIds[ fileTypeIndex ];
		if( iFileInt == OvConst.FILE_INT_OVOBJ ) {	// ovobj格式支持所有类型
			openExportSettings();
			return;
		}
		
		// Bit set of object types each format accepts, used by checkTypeCompatibility. An unlisted
		// format ends with a "not implemented" toast. For DJI_KMZ the set depends on
		// exportSubType, which onExportClicked sets to 101 when several items are counted.
		int iNeedTypeBitValue = 0x1F;
		if( iFileInt == OvConst.FILE_INT_OVJSN ) {
			iNeedTypeBitValue = 0x11F;
		} else if( iFileInt == OvConst.FILE_INT_GEOJSON ) {	// geojson格式
			iNeedTypeBitValue = 0xF;
		} else if ( iFileInt == OvConst.FILE_INT_KML || iFileInt == OvConst.FILE_INT_KMZ || iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_OVKMZ ) {	// kml格式
			iNeedTypeBitValue = 0x1F;
		} else if ( iFileInt == OvConst.FILE_INT_DJI_KMZ ) {
			if( exportSubType != 0 ) {
				iNeedTypeBitValue = 0x14;
			} else {
				iNeedTypeBitValue = 0x4;
			}
		} else if ( iFileInt == OvConst.FILE_INT_GPX ) {	// GPX格式
			iNeedTypeBitValue = 0x5;
		} else if ( iFileInt == OvConst.FILE_INT_PLT ) {	// PLT格式
			iNeedTypeBitValue = 0x4;
		} else if ( iFileInt == OvConst.FILE_INT_DXF || iFileInt == OvConst.FILE_INT_DWG ) {	// dxf/dwg格式
			iNeedTypeBitValue = 0x2E;
		} else if ( iFileInt == OvConst.FILE_INT_TXT || iFileInt == OvConst.FILE_INT_CSV ) {	// txt/csv格式
			iNeedTypeBitValue = 0x11;
		} else if ( iFileInt == OvConst.FILE_INT_SHP ) {	// shp格式
			iNeedTypeBitValue = 0x7;
		} else {
			oFun.showToast( this, StrUtil.translate( "未实现" ) );
			return;
		}
		
		// ovjsn, KML, ovkml, ovkmz and DJI_KMZ pass without a VIP check; other formats pass only
		// when IsVip returns true.
		if( iFileInt == OvConst.FILE_INT_OVJSN || iFileInt == OvConst.FILE_INT_KML || iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_OVKMZ || iFileInt == OvConst.FILE_INT_DJI_KMZ || JNIOMapSrv.IsVip() ) {
		
		} else {
			oFun.showToast( this, StrUtil.translate( "未知错误" ) );
			return;
		}
		//检查对象类型兼容、提示是否继续
		final String fileTypeName = fileTypeNames[fileTypeIndex];
		final int []aryOut = new int[1];
		// Fills aryOut[0] with the type bits present in the tree. Zero means nothing applicable,
		// and the method returns with no message.
		JNIOMapSrvFunc.GetObjIteTreemTypeBitValue( objItem, aryOut, true );
		final int iObjBit = aryOut[0];	// 要导出的对象类型位
		if( iObjBit == 0 ) {
			return;
		}

		
		// Lists the object kinds present. With several kinds the user picks one; with one kind its
		// option and bits are used. Example: only bit 2 set → option 13, bits 0x12. With none,
		// option 7 and bits 0x11 stay.
		if( iFileInt == OvConst.FILE_INT_CSV ) {
			final boolean bSelectItem = ( iObjBit & 1 ) != 0;
			final boolean bSelectTrack = ( iObjBit & 2 ) != 0;
			final boolean bSelectPhoto = ( iObjBit & 4 ) != 0;
			
			String strTitle = StrUtil.translate("导出CSV");
			NameValueList items = new NameValueList();
			int iCsvOption = 7;
			int iCsvNeedBit = 0x11;
			if( bSelectItem ) { items.add( OvText.getObjTypeName(7), 7 );  }
			if( bSelectTrack ) { iCsvOption = 13; iCsvNeedBit = 0x12; items.add( OvText.getObjTypeName(13), 13 );  }
			if( bSelectPhoto ) { iCsvOption = 8; iCsvNeedBit = 0x14; items.add( OvText.getObjTypeName(8), 8 );  }
			if( items.names.size() > 1 ) {
				DialogUtil.showListDialog(this, strTitle, DataUtil.listToArray( items.names, String.class ),
						(dialog, which) -> onCsvTypeSelected( items, iFileInt, iObjBit, fileTypeName, dialog, which ) );
				return;
			}
			csvOption = iCsvOption;
			iNeedTypeBitValue = iCsvNeedBit;
		}

		// DXF and DWG use the looser filter (only bit 0x1 cleared). If the check fails, a confirm
		// dialog has already been shown and its OK path calls openExportSettings.
		if( checkTypeCompatibility( iNeedTypeBitValue, iObjBit, fileTypeName, ( iFileInt == OvConst.FILE_INT_DXF || iFileInt == OvConst.FILE_INT_DWG ) ? true: false ) == false ) {
			return;
		}
								
		openExportSettings();
	}
	
	/**
	 * Opens the format-specific settings screen; its result in onActivityResult calls runExport.
	 * Request 3 is for DXF/DWG, 5 for TXT/CSV, 6 for SHP. Other formats export at once.
	 */
	void openExportSettings(){
		final long lObjItem = objItem;
		if( lObjItem == 0 ) {
			return;
		}
		
		int iFileInt = fileTypeIds[ fileTypeIndex ];
		if( iFileInt == OvConst.FILE_INT_DXF || iFileInt == OvConst.FILE_INT_DWG ) {	// DXF/DWG格式
			// The CAD settings screen gets the tree's center point and longitude range, from which
			// it derives its arguments.
			VcLatLngExt pPoint = JNIOCommon.GetObjItemTreeBoxPoint( lObjItem, true );
			double []outLng1 = new double[1], outLng2 = new double[1];
			JNIOCommon.GetObjItemLngSize( lObjItem, outLng1, outLng2 );
			
			Bundle bundle = new Bundle();
			bundle.putBoolean( "bExportOut", true );
			bundle.putSerializable( "oCenterLl", pPoint );
			bundle.putSerializable( "dLngMin", outLng1[0] );
			bundle.putSerializable( "dLngMax", outLng2[0] );
			ViewUtil.startActivityForResult( this, CadArgActivity.class, 3, bundle );
		} else if( iFileInt == OvConst.FILE_INT_TXT || iFileInt == OvConst.FILE_INT_CSV) {	// TXT/CSV格式
			// TXT always uses item type 7; CSV uses the type chosen in doExport. The last flag to
			// BuildExportItems is true when an object id came in the intent.
			int iType = csvOption;
			if( iFileInt == OvConst.FILE_INT_TXT ) {
				iType = 7;
			}
			ArrayList<sDataObject> sDataObjectAL = SetExportItemActivity.BuildExportItems( iType, iFileInt == OvConst.FILE_INT_TXT, idObj != 0, 0 );

			if ( sDataObjectAL.isEmpty() ) {
				oFun.showToast( this, StrUtil.translate("未知错误") );
				return;
			}
			
			Bundle bundle = new Bundle();
			OvSerializableArray.putSerializableArray(bundle, "saExportItem", sDataObjectAL.toArray( new sDataObject[0] ));
			bundle.putBoolean("bGetLlFmt", true );
			bundle.putLong("lObjItem", objItem );
			bundle.putBoolean("bGetLlType", false);
			bundle.putString("sExportComment", StrUtil.format( "%s:\n 1. %s\n 2. %s", StrUtil.translate( "提示" ),
					StrUtil.translate( "导入与导出时条目需要一一对应, 因此不建议调整顺序" ), StrUtil.translate( "导入时, 备注列及后面的列都会解析为备注, 因此备注相关的列建议放在最后项")) );
					
			ViewUtil.startActivityForResult( this, SetExportItemActivity.class, 5, bundle );
		} else if( iFileInt == OvConst.FILE_INT_SHP ) {	// shp格式, 检查备注长度
			int []outCnt = new int[1];
			// Returns the names of objects whose comments exceed the shapefile limit and the count
			// in outCnt. On confirmation the comments are cut, as the message says, and export
			// continues.
			byte []commentNames = JNIOMapSrv.CheckMapObjCommentSize( lObjItem, outCnt );
			if( outCnt[0] > 0 ) {
				oFun.showConfirmDlg( this, null,
						StrUtil.formatIndexed( StrUtil.translate( "以下对象的备注长度大于%1，超出shp格式限制，是否将其裁切并继续？\n%2" ),
								JNIODef.MAX_COMMENT_SIZE, DataUtil.bytesToStr( commentNames ) ),
						(dialog, which) -> onLargeCommentConfirmed( lObjItem, dialog, which ) );
				return;
			}
			openMerCusOptions( lObjItem );
		} else {
			// Formats with no extra settings export at once.
			runExport();
		}
	}

	void runExport() {
		exportOrConvert();
	}
	/**
	 * Asks the native side for the attachment size and shows it on the checkbox, e.g. "…[1.2 MB]"
	 * as formatted by hfmtbytes. updateLayout reads attaSize, so this must run before it.
	 */
	void refreshAttaSize() {
		attaSize = JNIOCommon.GetAttaSizeFromObjItem( objItem );			
		String attaSizeString= JNIOCommon.hfmtbytes( attaSize );		
		ViewUtil.setText( exportAttaCheck, StrUtil.format( "%s[%s]",StrUtil.translate("导出标签附件"), attaSizeString ) );
	}
	/**
	 * Does nothing when no dialog is open, so repeated calls from onTimer and cancel paths are
	 * harmless. Releases the busy lock taken in showProgressDialog.
	 */
	void dismissProgress( boolean bExit ) {
		if( progressDialog == null ) {
			return;
		}
		oFun.setBusy( AppSettings.busyLock, false );		
			
		pollTask.stop();
		progressDialog.dismiss();
		progressDialog = null;

		if( bExit ) {
			// The exit flag makes pollObjConvResult stop and makes setStatus report -2 for any
			// callback still arriving.
			syncInfo.iExit = 1;
		}
	}	
	/**
	 * Shares only the file at shareIndex, then sets shareState to 1 so onResume moves on when the
	 * user returns.
	 */
	void shareCurrentAttachment() {
		if( sharePaths != null && sharePaths.length > shareIndex ) {
			oFun.shareFiles( this, new String[]{ sharePaths[shareIndex] }, false );
			shareState = 1;
		}
	}
	/**
	 * Steps through sharePaths one file at a time. Example with five files: shareIndex goes -1→0
	 * and the first file is shared at once. Each later step asks "share file n+1?". Going past
	 * index 4 sets -100 and shows "sending finished". Later calls then return at once.
	 */
	void shareNextAttachment() {
		if( shareIndex <= -100 ||
			sharePaths == null || sharePaths.length == 0 ) {
			return;
		}
		
		++shareIndex;
		if( shareIndex >= sharePaths.length ) {
			shareIndex = -100;
			oFun.showToast( this, StrUtil.format( "%s", StrUtil.translate( "发送完成" ) ) );
			return;
		}
		
		if( shareIndex == 0 ) {
			shareCurrentAttachment();
		} else {
			// shareIndex is 0-based, so adding 1 gives the number the user sees, e.g. index 1 →
			// "2nd attachment".
			String strHint = StrUtil.formatIndexed( StrUtil.translate( "要继续分享第%1个附件吗？" ), shareIndex + 1 );
			oFun.showThreeBtnDlg( this, null, strHint, 
					(dialog,which)-> onShareNextClicked(dialog,which), 
					StrUtil.translate("分享"), 
					(dialog,which)->onSkipNextClicked(dialog, which), StrUtil.translate("跳过"), null, null);
		}
	}
	private void onSkipNextClicked(DialogInterface dialog, int which) {
		shareNextAttachment();
	}
	private void onShareNextClicked(DialogInterface dialog, int which) {
		shareCurrentAttachment();
	}
	
	/**
	 * Runs on every onResume, but moves on only when a share was just launched (state 1). State 2
	 * blocks a second advance.
	 */
	void resumeAfterShare() {
		if( shareState != 1 ) {
			return;
		}
		shareState = 2;
		
		shareNextAttachment();
	}	
	/**
	 * Stops the progress timer and closes any plugin output file.
	 */
	void cancelTasks() {
		pollTask.stop();
		
		releaseFpPlugin();
	}

	/**
	 * Builds a comma-separated list of type names for the bits set in objBits, used in the
	 * compatibility message. Bits that map to no object type are shown only for values 32 and 64,
	 * both as type 7 with a "show name" or "hide name" note. Other unmapped bits are skipped.
	 */
	String describeObjTypes(int objBits) {
	    StringBuilder result = new StringBuilder();
	    for (int i = 0; i < JNIODef.CNT_OBJ_TYPE_BIT_OBJ; ++i) {
	        int mask = 1 << i;
	        int value = mask & objBits;
	        
	        int objType = JNIOMapSrvFunc.ConvTypeBitToObjType( value ); 
	        
	        String label = "";
	        
	        // Bits not set in objBits give value 0. These are skipped here unless
	        // ConvTypeBitToObjType maps 0 to a type.
	        if ( objType == 0 ) {
		        if (value == 32) {
		            label = StrUtil.format( "%s(%s)",OvText.getObjTypeName(7), StrUtil.translate("显示名称") );
		        } else if (value == 64) {
		            label = StrUtil.format( "%s(%s)",OvText.getObjTypeName(7), StrUtil.translate("不显示名称") );
		        } else {
		        	continue;
		        }
	        } else {
	        	label = OvText.getObjTypeName( objType );
	        } 
	        	
	        if ( label.isEmpty() == false) {   
	            if (result.length() != 0) {
	                result.append(", ");
	            }
	            result.append(label);
	        }
	    }
	    return result.toString();
	}

	/**
	 * Sets every option row's visibility from the current file type, attachment size, checkboxes
	 * and sharing mode. It rebuilds the plugin list, so it must run after dbPlugins is loaded.
	 */
	void updateLayout() {
		int iFileInt = fileTypeIds[ fileTypeIndex ];		
		ViewUtil.setVisibility( kmlCommentRow, ( iFileInt == OvConst.FILE_INT_KML || iFileInt == OvConst.FILE_INT_KMZ || iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_OVKMZ ? View.VISIBLE : View.GONE ) );
		
		ViewUtil.setVisibility( encryptRow, iFileInt == OvConst.FILE_INT_OVOBJ ? View.VISIBLE : View.GONE );
		ViewUtil.setVisibility( compressRow, iFileInt == OvConst.FILE_INT_OVOBJ ? View.VISIBLE : View.GONE );
		
		if( iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_KML ) {
			ViewUtil.setText( exportOptButton, exportOptNames[exportOptIndex] );
		}
		// 0 and 8 are the values of View.VISIBLE and View.GONE. The attachment row appears only
		// when attachments exist and the format can carry them.
		ViewUtil.setVisibility( exportAttaRow, 
				( attaSize > 0 && ( iFileInt == OvConst.FILE_INT_OVOBJ || iFileInt == OvConst.FILE_INT_OVJSN || iFileInt == OvConst.FILE_INT_KML || iFileInt == OvConst.FILE_INT_KMZ || iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_OVKMZ ) ?
						0 : 8 ) );
		// When sharing, the KML/ovkml attachment row is hidden again, overriding the line above.
		if( sharingMode == true ) { 
			if( iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_KML ) {
				ViewUtil.setVisibility( exportAttaRow, View.GONE );
			}
		}
		
		ViewUtil.setVisibility( dirAttaRow, ( attaSize > 0 && iFileInt == OvConst.FILE_INT_OVOBJ ? View.VISIBLE : View.GONE ) );
		// The per-mark folder option depends on the attachment-folder box; onCheckedChanged also
		// toggles this row directly.
		ViewUtil.setVisibility( markDirRow, ( attaSize > 0 && iFileInt == OvConst.FILE_INT_OVOBJ && dirAttaCheck.isChecked() ? View.VISIBLE : View.GONE ) );
		
		ViewUtil.setVisibility( verRow, ( iFileInt == OvConst.FILE_INT_DXF || iFileInt == OvConst.FILE_INT_DWG ? View.VISIBLE : View.GONE ) );
		
		if( iFileInt == OvConst.FILE_INT_DXF || iFileInt == OvConst.FILE_INT_DWG ) {
			ViewUtil.setText( verButton, ( iFileInt == OvConst.FILE_INT_DXF ? oldVerNames[oldVerIndex] : dwgVerNames[dwgVerIndex] ) );
		}			
		
		boolean bEncrypt = iFileInt == OvConst.FILE_INT_OVOBJ && encryptCheck.isChecked();
		ViewUtil.setVisibility( pwdLayout, bEncrypt ? View.VISIBLE : View.GONE );
		ViewUtil.setVisibility( confirmPwdLayout, bEncrypt ? View.VISIBLE : View.GONE );
		
		ViewUtil.setVisibility( pluginRow, JNIODef.IS_SHOW_PLUGIN_FILE_INT_TYPE( iFileInt ) ? View.VISIBLE : View.GONE  );
		ViewUtil.setVisibility( coordTypeRow, ( JNIODef.IS_SHOW_COORD_TYPE_FILE_INT_TYPE( iFileInt ) ) ? View.VISIBLE : View.GONE  );
		ViewUtil.setText( coordTypeButton, coordTypeNames[coordTypeIndex] );
		
		// Must run before the export-option row below, which reads selectedPlugin and pluginIndex
		// as refreshed here.
		refreshPluginList( iFileInt );
						
		ViewUtil.setVisibility( exportOptRow, ( iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_KML ) && sharingMode == false && ( selectedPlugin == null || pluginIndex == 0 ) ? View.VISIBLE : View.GONE );	
	}			
	/**
	 * Reads the object handle, object type, sharing flag and object id. With no extras the
	 * defaults stay: objItem 0, sharingMode false.
	 */
	void readIntentArgs() {
		Bundle bundle = getIntent().getExtras();
		if(bundle == null) {
			return;
		}		
		
		objItem = bundle.getLong("lpObjItem");
		objType = bundle.getInt("iObjType");
		sharingMode = bundle.getBoolean( "bShareToThreePart", false );
		
		idObj = bundle.getInt( "idObj" );
	}		
	/**
	 * A second call while a dialog is open is ignored, so the busy lock is taken only once and
	 * matches the single release in dismissProgress.
	 */
	void showProgressDialog( String title, String message ) {
		if( progressDialog != null ) {
			return;
		}
		
		oFun.setBusy( AppSettings.busyLock, true );
		progressDialog = oFun.showOneBtnDlg(this, title, message, 
				(dialog,which)->{ onProgressCancelled(dialog, which); },
				StrUtil.translate("取消") );
	}
	/**
	 * Sets all translated labels. sharingMode must already be read, since it hides the path hint
	 * and changes the save button text. The compress box starts from the saved setting.
	 */
	void initTexts() {
		ViewUtil.setText( titleLabel, StrUtil.translate("导出选项") );
		ViewUtil.setText( titleRightButton, StrUtil.translate("关闭") );
		
		ViewUtil.setText( exportPathLabel, StrUtil.translate("导出路径请到\"更多-->设置-->高级功能-->数据存储卡\"查看") );
		exportPathLabel.setVisibility( sharingMode ? View.GONE : View.VISIBLE );
		
		ViewUtil.setText( fileTypeLabel, StrUtil.translate("文件类型" ) );
		ViewUtil.setText( kmlCommentCheck, StrUtil.translate("导出备注") );
		ViewUtil.setText( encryptCheck, StrUtil.translate("加密") );
		ViewUtil.setText( dirAttaCheck, StrUtil.translate("附件导出成文件夹") );
		ViewUtil.setText( markDirCheck, StrUtil.translate("每个标签独立文件夹") );
		ViewUtil.setText( exportAttaCheck, StrUtil.translate("导出标签附件") );
		ViewUtil.setText( pwdLabel, StrUtil.translate("密码") );
		ViewUtil.setText( confirmPwdLabel, StrUtil.translate("确认密码") );
		ViewUtil.setText( sendMailButton, StrUtil.translate("发送邮件") );
		ViewUtil.setText( saveButton, StrUtil.translate(  sharingMode ? "分享" : "保存到文件" ) );
		ViewUtil.setText( pluginLabel, StrUtil.translate("对象转换插件") );
		ViewUtil.setText( paramLabel, StrUtil.translate("参数") );
		ViewUtil.setText( coordTypeLabel, StrUtil.translate("坐标类型") );
		ViewUtil.setText( verLabel, StrUtil.translate("兼容版本") );
		ViewUtil.setText( compressCheck, StrUtil.translate("压缩格式") );
		ViewUtil.setText( exportOptLabel, StrUtil.translate("导出选项") );
		
		compressCheck.setChecked( AppSettings.compressExport );
		
		ViewUtil.setHint( confirmPwdEdit, StrUtil.translate("请输入") );
		ViewUtil.setHint( pwdEdit, StrUtil.translate("请输入") );
	}
	/**
	 * Closes the native plugin file only when one is open and zeroes the handle, so repeated calls
	 * are harmless.
	 */
	private void releaseFpPlugin() {
		if(pluginHandle != 0 ) {
			JNIOCommon.ClosefpPlugin();
			pluginHandle = 0;
		}
	}	
	/**
	 * Sends a control flag to the plugin script when it writes its own file. "begin" goes out when
	 * iCur is 0 and "end" once iCur reaches the native object count. In between, the next object
	 * is sent instead. Each reply arrives in handleFpResult.
	 */
	private void sendPluginFlag() {
		String strFuncFlag;
		if(pluginHandle == 0 ) {
			return;
		}
		
		try {
			if( syncInfo.iCur == 0 ) {
				strFuncFlag = "begin";
			} else if( syncInfo.iCur < JNIOCommon.GetOhqPluginnObj() ) {
				pollObjConvResult();
				return;
			} else {
				strFuncFlag = "end";
			}

			callPluginJsWithParam( new JSONObject().put( "func_flag", strFuncFlag ) );
			
		} catch(JSONException e) {
			e.printStackTrace();
			setStatus(-1);
		}
	}
	/**
	 * Sends one object's JSON without the user parameter; the reply goes to handleJsonResult,
	 * which moves iCur on by one.
	 */
	private void callPluginJs(final JSONObject ohqJson ) {
		webView.evaluateJavascript( "javascript:ov_change(" + ohqJson + ")", result -> onPluginJsonResult( result ) );
	}
	private void callPluginJsWithParam( final JSONObject ohqJson ) {
		// 参数作为字符串字面量传入脚本, 需转义
		webView.evaluateJavascript( "javascript:ov_change(" + ohqJson + "," + JSONObject.quote( pluginParam ) + ")",
				result -> onPluginJsResult( result ) );
	}
	/**
	 * Gets the JSON for object iCur from the native side. "1" marks the object done with no script
	 * call. "0" ends the run through setStatus(0), which sets iStatus 1. Anything else is parsed
	 * and sent to the script.
	 */
	private void pollObjConvResult() {
		if( syncInfo.iExit != 0 ) {
			return;
		}
    	String strJson = JNIOCommon.GetJsonForMapObj( syncInfo.iCur );
    	if( strJson.equals("1") ) {
    		onStepDone();
    	} else if( strJson.equals("0") ) {
    		setStatus( 0 );
    	} else {
    		try {
				JSONObject jsonRet = new JSONObject(strJson);
				callPluginJs( jsonRet );
			} catch (JSONException e) {
				e.printStackTrace();
				setStatus(-1);
			}
    	}
	}
	
	/**
	 * Counts the objects to convert and, for file-writing plugins, opens the output file for
	 * pluginExportPath. It then starts polling and shows progress. It does nothing without an
	 * object tree or syncInfo.
	 */
	private void initConversion() {
		if (objItem != 0 && syncInfo != null) {
			syncInfo.iTotal = JNIOCommon.InitOhqPlugin(objItem);
		    if (pluginExportPath != null) {
		        pluginHandle = JNIOCommon.GetfpPlugin(DataUtil.strToBytes(pluginExportPath));
		    } else {
		        pluginHandle = 0;
		    }
		    // The first tick comes after 500 ms and then every 500 ms. onTimer reads
		    // syncInfo.iStatus to refresh or end the run.
		    pollTask.start(500L, 500L);
		    showProgressDialog(StrUtil.translate("转换进度"), StrUtil.translate("正在转换进度"));
		}
	}

	/**
	 * Sends the export through the plugin page when a plugin is selected. The export path goes
	 * along only for file-writing plugins, as openPluginHtml requires. Otherwise the file is
	 * written directly.
	 */
	void exportOrConvert() {
		if (fileTypeIndex != OvConst.FILE_INT_OVOBJ && selectedPlugin != null) {
			openPluginHtml(selectedPlugin.iMode != 0 ? exportPath : null);
			return;
		}

		exportToFile();
	}

	/**
	 * Writes the tree in the chosen format using the options gathered so far, then reports, shares
	 * or offers to mail the result. The "0" reply from native conversion also returns here through
	 * onTimer. Some branches end early behind a confirm dialog whose callback finishes the work.
	 */
	void exportToFile() {
		sharePaths = null;
		final long lObjItem = objItem;
		if( lObjItem == 0 ) {
			return;
		}
		final int iFileInt = fileTypeIds[ fileTypeIndex ];
		boolean bComment = kmlCommentCheck.isChecked();
		boolean bAtta = exportAttaCheck.isChecked();
		boolean bDirAtta = dirAttaCheck.isChecked();
		boolean bMarkDir = markDirCheck.isChecked();
		boolean bCompress = compressCheck.isChecked();
		AppSettings.setCompressExport( bCompress );
		// The compress choice is saved first, so useDirectWrite follows the box as it stands now.
		useDirectWrite = !AppSettings.compressExport;
		
		// The coordinate choice applies only to formats that show the coordinate row. For those,
		// the tree's coordinates are switched before encoding.
		final boolean bCgcs2000 = JNIODef.IS_SHOW_COORD_TYPE_FILE_INT_TYPE( iFileInt ) && coordTypeIndex == 0;
		if( JNIODef.IS_SHOW_COORD_TYPE_FILE_INT_TYPE( iFileInt ) ) {
			JNIOConvObj.SetObjItemCoord( objItem, bCgcs2000 );
		}
		final String strPath = exportPath;
		final byte []pathBytes = DataUtil.strToBytes( strPath );
		// Same count as doExport's check; shown as the denominator of "[written/total]" in the
		// success message.
		final int iTotal = JNIOMapSrvFunc.GetLoadedObjItemTypeCnt( lObjItem, 0, null ) - 1;
		final int []outCount = new int[1];
		
		if( iFileInt != OvConst.FILE_INT_OVOBJ && iFileInt != OvConst.FILE_INT_OVJSN ) {
			int iSubType = exportSubType;
			boolean bRet;
			// Split export: the check call reports in outCheck[0]. A value of zero or less stops
			// here with a dialog. An overwrite warning offers a "cover" button that runs
			// onOverwriteConfirmed with the same arguments.
			if( iSubType != 0 && ( iFileInt == OvConst.FILE_INT_KML || iFileInt == OvConst.FILE_INT_OVKML ) ) {	// 分成多个文件导出
				final VcKmlEncodeOpt opt = new VcKmlEncodeOpt();
				opt.bExportComment = bComment;
				opt.bExportAttach = bAtta;
				opt.strAttaDir = null;
				final byte []extBytes = DataUtil.strToBytes( iFileInt == OvConst.FILE_INT_KML ? "kml" : "ovkml" );
				int []outCheck = new int[1];
				byte []conflictNames;
				if( exportSubType == 1 ) {
					conflictNames = JNIOCommon.KmlCheck1Obj1File( pathBytes, extBytes, lObjItem, outCheck );
				} else if( exportSubType == 2 ) {
					conflictNames = JNIOCommon.CheckExportLv1DirAs1File( pathBytes, extBytes, lObjItem, iFileInt, outCheck );
				} else {
					conflictNames = null;
				}
				int iCheck = outCheck[0];
				if( iCheck <= 0 ) {
					if( iCheck == JNIODef.CK_1DIR1FILE_RET_COVER_WARN ) {
						String strMsg = StrUtil.translate( "检测到存在以下同名的文件, 继续导出将会被覆盖\r\n" )
								+ DataUtil.bytesToStr( conflictNames );
						oFun.showConfirmBtnDlg( this, StrUtil.translate( "温馨提示" ), strMsg,
								(dialog, which) -> onOverwriteConfirmed( pathBytes, extBytes, lObjItem, opt, bCgcs2000, outCount, iTotal, dialog, which ),
								StrUtil.translate( "覆盖" ) );
					} else {
						String strMsg = ( iCheck == JNIODef.CK_1DIR1FILE_RET_NAME_CONFLICT
								? StrUtil.translate( "检测到存在以下同名的文件夹, 无法导出\r\n" ) : "" )
								+ DataUtil.bytesToStr( conflictNames );
						oFun.showMsgDlg( this, StrUtil.translate( "温馨提示" ), strMsg );
					}
					return;
				}
				if( exportSubType == 1 ) {
					bRet = JNIOCommon.KmlEncode1Obj1File( pathBytes, extBytes, lObjItem, opt, bCgcs2000, outCount );
				} else if( exportSubType == 2 ) {
					bRet = JNIOCommon.KmlEncode1Dir1File( pathBytes, extBytes, lObjItem, opt, bCgcs2000, outCount );
				} else {
					bRet = false;
				}
			} else if( iFileInt != OvConst.FILE_INT_KML && iFileInt != OvConst.FILE_INT_KMZ && iFileInt != OvConst.FILE_INT_OVKML && iFileInt != OvConst.FILE_INT_OVKMZ ) {
				if( iFileInt == OvConst.FILE_INT_DJI_KMZ ) {
					if( iSubType != 0 ) {
						// With several items the folder encoder may return 0 and still succeed.
						// The single-file encoder must return a positive count.
						outCount[0] = JNIOCommon.DjiWpKmzFileEncodeDir( DataUtil.strToBytes( strPath ), lObjItem );
						bRet = outCount[0] >= 0;
					} else {
						outCount[0] = JNIOCommon.DjiWpKmzFileEncodeOne( DataUtil.strToBytes( strPath ), lObjItem );
						bRet = outCount[0] > 0;
					}
				} else if( iFileInt == OvConst.FILE_INT_GPX ) {
					bRet = JNIOCommon.GpxFileEncode( pathBytes, lObjItem, bCgcs2000, outCount );
				} else if( iFileInt == OvConst.FILE_INT_PLT ) {
					bRet = JNIOCommon.OziFileEncode( pathBytes, lObjItem, bCgcs2000, outCount );
				} else if( iFileInt == OvConst.FILE_INT_DXF || iFileInt == OvConst.FILE_INT_DWG ) {
					// DXF passes version code 0; DWG passes the code at dwgVerIndex. The boolean
					// is true for DWG, or for DXF when the first compatible-version entry is
					// chosen. DeleteDxf runs afterwards on success or failure.
					bRet = JNIOCommon.DxfFileEncode( pathBytes, lObjItem, cadArgv, 0,
							iFileInt == OvConst.FILE_INT_DWG ? dwgVerCodes[dwgVerIndex] : 0,
							iFileInt == OvConst.FILE_INT_DWG || oldVerIndex == 0, outCount, useNewDxf );
					JNIOMapLib.DeleteDxf();
				} else if( iFileInt == OvConst.FILE_INT_TXT || iFileInt == OvConst.FILE_INT_CSV ) {
					// Needs the column list from SetExportItemActivity; without it the export
					// stops with an error toast.
					if( exportValueList == null || exportValueList.length == 0 ) {
						oFun.showToast( this, StrUtil.translate( "未知错误" ) );
						return;
					}
					int iLlType = bCgcs2000 ? OvConst.LL_TYPE_CGCS2000 : OvConst.LL_TYPE_GCJ02;
					if( iFileInt == OvConst.FILE_INT_TXT ) {
						bRet = JNIOCommon.Txt2FileEncode( strPath, lObjItem, planeCoordCfg, exportValueList, llFmt, iLlType, outCount, idObj );
					} else {
						bRet = JNIOCommon.Csv3FileEncode( strPath, OvConst.CSV_ENCODE_FLAG, lObjItem, planeCoordCfg, csvOption, exportValueList, llFmt, iLlType, outCount, idObj );
					}
				} else if( iFileInt == OvConst.FILE_INT_SHP ) {
					bRet = JNIOCommon.ShpFileEncode( strPath, lObjItem, mercatorArgv, shpPrj, outCount );
				} else if( iFileInt == OvConst.FILE_INT_GEOJSON ) {
					bRet = JNIOCommon.EncodeGeoJson( strPath, lObjItem, outCount );
				} else {
					bRet = false;
				}
			} else {	// kml/kmz格式, kmz先导出成临时文件
				// KML writes straight to the chosen path. KMZ first writes KML to a temporary
				// file, which KmzFileEncode then packs into the target and which is deleted
				// afterwards.
				String strFile;
				if( iFileInt != OvConst.FILE_INT_KMZ && iFileInt != OvConst.FILE_INT_OVKMZ ) {
					strFile = strPath;
				} else {
					// Example: "/sd/a.kmz" becomes "/sd/a.kmz.0001f3c2.tmp"; the random part is
					// eight hex digits.
					strFile = StrUtil.format( "%s.%08x.tmp", strPath, JNIOMapSrv.GetRand() );
				}
				byte []fileBytes = DataUtil.strToBytes( strFile );
				String strFileName = JNIOCommon.GetPathFileName( strFile );
				// Example: "/sd/x/roads.kml" gives base "roads" and folder "/sd/x/". KML
				// attachments then go in "/sd/x/roads", and the KML refers to them by that base
				// name.
				String strBaseName = strFileName.substring( 0, strFileName.lastIndexOf( "." ) );
				String strDir = strFile.substring( 0, strFile.lastIndexOf( strBaseName ) );
				VcKmlEncodeOpt opt = new VcKmlEncodeOpt();
				opt.bExportComment = bComment;
				opt.bExportAttach = bAtta;
				opt.strAttaDir = "ovatta";
				if( iFileInt == OvConst.FILE_INT_KML || iFileInt == OvConst.FILE_INT_OVKML ) {
					opt.strAttaDir = strBaseName;
				}
				bRet = JNIOCommon.KmlFileEncode( fileBytes, lObjItem, opt, bCgcs2000, outCount );
				long lAttaObjItem = bAtta ? objItem : 0;
				// KML and ovkml, or any failed encode, take this branch. Attachment files are
				// written only after a successful KML encode when the tree has attachments on
				// marks.
				if( ( iFileInt != OvConst.FILE_INT_KMZ && iFileInt != OvConst.FILE_INT_OVKMZ ) || !bRet ) {
					if( ( iFileInt == OvConst.FILE_INT_KML || iFileInt == OvConst.FILE_INT_OVKML ) && bRet && lAttaObjItem != 0
							&& JNIOCommon.IsObjItemTreeHasSignAtta( lAttaObjItem ) ) {
						String strAttaPath = StrUtil.format( "%s%s", strDir, strBaseName );
						JNIOSysDep.CheckAndCreateDirPath( strAttaPath );
						bRet = JNIOCommon.KmlFileEncodeAtta( strAttaPath, lAttaObjItem );
					}
				} else {
					bRet = JNIOCommon.KmzFileEncode( strPath, strFile, lAttaObjItem, opt.strAttaDir );
					JNIOSysDep.HDeleteFile( strFile );
				}
			}
			if( !bRet ) {
				oFun.showToast( this, StrUtil.translate( "操作失败" ) );
				return;
			}
		} else {	// ovobj/ovjsn格式
			// Compressed ovobj cannot carry attachments, so this pair is refused before any work
			// is done.
			if( iFileInt == OvConst.FILE_INT_OVOBJ && bAtta && bCompress ) {
				oFun.showToast( this, StrUtil.translate( "ovobj的压缩格式不支持导出附件，请取消压缩选项" ) );
				return;
			}
			if( iFileInt == OvConst.FILE_INT_OVOBJ && bAtta ) {
				// A nonzero id names a conflicting object. The export stops only when that object
				// has type 20, and then it shows the object's name.
				int idConflict = JNIOCommon.CheckExportMapModelAtta( objItem );
				if( idConflict != 0 ) {
					VcObjItem item = JNIOMapSrv.GetObjItemByID( objItem, idConflict );
					if( item != null && item.iType == 20 ) {
						String strName = JNIOMapSrv.GetObjItemName( item );
						oFun.showToast( this, StrUtil.formatIndexed( StrUtil.translate( "检测对象的模型附件路径冲突[%1]" ), strName ) );
						return;
					}
				}
			}
			// An empty password counts as none, so an empty field writes an unencrypted file even
			// with the box checked. onExportClicked rejects empty fields before export starts.
			String strPwd = null;
			if( encryptCheck.isChecked() ) {
				strPwd = ViewUtil.getText( pwdEdit );
				if( strPwd.isEmpty() ) {
					strPwd = null;
				}
			}
			// Every exit after this point frees lMsg, except the large-model dialog, whose
			// callback onLargeModelConfirmed frees it.
			final long lMsg = JNIOMapSrv.NewFndMsg();
			boolean bRet;
			if( iFileInt == OvConst.FILE_INT_OVOBJ && useDirectWrite ) {
				// Attachment mode: 0 none, 1 attachments, 2 attachments as folder, 3 one folder
				// per mark. Example: attachments on, folder on, per-mark off → 2.
				int iAttaMode = bAtta ? ( bDirAtta ? ( bMarkDir ? 3 : 2 ) : 1 ) : 0;
				bRet = JNIOCommon.OvobjItemFileWriteV105( strPath, lObjItem, iAttaMode, strPwd ) >= 0;
			} else {
				// Encodes the tree into the message first; a failure frees it and shows the last
				// error text.
				if( !JNIOCommon.EncodeObjToSrvMsgExt( lObjItem, lMsg, bAtta ) ) {
					JNIOmShare.FreeSrvMsg( lMsg, 1, true );
					oFun.showToast( this, OvText.getErrTxt( null ) );
					return;
				}
				if( iFileInt == OvConst.FILE_INT_OVOBJ ) {
					int []outErr = new int[1];
					bRet = JNIOCommon.OvobjEncode( strPath, lMsg, strPwd, outErr );
					if( outErr[0] == -1 ) {
						JNIOmShare.FreeSrvMsg( lMsg, 1, true );
						oFun.showToast( this, StrUtil.translate( "内存不足" ) );
						return;
					}
					if( outErr[0] == -2 ) {
						JNIOmShare.FreeSrvMsg( lMsg, 1, true );
						String strErr = JNIOCommon.GetOvobjDecodeErrTxt( -8 );
						oFun.showToast( this, StrUtil.format( "%s[%s]", StrUtil.translate( "操作失败" ), strErr ) );
						return;
					}
				} else if( iFileInt == OvConst.FILE_INT_OVJSN ) {
					// When a large model file is present, the user must acknowledge first, and
					// onLargeModelConfirmed does the encoding.
					if( JNIOCommon.ExistBigModelFile( lMsg ) ) {
						oFun.showOneBtnDlg( this, null, StrUtil.translate( "提示：超过100M的模型文件将被忽略" ),
								(dialog, which) -> onLargeModelConfirmed( strPath, lMsg, outCount, iTotal, dialog, which ),
								StrUtil.translate( "确定" ) );
						return;
					}
					bRet = JNIOCommon.JsonFileEncode( strPath, lMsg );
					if( !bRet && JNIOMapSrv.GetbBufOverflow() ) {
						JNIOmShare.FreeSrvMsg( lMsg, 1, true );
						oFun.showMsgDlg( this, null, StrUtil.translate( "您所导出的数据大小超过2G，不支持该操作。" ) );
						return;
					}
				} else {
					bRet = false;
				}
			}
			JNIOmShare.FreeSrvMsg( lMsg, 1, true );
			if( !bRet ) {
				String strErr = JNIOmShare.GetLastOvErrTxt1();
				String strFail = StrUtil.translate( "操作失败" );
				oFun.showMsgDlg( this, null, strErr == null ? strFail : strErr );
				return;
			}
			// These formats return no written count, so the message shows every counted object as
			// written, e.g. "[12/12]".
			outCount[0] = iTotal;
		}
		
		String strMsg;
		// DJI folder export shows no count, since its returned number is not the same kind of
		// total.
		if( iFileInt == OvConst.FILE_INT_DJI_KMZ && exportSubType != 0 ) {
			strMsg = StrUtil.formatIndexed( StrUtil.formatIndexed( StrUtil.translate( "导出%1成功" ), fileTypeNames[fileTypeIndex] ) );
		} else {
			strMsg = StrUtil.format( "%s[%d/%d]", StrUtil.formatIndexed( StrUtil.translate( "导出%1成功" ), fileTypeNames[fileTypeIndex] ), outCount[0], iTotal );
		}
		if( exportMode == MODE_SEND ) {
			oFun.showConfirmDlg( this, null,
					strMsg + StrUtil.format( "\n%s", StrUtil.translate( "确定要以邮件方式发送吗？" ) ),
					(dialog, which) -> sendMailFile( strPath, dialog, which ) );
		} else {
			// Sends the written path, with backslashes turned into forward slashes, to the native
			// app side before the result is shown or shared.
			JNIOMapSrv.MySendMessageToApp( DataUtil.strToBytes( strPath.replace( "\\", "/" ) ) );
			if( sharingMode ) {
				String []paths = sharePaths = new String[]{ strPath };
				// A shapefile export is several files named after the object type. Example:
				// "/d/a.shp" with objType 8 shares "/d/a_track.shp", ".prj", ".shx", ".dbf" and
				// ".cpg". Other object types keep the plain name.
				if( iFileInt == OvConst.FILE_INT_SHP ) {	// shp格式由多个文件组成
					String strShpPath = strPath;
					if( objType == 7 ) {
						strShpPath = strShpPath.replace( ".shp", "_sign.shp" );
					} else if( objType == 8 ) {
						strShpPath = strShpPath.replace( ".shp", "_track.shp" );
					} else if( objType == 13 ) {
						strShpPath = strShpPath.replace( ".shp", "_shape.shp" );
					}
					String strDbfPath = strShpPath.replace( ".shp", ".dbf" );
					String strShxPath = strShpPath.replace( ".shp", ".shx" );
					sharePaths = new String[]{ strShpPath, strShpPath.replace( ".shp", ".prj" ), strShxPath, strDbfPath, strShpPath.replace( ".shp", ".cpg" ) };
					// Starting at -1 means the first shareNextAttachment moves to 0 and shares the
					// first file without asking. Answering no shares all files in one intent.
					shareIndex = -1;
					oFun.showTwoBtnDlg( this, null,
							StrUtil.translate( "若将多文件分享至微信时，只支持照片格式，是否逐个分享？" ),
							(dialog, which) -> onMultiShareYes( dialog, which ), StrUtil.translate( "是" ),
							(dialog, which) -> onMultiShareNo( dialog, which ), StrUtil.translate( "否" ) );
					return;
				}
				oFun.shareFiles( this, paths, false );
			} else {
				// When the CSV encoder reports truncated cells, the success text gets a truncation
				// note and the size warning below is skipped.
				if( iFileInt == OvConst.FILE_INT_CSV && ( JNIOCommon.GetCsvHandleStatus() & JNIODef.CSV_HANDLE_STATUS_CELL_EXCEED ) != 0 ) {
					oFun.showMsgDlg( this, null,
							strMsg + StrUtil.format( "\n%s", StrUtil.translate( "注意: 检测到字符超出单元格长度限制已进行截断处理." ) ) );
					return;
				}
				if( exportSubType == 0 && iFileInt == OvConst.FILE_INT_KML || iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_GPX
						|| iFileInt == OvConst.FILE_INT_OVJSN || iFileInt == OvConst.FILE_INT_TXT || iFileInt == OvConst.FILE_INT_CSV ) {
					// Reads the written file's size; at or above NEED_WARN_FILE_LEN the message
					// gets a warning with both sizes formatted by hfmtbytes.
					long lFileLen = JNIOCommon.hgetfilelen64( DataUtil.strToBytes( strPath ) );
					long lWarnLen = JNIODef.NEED_WARN_FILE_LEN;
					if( lFileLen >= lWarnLen ) {
						String strWarnLen = JNIOCommon.hfmtbytes( lWarnLen );
						String strFileLen = JNIOCommon.hfmtbytes( lFileLen );
						strMsg = strMsg + "\n\n" + StrUtil.formatIndexed( StrUtil.translate( "警告\n检测到你导出的文件大小超过限制[%1大于或等于%2]，将无法导回到奥维程序！建议你分开导出。" ),
								strFileLen, strWarnLen );
					}
				}
				oFun.showMsgDlg( this, null, strMsg );
			}
		}
	}
		
	/**
	 * Converts a step result into syncInfo.iStatus, which onTimer acts on. An output file that
	 * failed to open gives -3; a cancelled run gives -2. Step -1 gives -1 (failed) and step 0
	 * gives 1 (finished). A positive step only runs the first two checks.
	 */
	void setStatus(int iStep) {
		if( pluginExportPath != null && pluginHandle == 0 ) {
			syncInfo.iStatus = -3;
			return;
		}
		if( syncInfo.iExit != 0 ) {
			syncInfo.iStatus = -2;
			return;
		}
		if( iStep <= 0 ) {
			syncInfo.iStatus = iStep < 0 ? -1 : 1;
		}
	}

	/**
	 * The view lookups come after readIntentArgs, and initTexts needs both. dbPlugins and attaSize
	 * are set before updateLayout, which reads both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_obj_export_opt);
		
		// 读取传入参数
		readIntentArgs();
		
		//取得各控件
		titleLabel = (TextView) findViewById(R.id.textView_tTitle);	
		titleRightButton = (Button) findViewById( R.id.btn_titleRight );
		titleLeftButton = (Button )findViewById( R.id.btn_titleLeft );
		exportPathLabel = (TextView) findViewById( R.id.textView_exportPath );
		fileTypeLabel = (TextView) findViewById( R.id.textView_fileType );
		fileTypeButton = (Button) findViewById( R.id.btn_fileType );
		kmlCommentRow = (RelativeLayout) findViewById( R.id.relativeLayout_kmlComment );
		kmlCommentCheck = (CheckBox) findViewById( R.id.check_kmlComment );
		encryptRow = (RelativeLayout) findViewById( R.id.relativeLayout_encrypt );
		encryptCheck = (CheckBox) findViewById( R.id.check_encrypt );
		pwdLayout = (LinearLayout) findViewById( R.id.linearLayout_pwd ); pwdLabel = (TextView) findViewById( R.id.textView_pwd ); 
		pwdEdit = (EditText) findViewById( R.id.edit_pwd ); 
		confirmPwdLayout = (LinearLayout) findViewById( R.id.linearLayout_confirm_pwd ); confirmPwdLabel = (TextView) findViewById( R.id.textView_confirm_pwd );
		confirmPwdEdit = (EditText) findViewById( R.id.edit_confirm_pwd );
		exportAttaRow = (RelativeLayout) findViewById( R.id.relativeLayout_exportAtta ); exportAttaCheck = (CheckBox) findViewById( R.id.check_exportAtta );
		dirAttaRow = (RelativeLayout) findViewById( R.id.relativeLayout_dirAtta ); dirAttaCheck = (CheckBox) findViewById( R.id.check_dirAtta );
		markDirRow = (RelativeLayout) findViewById( R.id.relativeLayout_markDir ); markDirCheck = (CheckBox) findViewById( R.id.check_markDir );
		compressRow = (RelativeLayout) findViewById( R.id.relativeLayout_exportCompress ); compressCheck = (CheckBox) findViewById( R.id.check_exportCompress );
		exportOptRow = (LinearLayout) findViewById( R.id.linearLayout_exportOpt ); exportOptLabel = (TextView) findViewById( R.id.textView_exportOpt ); exportOptButton = (Button) findViewById( R.id.btn_exportOpt );
		sendMailButton = (Button) findViewById( R.id.btn_sendMail ); saveButton = (Button) findViewById( R.id.btn_saveFile );
		coordTypeRow = (LinearLayout) findViewById( R.id.linearLayout_CoordType ); coordTypeLabel = (TextView) findViewById( R.id.textView_CoordType ); coordTypeButton = (Button) findViewById( R.id.btn_CoordType );
		verRow = (LinearLayout) findViewById( R.id.linearLayout_ver ); verLabel = (TextView) findViewById( R.id.textView_ver ); verButton = (Button) findViewById( R.id.btn_ver );
		pluginRow = (LinearLayout) findViewById( R.id.linearLayout_plugin ); pluginLabel = (TextView) findViewById( R.id.textView_plugin ); pluginButton = (Button) findViewById( R.id.btn_plugin );
		pluginMgrRow = (LinearLayout) findViewById( R.id.linearLayout_conv_plugin_mgr ); pluginMgrButton = (Button) findViewById( R.id.btn_conv_plugin_mgr );
		paramRow = (RelativeLayout) findViewById( R.id.relativeLayout_param ); paramLabel = (TextView) findViewById( R.id.textView_param ); paramEdit = (EditText) findViewById( R.id.edit_param );
		
		// Listeners are attached after the texts are set. The checkbox listeners come after
		// compressCheck.setChecked in initTexts, so restoring the saved value does not fire
		// onCheckedChanged.
		initTexts();		
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		pluginButton.setOnClickListener(this);
		pluginMgrButton.setOnClickListener(this);
		pluginMgrRow.setOnClickListener(this);
		coordTypeButton.setOnClickListener(this);
		verButton.setOnClickListener(this);
		exportOptButton.setOnClickListener(this);
		ViewUtil.setVisibility( titleRightButton, View.VISIBLE );		
		sendMailButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		fileTypeButton.setOnClickListener(this);
	
	
		// Builds a label for each file type in fileTypeIds order; a type with no branch keeps an
		// empty label.
		for( int i = 0; i < fileTypeIds.length; ++i ) {
			int iFileInt = fileTypeIds[i];
			String strTxt = "";
			if ( iFileInt == OvConst.FILE_INT_OVOBJ ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "ovobj", StrUtil.translate("奥维专用格式[默认]") );
			} else if ( iFileInt == OvConst.FILE_INT_OVJSN ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "ovjsn", StrUtil.translate("奥维json格式") );
			} else if ( iFileInt == OvConst.FILE_INT_GEOJSON ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式"), "geojson");
			} else if ( iFileInt == OvConst.FILE_INT_OVKML ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式"), "ovkml" );
			} else if ( iFileInt == OvConst.FILE_INT_OVKMZ  ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式"), "ovkmz" );
			} else if ( iFileInt == OvConst.FILE_INT_DJI_KMZ  ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "kmz", StrUtil.translate("大疆无人机航点飞行专用") );
			} else if ( iFileInt == OvConst.FILE_INT_GPX ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "gpx", StrUtil.translate("GPS交换格式") );
			} else if ( iFileInt == OvConst.FILE_INT_PLT ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "plt", "Track File" );
			} else if ( iFileInt == OvConst.FILE_INT_DXF ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "dxf", StrUtil.translate("CAD文本格式") );
			} else if ( iFileInt == OvConst.FILE_INT_DWG ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "dwg", StrUtil.translate("CAD二进制格式") );
			} else if ( iFileInt == OvConst.FILE_INT_TXT ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "txt", StrUtil.translate("文本格式") );
			} else if ( iFileInt == OvConst.FILE_INT_CSV ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "csv", StrUtil.translate("表格格式") );
			} else if ( iFileInt == OvConst.FILE_INT_SHP ) {
				strTxt = StrUtil.formatIndexed( StrUtil.translate("%1格式(%2)"), "shp",
						"ESRI Shapefile");
			}
			
			fileTypeNames[i] = strTxt;
		}
		
		ViewUtil.setText( fileTypeButton, fileTypeNames[fileTypeIndex] );
		
		encryptCheck.setOnCheckedChangeListener(this);
		
		// Attachment folders are not offered for compressed export or when sharing;
		// onCheckedChanged keeps this rule as the boxes change.
		dirAttaCheck.setEnabled( AppSettings.compressExport == false && sharingMode == false );
		
		exportAttaCheck.setOnCheckedChangeListener(this);
		dirAttaCheck.setOnCheckedChangeListener(this);
		compressCheck.setOnCheckedChangeListener(this);

		ViewUtil.setVisibility( sendMailButton, View.GONE );
		
		// Loaded before updateLayout, because refreshPluginList iterates this array.
		dbPlugins = JNIOCommon.GetDbObjConvPlugin();	
        // Removes objects whose coordinates cannot be shown and returns how many went; a positive
        // count is reported to the user after layout.
        int objCnt = JNIOMapSrv.DelObjItemTreeLlCannotShowObj( objItem );

		refreshAttaSize();				
		updateLayout();
		
		// When attachments can be exported, the box starts checked; its listener then disables
		// compression.
		if( ViewUtil.isVisible( exportAttaRow ) ) {
			exportAttaCheck.setChecked( true );
		}		
		if( objCnt > 0 ) {
	        String strHint = StrUtil.formatIndexed( StrUtil.translate( 
	        		"导出对象中的%1个对象因含有不可表示的坐标值已被自动剔除" ), objCnt );
	      	oFun.showInfoDlg(this, null, strHint, null, StrUtil.translate("确定") );
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Frees the object tree passed in by the caller and zeroes the handle, then stops the timer
	 * and closes any plugin output file.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		//*****释放地图对象列表
		if(objItem != 0) {
			JNIOmShare.CkFreeGroupItemTree(objItem, true);
			objItem = 0;
		}
		if( pollTask != null ) {
			pollTask.stop();
		}
		releaseFpPlugin();
	}
	
	/**
	 * Returning from a share intent triggers the next file of a multi-file share.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		resumeAfterShare();
	}

	private void showError(String info) {
	    oFun.showToast(this, info);
	}
	
	/**
	 * Returns true when every object bit is among the needed bits; otherwise it shows a continue
	 * dialog and returns false. Bit 0x1 (if other types are allowed) or bits 0x60 (if not) are
	 * cleared first, and so is 0x80. Example: need 0x11, objects 0x13 → 0x11|0x13 = 0x13 ≠ 0x11,
	 * so the dialog names bit 0x2 as ignored.
	 */
	boolean checkTypeCompatibility(int iNeedTypeBitValue,
	                                       int iObjBit,
	                                       String fileTypeName,
	                                       boolean bAllowOtherTypes) {
	    int filterMask = bAllowOtherTypes
	            ? ~0x1
	            : ~0x60;
	    iObjBit &= filterMask;
	    filterMask = ~0x80;
	    iObjBit &= filterMask;

	    // A need value of zero accepts every object set.
	    if (iNeedTypeBitValue == 0) {
	        return true;
	    }

	    int mergedValue = iNeedTypeBitValue | iObjBit;
	    if (iNeedTypeBitValue != mergedValue) {
	        String typeDescription1 = describeObjTypes(iNeedTypeBitValue);
	        String typeDescription2 = describeObjTypes(~iNeedTypeBitValue & iObjBit);

	        String str = "";
	        str += StrUtil.formatIndexed(StrUtil.translate("%1文件只支持导出[%2]对象, 此次导出[%3]对象将被忽略"),
	                fileTypeName, typeDescription1, typeDescription2);

	        String strMsg = StrUtil.format("\n%s", StrUtil.translate("确定要继续吗？"));
	        str += strMsg;

	        oFun.showConfirmDlg(this, null, str,
	                (dialog, which) -> {
	                    onContinueExport(dialog, which);
	                });
	        return false;
	    }
	    return true;
	}

	private void onContinueExport(DialogInterface dialog, int which) {
	    openExportSettings();
	}

	/**
	 * Results not handled by ViewUtil arrive here. Requests 3, 5 and 6 carry settings and then run
	 * the export. Request 7 reloads plugins. Request 21102 carries the export folder and starts
	 * doExport.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        
		if( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 ) {
			return;
		}
        
		Bundle bundle = ViewUtil.getResultExtras( resultCode, data );
		if( bundle == null ){
			return;
		}
		
		if( requestCode == 5){	// 导出项设置返回
			int iFileInt = fileTypeIds[ fileTypeIndex ];	
			
			// The result is used only if the file type is still TXT or CSV; otherwise an error
			// with the type id is shown.
			if(iFileInt == OvConst.FILE_INT_TXT || iFileInt == OvConst.FILE_INT_CSV) {
				exportValueList = bundle.getIntArray("iValueList");
	
				llFmt = bundle.getInt( "iLlFmt" );
				bundle.getInt( "iLlType" );
				planeCoordCfg = (VcPlaneCoordCfg) bundle.getSerializable( "oPlaneCoordSet" );
				
				runExport();
			} else {
				oFun.showToast( this, StrUtil.formatIndexed( StrUtil.translate("未知错误[%1]"), iFileInt ) );
			}
		} else if( requestCode == 6 ) {	// 墨卡托参数及软投影参数设置返回
			
			mercatorArgv = DataUtil.getSerializable( bundle, "oMerArgv", VcMercatorArgv.class);
			shpPrj = DataUtil.getSerializable( bundle, "oShpPrj", VcShpPrj.class);
			
			if( mercatorArgv == null || shpPrj == null ) {
				oFun.showToast( this, StrUtil.translate( "未知错误" ) );
			} else {
				runExport();
			}
		} else if( requestCode == 3  ) {
			VcCadArgv retCadArgv = (VcCadArgv)bundle.getSerializable("cadArgv");
			if(retCadArgv == null) {
				oFun.showToast( this, StrUtil.translate("未知错误") );
				return;
			}

			useNewDxf = bundle.getBoolean("bUseNewDxf");
			cadArgv = retCadArgv;
			runExport();			
		} else if( requestCode == 7 ) {
			// The plugin list may have changed in the manager, so it is reloaded. The returned
			// name is picked up by refreshPluginList through updateLayout.
			dbPlugins = JNIOCommon.GetDbObjConvPlugin();
			pendingPluginName = bundle.getString( "strSelPluginName", "" );
			updateLayout();
		} else if ( requestCode == 21102 ) {	// 选择了导出文件夹
			String path = bundle.getString( "strPath" );
			if( path != null ) {
				exportPath = path;
				doExport();
			}
		} 		
	}

	private void onFileTypeSelected(DialogInterface dialog, int which) {
		fileTypeIndex = which;
		updateLayout();
		ViewUtil.setText( fileTypeButton, fileTypeNames[fileTypeIndex] );
		dialog.dismiss();
	}

	/**
	 * Keeps the option boxes consistent. Exporting attachments turns compression off and disables
	 * it. Attachment folders need attachments, no compression and no sharing. Compression turns
	 * off both attachment options.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if ( buttonView == encryptCheck  ) {	// 是否加密
			updateLayout();
		} else if( buttonView == exportAttaCheck ) {
			if( isChecked == false ) {
				dirAttaCheck.setChecked( false );
			}
			dirAttaCheck.setEnabled( isChecked && AppSettings.compressExport == false && sharingMode == false );
			if( isChecked == true ) {
				compressCheck.setEnabled( false );
				compressCheck.setChecked( false );
			} else {
				compressCheck.setEnabled( true );
			}
		} else if( buttonView == dirAttaCheck ) {			
			if( isChecked == true ) {
				if( compressCheck.isChecked() ) {
					compressCheck.setChecked( false );
				}
				compressCheck.setEnabled( false );	
			} else {
				if( exportAttaCheck.isChecked() == false ) {
					compressCheck.setEnabled( true );
				}
				markDirCheck.setChecked( false );
			}
			// Saves the compress state after it may have been cleared above.
			AppSettings.saveCompressChecked( compressCheck.isChecked() );
						
			ViewUtil.setVisibility( markDirRow, isChecked == false ? View.GONE : View.VISIBLE );
		} else if( buttonView == compressCheck ) {
			if( isChecked == true ) {
				if( dirAttaCheck.isChecked() ) {
					dirAttaCheck.setChecked( false );
					exportAttaCheck.setChecked( false );
				}
				dirAttaCheck.setEnabled( false );
				exportAttaCheck.setEnabled( false );
			} else {
				dirAttaCheck.setEnabled( ( exportAttaCheck.isChecked() && sharingMode == false ) ? true : false );
				exportAttaCheck.setEnabled( true );
			}			
			// Saved here and read again in exportToFile, where it also sets useDirectWrite.
			AppSettings.setCompressExport( compressCheck.isChecked() );
		}
	}

	private void onPathChosen(String path, String strExtName) {
        exportPath = path;
        doExport();				
	}
	
	private void onCoordTypeSelected(DialogInterface dialog, int which) {
	    coordTypeIndex = which;
	    updateLayout();
	    ViewUtil.setText(coordTypeButton, coordTypeNames[coordTypeIndex]);
	    dialog.dismiss();
	}

	private void onVersionSelected(boolean oldVer, DialogInterface dialog, int which) {
	    if (oldVer) {
	        oldVerIndex = which;
	    } else {
	        dwgVerIndex = which;
	    }
	    ViewUtil.setText(verButton, oldVer ? oldVerNames[oldVerIndex] : dwgVerNames[dwgVerIndex]);
	    dialog.dismiss();
	}

	private void onExportOptSelected(DialogInterface dialog, int which) {
	    exportOptIndex = which;
	    ViewUtil.setText(exportOptButton, exportOptNames[which]);
	    dialog.dismiss();
	}

	/**
	 * Back finishes the screen; close uses ViewUtil.closeActivity. The other buttons open choice
	 * dialogs or start an export.
	 */
	@Override
	public void onClick(View v) {
		if(v == titleLeftButton){//返回按钮
			finish();
			
		} else if( v == titleRightButton ) {
			ViewUtil.closeActivity( this, null );
		} else if( v == sendMailButton ) {				
			onExportClicked( MODE_SEND );
		} else if( v == saveButton ) {
			final int iFileInt = fileTypeIds[ fileTypeIndex ];
			
			// ovobj can always be saved. For other formats, a protected object in the tree blocks
			// export, and a protected type-13 object adds its name to the message.
			if( iFileInt != OvConst.FILE_INT_OVOBJ ) {
				VcObjItem pProtect = JNIOMapSrv.FindObjItemTreeLlProtectedObj( objItem );
				if( pProtect != null ) {
					String strErr = StrUtil.translate( "此对象受数据供应方要求，不支持导出该类型的文件" );
					if( pProtect.iType == 13 ) {
						String strName = JNIOMapSrv.GetObjItemName( pProtect );
						if( strName != null && strName.isEmpty() == false ) {
							strErr = StrUtil.format( "%s[%s]", strErr, strName );
						}
					}
					
					oFun.showMsgDlg( this, null, strErr );
					
					return;
				}
			}
			
			onExportClicked( MODE_EXPORT );
		} else if( v == fileTypeButton ) {
		    DialogInterface.OnClickListener listener = (di, which) -> onFileTypeSelected(di, which);
		    oFun.showSingleChoiceDlg(this, fileTypeNames, StrUtil.translate("文件类型"), fileTypeIndex, listener);
		} else if( v == coordTypeButton ) {
		    DialogInterface.OnClickListener listener = (di, which) -> onCoordTypeSelected(di, which);
		    oFun.showSingleChoiceDlgGravity(this, coordTypeNames, StrUtil.translate("坐标类型"), 17, coordTypeIndex, listener, null);
		} else if( v == verButton ) {
		    int fileType = fileTypeIds[fileTypeIndex];
		    // DXF shows the two-entry list and stores oldVerIndex. Any other type showing this row
		    // (DWG) uses the DWG list and dwgVerIndex.
		    boolean oldVer = (fileType == OvConst.FILE_INT_DXF);
		    DialogInterface.OnClickListener listener = (di, which) -> onVersionSelected(oldVer, di, which);
		    oFun.showSingleChoiceDlgGravity(this, oldVer ? oldVerNames : dwgVerNames, StrUtil.translate("兼容版本"), 17, oldVer ? oldVerIndex : dwgVerIndex, listener, null);
		} else if( v == exportOptButton ) {
		    DialogInterface.OnClickListener listener = (di, which) -> onExportOptSelected(di, which);
		    oFun.showSingleChoiceDlgGravity(this, exportOptNames, StrUtil.translate("导出选项"), 17, exportOptIndex, listener, null);
		} else if (v == pluginButton) {			
		    DialogInterface.OnClickListener listener = (di, which) -> onPluginSelected(di, which);
		    oFun.showSingleChoiceDlg(this, pluginNames, StrUtil.translate("对象转换插件"), pluginIndex, listener);
		} else if( v == pluginMgrButton || v == pluginMgrRow ) {
			Bundle bundle = new Bundle();
			bundle.putBoolean( "bNeedReset", true );
			// The current plugin name is sent so the manager can show it; a name sent back arrives
			// as request 7.
			bundle.putString( "strSelPluginName", pluginNames[pluginIndex] );
			ViewUtil.startActivityForResult( this, ObjConvPluginMgrActivity.class, 7, bundle );
		}
	}	
	/**
	 * Finishes ovjsn export after the large-model notice. The message is freed on every path here,
	 * and success is shown as a toast rather than a dialog.
	 */
	private void onLargeModelConfirmed(final String strPath, long lModelMsg, final int[] outItems, final int totalObjs,
	        DialogInterface dialog, int which) {
	    // 大模型情况下
	    boolean valid = JNIOCommon.JsonFileEncode(strPath, lModelMsg);
	    if (!valid && JNIOMapSrv.GetbBufOverflow()) {
	        JNIOmShare.FreeSrvMsg(lModelMsg, 1, true);
	        String strMsg = StrUtil.translate("您所导出的数据大小超过2G，不支持该操作。");
	        oFun.showMsgDlg(this, null, strMsg);
	        return;
	    }
		JNIOmShare.FreeSrvMsg(lModelMsg, 1, true);
	
	    if (valid == true) {
	        outItems[0] = totalObjs;
	        String str = StrUtil.format("%s[%d/%d]", StrUtil.formatIndexed(StrUtil.translate("导出%1成功"), fileTypeNames[fileTypeIndex]), outItems[0], totalObjs);
	        oFun.showToast(this, str);
	    } else {
	        String strTitle = JNIOmShare.GetLastOvErrTxt1();
	        String strFail = StrUtil.translate("操作失败");
	        strTitle = strTitle == null ? strFail : strTitle;
	        oFun.showMsgDlg(this, null, strTitle);
	    }
	}

	/**
	 * Yes steps through the files one at a time, starting with the first.
	 */
	private void onMultiShareYes(DialogInterface dialog, int which) {
	    shareNextAttachment();
	}

	private void onMultiShareNo(DialogInterface dialog, int which) {
	    oFun.shareFiles(this, sharePaths, false);
	}

	private void sendMailFile(String filePath, DialogInterface dialog, int which) {
	    oFun.sendMailWithFile(this, filePath, JNIOCommon.GetPathFileName(filePath));
	}

	private void onPluginJsResult(String jsonString) {
	    handleFpResult(jsonString);
	}

	/**
	 * Runs the split KML export again after the user agrees to overwrite, with the arguments built
	 * in exportToFile. Any other subtype leaves success false and shows a failure.
	 */
	private void onOverwriteConfirmed(
	        final byte[] zip1, final byte[] zip2, long objHandle, VcKmlEncodeOpt options,
	        boolean flag, final int[] outCount, final int total,
	        DialogInterface dialog, int which) {
	    boolean success = false;
	    if (exportSubType == 1) {
	        success = JNIOCommon.KmlEncode1Obj1File(
	                zip1, zip2, objHandle, options, flag, outCount);
	    } else if (exportSubType == 2) {
	        success = JNIOCommon.KmlEncode1Dir1File(
	                zip1, zip2, objHandle, options, flag, outCount);
	    }

	    if (!success) {
	        String strErr = StrUtil.translate("操作失败");
	        oFun.showMsgDlg(this, null, strErr);
	    } else {
	        String strTitle = StrUtil.formatIndexed(
	                StrUtil.translate("导出%1成功"), fileTypeNames[fileTypeIndex]);
	        String msg = StrUtil.format("%s[%d/%d]", strTitle, outCount[0], total);
	        oFun.showMsgDlg(this, null, msg);
	    }
	}

	private void onPluginJsonResult(String jsonString) {
	    handleJsonResult(jsonString);
	}

	private void handleErrorJson(JSONObject json) {
	    oFun.showToast(this, json.optString("strErr", "Unknown error"));
	    setStatus(-1);
	}
	/**
	 * Handles the script's reply to one object. The string "null" (a script returning null or
	 * undefined) fails the run. An object with iRet is an error. Other objects are written, and a
	 * reply that is not a JSON object is treated as a quoted string.
	 */
	private void handleJsonResult(String jsonString) {
	    if (jsonString != null && !"null".equals(jsonString)) {
	        try {
	            JSONObject json = new JSONObject(jsonString);
	            if (json.has("iRet")) {
	                handleErrorJson(json);
	                return;
	            }
	            writeObjJson(jsonString);
	        } catch (JSONException e) {
	            handleQuotedResult(jsonString);
	        }
	    } else {
	        setStatus(-1);
	    }
	}

	/**
	 * Without a file handle the JSON turns back into map object iCur; with one it is appended to
	 * the output. iCur then moves on and the next step starts, making a loop that ends when the
	 * native side reports no more objects.
	 */
	private void writeObjJson(String jsonString) {
	    try {
    	    if (pluginHandle != 0) {
	            byte[] data = DataUtil.strToBytes(jsonString);
	            JNIOCommon.ObjConvPluginFwrite(data);
	        } else {
	            byte[] data = DataUtil.strToBytes(jsonString);
	            JNIOCommon.ObjConvPluginJsonTOMapObject(data, syncInfo.iCur);
	        }
	        syncInfo.iCur++;
	        setStatus(1);
	        if (pluginHandle != 0) {
	            sendPluginFlag();
	        } else {
	            pollObjConvResult();
	        }
	    } catch (Exception e) {
	        String strMsg = StrUtil.translate("处理数据失败");
	        oFun.showToast(this, strMsg);
	        setStatus(-1);
	    }
	}

	/**
	 * evaluateJavascript returns a script string as a quoted, escaped literal. Example:
	 * "\"a\\nb\"" loses its outer quotes and unescapeJava turns \n into a newline before writing.
	 * This form is accepted only when writing to a plugin file.
	 */
	private void handleQuotedResult(String rawString) {
	    if (pluginHandle != 0) {
	        try {
	            String cleaned = rawString
	                    .substring(1, rawString.length() - 1);
	            String unescaped = StringEscapeUtils.unescapeJava(cleaned);

	            byte[] data = DataUtil.strToBytes(unescaped);
	            JNIOCommon.ObjConvPluginFwrite(data);
	            syncInfo.iCur++;
	            setStatus(1);

	            sendPluginFlag();
	        } catch (Exception e) {
	            String strTitle = StrUtil.translate("数据格式异常");
	            oFun.showToast(this, strTitle);
	            setStatus(-1);
	        }
	    } else {
	        String strTitle = StrUtil.translate("数据异常");
	        oFun.showToast(this, strTitle);
	        setStatus(-1);
	    }
	}
	/**
	 * Handles replies to flags sent by sendPluginFlag. An object without iRet is written to the
	 * plugin file. Unlike object replies, iCur is not moved on, so polling starts again at the
	 * current index.
	 */
	private void handleFpResult(String str) {
	    if (str == null || "null".equals(str)) {
	        setStatus(-1);
	        return;
	    }
	    try {
	        JSONObject jsonObject = new JSONObject(str);
	        if (jsonObject.has("iRet")) {
	            String strError = jsonObject.optString("strErr", "Unknown error");
	            String strMsg = strError;
	            showError(strMsg);
	            setStatus(-1);
	            return;
	        }

	        if (pluginHandle != 0) {
	         	writePluginData(str);
	        } else {
	            String strTitle = StrUtil.translate("数据异常");
	            showError(strTitle);
	            setStatus(-1);
	        }
	    } catch (JSONException e) {
	        handleQuotedFinal(str);
	    }
	}

	
	/**
	 * Quoted-string form of a flag reply: unquoted, unescaped and written, then polling starts
	 * again without moving iCur.
	 */
	private void handleQuotedFinal(String str) {
	    if (pluginHandle != 0) {
	        try {
	            String inner = str.substring(1, str.length() - 1);
	            String unescaped = StringEscapeUtils.unescapeJava(inner);
	            byte[] data = DataUtil.strToBytes(unescaped);
	            JNIOCommon.ObjConvPluginFwrite(data);

	            pollObjConvResult();
	        } catch (Exception e) {
	            String strTitle = StrUtil.translate("数据格式异常");
	            showError(strTitle);
	            setStatus(-1);
	        }
	    } else {
	        String strTitle = StrUtil.translate("数据异常");
	        showError(strTitle);
	        setStatus(-1);
	    }
	}
	private void writePluginData(String str) {
	    try {
	        byte[] data = DataUtil.strToBytes(str);
	        JNIOCommon.ObjConvPluginFwrite(data);
	        pollObjConvResult();
	    } catch (Exception e) {
	        String strTitle = StrUtil.translate("处理数据失败");
	        showError(strTitle);
	        setStatus(-1);
	    }
	}

	/**
	 * An object the native side marks done needs no script call; the index moves on and the next
	 * step runs.
	 */
	private void onStepDone() {
	    setStatus(1);
	    syncInfo.iCur++;
	    if (pluginHandle != 0) {
	        sendPluginFlag();
	    } else {
	        pollObjConvResult();
	    }
	}

	/**
	 * Runs every 500 ms during a conversion. Status 0 refreshes the "current/total" text, e.g.
	 * "3/10". A negative status fails and cancels. A positive status ends the run, then either
	 * exports the converted tree (no plugin file) or reports the plugin's result.
	 */
	@Override
	public void onTimer(OvTimer task) {
		int iStatus = syncInfo.iStatus;
	    if (iStatus == 0) {
	        if (syncInfo.iTotal > 0) {
	            String status = StrUtil.format("%d/%d", syncInfo.iCur, syncInfo.iTotal);
	            progressDialog.setMessage( status );
	            progressDialog.refresh();
	        }
	    } else if (iStatus < 0) {
	        String strMsg = StrUtil.translate("操作失败");
	        oFun.showToast(this, strMsg);
	        dismissProgress(true);
	        cancelTasks();
	    } else {
	        dismissProgress(false);
	        // Without a plugin file, objects were converted in place, so the normal file export
	        // now writes the tree.
	        if (pluginHandle == 0) {
	        	exportToFile();
	        } else if ( selectedPlugin.iMode != 0 ) {
	            String strM = StrUtil.translate( syncInfo.iStatus >= 0 ? "操作成功" : "操作失败" );
	            oFun.showToast( this, strM );
	            dismissProgress( syncInfo.iStatus >= 0 ? false : true );
	        }
	        releaseFpPlugin();
	    }
	}

	/**
	 * Starts an export: checks the storage permission, the VIP gate and the password. It then
	 * resolves the extension and subtype and asks for a folder (subtypes 1, 2 and 101) or a file
	 * name. Both routes end in doExport.
	 */
	void onExportClicked(final int iMode) {
	    if (!oFun.checkStoragePermission(this, null, null, false)) {
	        return;
	    }
		exportMode = iMode;
		// Resets on every click, so a split mode from an earlier export does not carry over.
		exportSubType = 0;
		
		int iFileInt = fileTypeIds[ fileTypeIndex ];
		String fileTypeName = JNIOCommon.GetFileIntTypeTxt( iFileInt );
		if( iFileInt == OvConst.FILE_INT_OVOBJ || iFileInt == OvConst.FILE_INT_OVJSN || iFileInt == OvConst.FILE_INT_KML || iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_OVKMZ ) {
		
		} else {
			String strFormat = StrUtil.formatIndexed( StrUtil.translate("导出%1文件"), fileTypeName );						
			if( oFun.checkVipFeature( this, StrUtil.formatIndexed( StrUtil.translate("只有VIP用户才支持%1"), strFormat ), 1 ) == false ) {
				return;
			}
		}
		
		if( iFileInt == OvConst.FILE_INT_OVOBJ && encryptCheck.isChecked() ) {
		    InputUtil.hideSoftInput(this, pwdEdit);
			String strPwd1 = ViewUtil.getText( pwdEdit );
			String strPwd2 = ViewUtil.getText( confirmPwdEdit );
			
			if( strPwd1.isEmpty() || strPwd2.isEmpty() ) {
				String strTitle = StrUtil.translate("密码不能为空");
				oFun.showToast( this, strTitle );
				return;
			}
			if( !strPwd1.equals( strPwd2 ) ) {
				String strTitle = StrUtil.translate("两次密码输入不一致"); 
				oFun.showToast( this, strTitle );
				return;
			}
		}		
		
		String fileExt = fileTypeName;
		// A selected plugin may supply its own file extension for this type; an empty or null
		// extension keeps the format's default.
		if (candidatePlugins != null && candidatePlugins.length > 0) {
	        selectedPlugin = candidatePlugins[pluginIndex];
	        if (selectedPlugin != null) {
	            String pluginExt = JNIOCommon.GetObjConvPluginExt(selectedPlugin, iFileInt);
	            if (selectedPlugin != null && pluginExt != null && !pluginExt.isEmpty()) {
	                fileExt = pluginExt;
	            }
	        }
	    }
	
	    if (sharingMode == false && (iFileInt == OvConst.FILE_INT_OVKML || iFileInt == OvConst.FILE_INT_KML) && selectedPlugin == null) {
	        exportSubType = exportOptIndex;
	    }
	    
		// At least one item counted with bit 4 is needed. More than one switches to subtype 101,
		// so the output goes to a folder.
		if( iFileInt == OvConst.FILE_INT_DJI_KMZ ) {
			int iCount = JNIOMapSrvFunc.GetObjIteTreemTypeBitCnt( objItem, 4, true);
			if( iCount <= 0 ) {
				String strTitle = StrUtil.translate("至少需要添加一个轨迹对象"); 
				oFun.showMsgDlg( this, null, strTitle );
				return;
			} else if( iCount > 1 ) {
				exportSubType = 101;
			}
		}
		
        // Folder outputs cannot be shared, so sharing mode shows a message and stops.
        if (exportSubType == 1 || exportSubType == 2 || exportSubType == 101) {
            if (sharingMode) {
                String msg = StrUtil.translate("不支持分享包含多条轨迹的文件夹");
                oFun.showMsgDlg(this, null, msg);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("bDirPatten", true);
                ViewUtil.startActivityForResult(this, FileSelectActivity.class, 21102, bundle);
            }
        } else {
            // 若文件名没有后缀, 使用扩展名作为后缀
	        String exportName = oFun.toValidFileName(JNIOMapSrv.GetObjItemTreeFirstName( objItem ));
	        // Example: first object "Trip" with extension "gpx" gives "Trip.gpx"; a name that
	        // already contains a dot is kept as is.
	        if (exportName != null && exportName.lastIndexOf('.') < 0) {
	            exportName = exportName + "." + fileExt;
	        }
	        
	        DialogUtil.showSaveFileDialog(this, exportName, fileTypeName, (path, strExtName) -> {
	        	onPathChosen(path, strExtName);
	        }, sharingMode );
		}
	}
	private void onLargeCommentConfirmed(long objHandle, DialogInterface dialog, int which) {
	    openMerCusOptions(objHandle);
	}

	/**
	 * Opens the projection settings for shapefile export with the tree's longitude range; the
	 * result comes back as request 6.
	 */
	void openMerCusOptions(long objHandle) {
	    Bundle inputArgs = new Bundle();
	    inputArgs.putBoolean("bShowType", true);
	    
	    double[] minLng = new double[1];
	    double[] maxLng = new double[1];
	    JNIOCommon.GetObjItemLngSize(objHandle, minLng, maxLng);
	    inputArgs.putSerializable("dLngMin", minLng[0]);
	    inputArgs.putSerializable("dLngMax", maxLng[0]);
	    
	    ViewUtil.startActivityForResult(this, MerCusOptActivity.class, 6, inputArgs);
	}
	/**
	 * Applies the CSV type picked in doExport's list. It maps the option to its needed bits
	 * (7→0x11, 13→0x12, 8→0x14), stores csvOption and runs the compatibility check. An unknown
	 * option returns without a change.
	 */
	private void onCsvTypeSelected(final NameValueList items,
            final int iFileInt,
            final int iObjBit,
            final String fileTypeName,
            DialogInterface dialog,
            int which) {

		   int selectedOption = items.values.get(which);
		   int typeBit = 0;
		   if (selectedOption == 7) {
		   typeBit = 0x11;
		   } else if (selectedOption == 13) {
		   typeBit = 0x12;
		   } else if (selectedOption == 8) {
		   typeBit = 0x14;
		   } else {
		   return;
		   }
		   csvOption = selectedOption;
		   boolean allow = (iFileInt == OvConst.FILE_INT_DXF) || (iFileInt == OvConst.FILE_INT_DWG);
		   checkTypeCompatibility(typeBit, iObjBit, fileTypeName, allow);
	}
}
