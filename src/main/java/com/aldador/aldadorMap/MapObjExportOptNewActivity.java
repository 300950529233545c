/*
 * Collects export options for a native tree of map objects passed in the intent, then runs the
 * export as a chain that can pause at dialogs and child screens. startExport checks login, VIP and
 * password and gets a path, doExport checks which object types the format accepts, prepareExport
 * opens any extra settings screen, and restartExport leads to doExportFile, which fills
 * exportOption and calls a native writer. With a conversion plugin the objects first pass one by
 * one through JavaScript in a WebView while a RepeatTimer polls syncInfo for progress. In share
 * mode the written files are handed to other apps, one at a time across onResume.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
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

import com.aldador.aldadorLib.AppState;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.PathCallback;
import com.aldador.aldadorLib.RepeatTimer;
import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.sDataObject;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its registered buttons in onClick and its checkboxes in onCheckedChanged, and gets
 * RepeatTimer ticks in onTimer while a plugin conversion runs. Most state lives in fields because
 * each export step may end on a dialog or a child activity and resume later from a callback.
 */
public class MapObjExportOptNewActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RepeatTimer.TimerListener{
	/**
	 * Request codes for child activities, routed in onActivityResult; the folder picker uses the
	 * literal 21102 instead of a constant.
	 */
	final int REQ_CAD_ARGV = 3;
	final int REQ_PAGE_4 = 4;
	final int REQ_EXPORT_ITEM = 5;
	final int REQ_SYS_CRS = 6;
	final int REQ_PLUGIN = 7;
	
	final int REQ_FLAG_1 = 1;
	final int REQ_FLAG_2 = 2;

	TextView hintText;
	boolean useNewDxf = false;
	CheckBox exportCommentCheck;
	
	RelativeLayout kmlLayout;
	
	RelativeLayout encryptLayout;
	CheckBox encryptCheck;
	
	LinearLayout pwdLayout;
	TextView pwdLabel;
	EditText pwdEdit;
	LinearLayout pwdConfirmLayout;
	TextView pwdConfirmLabel;
	EditText pwdConfirmEdit;
	
	/**
	 * Attachment size of objPtr as reported by native code; zero hides the attachment,
	 * separate-folder and per-label rows in refreshControls.
	 */
	long attaSize = 0;
	int defaultDwgVer = 33;
	
	RelativeLayout attachLayout;
	CheckBox attachCheck;
		
	RelativeLayout separateDirLayout;
	CheckBox separateDirCheck;
	
	RelativeLayout perLabelDirLayout;
	CheckBox perLabelDirCheck;
	
	RelativeLayout compressLayout;
	CheckBox compressCheck;
	
	LinearLayout exportOptLayout;
	TextView exportOptLabel;
	Button exportOptBtn;
		
	LinearLayout coordTypeLayout;
	TextView coordTypeLabel;
	Button coordTypeBtn;
	LinearLayout cadVerLayout;
	TextView cadVerLabel;
	Button cadVerBtn;
	LinearLayout attachOptLayout;
	LinearLayout machineCodeLayout;
	CheckBox machineCodeCheck;
	Button machineCodeSetBtn;
	LinearLayout machineCodeOptLayout;
	TextView machineCodeOptLabel;
	Button machineCodeOptBtn;

	Button sendMailBtn;
	Button saveBtn;
	
	LinearLayout pluginLayout;
	TextView pluginLabel;
	Button pluginBtn;
	LinearLayout pluginSelLayout;
	Button pluginSelBtn;
	RelativeLayout pluginParamLayout;
	TextView pluginParamLabel;
	EditText pluginParamEdit;
	Button closeBtn;
	
	TextView titleText;
	Button backBtn;
	
	/**
	 * Object type chosen for CSV export (7, 13 or 8 as offered in doExport); prepareExport passes
	 * it to SetExportItemActivity and doExportFile copies it into exportOption.iCsvObjType.
	 */
	int csvType = 0;
	/**
	 * valueList, llFmt and llType come from the SetExportItemActivity result; doExportFile refuses
	 * TXT and CSV export while valueList is null or empty.
	 */
	int[] valueList = null;
	int llFmt = 0;
	int llType = 0;
	/**
	 * True when the screen was opened to share to other apps (extra bShareToThreePart); it hides
	 * the path hint and export options, renames the save button and sends the written files to a
	 * share list instead of a message.
	 */
	boolean bShare = false;
	
	/**
	 * Display names parallel to exportFormatTypes; formatIdx indexes both, so index 0 selects the
	 * first entry, ovobj.
	 */
	String[] formatNames = new String[exportFormatTypes.length];
	int formatIdx = 0;
	TextView fileTypeLabel;
	Button fileTypeBtn;
	
	/**
	 * Index 0 is the CGCS2000 entry; doExportFile sets bCgcs2000 only when coordTypeIdx is 0 and
	 * the format shows the coordinate-type row.
	 */
	final String[] coordTypeNames = {
			StrUtil.tr("CGCS2000地理坐标"),
			StrUtil.tr("GCJ-02地理坐标"),
	};
	int coordTypeIdx = 0;
	
	/**
	 * dxfVerIdx 0 makes doExportFile set bUtf8 for DXF; index 1 leaves it false.
	 */
	final String[] dxfVerNames = {
			StrUtil.tr("Autocad 2006之后"),
			StrUtil.tr("Autocad 2006(包含)之前"),
	};
	
	final String[] dwgVerNames = {
			"Autocad 2018(DWG)", 
			"Autocad 2013(DWG)", 
			"Autocad 2010(DWG)", 
			"Autocad 2007(DWG)", 
			"Autocad 2004(DWG)", 
			"Autocad 2000(DWG)",
	};

	/**
	 * Parallel to dwgVerNames: dwgVerIdx picks both the label and the code put into
	 * exportOption.iDwgVer, so "Autocad 2013(DWG)" at index 1 sends 31. The two arrays must keep
	 * the same length and order.
	 */
	final int[] dwgVerCodes = {
			33,
			31,
			29,
			27,
			25,
			23,
	};
	
	String[] pluginNames;
	
	/**
	 * A format's position in this array is the bit tested against each plugin's iPluginType in
	 * updatePluginChoices; FILE_TYPE_DXF at index 3 gives mask 1<<3 = 8. Reordering it changes
	 * which plugins each format offers.
	 */
	int[] pluginTypeMasks = {
			LengthUnitIds.FILE_TYPE_OVJSN, 
			LengthUnitIds.FILE_TYPE_OVKML, 
			LengthUnitIds.FILE_TYPE_OVKMZ, 
			LengthUnitIds.FILE_TYPE_DXF, 
			LengthUnitIds.FILE_TYPE_TXT, 
			LengthUnitIds.FILE_TYPE_CSV, 
			LengthUnitIds.FILE_TYPE_SHP, 
			LengthUnitIds.FILE_TYPE_DWG, 
	};
	int pluginIdx = 0;
	
	/**
	 * allPlugins is the full list from native code; filteredPlugins is parallel to pluginNames
	 * with null at index 0 for "not used", and curPlugin is its entry at pluginIdx.
	 */
	VcObjConvPlugin[] allPlugins;
	VcObjConvPlugin[] filteredPlugins;
	VcObjConvPlugin curPlugin;
	
	
	int dxfVerIdx = 0;
	int dwgVerIdx = 0;
	/**
	 * exportOptIdx is the row picked in exportOptNames, whose list depends on the format;
	 * startExport turns it into exportOpt, the code the native writer receives.
	 */
	int exportOptIdx = 0;
	
	/**
	 * Replaced in the file type dialog: KML-family formats get three entries, ovobj and shp get
	 * two, so the same index means different layouts per format.
	 */
	String[] exportOptNames = {
			StrUtil.format("%s(%s)", StrUtil.tr("默认"), StrUtil.tr("导出成一个文件")),
			StrUtil.tr("按一级文件夹导出成单独的文件"),
	};
	
	int idObj = 0;

	/**
	 * Passed as iObjFlag in exportMapObj; starts at 1, the entry labelled default.
	 */
	int machineOptIdx = 1;
	String[] machineOptNames = {
			StrUtil.tr("不做限制"),
			StrUtil.format("%s(%s)", StrUtil.tr("默认"), StrUtil.tr("设置为临时只读对象")),
	};
	
	/**
	 * shareStep is 1 after a single file was handed to another app, so the next onResume continues
	 * with shareNext; shareMode is 2 for the mail button and 1 for saving.
	 */
	int shareStep = 0;
	int shareMode = 0;
	
	/**
	 * Native handle of the object tree, read from the intent; zero makes the export steps return
	 * early, and onDestroy frees it.
	 */
	long objPtr = 0;
	int objType = 0;
	/**
	 * Layout code for native code: 0 writes one file, 1 and 2 come straight from the KML options
	 * list, 2 is also the first-level-folder mode for ovobj and shp, and 101 is set for DJI kmz
	 * with several matching objects. Codes 1, 2 and 101 make startExport ask for a folder instead
	 * of a file.
	 */
	int exportOpt = 0;
	
	/**
	 * Name returned by the plugin manager; updatePluginChoices uses it once to restore the
	 * selection, then clears it.
	 */
	String lastPluginName = "";
	
	/**
	 * Replaced in doExportFile on each run and read by the native writers, including the
	 * overwrite-confirm callbacks that run later.
	 */
	VcMapObjExportOption exportOption = new VcMapObjExportOption();
	/**
	 * Coordinate system for the shp and CAD writers; the save button resets it, then the CRS or
	 * CAD settings screen sets it.
	 */
	VcSysCrs sysCrs = null;
	VcMercatorArgv argv = null;
	/**
	 * Copy of !AppConfig.compressOvobj taken in doExportFile; exportOption.iAtta is only set while
	 * it is true.
	 */
	boolean newOvObj = true;
	VcPlaneCoordCfg planeCoordCfg;
	VcCadArgv cadArgv;
	
	/**
	 * Path from the save dialog or folder picker; the writers, the mail step and the share step
	 * all read it.
	 */
	String exportPath = null;
	VcShpPrj shpPrj = null;
	
	/**
	 * Index of the file being shared: -1 before the first, and shareEndIdx (-100) once all were
	 * offered, which makes later shareNext calls return at once.
	 */
	int shareIdx = 0;
	final int shareEndIdx = -100;
	String[] shareFiles;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Intent extras are read before initViews because initViews uses bShare for the hint and save
	 * button. Checkbox listeners are attached only after initViews sets compressCheck from
	 * AppConfig, so that setChecked does not run onCheckedChanged. refreshAttaSize must run before
	 * refreshControls, which shows attachment rows only when attaSize is positive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_obj_export_opt_new_activity);	
		
		readIntentExtras();
		
		titleText = (TextView)findViewById(R.id.textView_Title);

		closeBtn = (Button)findViewById(R.id.btn_Close);		
		backBtn = (Button)findViewById(R.id.btn_Back);
		hintText = (TextView)findViewById(R.id.textView_Hint);
		
		fileTypeLabel = (TextView)findViewById(R.id.textView_FileType);
		fileTypeBtn = (Button)findViewById(R.id.btn_FileType);
		
		kmlLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_Kml);
		exportCommentCheck = (CheckBox)findViewById(R.id.checkBox_ExportComment);
		
		encryptLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_Encrypt);
		encryptCheck = (CheckBox)findViewById(R.id.checkBox_Encrypt);
		
		pwdLayout = (LinearLayout)findViewById(R.id.LinearLayout_Pwd);
		pwdLabel = (TextView)findViewById(R.id.textView_Pwd);
		pwdEdit = (EditText)findViewById(R.id.editText_Pwd);
		pwdConfirmLayout = (LinearLayout)findViewById(R.id.LinearLayout_PwdConfirm);
		pwdConfirmLabel = (TextView)findViewById(R.id.textView_PwdConfirm);
		pwdConfirmEdit = (EditText)findViewById(R.id.editText_PwdConfirm);
		
		attachLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_Attachment);
		attachCheck = (CheckBox)findViewById(R.id.checkBox_Attachment);
		
		separateDirLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_SeparateDir);
		separateDirCheck = (CheckBox)findViewById(R.id.checkBox_SeparateDir);
		
		perLabelDirLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_PerLabelDir);
		perLabelDirCheck = (CheckBox)findViewById(R.id.checkBox_PerLabelDir);
		
		compressLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_Compress);
		compressCheck = (CheckBox)findViewById(R.id.checkBox_Compress);
		
		exportOptLayout = (LinearLayout)findViewById(R.id.LinearLayout_ExportOpt);
		exportOptLabel = (TextView)findViewById(R.id.textView_ExportOpt);
		exportOptBtn = (Button)findViewById(R.id.btn_ExportOpt);
		
		attachOptLayout = (LinearLayout)findViewById(R.id.LinearLayout_AttachOpt);
		machineCodeLayout = (LinearLayout)findViewById(R.id.LinearLayout_DeviceCodeOpt);
		machineCodeCheck = (CheckBox)findViewById(R.id.checkBox_DeviceCode);
		machineCodeSetBtn = (Button)findViewById(R.id.button_SetDeviceCode);
		machineCodeOptLayout = (LinearLayout)findViewById(R.id.LinearLayout_SpecifyDeviceOptOpt);
		machineCodeOptLabel = (TextView)findViewById(R.id.textView_DeviceOpt);
		machineCodeOptBtn = (Button)findViewById(R.id.btn_DeviceOpt);
		
		sendMailBtn = (Button)findViewById(R.id.btn_SendMail);
		saveBtn = (Button)findViewById(R.id.btn_Save);
		
		coordTypeLayout = (LinearLayout)findViewById(R.id.LinearLayout_CoordType);
		coordTypeLabel = (TextView)findViewById(R.id.textView_CoordType);
		coordTypeBtn = (Button)findViewById(R.id.btn_CoordType);
		
		cadVerLayout = (LinearLayout)findViewById(R.id.LinearLayout_CadVer);
		cadVerLabel = (TextView)findViewById(R.id.textView_CadVer);
		cadVerBtn = (Button)findViewById(R.id.btn_CadVer);
		
		pluginLayout = (LinearLayout)findViewById(R.id.linearLayout_PluginType);
		pluginLabel = (TextView)findViewById(R.id.textView_PluginType);
		pluginBtn = (Button)findViewById(R.id.btn_PluginType);
		pluginSelLayout = (LinearLayout)findViewById(R.id.linearLayout_SelPlugin);
		pluginSelBtn	= (Button)findViewById(R.id.button_SelPlugin);
		pluginParamLayout = (RelativeLayout)findViewById(R.id.relativeLayout_PluginParam);
		pluginParamLabel = (TextView)findViewById(R.id.textView_PluginParam);
		pluginParamEdit = (EditText)findViewById(R.id.editText_PluginParam);

		initViews();

		
		backBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		pluginBtn.setOnClickListener(this);
		pluginSelBtn.setOnClickListener(this);
		pluginSelLayout.setOnClickListener(this);
		coordTypeBtn.setOnClickListener(this);		
		cadVerBtn.setOnClickListener(this);

		exportOptBtn.setOnClickListener(this);
		machineCodeSetBtn.setOnClickListener(this);
		machineCodeOptBtn.setOnClickListener(this);

		ViewUtil.setVisibility(closeBtn,View.VISIBLE);		
	
		sendMailBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	
		fileTypeBtn.setOnClickListener(this);
			
		// Builds one label per entry of exportFormatTypes; a type not matched below keeps an empty
		// label.
		for( int i = 0; i < exportFormatTypes.length; i++ ){
			String sTmp = "";
			int type = exportFormatTypes[i];
			if( type == LengthUnitIds.FILE_TYPE_OVOBJ ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "ovobj", StrUtil.tr("奥维专用格式[默认]"));
			}else if( type == LengthUnitIds.FILE_TYPE_OVJSN ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "ovjsn", StrUtil.tr("奥维json格式"));
			}else if( type == LengthUnitIds.FILE_TYPE_GEOJSON ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式"),"geojson");
			}else if( type == LengthUnitIds.FILE_TYPE_OVKML ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式"), "ovkml");
			}else if( type == LengthUnitIds.FILE_TYPE_OVKMZ ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式"), "ovkmz");
			}else if( type == LengthUnitIds.FILE_TYPE_KML ){
				sTmp = StrUtil.tr("KML Google地标");
			}else if( type == LengthUnitIds.FILE_TYPE_KMZ ){
				sTmp = StrUtil.tr("KMZ Google地标");
			}else if( type == LengthUnitIds.FILE_TYPE_DJI_KMZ ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "kmz", StrUtil.tr("大疆无人机航点飞行专用"));
			}else if( type == LengthUnitIds.FILE_TYPE_GPX ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "gpx", StrUtil.tr("GPS交换格式"));
			}else if( type == LengthUnitIds.FILE_TYPE_PLT ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "plt", "Track File");
			}else if( type == LengthUnitIds.FILE_TYPE_DXF ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "dxf", StrUtil.tr("CAD文本格式"));
			}else if( type == LengthUnitIds.FILE_TYPE_DWG ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "dwg", StrUtil.tr("CAD二进制格式"));
			}else if( type == LengthUnitIds.FILE_TYPE_TXT ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "txt", StrUtil.tr("文本格式"));
			}else if( type == LengthUnitIds.FILE_TYPE_CSV ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "csv", StrUtil.tr("表格格式"));
			}else if( type == LengthUnitIds.FILE_TYPE_SHP ){
				sTmp = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "shp", "ESRI Shapefile");
			}
			
			formatNames[i] = sTmp;
		}
		
		ViewUtil.setText(fileTypeBtn,formatNames[formatIdx]);
		
		encryptCheck.setOnCheckedChangeListener(this);		
		// Separate attachment folders start disabled when compressed ovobj is configured or when
		// sharing; the attachCheck handler re-evaluates this later.
		separateDirCheck.setEnabled(!AppConfig.compressOvobj && !bShare);		
		attachCheck.setOnCheckedChangeListener(this);
		separateDirCheck.setOnCheckedChangeListener(this);
		compressCheck.setOnCheckedChangeListener(this);
		
		machineCodeCheck.setOnCheckedChangeListener(this);
		
		ViewUtil.setVisibility(sendMailBtn,View.GONE);
	
		// allPlugins must be loaded before refreshControls, since updatePluginChoices iterates it.
		allPlugins = JNIOCommon.GetDbObjConvPlugin();
		
		//裁切要素
		int iItemCnt = JNIOMapSrv.DelObjItemTreeLlCannotShowObj(objPtr);
		
		refreshAttaSize();
		refreshControls();
		
		// Attachments are exported by default whenever their row is visible; this setChecked runs
		// onCheckedChanged, which unchecks and disables compression.
		if( ViewUtil.isVisible(attachLayout) ){
			attachCheck.setChecked(true);
		}
		
		// A positive count from DelObjItemTreeLlCannotShowObj above is the number of objects
		// removed for unrepresentable coordinates, which the message tells the user.
		if( iItemCnt > 0 ){
			oFun.showMsgBoxOk(this, null, StrUtil.formatArgs(StrUtil.tr("导出对象中的%1个对象因含有不可表示的坐标值已被自动剔除"),iItemCnt),null, StrUtil.tr("确定"));
		}
		// selectedMacIds is a public static list, so it starts empty for each new screen here and
		// onDestroy sets it to null; exportMapObj and doExportFile read it.
		selectedMacIds = new ArrayList<>();
	}
	
	/**
	 * Frees the native tree and zeroes objPtr so no later callback uses the freed handle, stops
	 * the progress timer and closes any open plugin output file.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( objPtr != 0 ){
			JNIOmShare.CkFreeGroupItemTree(objPtr, true);
			objPtr = 0;
		}
		if( repeatTimer != null ) this.repeatTimer.stop();//停止定时器
		endConversion();
		selectedMacIds = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumeShare();
	}

	/**
	 * Dispatches the registered buttons; choices made in dialogs are stored in fields and shown on
	 * their buttons, and nothing is exported until the save or mail button calls startExport.
	 */
	@Override
	public void onClick(View v) {
		if( v == backBtn )
		{
			finish();
		}
		else if( v == closeBtn )
		{
			ViewUtil.closeActivity(this, null);
		}
		else if( v == sendMailBtn ){
			startExport(2);
		}else if( v == saveBtn ){
			// Formats other than ovobj are refused while the tree holds a protected object; for an
			// object of iType 13 its name is appended to the message.
			if( exportFormatTypes[formatIdx] != LengthUnitIds.FILE_TYPE_OVOBJ ){
				VcObjItem itemObj = JNIOMapSrv.FindObjItemTreeLlProtectedObj(objPtr);
				if( itemObj != null ){
					String strErr = StrUtil.tr("此对象受数据供应方要求，不支持导出该类型的文件");
					if( itemObj.iType == 13 ){
						String sTxt = JNIOMapSrv.GetObjItemName(itemObj);
						if( sTxt != null && false == sTxt.isEmpty() ){
							strErr = StrUtil.format("%s[%s]", strErr,sTxt);
						}
					}
					oFun.showMsgBox(MapObjExportOptNewActivity.this, null, strErr);
					return;
				}
			}
			// A fresh VcSysCrs drops any coordinate system left from an earlier export before the
			// chain starts.
			this.sysCrs = new VcSysCrs();
			startExport(1);
		}
		else if( v == fileTypeBtn ){
			DialogInterface.OnClickListener listener1=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Picking a format with layout options resets exportOptIdx to 0 and rebuilds
					// exportOptNames, since the KML family offers three entries and ovobj and shp
					// two; other formats keep the old index, which startExport does not use for
					// them.
					formatIdx = which;
					int fmtType = exportFormatTypes[which];
					if( fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_OVOBJ || fmtType == LengthUnitIds.FILE_TYPE_SHP || fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ ){
						exportOptIdx = 0;
	
						if( fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ ){
							exportOptNames = new String[]{
									StrUtil.format("%s(%s)",StrUtil.tr("默认"),StrUtil.tr("导出成一个文件")),
									StrUtil.tr("将每个对象导出成单独的文件"),
									StrUtil.tr("按一级文件夹导出成单独的文件"),
							};
						}else{
							exportOptNames = new String[]{
									StrUtil.format("%s(%s)",StrUtil.tr("默认"),StrUtil.tr("导出成一个文件")),
									StrUtil.tr("按一级文件夹导出成单独的文件"),
							};
						}
						
						ViewUtil.setText(exportOptBtn, exportOptNames[exportOptIdx]);
					}
					
					// refreshControls also rebuilds the plugin list for the new format, which
					// resets pluginIdx to 0 unless lastPluginName matches.
					refreshControls();
					ViewUtil.setText(fileTypeBtn, formatNames[formatIdx]);
					dialog.dismiss();
				}				
			};
			
			oFun.showSingleChoice(this, formatNames, StrUtil.tr("文件类型"), formatIdx, listener1);
		}
		else if( v == coordTypeBtn ){
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					coordTypeIdx = which;
					refreshControls();	
					ViewUtil.setText(coordTypeBtn, coordTypeNames[coordTypeIdx]);
					dialog.dismiss();
				}				
			};
					
			oFun.showSingleChoiceEx(this, coordTypeNames, StrUtil.tr("坐标类型"), 17, coordTypeIdx, listener, null);	
		}
		else if( v == cadVerBtn ){
			// bDxf is fixed when the dialog opens, so the choice updates either the DXF index or
			// the DWG index, never both.
			boolean bDxf = exportFormatTypes[formatIdx] == LengthUnitIds.FILE_TYPE_DXF;
			DialogInterface.OnClickListener listener1=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if( bDxf ){
						dxfVerIdx = which;	
					}
					else{
						dwgVerIdx = which;	
					}
					
					ViewUtil.setText(cadVerBtn, bDxf ? dxfVerNames[dxfVerIdx] : dwgVerNames[dwgVerIdx]);
					dialog.dismiss();
				}				
			};
			
			oFun.showSingleChoiceEx(this, bDxf ? dxfVerNames : dwgVerNames, StrUtil.tr("兼容版本"), 17, bDxf ? dxfVerIdx : dwgVerIdx, listener1, null);
		}
		else if( v == exportOptBtn ){
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exportOptIdx = which;
					ViewUtil.setText(exportOptBtn, exportOptNames[exportOptIdx]);
					dialog.dismiss();
				}				
			};
			
			oFun.showSingleChoiceEx(this, exportOptNames, StrUtil.tr("导出选项"), 17, exportOptIdx, listener, null);
		}
		else if( v == machineCodeSetBtn ){
			ViewUtil.startActivity(this, MapObjExportMacSetActivity.class, null);
		}
		else if( v == machineCodeOptBtn ){
			DialogInterface.OnClickListener listener1=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					machineOptIdx = which;
					ViewUtil.setText(machineCodeOptBtn, machineOptNames[machineOptIdx]);
					dialog.dismiss();
				}				
			};
			
			oFun.showSingleChoiceEx(this, machineOptNames, StrUtil.tr("指定机器码导出选项"), 17, machineOptIdx, listener1, null);
		}
		else if( v == pluginBtn ){
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The parameter row shows only for a plugin with iParam 1, and iParam 0 clears
					// any typed parameter. With a real plugin picked outside share mode the export
					// options row is hidden, since startExport ignores exportOptIdx while
					// curPlugin is set.
					pluginIdx = which;
					curPlugin = filteredPlugins[pluginIdx];
					ViewUtil.setText(pluginBtn, pluginNames[pluginIdx]);
					if( curPlugin != null ){
						ViewUtil.setVisibility(pluginParamLayout, curPlugin.iParam == 1 ? View.VISIBLE : View.GONE);
						if( curPlugin.iParam == 0 ){
							ViewUtil.setText(pluginParamEdit,"");
						}
					}
					else{
						ViewUtil.setVisibility(pluginParamLayout, View.GONE);
						ViewUtil.setText(pluginParamEdit,"");
					}
									
					int fmtType = exportFormatTypes[formatIdx];
					if( fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ || fmtType == LengthUnitIds.FILE_TYPE_OVOBJ || fmtType == LengthUnitIds.FILE_TYPE_SHP ){
						if( false == bShare ){
							ViewUtil.setVisibility(exportOptLayout, curPlugin != null && pluginIdx != 0 ? View.GONE : View.VISIBLE);
						}
					}
					dialog.dismiss();
				}				
			};
					
			oFun.showSingleChoice(this, pluginNames, StrUtil.tr("对象转换插件"), pluginIdx, listener);			
		}
		else if( v == pluginSelBtn ||
				 v == pluginSelLayout
				 ){
			// Opens the plugin manager with the current name; the REQ_PLUGIN result reloads
			// allPlugins and restores the selection by that name.
			Bundle bundle = new Bundle(); 
			bundle.putBoolean("bNeedReset", true);
			bundle.putString("strSelPluginName", pluginNames[pluginIdx]);
			ViewUtil.startActivityForResult(MapObjExportOptNewActivity.this,ObjConvPluginMgrActivity.class,REQ_PLUGIN,bundle);
		}
		return;
	}
	
	/**
	 * Results handled by ViewUtil.dispatchActivityResult (non-negative return) and results without
	 * a bundle are ignored. Each remaining request code stores what its child screen chose and
	 * resumes the export chain where prepareExport or startExport left it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(ViewUtil.dispatchActivityResult(this,requestCode, resultCode, data) >=  0 ){ 
			return;
		}
		
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if( bundle == null ){
			return;
		}		
		
		if( requestCode == REQ_EXPORT_ITEM ){
			// Only TXT and CSV open SetExportItemActivity, so any other format here shows an error
			// with its type code.
			int fmtType = exportFormatTypes[formatIdx];
			if( fmtType != LengthUnitIds.FILE_TYPE_TXT && fmtType != LengthUnitIds.FILE_TYPE_CSV ){
				oFun.showToast(MapObjExportOptNewActivity.this, StrUtil.formatArgs(StrUtil.tr("未知错误[%1]"),fmtType));
				return;
			}
			
			valueList = bundle.getIntArray("iValueList");
			llFmt = bundle.getInt("iLlFmt");
			llType = bundle.getInt("iLlType");
			
			planeCoordCfg = (VcPlaneCoordCfg) bundle.getSerializable("oPlaneCoordSet");
			
			restartExport();
		}
		else if( requestCode == REQ_SYS_CRS ){
			sysCrs = (VcSysCrs) bundle.getSerializable("oSysCrs");
			restartExport();
		}
		else if( requestCode == REQ_CAD_ARGV ){
			// A missing cadArgv stops the export; otherwise the CRS and the new-DXF flag from the
			// same bundle are stored with it before resuming.
			VcCadArgv cadArgxT = (VcCadArgv) bundle.getSerializable("cadArgv");
			if( cadArgxT == null ){
				oFun.showToast(MapObjExportOptNewActivity.this, StrUtil.tr("未知错误"));
				return;
			}
			
			sysCrs = StringUtil.getSerializable(bundle, "oSysCrs", VcSysCrs.class);
			useNewDxf = bundle.getBoolean("bUseNewDxf");
			cadArgv = cadArgxT;
			restartExport();
		}
		else if( requestCode == REQ_PLUGIN ){
			// The manager may have added or removed plugins, so the list is reloaded;
			// refreshControls then rebuilds the choices and selects lastPluginName.
			allPlugins = JNIOCommon.GetDbObjConvPlugin();
			lastPluginName = bundle.getString("strSelPluginName","");
			refreshControls();
		}
		else if( requestCode == 21102 ){
			String sPath = bundle.getString("strPath");
			if( sPath != null ){
				exportPath = sPath;
				doExport();
			}
		}
	}
	
	/**
	 * Keeps the ovobj options consistent: attachments and compression exclude each other, separate
	 * folders need attachments and exclude compression, and the per-label option exists only with
	 * separate folders.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if( buttonView == encryptCheck ){
			refreshControls();
		}
		else if( buttonView == attachCheck ){
			// Unchecking attachments also unchecks separate folders; checking them unchecks and
			// disables compression.
			if( isChecked == false ){
				separateDirCheck.setChecked(false);
			}
			separateDirCheck.setEnabled(isChecked && !AppConfig.compressOvobj && !bShare);
			
			if( isChecked ){
				compressCheck.setEnabled(false);
				compressCheck.setChecked(false);
			}
			else{
				compressCheck.setEnabled(true);
			}
		}else if( buttonView == separateDirCheck ){
			if( isChecked ){
				if( compressCheck.isChecked() ){
					compressCheck.setChecked(false);
				}
				compressCheck.setEnabled(false);
			}
			else{
				if( false == attachCheck.isChecked() ){
					compressCheck.setEnabled(true);
				}
				perLabelDirCheck.setChecked(false);
			}

			// compressCheck may have just been unchecked above, so its current state is written
			// back to AppConfig.
			AppConfig.updateCompressOvobj(compressCheck.isChecked());

			ViewUtil.setVisibility(perLabelDirLayout,isChecked ? View.VISIBLE : View.GONE);
		}
		else if( buttonView == compressCheck ){
			// Turning compression on unchecks separate folders and attachments only if separate
			// folders was on, then disables both and hides the attachment and machine-code rows.
			if( isChecked ){
				if( separateDirCheck.isChecked() ){
					separateDirCheck.setChecked(false);
					attachCheck.setChecked(false);
				}
				separateDirCheck.setEnabled(false);
				attachCheck.setEnabled(false);
			}else{
				separateDirCheck.setEnabled(attachCheck.isChecked() && (!bShare));
				attachCheck.setEnabled(true);
			}

			AppConfig.setCompressOvobj(compressCheck.isChecked());

			ViewUtil.setVisibility(attachOptLayout,isChecked ? View.GONE : View.VISIBLE);

			// The machine-code row returns after compression is turned off only if
			// machineCodeCheck is still checked.
			ViewUtil.setVisibility(machineCodeOptLayout,isChecked ? View.GONE : (machineCodeCheck.isChecked() ? View.VISIBLE : View.GONE));
		}
		else if( buttonView == machineCodeCheck ){
			ViewUtil.setVisibility(machineCodeLayout, isChecked ? View.VISIBLE : View.GONE);
			ViewUtil.setVisibility(machineCodeOptLayout, isChecked ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Asks native code for the attachment size of the tree and shows it, formatted by hfmtbytes,
	 * in the attachment checkbox label.
	 */
	void refreshAttaSize(){
		attaSize = JNIOCommon.GetAttaSizeFromObjItem(objPtr);
		String sTxt = StrUtil.format("%s[%s]", StrUtil.tr("导出标签附件"),JNIOCommon.hfmtbytes(attaSize));
		ViewUtil.setText(attachCheck,sTxt);
	}
	
	/**
	 * Recomputes row visibility from the current format, the checkboxes and
	 * AppConfig.compressOvobj, and rebuilds the plugin list through updatePluginChoices. It runs
	 * after many changes, so its rules override visibility set earlier by the checkbox handlers.
	 */
	void refreshControls(){
		int fmtType = exportFormatTypes[formatIdx];
		
		ViewUtil.setVisibility(kmlLayout,
				(fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ) ? 
						View.VISIBLE : View.GONE);

		ViewUtil.setVisibility(encryptLayout,fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ? View.VISIBLE : View.GONE);
		
		ViewUtil.setVisibility(compressLayout,fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ? View.VISIBLE : View.GONE);

		// Attachment options and machine-code rows show for ovobj only while compression is off,
		// matching the exclusion kept by onCheckedChanged.
		ViewUtil.setVisibility(attachOptLayout,fmtType == LengthUnitIds.FILE_TYPE_OVOBJ && !AppConfig.compressOvobj ? View.VISIBLE : View.GONE);

		ViewUtil.setVisibility(machineCodeOptLayout,fmtType == LengthUnitIds.FILE_TYPE_OVOBJ && machineCodeCheck.isChecked() && !AppConfig.compressOvobj ? View.VISIBLE : View.GONE);

		ViewUtil.setVisibility(machineCodeLayout,fmtType == LengthUnitIds.FILE_TYPE_OVOBJ && machineCodeCheck.isChecked() && !AppConfig.compressOvobj ? View.VISIBLE : View.GONE);
		
		ViewUtil.setVisibility(attachLayout,
				(attaSize > 0) && 
				(fmtType == LengthUnitIds.FILE_TYPE_OVOBJ || fmtType == LengthUnitIds.FILE_TYPE_OVJSN || fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ )? 
						View.VISIBLE : View.GONE);
		
		// In share mode the attachment row is hidden again for KML and ovkml after the general
		// rule above may have shown it.
		if( bShare && (fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_KML)){
			ViewUtil.setVisibility(attachLayout,View.GONE);
		}
		
		ViewUtil.setVisibility(separateDirLayout,(attaSize > 0) && fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ? View.VISIBLE : View.GONE);
		
		ViewUtil.setVisibility(perLabelDirLayout,(attaSize > 0) && fmtType == LengthUnitIds.FILE_TYPE_OVOBJ && separateDirCheck.isChecked() ? View.VISIBLE : View.GONE);

		ViewUtil.setVisibility(cadVerLayout,(fmtType == LengthUnitIds.FILE_TYPE_DXF || fmtType == LengthUnitIds.FILE_TYPE_DWG) ? View.VISIBLE : View.GONE);

		if( fmtType == LengthUnitIds.FILE_TYPE_DXF || fmtType == LengthUnitIds.FILE_TYPE_DWG ){
			ViewUtil.setText(cadVerBtn, fmtType == LengthUnitIds.FILE_TYPE_DXF ? dxfVerNames[dxfVerIdx] : dwgVerNames[dwgVerIdx]);
		}

		boolean bPwdLayoutVisible = false;

		if( fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ){

			if( encryptCheck.isChecked() ){
				bPwdLayoutVisible = true;
			}
		}
		
		ViewUtil.setVisibility(pwdLayout,(bPwdLayoutVisible) ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(pwdConfirmLayout,(bPwdLayoutVisible) ? View.VISIBLE : View.GONE);
		
		ViewUtil.setVisibility(pluginLayout,JNIODef.IS_SHOW_PLUGIN_FILE_INT_TYPE(fmtType) ? View.VISIBLE : View.GONE);
		
		
		ViewUtil.setVisibility(coordTypeLayout,JNIODef.IS_SHOW_COORD_TYPE_FILE_INT_TYPE(fmtType) ? View.VISIBLE : View.GONE);
		
		ViewUtil.setText(coordTypeBtn, coordTypeNames[coordTypeIdx]);

		ViewUtil.setText(machineCodeOptBtn, machineOptNames[machineOptIdx]);
		
		updatePluginChoices(fmtType);
		
		// Export options show only for formats with a layout choice, outside share mode and with
		// no plugin selected; updatePluginChoices must run first because it sets curPlugin and
		// pluginIdx.
		ViewUtil.setVisibility(exportOptLayout, (fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_KMZ|| fmtType == LengthUnitIds.FILE_TYPE_OVKMZ || fmtType == LengthUnitIds.FILE_TYPE_OVOBJ || fmtType == LengthUnitIds.FILE_TYPE_SHP ) ? 
				( bShare == false && ( curPlugin == null || pluginIdx == 0 ) ) ? View.VISIBLE : View.GONE
				:View.GONE);
	}
	
	/**
	 * Suggests a projected CRS for shp export: takes the bounding box of the tree at lParam, asks
	 * native code for an EPSG code at its centre and opens PrjSysSetActivity with it. A box from
	 * 110 to 112 east and 30 to 32 north passes the centre (111, 31). A returned code of 0 falls
	 * back to EPSG 4326.
	 */
	void showCrsSelect( long lParam ){
		Bundle bundle = new Bundle();
		
		double dMinLng[] = new double[1];
		double dMaxLng[] = new double[1];
		double dMinLat[] = new double[1];
		double dMaxLat[] = new double[1];
		
		JNIOCommon.GetObjItemLngSize(lParam, dMinLng, dMaxLng, dMinLat, dMaxLat);
		
		int shpPrjWKId = JNIOMapLib.GetCGCS2000_3Degree_OR_UTM_EPSG(
				(dMaxLng[0]+dMinLng[0])/2,
				(dMaxLat[0]+dMinLat[0])/2);
		
		if( shpPrjWKId == 0 ){
			shpPrjWKId = 4326;
		}
		
		VcSysCrs sysCrs = new VcSysCrs();
		
		sysCrs.strProj = ""+shpPrjWKId;
		// The EPSG number is stored as text in strProj with iType marking it as an EPSG code;
		// GetSysCrsNameWkid fills in the rest before it is passed on.
		sysCrs.iType = PrjSysSetActivity.eProjSrcType.eEpsg.ordinal();	
		
		bundle.putSerializable("oSysCrs", JNIOMapLib.GetSysCrsNameWkid(sysCrs));
		bundle.putBoolean("bParamValid",false);
		
		ViewUtil.startActivityForResult(MapObjExportOptNewActivity.this,PrjSysSetActivity.class, REQ_SYS_CRS, bundle);
	}			

	/**
	 * First export step: checks login, requires VIP for formats other than ovobj, ovjsn, KML,
	 * ovkml and ovkmz, checks the password pair for encrypted ovobj, fixes exportOpt and asks for
	 * a target. Multi-file layouts get a folder picker (request 21102); the rest get the save
	 * dialog, whose callback sets exportPath and calls doExport.
	 */
	void startExport( int mode ){
		if( false == oFun.checkLoginState(this,null,null, false) ){
			return;
		}
		
		// exportOpt is reset on each start so a layout from an earlier export does not carry into
		// this one.
		this.shareMode = mode;
		exportOpt = 0;
		int fmtType = exportFormatTypes[formatIdx];
		String sExt = JNIOCommon.GetFileIntTypeTxt(fmtType);
		
		if( fmtType == LengthUnitIds.FILE_TYPE_OVOBJ || fmtType == LengthUnitIds.FILE_TYPE_OVJSN ||
			fmtType == LengthUnitIds.FILE_TYPE_KML ||
			fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ ){

		}
		else{
			String sTxt = StrUtil.formatArgs(StrUtil.tr("导出%1文件"), sExt);
			if( !oFun.checkVip(this, StrUtil.formatArgs(StrUtil.tr("只有VIP用户才支持%1"), sTxt),1) ){
				return;
			}
		}

		if( fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ){
			if( encryptCheck.isChecked() ){

				AppState.hideKeyboard(MapObjExportOptNewActivity.this, pwdEdit);

				String sTxt = ViewUtil.getText(pwdEdit);
				String sTxtConfirm = ViewUtil.getText(pwdConfirmEdit);
				// Both password fields must be filled and equal; the keyboard is hidden first.
				if( sTxt.isEmpty() || sTxtConfirm.isEmpty() ){
					oFun.showToast(this, StrUtil.tr("密码不能为空"));
					return;
				}

				if( false == sTxt.equals(sTxtConfirm) ){
					oFun.showToast(this, StrUtil.tr("两次密码输入不一致"));
					return;
				}
			}
		}

		// extension used for the suggested file name, the plugin may define its own
		String sNameExt = sExt;
		// The suggested name uses the selected plugin's extension when it reports one, else the
		// format's extension.
		if( filteredPlugins != null && filteredPlugins.length > 0 ){
			curPlugin = filteredPlugins[pluginIdx];
			if( curPlugin != null ){
				sNameExt = JNIOCommon.GetObjConvPluginExt(curPlugin, fmtType);
				if( sNameExt == null || sNameExt.isEmpty() ){
					sNameExt = sExt;
				}
			}
		}

		if( false == bShare ){//打开对象分享页面时不支持导出选项，默认按导出成单独一个文件导出
			if( fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_KML ||fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ || fmtType == LengthUnitIds.FILE_TYPE_OVOBJ || fmtType == LengthUnitIds.FILE_TYPE_SHP ){
				if( curPlugin == null ){
					if( fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_KML ||fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ ){
						exportOpt = exportOptIdx;
					}
					else{
						// Maps the option index to a native code: KML-family lists use the index
						// directly (0, 1, 2), while the two-row ovobj and shp list turns index 1,
						// first-level folders, into code 2, the same code the KML list reaches at
						// index 2.
						exportOpt = exportOptIdx == 1 ? 2 : 0;
					}
				}
			}
		}
		
		if( fmtType == LengthUnitIds.FILE_TYPE_DJI_KMZ ){
			int iFileNum = 0;
			
			// DJI kmz needs at least one object counted for type bit argument 4; more than one
			// switches to code 101, which writes into a folder.
			iFileNum = JNIOMapSrvFunc.GetObjIteTreemTypeBitCnt(objPtr, 4, true);
			
			if( iFileNum <= 0 ){
				oFun.showMsgBox(this, null, StrUtil.tr("至少需要添加一个轨迹对象"));
				return;
			}
			else if( iFileNum > 1 ){
				exportOpt = 101;
			}
		}

		if( exportOpt == 1 ||
			exportOpt == 2 ||
		    exportOpt == 101 ){
			
			// Share mode hands over single files, so folder layouts are refused there.
			if( bShare ){
				oFun.showMsgBox(this, null, StrUtil.tr("不支持分享包含多条轨迹的文件夹"));
				return;
			}else{
				Bundle bundle = new Bundle(); 
				bundle.putBoolean("bDirPatten", true);
				ViewUtil.startActivityForResult(MapObjExportOptNewActivity.this,FileSelectActivity.class,21102,bundle);
				return;
			}
		}
		
		PathCallback pathCallback = (String strPath,String strPathDir) ->{
			exportPath = strPath;
			doExport();
		};
		
		// The default name comes from the first item's name; an extension is appended only when
		// the name has no dot, so "Route" becomes "Route." plus sNameExt while "Route.v2" stays as
		// it is.
		String sTmp = oFun.toFileName(JNIOMapSrv.GetObjItemTreeFirstName( objPtr));
		if( sTmp != null && sTmp.lastIndexOf('.') < 0 ){
			sTmp = sTmp+"."+sNameExt;
		}
		
		DialogUtil.showSaveFileDialog(MapObjExportOptNewActivity.this, sTmp, sExt, pathCallback, bShare);
	}
	
	/**
	 * Second step, run once exportPath is known: stops when the tree holds too few objects, then
	 * for formats other than ovobj compares the object types present with those the format
	 * accepts, and finally calls prepareExport. A mismatch instead shows a confirmation in
	 * checkExportAllowed whose OK button calls prepareExport.
	 */
	private void doExport(){
		// GetLoadedObjItemTypeCnt minus one must be positive, so a result of 0 or 1 stops with a
		// prompt to add objects.
		if( JNIOMapSrvFunc.GetLoadedObjItemTypeCnt(objPtr, 0, null)-1 <= 0 ){
			oFun.showToast(MapObjExportOptNewActivity.this, StrUtil.tr("请先添加对象"));
			return;
		}
		
		int fmtType = exportFormatTypes[formatIdx];

		if( fmtType != LengthUnitIds.FILE_TYPE_OVOBJ ){
			// object types the selected format can hold
			int typeMask;
			// Each listed format gets a fixed accepted-type mask for checkExportAllowed, and an
			// unlisted format stops with a not-implemented toast; DJI kmz widens its mask when
			// exportOpt is nonzero.
			if( fmtType == LengthUnitIds.FILE_TYPE_OVJSN ){
				typeMask = 287;
			}else if( fmtType == LengthUnitIds.FILE_TYPE_GEOJSON ){
				typeMask = 15;
			}else if( fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ ){
				typeMask = 31;
			}else if( fmtType == LengthUnitIds.FILE_TYPE_DJI_KMZ ){
				typeMask = exportOpt != 0 ? 20 : 4;
			}else if( fmtType == LengthUnitIds.FILE_TYPE_GPX ){
				typeMask = 5;
			}else if( fmtType == LengthUnitIds.FILE_TYPE_PLT ){
				typeMask = 4;
			}else if( fmtType == LengthUnitIds.FILE_TYPE_DXF || fmtType == LengthUnitIds.FILE_TYPE_DWG ){
				typeMask = 46;
			}else if( fmtType == LengthUnitIds.FILE_TYPE_TXT || fmtType == LengthUnitIds.FILE_TYPE_CSV ){
				typeMask = 17;
			}else if( fmtType == LengthUnitIds.FILE_TYPE_SHP ){
				typeMask = 7;
			}else{
				oFun.showToast(this, StrUtil.tr("未实现"));
				return;
			}
			
			// Repeats the VIP requirement through JNIOMapSrv.IsVip for formats outside the free
			// set.
			if( fmtType != LengthUnitIds.FILE_TYPE_OVJSN && fmtType != LengthUnitIds.FILE_TYPE_KML && fmtType != LengthUnitIds.FILE_TYPE_OVKML && fmtType != LengthUnitIds.FILE_TYPE_OVKMZ && fmtType != LengthUnitIds.FILE_TYPE_DJI_KMZ && !JNIOMapSrv.IsVip() ){
				oFun.showToast(this, StrUtil.tr("未知错误"));
				return;
			}
			
			String formatName = formatNames[formatIdx];
			int[] typeBits = new int[1];
			JNIOMapSrvFunc.GetObjIteTreemTypeBitValue(objPtr, typeBits, true);
			// enableFlag holds the type bits present in the tree; with no bits set the export ends
			// without a message.
			int enableFlag = typeBits[0];
			if( enableFlag == 0 ){
				return;
			}
			boolean isCad = fmtType == LengthUnitIds.FILE_TYPE_DXF || fmtType == LengthUnitIds.FILE_TYPE_DWG;
			
			// CSV exports one object type per file. Bits 1, 2 and 4 offer types 7, 13 and 8 with
			// masks 17, 18 and 20, and the last offered type is the default. With enableFlag 5 two
			// choices appear and the list dialog decides; with enableFlag 2, csvType becomes 13
			// and the mask 18 without a dialog.
			if( fmtType == LengthUnitIds.FILE_TYPE_CSV ){
				LabelValueList choices = new LabelValueList();
				int csvObjType = 7;
				int csvMask = 17;
				if( (enableFlag & 1) != 0 ){
					choices.add(TimeUtil.getObjTypeName(7), 7);
				}
				if( (enableFlag & 2) != 0 ){
					choices.add(TimeUtil.getObjTypeName(13), 13);
					csvObjType = 13;
					csvMask = 18;
				}
				if( (enableFlag & 4) != 0 ){
					choices.add(TimeUtil.getObjTypeName(8), 8);
					csvObjType = 8;
					csvMask = 20;
				}
				
				if( choices.labels.size() > 1 ){
					DialogUtil.showListDialog(this, StrUtil.tr("导出CSV"), StringUtil.toArray(choices.labels, String.class), (dialog, which) -> {
						int selType = choices.values.get(which);
						int selMask;
						if( selType == 7 ){
							selMask = 17;
						}else if( selType == 13 ){
							selMask = 18;
						}else if( selType == 8 ){
							selMask = 20;
						}else{
							return;
						}
						// The choice sets csvType and reruns the type check with that type's mask.
						csvType = selType;
						checkExportAllowed(selMask, enableFlag, formatName, isCad);
					});
					return;
				}
				
				csvType = csvObjType;
				typeMask = csvMask;
			}
			
			if( !checkExportAllowed(typeMask, enableFlag, formatName, isCad) ){
				return;
			}
		}
		
		prepareExport();
	}
	
	/**
	 * Branch point once all settings are gathered: when the condition holds and curPlugin is set
	 * it starts the WebView conversion, passing exportPath as the output only for plugins with
	 * nonzero iMode; otherwise it writes the file directly.
	 */
	void proceedExport(){
		if( formatIdx != LengthUnitIds.FILE_TYPE_OVOBJ && curPlugin != null ){
			startConvPlugin( curPlugin.iMode == 0 ? null : exportPath );
		}else{
			doExportFile();
		}
	}
	
	
	/**
	 * Re-entry used when child screens return and by prepareExport for formats with no extra
	 * screen.
	 */
	void restartExport(){
		proceedExport();
	}
	
	/**
	 * Final step: reads the checkboxes, builds a new exportOption, runs per-format checks and
	 * calls the matching native writer, then reports success, offers mail or shares the files.
	 * Paths that need an overwrite confirmation write inside the dialog callback and return, so
	 * those skip the mail, share and size-warning tail.
	 */
	void doExportFile(){
		// Cleared first so an export that stops early cannot share files from an earlier run.
		shareFiles = null;
		if( objPtr == 0 ){
			return;
		}
		
		int fmtType = exportFormatTypes[formatIdx];

		boolean exportComment = exportCommentCheck.isChecked();
		boolean exportAttach = attachCheck.isChecked();

		boolean separateDir = separateDirCheck.isChecked();
		boolean perLabelDir = perLabelDirCheck.isChecked();
		
		boolean compress = compressCheck.isChecked();
		// Machine-code binding is dropped for compressed ovobj, matching the hidden row.
		int machineCode = machineCodeCheck.isChecked() && !compress ? 1 : 0;

		// The compression choice is stored before newOvObj is derived from it.
		AppConfig.setCompressOvobj(compress);
		newOvObj = !AppConfig.compressOvobj;
		
		boolean bCgcs2000 = JNIODef.IS_SHOW_COORD_TYPE_FILE_INT_TYPE(fmtType) && coordTypeIdx == 0;
		
		exportOption = new VcMapObjExportOption();
		
		// For formats with a coordinate choice, SetObjItemCoord receives it on the tree before any
		// writer runs.
		if( JNIODef.IS_SHOW_COORD_TYPE_FILE_INT_TYPE(fmtType) ){
			JNIOConvObj.SetObjItemCoord(objPtr, bCgcs2000);
		}
		
		byte[] strPath = StringUtil.toBytes(exportPath);
		
		exportOption.bCgcs2000 = bCgcs2000;
		exportOption.iFormat = fmtType;
		exportOption.iExportOpt = exportOpt;
		exportOption.bExportAttach = exportAttach;
		exportOption.bNewOvObj = newOvObj;
		exportOption.strFile = strPath;
		boolean suc=false;
		JNIOMapSrvFunc.GetLoadedObjItemTypeCnt(objPtr, 0, null);

		if( fmtType == LengthUnitIds.FILE_TYPE_OVOBJ || fmtType == LengthUnitIds.FILE_TYPE_OVJSN ){
			if( fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ){
				if( exportAttach && compress ){
					oFun.showToast(this, StrUtil.tr("ovobj的压缩格式不支持导出附件，请取消压缩选项"));
					return;
				}
			}
			if( fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ){
				if( machineCode != 0 ){
					if( selectedMacIds.isEmpty() ){
						oFun.showMsgBox(MapObjExportOptNewActivity.this, null, StrUtil.tr("您开启了导出对象指定机器码但未设置机器码，请设置支持访问的机器码"));
						return;
					}
				}
			}

			if( fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ){
				if( exportAttach ){

					// With attachments, a model attachment conflict reported by
					// CheckExportMapModelAtta stops the export when the reported item has iType
					// 20, naming that item.
					int idItem = JNIOCommon.CheckExportMapModelAtta(objPtr);
					if( idItem != 0 ){
						VcObjItem objItem = JNIOMapSrv.GetObjItemByID(objPtr,idItem);
						if( objItem != null ){
							if( objItem.iType == 20 ){
								String sItemName = JNIOMapSrv.GetObjItemName( objItem );
								oFun.showToast(this, StrUtil.formatArgs(StrUtil.tr("检测对象的模型附件路径冲突[%1]"),sItemName));
								return;
							}
						}
					}
				}
			}

			if( encryptCheck.isChecked() ){
				String sTxt = ViewUtil.getText(pwdEdit);
				String sPwd = null;

				// An empty password field passes null as the password.
				if( sTxt.isEmpty() == false ){
					sPwd = sTxt;
				}
				exportOption.strPwd = StringUtil.toBytes(sPwd);
			}

			if( fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ){

				if( newOvObj ){
					// iAtta encodes the attachment layout: 0 without attachments, 1 without
					// separate folders, 2 with a separate folder, 3 with a folder per label.
					// Attachments plus separate folders plus per-label folders give 3.
					int iType = 0;
					if( exportAttach ){
						iType = separateDir ? (perLabelDir ? 3 : 2) : 1;
					}
					exportOption.iAtta = iType;
				}
			}

			if( fmtType == LengthUnitIds.FILE_TYPE_OVOBJ ){

				// For first-level-folder mode, CheckExportLv1DirAs1File returns the colliding
				// names and a status in errCheck[0]. A positive status proceeds; the cover warning
				// asks to overwrite and writes from the OK button; any other status of zero or
				// less lists the names and stops.
				if( exportOpt == 2 ){
					byte[] strCk = null;

					strCk = StringUtil.toBytes("ovobj");
					exportOption.strExt = strCk;

					int errCheck[] = new int[1];

					strCk = JNIOCommon.CheckExportLv1DirAs1File( strPath, strCk, objPtr, fmtType, errCheck );

					if( errCheck[0] <= 0 ){
						if( errCheck[0] == JNIODef.CK_1DIR1FILE_RET_COVER_WARN ){
							String msg = StrUtil.tr("检测到存在以下同名的文件, 继续导出将会被覆盖\r\n");
							msg += StringUtil.fromBytes(strCk);

							DialogInterface.OnClickListener overwriteListener = (dialog, which)->{
								if( exportMapObj() ){
									oFun.showMsgBox(MapObjExportOptNewActivity.this, null, 
											StrUtil.formatArgs(StrUtil.formatArgs(StrUtil.tr("导出%1成功"),formatNames[formatIdx])));
								}
							};
							oFun.showConfirmWithOk(this, StrUtil.tr("温馨提示"), msg, overwriteListener, StrUtil.tr("覆盖"));
							return;
						}
						else{

							String msg = "";
							if( errCheck[0] == JNIODef.CK_1DIR1FILE_RET_NAME_CONFLICT ){
								msg += StrUtil.tr("检测到存在以下同名的文件夹, 无法导出\r\n");
							}

							msg += StringUtil.fromBytes(strCk);
							oFun.showMsgBox(this, StrUtil.tr("温馨提示"), msg);
							return;
						}
					}
				}
			}

			if( false == exportMapObj() ){
				return;
			}
		}
		else if( exportOpt != 0 && ( fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ ) ){
			VcKmlEncodeOpt vcKmlOpt = new VcKmlEncodeOpt();
			vcKmlOpt.bExportComment = exportComment;
			vcKmlOpt.bExportAttach = exportAttach;
			// Multi-file KML keeps strAttaDir null and tells native code the extension each
			// written file gets.
			vcKmlOpt.strAttaDir = null;
			
			byte[] strExt;
			if( fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_KML ){
				strExt = StringUtil.toBytes(fmtType == LengthUnitIds.FILE_TYPE_KML ? "kml" : "ovkml");
			}else{
				strExt = StringUtil.toBytes(fmtType == LengthUnitIds.FILE_TYPE_KMZ ? "kmz" : "ovkmz");
			}
			exportOption.strExt = strExt;
			
			int errCheck[] = new int[1];
			byte[] strCk = null;
			// exportOpt 1 checks one file per object and 2 one file per first-level folder; the
			// status handling below matches the ovobj case.
			if( exportOpt == 1 ){
				strCk = JNIOCommon.CheckExport1ObjAs1File( strPath, strExt, objPtr, fmtType, errCheck );
			}else if( exportOpt == 2 ){
				strCk = JNIOCommon.CheckExportLv1DirAs1File( strPath, strExt, objPtr, fmtType, errCheck );
			}
			
			if( errCheck[0] <= 0 ){
				if( errCheck[0] == JNIODef.CK_1DIR1FILE_RET_COVER_WARN ){
					String msg = StrUtil.tr("检测到存在以下同名的文件, 继续导出将会被覆盖\r\n");
					msg += StringUtil.fromBytes(strCk);

					DialogInterface.OnClickListener overwriteListener = (dialog, which)->{
						if( exportKml(vcKmlOpt) ){
							oFun.showMsgBox(MapObjExportOptNewActivity.this, null, 
									StrUtil.formatArgs(StrUtil.formatArgs(StrUtil.tr("导出%1成功"),formatNames[formatIdx])));
						}
					};
					oFun.showConfirmWithOk(this, StrUtil.tr("温馨提示"), msg, overwriteListener, StrUtil.tr("覆盖"));
					return;
				}
				else{

					String msg = "";
					if( errCheck[0] == JNIODef.CK_1DIR1FILE_RET_NAME_CONFLICT ){
						msg += StrUtil.tr("检测到存在以下同名的文件夹, 无法导出\r\n");
					}

					msg += StringUtil.fromBytes(strCk);
					oFun.showMsgBox(this, StrUtil.tr("温馨提示"), msg);
					return;
				}
			}
			
			suc = exportKml(vcKmlOpt);
			if( suc == false ){
				return;
			}
		}
		else if( fmtType == LengthUnitIds.FILE_TYPE_DJI_KMZ ){
			if( false == exportMapObj() ){
				return;
			}
		}
		else if( fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKML || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ  ){
			String fileCk = null;
			String sOvKmlPath = exportPath;
			
			if( fmtType == LengthUnitIds.FILE_TYPE_KMZ || fmtType == LengthUnitIds.FILE_TYPE_OVKMZ ){// kmz types are written to a temporary path first
				// A random suffix keeps the temporary name unique: "a.kmz" with 0x1a2b becomes
				// "a.kmz.00001a2b.tmp". This path goes to exportOption.strKmlPath while strFile
				// stays the chosen path.
				int iRand = JNIOMapSrv.GetRand();
				String sAddExVer = StrUtil.format("%s.%08x.tmp", sOvKmlPath, iRand);
				sOvKmlPath = sAddExVer;
			}

			byte []strPathCk = StringUtil.toBytes(sOvKmlPath);
			
			// fileCk is the file name without its last extension; KML and ovkml put attachments in
			// a folder of that name, so "trip.kml" uses "trip", while kmz types use "ovatta".
			fileCk = JNIOCommon.GetPathFileName(sOvKmlPath);
			fileCk = fileCk.substring( 0, fileCk.lastIndexOf('.') );
			
			VcKmlEncodeOpt vcKmlOpt = new VcKmlEncodeOpt();
			vcKmlOpt.bExportComment = exportComment;
			vcKmlOpt.bExportAttach = exportAttach;
			vcKmlOpt.strAttaDir = "ovatta";
			
			
			if( fmtType == LengthUnitIds.FILE_TYPE_KML || fmtType == LengthUnitIds.FILE_TYPE_OVKML ){
				vcKmlOpt.strAttaDir = fileCk;
			}
			
			{					
				exportOption.strKmlPath = strPathCk;

				suc = exportKml(vcKmlOpt);
			}
			
			if( suc == false ){
				return;
			}
		}
		else if( fmtType == LengthUnitIds.FILE_TYPE_DXF || fmtType == LengthUnitIds.FILE_TYPE_DWG ){
			if( fmtType == LengthUnitIds.FILE_TYPE_DWG ){
				// DWG takes its version code from dwgVerCodes and code page 0; bUtf8 is true for
				// DWG and for DXF at version index 0.
				exportOption.iDwgVer = dwgVerCodes[dwgVerIdx];
				exportOption.iDwgCodePage = 0;
			}
			exportOption.bUtf8 = ( fmtType == LengthUnitIds.FILE_TYPE_DWG || dxfVerIdx == 0 );
			if( !exportCad() ){
				return;
			}
		}
		
		else if( fmtType == LengthUnitIds.FILE_TYPE_GPX ){
			if( false == exportMapObj() ){
				return;
			}
		}
		else if( fmtType == LengthUnitIds.FILE_TYPE_PLT ){
			if( false == exportMapObj() ){
				return;
			}
			
		}
		else if( fmtType == LengthUnitIds.FILE_TYPE_GEOJSON ){
			if( false == exportMapObj() ){
				return;
			}
		}
		else if( fmtType == LengthUnitIds.FILE_TYPE_TXT ||
				 fmtType == LengthUnitIds.FILE_TYPE_CSV ){
			// TXT and CSV need the column list returned by SetExportItemActivity; iRet tells the
			// writer which coordinate type to write.
			if( valueList == null || valueList.length == 0 ){
				oFun.showToast(this, StrUtil.tr("未知错误"));
				return;
			}
			
			int iRet = bCgcs2000 ? LengthUnitIds.COORD_TYPE_CGCS2000 : LengthUnitIds.COORD_TYPE_GCJ02;
			exportOption.iCsvObjType = csvType;
			if( false == exportCsv(iRet) ){
				return;
			}
		}else if( fmtType == LengthUnitIds.FILE_TYPE_SHP ){
			if( exportOpt == 2 ){
				byte[] strExt = StringUtil.toBytes("shp");
				exportOption.strExt = strExt;

				int errCheck[] = new int[1];

				byte[] strCk = JNIOCommon.CheckExportLv1DirAs1File( strPath, strExt, objPtr, fmtType, errCheck );

				if( errCheck[0] <= 0 ){
					if( errCheck[0] == JNIODef.CK_1DIR1FILE_RET_COVER_WARN ){
						String msg = StrUtil.tr("检测到存在以下同名的文件, 继续导出将会被覆盖\r\n");
						msg += StringUtil.fromBytes(strCk);

						DialogInterface.OnClickListener overwriteListener = (dialog, which)->{
							if( exportShp() ){
								oFun.showMsgBox(MapObjExportOptNewActivity.this, null, 
										StrUtil.formatArgs(StrUtil.formatArgs(StrUtil.tr("导出%1成功"),formatNames[formatIdx])));
							}
						};
						oFun.showConfirmWithOk(this, StrUtil.tr("温馨提示"), msg, overwriteListener, StrUtil.tr("覆盖"));
						return;
					}
					else{

						String msg = "";
						if( errCheck[0] == JNIODef.CK_1DIR1FILE_RET_NAME_CONFLICT ){
							msg += StrUtil.tr("检测到存在以下同名的文件夹, 无法导出\r\n");
						}

						msg += StringUtil.fromBytes(strCk);
						oFun.showMsgBox(this, StrUtil.tr("温馨提示"), msg);
						return;
					}
				}
			}
			if( false == exportShp() ){
				oFun.showToast(this, StrUtil.tr("操作失败"));
				return;
			}
		}else{
			return;
		}

		{
			// Common success tail for paths that wrote without a confirmation dialog.
			String sTxt = StrUtil.formatArgs(StrUtil.formatArgs(StrUtil.tr("导出%1成功"),formatNames[formatIdx]));

			// Mail mode asks before attaching the written file to a mail.
			if( shareMode == 2 ){
				String sMailPath = exportPath;
				DialogInterface.OnClickListener listener = (dialog, which) ->
						oFun.sendMail(MapObjExportOptNewActivity.this, sMailPath, JNIOCommon.GetPathFileName(sMailPath));
				oFun.showConfirm(this, null, sTxt+StrUtil.format("\n%s", StrUtil.tr("确定要以邮件方式发送吗？")), listener);
			}else{

				// Reports the written path to the app with backslashes turned into forward
				// slashes.
				JNIOMapSrv.MySendMessageToApp( StringUtil.toBytes( exportPath.replace("\\", "/") ) );

				if( bShare ){
					shareFiles = new String[1];
					shareFiles[0] = exportPath;
					// A shapefile is several files whose base name depends on objType: "road.shp"
					// with objType 8 becomes "road_track.shp", and the list holds it plus its
					// .prj, .shx, .dbf and .cpg siblings.
					if( fmtType == LengthUnitIds.FILE_TYPE_SHP )
					{
						String sFilePath;
						switch ( objType ) {
						case 13:
							sFilePath = exportPath.replace(".shp","_shape.shp");
							break;
						case 7:
							sFilePath = exportPath.replace(".shp","_sign.shp");
							break;
						case 8:
							sFilePath = exportPath.replace(".shp","_track.shp");
							break;
						default:
							sFilePath = exportPath;
							break;
						}

						String[] sChangeList = new String[5];
						int index = 0;
						sChangeList[index++] = sFilePath;
						sChangeList[index++] = sFilePath.replace(".shp",".prj");
						sChangeList[index++] = sFilePath.replace(".shp",".shx");
						sChangeList[index++] = sFilePath.replace(".shp",".dbf");
						sChangeList[index++] = sFilePath.replace(".shp",".cpg");
						shareFiles = sChangeList;
						// shareIdx -1 makes the first shareNext send index 0 without a prompt;
						// "yes" shares the files one by one, "no" shares the whole list at once.
						shareIdx = -1;

						DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								shareNext();
							}
						};

						DialogInterface.OnClickListener listener1=new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								oFun.shareFileList(MapObjExportOptNewActivity.this, shareFiles, false);
							}
						};

						oFun.showTwoButtonDialog(MapObjExportOptNewActivity.this, null, StrUtil.tr("若将多文件分享至微信时，只支持照片格式，是否逐个分享？"), listener, StrUtil.tr("是"), listener1, StrUtil.tr("否"));
						return;
					}
					oFun.shareFileList(MapObjExportOptNewActivity.this, shareFiles,false);
					return;
				}

				{	
					// A CSV with truncated cells reports that and returns before the size check.
					if( fmtType == LengthUnitIds.FILE_TYPE_CSV && 
							(JNIOCommon.GetCsvHandleStatus() & 
									JNIODef.CSV_HANDLE_STATUS_CELL_EXCEED) != 0 ){
						oFun.showMsgBox(MapObjExportOptNewActivity.this, null,
								sTxt+StrUtil.format("\n%s",StrUtil.tr("注意: 检测到字符超出单元格长度限制已进行截断处理.")));
						return;
					}
					
					// For the formats listed here, a file at or above NEED_WARN_FILE_LEN adds a
					// warning that it cannot be imported back.
					if( ( exportOpt == 0 && fmtType == LengthUnitIds.FILE_TYPE_KML ) || fmtType == LengthUnitIds.FILE_TYPE_OVKML ||
							fmtType == LengthUnitIds.FILE_TYPE_GPX || fmtType == LengthUnitIds.FILE_TYPE_OVJSN ||
							fmtType == LengthUnitIds.FILE_TYPE_TXT || fmtType == LengthUnitIds.FILE_TYPE_CSV ){
						long lenSize = JNIOCommon.hgetfilelen64( StringUtil.toBytes(exportPath) );

						if(  lenSize >= JNIODef.NEED_WARN_FILE_LEN ){
							String sWarnSize = JNIOCommon.hfmtbytes( JNIODef.NEED_WARN_FILE_LEN );
							sTxt += "\n\n"+StrUtil.formatArgs(StrUtil.tr("警告\n检测到你导出的文件大小超过限制[%1大于或等于%2]，将无法导回到奥维程序！建议你分开导出。"), JNIOCommon.hfmtbytes(lenSize), sWarnSize );
						}
					}				
					
					oFun.showMsgBox(this, null, sTxt);
				}
			}
		}
	}
	
	/**
	 * Shares the file at shareIdx alone and sets shareStep to 1, so coming back to this screen
	 * calls shareNext through onResume and resumeShare.
	 */
	void sendNextAttachment()
	{
		if( shareFiles != null && shareFiles.length > shareIdx ){
			String[] sArray = new String[]{shareFiles[shareIdx]};
			oFun.shareFileList(MapObjExportOptNewActivity.this, sArray,false);
			shareStep = 1;
		}
	}
	
	/**
	 * Writes ovobj, ovjsn, DJI kmz, gpx, plt and geojson through one native call. With machine
	 * codes on and compression off, a VcOvobjMacArgv carries machineOptIdx and the selected ids. A
	 * negative iFmt[0] means failure and the returned bytes are the error text, with empty text
	 * giving a generic message.
	 */
	boolean exportMapObj(){
		VcOvobjMacArgv macChoice = null;
		if( machineCodeCheck.isChecked() && !AppConfig.compressOvobj ){
			macChoice = new VcOvobjMacArgv();
			macChoice.iObjFlag = machineOptIdx;
			Long[] macIds = selectedMacIds.toArray(new Long[0]);	
			macChoice.idMac = oFun.toLongArray(macIds);
			macChoice.nMac = selectedMacIds.size();
		}

		int[] iFmt = new int[1];
		byte strFile[] = JNIOCommon.ExportMapObjToFile(objPtr, exportOption, macChoice, iFmt);
		
		if( iFmt[0] < 0 ){
			String sTxt = StringUtil.fromBytes(strFile);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, sTxt.isEmpty() ? StrUtil.tr("未知错误") : sTxt);
			return false;
		}		

		
		return true;
	}
	

	/**
	 * Same result convention as exportMapObj, adding cadArgv, sysCrs and the new-DXF flag from
	 * CadArgActivity.
	 */
	boolean exportCad(){
		int[] iFmt = new int[1];
		byte strFile[] = JNIOCommon.ExportMapObjToFileCad(objPtr, exportOption, cadArgv, sysCrs, useNewDxf, iFmt);
		
		if( iFmt[0] < 0 ){
			String sTxt = StringUtil.fromBytes(strFile);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, sTxt.isEmpty() ? StrUtil.tr("未知错误") : sTxt);
			return false;
		}		
		
		return true;
	}
	
	/**
	 * Writes KML-family files with the comment, attachment and attachment-folder settings in
	 * vcKmlOpt; failure is reported as in exportMapObj.
	 */
	boolean exportKml(VcKmlEncodeOpt vcKmlOpt){
		int[] iFmt = new int[1];
		byte strFile[] = JNIOCommon.ExportMapObjToFileKmlKmz(objPtr, exportOption, vcKmlOpt,iFmt);
		
		if( iFmt[0] < 0 ){
			String sTxt = StringUtil.fromBytes(strFile);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, sTxt.isEmpty() ? StrUtil.tr("未知错误") : sTxt);
			return false;
		}		
		
		return true;
	}
	
	/**
	 * Writes shapefiles with the sysCrs chosen in PrjSysSetActivity; failure is reported as in
	 * exportMapObj, and doExportFile adds its own toast.
	 */
	boolean exportShp(){
		int[] iFmt = new int[1];
		byte strFile[] = JNIOCommon.ExportMapObjToFileShp(objPtr, exportOption, sysCrs, iFmt);

		if( iFmt[0] < 0 ){
			String sTxt = StringUtil.fromBytes(strFile);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, sTxt.isEmpty() ? StrUtil.tr("未知错误") : sTxt);
			return false;
		}

		return true;
	}

	/**
	 * Writes TXT or CSV with the columns, plane-coordinate settings and lat/lng format from
	 * SetExportItemActivity; iRet is the coordinate type and idObj comes from the intent.
	 */
	boolean exportCsv(int iRet){
		int[] iFmt = new int[1];
		
		byte strFile[] = JNIOCommon.ExportMapObjToFileTxtCsv(objPtr, exportOption, planeCoordCfg, valueList, llFmt, iRet, idObj, iFmt);

		if( iFmt[0] < 0 ){
			String sTxt = StringUtil.fromBytes(strFile);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, sTxt.isEmpty() ? StrUtil.tr("未知错误") : sTxt);
			return false;
		}

		return true;
	}
	
	/**
	 * Does nothing without a dialog. Otherwise stops the timer, releases keep-screen-on and closes
	 * the dialog; with bCancel it sets syncInfo.iExit, which makes fetchNextJson stop and later
	 * setStatus calls report -2.
	 */
	void dismissProgress(boolean bCancel){
		if( progressDlg != null ){
			oFun.setKeepScreenOn(AppConfig.mainActivity, false);
			repeatTimer.stop();
			progressDlg.dismiss();
			progressDlg = null;
			
			if( bCancel ){
				syncInfo.iExit = 1;
			}
		}
	}
	
	/**
	 * Shows one progress dialog at a time and keeps the screen on; its cancel button dismisses
	 * with cancel, stops the timer and closes the plugin output file.
	 */
	void showProgress( String sTitle, String sMsg ){
		if( progressDlg != null )return;
		
		oFun.setKeepScreenOn(AppConfig.mainActivity, true);
		
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissProgress(true);
				MapObjExportOptNewActivity.this.repeatTimer.stop();
				endConversion();
			}				
		};
		
		progressDlg = oFun.showProgressDialog(this, sTitle, sMsg, listener, StrUtil.tr("取消"));
	}
	
	/**
	 * With bInit, creates a WebView with JavaScript and DOM storage on, file access allowed and
	 * file-URL cross access off, then loads sPage. Conversion begins only in onPageFinished, after
	 * the plugin page has loaded, since each step calls its ov_change function.
	 */
	public void loadWebPage(boolean bInit, String sPage){
		if( bInit ){
			webView = new WebView(this);
			
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
			
			webView.setWebViewClient(new WebViewClient() {  
			    @Override  
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    }  
			    @Override  
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        return super.shouldOverrideUrlLoading(view, url);
			    }  
			    @Override  
			    public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view, url);
			    	// A fresh syncInfo resets progress, status and the cancel flag before
			    	// beginConversion reads it. With an output file open the run starts with the
			    	// begin flag step; otherwise it goes straight to the first object.
			    	syncInfo = new VcExtSyncInfo();		
			    	beginConversion();
			    	    	
			    	// The parameter is read once per page load and passed to each flag call.
			    	pluginParam = ViewUtil.getText( pluginParamEdit );
			    	
			    	if( fpHandle != 0 ){
			    		sendFuncFlagStep();
			    	}else{
			    		fetchNextJson();
			    	}
			    }  
			}); 
			
			webView.setWebChromeClient(chromeClient);
		}
		
		if( sPage != null ){
			webView.loadUrl(sPage);
		}
	}
	
	/**
	 * Shows console messages as JavaScript error dialogs, sets AppConfig.jsOk false and notifies
	 * the app; messages other than "ov_main is not defined" get the line number appended. Alerts
	 * are shown natively and confirmed at once so the page continues.
	 */
	public ChromeClientHandler chromeClient =  new ChromeClientHandler(this){
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String sTxt = consoleMessage.message();
            if( false == sTxt.contains("ov_main is not defined") ){
                sTxt = StrUtil.format("%s, mLineNumber : %s",consoleMessage.message(),consoleMessage.lineNumber());
            }
            oFun.showMsgBox(MapObjExportOptNewActivity.this, StrUtil.tr("发生JavaScript异常"), sTxt);
            AppConfig.jsOk = false;
            oFun.notifyJsError();
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Context context = view.getContext() ;
            oFun.showAlert(context, null, message, null);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view , title);
        }
    };
	
	/**
	 * Needs objPtr and syncInfo. InitOhqPlugin prepares the tree and returns the object count for
	 * the progress text; a pendingUrl opens the plugin output file, and fpHandle then decides
	 * between writing to that file and writing back into the objects. Starts the 500 ms poll and
	 * the progress dialog.
	 */
	private void beginConversion(){
		if( objPtr == 0 || syncInfo == null ) return;
		
		syncInfo.iTotal = JNIOCommon.InitOhqPlugin(objPtr);
		if( pendingUrl != null ){
			fpHandle = JNIOCommon.GetfpPlugin(StringUtil.toBytes(pendingUrl));
		}else{
			fpHandle = 0;
		}
		repeatTimer.start(500, 500);
		
		showProgress(StrUtil.tr("转换进度"),StrUtil.tr("正在转换进度"));		
	}
	
	/**
	 * Closes the output file and zeroes fpHandle; a second call does nothing.
	 */
	private void endConversion(){
		if( fpHandle != 0 ){
			JNIOCommon.ClosefpPlugin();
			fpHandle = 0;
		}
	}
	
	/**
	 * Polls the status written by the JavaScript callbacks. Status 0 shows "current/total", such
	 * as "3/10". A negative status shows a failure toast, cancels and closes. A positive status
	 * ends the run: without an output file the objects were rewritten in place, so doExportFile
	 * now writes them; with a file and nonzero iMode a result toast is shown.
	 */
	@Override
	public void onTimer(RepeatTimer timer) {
		if( syncInfo.iStatus == 0 ){
			if( syncInfo.iTotal > 0 ){
				String sTxt = StrUtil.format("%d/%d", syncInfo.iCur,syncInfo.iTotal);
				progressDlg.setMessageText(sTxt);
				progressDlg.refresh();
			}
		}else if( syncInfo.iStatus < 0 ){
			oFun.showToast(this, StrUtil.tr("操作失败"));
			dismissProgress(true);
			stopConversion();
		}else{
			dismissProgress(false);
			if( fpHandle == 0 ){
				doExportFile();
			}else{
				if( curPlugin.iMode != 0 ){
					oFun.showToast(this,StrUtil.tr(syncInfo.iStatus >= 0 ? "操作成功" : "操作失败"));
					boolean forceCancel =  syncInfo.iStatus >= 0 ? false:true;
					dismissProgress(forceCancel);
				}
			}
			endConversion();
		}
		
	}

	/**
	 * Continues one-by-one sharing when the screen returns after sendNextAttachment; moving to
	 * step 2 keeps a second resume from repeating it.
	 */
	void resumeShare(){
		if( shareStep == 1 ){
			shareStep = 2;
			shareNext();
		}
	}
	
	/**
	 * Stops polling and closes the output file after a failed run.
	 */
	void stopConversion(){
		repeatTimer.stop();
		endConversion();
	}
	
	/**
	 * Advances shareIdx and offers the next file. For five files, -1 becomes 0 and the first is
	 * sent at once; each later return asks share or skip for indexes 1 to 4; reaching 5 sets
	 * shareEndIdx and shows the done toast. Skip calls shareNext again without sending.
	 */
	void shareNext(){
		if( shareIdx <= shareEndIdx ){
			return;
		}

		if( shareFiles == null || shareFiles.length == 0 ){
			return;
		}

		shareIdx++;

		if( shareIdx >= shareFiles.length ){
			shareIdx = shareEndIdx;
			oFun.showToast(MapObjExportOptNewActivity.this, StrUtil.format("%s", StrUtil.tr("发送完成")));
			return;
		}

		if( shareIdx == 0 ){
			sendNextAttachment();
			return;
		}

		String sTxt = StrUtil.formatArgs(StrUtil.tr("要继续分享第%1个附件吗？"), shareIdx+1);

		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendNextAttachment();
			}				
		};

		DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					DialogInterface dialog,
					int which) {
				shareNext();
			}
		};

		oFun.showThreeButtonDialog(MapObjExportOptNewActivity.this,
				null, sTxt, listener, StrUtil.tr("分享"),listener1,StrUtil.tr("跳过"),null,null);

	}

	/**
	 * Output path for plugins that write a file (nonzero iMode), null when the plugin converts the
	 * objects in place; if set but no file handle opens, setStatus fails the run with -3.
	 */
	String pendingUrl = null;
	int jsRequestCode = 111;
	/**
	 * Typed plugin parameter, read in onPageFinished.
	 */
	String pluginParam = "";
	
	/**
	 * Turns a step result into syncInfo.iStatus for onTimer. Checks run in order: a pending output
	 * path with no open file gives -3, a cancel gives -2, then 0 gives 1 (finished) and a negative
	 * value gives -1. A positive iRet such as 1 leaves the status unchanged, so a running job
	 * stays at 0 and only the abort checks apply.
	 */
	void setStatus( int iRet ){
		if( pendingUrl != null && fpHandle == 0 ){
			syncInfo.iStatus = -3;
			return;
		}
		
		if( syncInfo.iExit != 0 ){
			syncInfo.iStatus = -2;
			return;
		}
		
		if( iRet <= 0 ){
			syncInfo.iStatus = iRet >= 0 ? 1 : -1;
		}
	}
	
	/**
	 * Asks native code for the object at syncInfo.iCur as JSON and passes it to ov_change. The
	 * reply "1" counts that object as done without JavaScript, "0" ends the run successfully
	 * through setStatus(0), and text that does not parse fails the run.
	 */
	private void fetchNextJson(){
		if( syncInfo.iExit != 0 ){
			return;
		}
		String json = JNIOCommon.GetJsonForMapObj(syncInfo.iCur);
		if( json.equals("1") ){
			onFlagDone();
			return;
		}else if( json.equals("0") ){
			setStatus(0);
			return;
		}
		
		try {
        	JSONObject jsonObject = new JSONObject(json);
        	evalChangeJs(jsonObject);
	      } catch (JSONException e) {
	    	  e.printStackTrace();
	    	  setStatus(-1);
	      }
	}
	
	/**
	 * Sends a func_flag object plus pluginParam as a second, double-quoted argument; the reply
	 * goes to onFuncResult.
	 */
	private void evalFuncJs( JSONObject changeParam ){
		webView.evaluateJavascript("javascript:ov_change(" + changeParam + ",\"" + pluginParam + "\")", value -> onFuncResult(value));
	}
	
	/**
	 * Sends one object's JSON to ov_change; the reply goes to onChangeResult.
	 */
	private void evalChangeJs( JSONObject changeParam ){
		webView.evaluateJavascript("javascript:ov_change(" + changeParam + ")", value -> onChangeResult(value));
	}
	
	/**
	 * With an output file, brackets the object loop with flag calls: at iCur 0 it sends func_flag
	 * "begin", at or past the native object count it sends "end", and in between it fetches the
	 * next object. Each flag reply is written to the file and followed by fetchNextJson.
	 */
	private void sendFuncFlagStep(){
		jsRequestCode = 111;
		
		if( fpHandle != 0 ){
			try {
				JSONObject changeParam;
				if( syncInfo.iCur == 0 ){
					changeParam = new JSONObject().put("func_flag", "begin");
				}else if( syncInfo.iCur >= JNIOCommon.GetOhqPluginnObj() ){
					changeParam = new JSONObject().put("func_flag", "end");
				}else{
					fetchNextJson();
					return;
				}
				
				evalFuncJs(changeParam);
				
			} catch (JSONException e) {
		    	  e.printStackTrace();
		    	  setStatus(-1);
			}
		}
	}
	
	
	/**
	 * Starts a plugin run from the plugin's HTML page. iMode 0 needs a null sDefUrl and other
	 * modes a non-null one, so iMode 0 with a path, or iMode 1 without one, does nothing. A null
	 * page path from InitConvPluginHtml shows a failure toast.
	 */
	private void startConvPlugin( String sDefUrl ){
		if( curPlugin == null ){
			if( filteredPlugins == null ) return;
			curPlugin = filteredPlugins[pluginIdx];
		}
		
		if( curPlugin == null ) return;
		
		boolean bOk = curPlugin.iMode == 0 || sDefUrl != null;
		
		if( curPlugin.iMode == 0 && sDefUrl != null ){
			bOk = false;
		}
		
		if( bOk ){
			String sUrl = JNIOCommon.InitConvPluginHtml( curPlugin, 1 );
			if (sUrl == null) {
				oFun.showToast(MapObjExportOptNewActivity.this, StrUtil.tr("操作失败"));
				return;
			}
			
			pendingUrl  = sDefUrl;
			loadWebPage(true,"file://"+sUrl);
		}
	}
	
	private void showError( String sMsg ){
		oFun.showToast(this, sMsg);
	}
	
	/**
	 * Handles a flag reply. evaluateJavascript returns JSON text, so an undefined result arrives
	 * as "null" and fails the run; an object with iRet is a plugin error whose strErr is shown.
	 * Another object is written to the output file, and text that is not a JSON object, such as a
	 * quoted string, goes to handleRawFunc.
	 */
	private void onFuncResult( String jsonString ){
		if( jsonString == null || jsonString.equals( "null" ) ){
			setStatus( -1 );
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
	        
			if( jsonObject.has( "iRet" ) ){
	        	
	        	String sErr = jsonObject.optString("strErr", "Unknown error");
	        	
	        	showError(sErr);
	        	setStatus( -1 );
	        	return ;
	        }
			
			if( fpHandle != 0 ){
				writeAndQuery(jsonString);
	        }
			else{
				showError(StrUtil.tr("数据异常"));
	        	setStatus( -1 );
			}
	        
	    } catch (JSONException e) {
	        handleRawFunc(jsonString);
	    }
	}
	
	/**
	 * Writes the reply to the output file and moves on; a failure in either call is shown and
	 * fails the run.
	 */
	private void writeAndQuery( String jsonString ){
		try {
			JNIOCommon.ObjConvPluginFwrite(StringUtil.toBytes(jsonString));
			fetchNextJson();
		} catch (Exception e) {
			showError(StrUtil.tr("处理数据失败"));
			setStatus(-1);
		}
	}
	
	/**
	 * A JavaScript string comes back quoted and escaped, so removing the first and last character
	 * and unescaping restores the text the plugin returned before it is written. Only valid with
	 * an output file; it then advances iCur and runs the flag step.
	 */
	private void handleRawChange( String strJson ){
		if( fpHandle != 0 ){
			try {
				
				strJson = strJson.substring( 1, strJson.length()-1 );
				strJson = StringEscapeUtils.unescapeJava(strJson);
				JNIOCommon.ObjConvPluginFwrite(StringUtil.toBytes(strJson));
				
				syncInfo.iCur++;
				setStatus(1);
				sendFuncFlagStep();
			} catch (Exception e) {
				oFun.showToast(MapObjExportOptNewActivity.this, StrUtil.tr("数据格式异常"));
				setStatus( -1 );
			}
		}else{
			oFun.showToast(MapObjExportOptNewActivity.this, StrUtil.tr("数据异常"));
        	setStatus( -1 );
		}
	}
	
	
	/**
	 * Same unwrapping as handleRawChange for a flag reply, followed by fetchNextJson without
	 * advancing iCur.
	 */
	private void handleRawFunc( String strJson ){
		if( fpHandle != 0 ){
			try {
				
				strJson = strJson.substring( 1, strJson.length()-1 );
				strJson = StringEscapeUtils.unescapeJava(strJson);
				JNIOCommon.ObjConvPluginFwrite(StringUtil.toBytes(strJson));
				
				fetchNextJson();
			} catch (Exception e) {
				showError(StrUtil.tr("数据格式异常"));
        	    setStatus( -1 );
			}
		}
		else{
			showError(StrUtil.tr("数据异常"));
    	    setStatus( -1 );
		}
	}
	
	/**
	 * Handles the reply for one object: null fails, an object with iRet goes to onJsError, another
	 * object to handleJsonData, and text that does not parse to handleRawChange.
	 */
	private void onChangeResult( String jsonString ){
		if( jsonString == null || jsonString.equals( "null" ) ){
			setStatus(-1);
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);//能走这就表示是该有json
			if( jsonObject.has("iRet") ){
				onJsError(jsonObject);
				return;
			}
			
			handleJsonData(jsonString);
	        
	    } catch (JSONException e) {
	    	handleRawChange(jsonString);
	    }
	}
	
	private void onJsError(JSONObject jsonObject) {
		oFun.showToast(MapObjExportOptNewActivity.this, jsonObject.optString("strErr","Unknown error"));
    	setStatus(-1);
	}

	/**
	 * With an output file the JSON is appended to it; without one it replaces the object at iCur
	 * in the tree. Either way iCur advances and the next step runs, so each reply moves the loop
	 * by one object.
	 */
	private void handleJsonData(String jsonString) {
		try{
			if( fpHandle != 0 ){
				JNIOCommon.ObjConvPluginFwrite(StringUtil.toBytes(jsonString));
			}else{
				JNIOCommon.ObjConvPluginJsonTOMapObject(StringUtil.toBytes(jsonString),syncInfo.iCur);
			}
			syncInfo.iCur++;
			setStatus(1);
			if( fpHandle != 0 ){
				sendFuncFlagStep();
			}else{
				fetchNextJson();
			}
		}catch(Exception e){
			oFun.showToast(MapObjExportOptNewActivity.this, StrUtil.tr("处理数据失败"));
    	    setStatus(-1);
		}
	}
	
	/**
	 * State shared by the conversion callbacks and onTimer: syncInfo holds iCur, iTotal, iStatus
	 * (0 running, positive done, negative failed) and iExit, and fpHandle is nonzero while a
	 * plugin output file is open.
	 */
	VcExtSyncInfo syncInfo;
	RepeatTimer repeatTimer = new RepeatTimer(this);
	WebView webView;
	progressDlgType progressDlg = null;
	long fpHandle = 0;
	
	/**
	 * Counts an object that native code marked as finished and continues with the flag step or the
	 * next object.
	 */
	private void onFlagDone(){
		setStatus(1);
		syncInfo.iCur++;
		if( fpHandle != 0 ){
			sendFuncFlagStep();
		}else{
			fetchNextJson();
		}
	}

	/**
	 * Without extras the fields keep their defaults, so objPtr stays 0 and the export steps return
	 * early.
	 */
	void readIntentExtras() {
		Intent intent = this.getIntent();
		BaseBundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

		this.objPtr = extras.getLong("lpObjItem");
		this.objType = extras.getInt("iObjType");
		this.bShare = extras.getBoolean("bShareToThreePart", false);
		this.idObj = extras.getInt("idObj");
	}

	/**
	 * Sets texts from bShare, which readIntentExtras must set first; compressCheck takes
	 * AppConfig.compressOvobj before its listener is attached.
	 */
	void initViews() {
		ViewUtil.setText(titleText, StrUtil.tr("导出选项"));
		ViewUtil.setText(closeBtn, StrUtil.tr("关闭"));
		ViewUtil.setText(hintText, StrUtil.tr("导出路径请到\"更多-->设置-->高级功能-->数据存储卡\"查看"));
		hintText.setVisibility(this.bShare ? View.GONE : View.VISIBLE);
		ViewUtil.setText(fileTypeLabel, StrUtil.tr("文件类型"));
		ViewUtil.setText(exportCommentCheck, StrUtil.tr("导出备注"));
		ViewUtil.setText(encryptCheck, StrUtil.tr("加密"));
		ViewUtil.setText(separateDirCheck, StrUtil.tr("将附件导出至独立文件夹"));
		ViewUtil.setText(perLabelDirCheck, StrUtil.tr("每个标签独立文件夹"));
		ViewUtil.setText(attachCheck, StrUtil.tr("导出标签附件"));
		ViewUtil.setText(pwdLabel, StrUtil.tr("密码"));
		ViewUtil.setText(pwdConfirmLabel, StrUtil.tr("确认密码"));
		ViewUtil.setText(sendMailBtn, StrUtil.tr("发送邮件"));
		ViewUtil.setText(saveBtn, StrUtil.tr(this.bShare ? "分享" : "保存到文件"));
		ViewUtil.setText(pluginLabel, StrUtil.tr("对象转换插件"));
		ViewUtil.setText(pluginParamLabel, StrUtil.tr("参数"));
		ViewUtil.setText(coordTypeLabel, StrUtil.tr("坐标类型"));
		ViewUtil.setText(cadVerLabel, StrUtil.tr("兼容版本"));
		ViewUtil.setText(compressCheck, StrUtil.tr("压缩格式"));
		ViewUtil.setText(machineCodeCheck, StrUtil.tr("指定机器码"));
		ViewUtil.setText(machineCodeOptLabel, StrUtil.tr("指定机器码导出选项"));
		ViewUtil.setText(exportOptLabel, StrUtil.tr("导出选项"));
		compressCheck.setChecked(AppConfig.compressOvobj);
		ViewUtil.setHint(pwdConfirmEdit, StrUtil.tr("请输入"));
		ViewUtil.setHint(pwdEdit, StrUtil.tr("请输入"));
		ViewUtil.setText(exportOptBtn, exportOptNames[exportOptIdx]);
	}

	/**
	 * Builds a comma-separated list of type names from value, passing value masked by each bit
	 * below CNT_OBJ_TYPE_BIT_OBJ to ConvTypeBitToObjType. A zero type with bit value 32 or 64 is
	 * named as type 7 with or without names shown; other zero types add nothing.
	 */
	String describeTypes(int value) {
		StringBuilder sb = new StringBuilder();
		for (int bit = 0; bit < JNIODef.CNT_OBJ_TYPE_BIT_OBJ; bit++) {
			int it = 1 << bit;
			int rt = value & it;
			int objType = JNIOMapSrvFunc.ConvTypeBitToObjType(rt);
			String tmp = "";
			if (objType == 0) {
				if (rt == 32) {
					tmp = StrUtil.format("%s(%s)", TimeUtil.getObjTypeName(7), StrUtil.tr("显示名称"));
				}
				if (rt == 64) {
					tmp = StrUtil.format("%s(%s)", TimeUtil.getObjTypeName(7), StrUtil.tr("不显示名称"));
				}
			} else {
				tmp = TimeUtil.getObjTypeName(objType);
			}
			if (!tmp.isEmpty()) {
				if (sb.length() != 0) {
					sb.append(", ");
				}
				sb.append(tmp);
			}
		}

		return sb.toString();
	}

	/**
	 * Returns true when fmtFlag is 0 or holds each present type bit after clearing 0x80, plus 1
	 * for CAD or 0x60 otherwise. Else it names accepted and dropped types, offers to continue with
	 * prepareExport and returns false. With fmtFlag 17 and enableFlag 6, 17|6 = 23 differs from
	 * 17, so ~17 & 6 = 6 are the dropped bits.
	 */
	boolean checkExportAllowed(int fmtFlag, int enableFlag,
			String formatName, boolean isCad) {
		enableFlag = (isCad ? (enableFlag & (~1)) : (enableFlag & (~0x60))) & (~0x80);
		DialogInterface.OnClickListener onConfirm = (dialog, which) -> prepareExport();
		if (fmtFlag != 0 && (fmtFlag | enableFlag) != fmtFlag) {
			int goodTypeFlag = fmtFlag;
			int badTypeFlag = (~fmtFlag) & enableFlag;
			String goodTypeStr = describeTypes(goodTypeFlag);
			String badTypeStr = describeTypes(badTypeFlag);
			String tmp = StrUtil.formatArgs(StrUtil.tr("%1文件只支持导出[%2]对象, 此次导出[%3]对象将被忽略"), new Object[]{formatName,
					goodTypeStr, badTypeStr});
			oFun.showConfirm(this, null, tmp + StrUtil.format("\n%s", StrUtil.tr("确定要继续吗？")), onConfirm);
			return false;
		}
		return true;
	}

	/**
	 * Third step, picking the extra settings screen: CAD formats open CadArgActivity with the
	 * tree's centre and bounds, TXT and CSV open SetExportItemActivity with items for the object
	 * type, shp checks comment lengths and opens the CRS screen, and other formats go straight to
	 * restartExport. Child screens return through onActivityResult, which calls restartExport.
	 */
	void prepareExport() {
		if (objPtr == 0) {
			return;
		}
		int fmtType = exportFormatTypes[formatIdx];
		if( fmtType == LengthUnitIds.FILE_TYPE_DXF || fmtType == LengthUnitIds.FILE_TYPE_DWG ){
			VcLatLngExt vcLatLng = JNIOCommon.GetObjItemTreeBoxPoint(objPtr, true);
			double[] dMinLng = new double[1];
			double[] dMaxLng = new double[1];
			double[] dMinLat = new double[1];
			double[] dMaxLat = new double[1];
			JNIOCommon.GetObjItemLngSize(objPtr, dMinLng, dMaxLng, dMinLat, dMaxLat);
			Bundle bundle = new Bundle();
			bundle.putBoolean("bExportOut", true);
			bundle.putSerializable("oCenterLl", vcLatLng);
			bundle.putSerializable("dLngMin", dMinLng[0]);
			bundle.putSerializable("dLngMax", dMaxLng[0]);
			bundle.putSerializable("dLatMax", dMaxLat[0]);
			bundle.putSerializable("dLatMin", dMinLat[0]);
			ViewUtil.startActivityForResult(this, CadArgActivity.class, REQ_CAD_ARGV, bundle);
			return;
		}
		if( fmtType == LengthUnitIds.FILE_TYPE_TXT || fmtType == LengthUnitIds.FILE_TYPE_CSV ){
			// TXT always builds items for type 7 and CSV for csvType; idObj != 0 is passed as a
			// flag.
			ArrayList<sDataObject> sArray =	SetExportItemActivity.BuildExportItems( 
					fmtType == LengthUnitIds.FILE_TYPE_TXT ? 7 : csvType, fmtType == LengthUnitIds.FILE_TYPE_TXT, 
					idObj != 0, 0 );
			
			if( sArray.isEmpty() ){
				oFun.showToast(this, StrUtil.tr("未知错误"));
				return;
			}
			
			Bundle bundle = new Bundle();
			OvSerializableArray.putSerializableArray(bundle, "saExportItem", sArray.toArray(new sDataObject[0]));
			bundle.putBoolean("bGetLlFmt", true);
			bundle.putLong("lObjItem", objPtr);
			bundle.putBoolean("bGetLlType", false);
			
			String comment = StrUtil.format("%s:\n 1. %s\n 2. %s", StrUtil.tr("提示"), 
					StrUtil.tr("导入与导出时条目需要一一对应, 因此不建议调整顺序"), 
					StrUtil.tr("导入时, 备注列及后面的列都会解析为备注, 因此备注相关的列建议放在最后项"));
			bundle.putString("sExportComment", comment);
			
			ViewUtil.startActivityForResult(this, SetExportItemActivity.class, REQ_EXPORT_ITEM, bundle);
			return;
		}
		// Comments longer than MAX_COMMENT_SIZE must be cut for shp, so the user confirms the
		// truncation before the CRS screen opens.
		if( fmtType == LengthUnitIds.FILE_TYPE_SHP ){
			long lObjPtr = objPtr;
			int[] errItem = new int[1];
			byte[] bComment = JNIOMapSrv.CheckMapObjCommentSize(lObjPtr, errItem);
			
			if( errItem[0] > 0 ){
				DialogInterface.OnClickListener truncateListener = (dialog, which)->{
					showCrsSelect(lObjPtr);
				};
				oFun.showConfirm(this,null,
						StrUtil.formatArgs(StrUtil.tr("以下对象的备注长度大于%1，超出shp格式限制，是否将其裁切并继续？\n%2"),
								JNIODef.MAX_COMMENT_SIZE, StringUtil.fromBytes(bComment)),
						truncateListener
						);
				return;
			}

			showCrsSelect(lObjPtr);
			return;
		}
		restartExport();
	}
	/**
	 * Takes the bit for fmtType from its position in pluginTypeMasks and lists "not used" plus
	 * each plugin whose iPluginType has that bit; a format absent from the array gets only "not
	 * used". The selection resets to 0 on each call unless lastPluginName matches, so a
	 * refreshControls call from another control drops the plugin choice.
	 */
	private void updatePluginChoices(int fmtType) {
		int iMask = 0;
		for( int i = 0; i < pluginTypeMasks.length; i++  ){
			if( pluginTypeMasks[i] == fmtType ){
				iMask = 1 << i;
				break;
			}
		}
		
		ArrayList<String> pluginNameList = new ArrayList<>();
		ArrayList<VcObjConvPlugin> pluginItemList = new ArrayList<>();

		pluginNameList.add( StrUtil.tr( "不使用" ) );
		pluginItemList.add(null);

		for( VcObjConvPlugin plugin : allPlugins ){
			if( iMask == 0 )break;
			if( (plugin.iPluginType & iMask) == 0 )continue;
			pluginNameList.add(StringUtil.fromBytes(plugin.strName));
			pluginItemList.add( plugin );
		}

		pluginNames = pluginNameList.toArray(new String[]{});
		this.pluginIdx = 0;

		if( pluginNameList.size() != 1 && !lastPluginName.isEmpty() ){
			for( int i = 0; i < this.pluginNames.length; i++ ){
				String sTmp = this.pluginNames[i];
				if( lastPluginName.equals(sTmp) ){
					this.pluginIdx = i;
					break;
				}
			}
			lastPluginName = "";
		}

		this.filteredPlugins = pluginItemList.toArray(new VcObjConvPlugin[]{});
		curPlugin = this.filteredPlugins[pluginIdx];
		ViewUtil.setVisibility(pluginParamLayout, View.GONE);
		ViewUtil.setText(pluginBtn, this.pluginNames[pluginIdx]);
		// The parameter row follows curPlugin, the plugin at pluginIdx.
		if( curPlugin != null && pluginIdx != 0 ){
			ViewUtil.setVisibility(pluginParamLayout, curPlugin.iParam == 1 ? View.VISIBLE : View.GONE);
			if( curPlugin.iParam == 0 ){
				ViewUtil.setText(pluginParamEdit,"");
			}
		}
		else{
			ViewUtil.setVisibility(pluginParamLayout, View.GONE);
			ViewUtil.setText(pluginParamEdit,"");
		}
	}
	/**
	 * Public static, so the machine-code list belongs to the class rather than to one screen.
	 */
	static public ArrayList<Long> selectedMacIds = null;
	/**
	 * Order defines formatIdx and formatNames; the first entry, ovobj, is the default format.
	 */
	static public int[] exportFormatTypes = {
		LengthUnitIds.FILE_TYPE_OVOBJ, 
		LengthUnitIds.FILE_TYPE_OVJSN, 
		LengthUnitIds.FILE_TYPE_GEOJSON, 
		LengthUnitIds.FILE_TYPE_OVKML, 
		LengthUnitIds.FILE_TYPE_OVKMZ, 
		LengthUnitIds.FILE_TYPE_DJI_KMZ, 
		LengthUnitIds.FILE_TYPE_GPX, 
		LengthUnitIds.FILE_TYPE_PLT,
		LengthUnitIds.FILE_TYPE_DXF, 
		LengthUnitIds.FILE_TYPE_DWG, 
		LengthUnitIds.FILE_TYPE_TXT, 
		LengthUnitIds.FILE_TYPE_CSV, 
		LengthUnitIds.FILE_TYPE_SHP, 
	};
}
