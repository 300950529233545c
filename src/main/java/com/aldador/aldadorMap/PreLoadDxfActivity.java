/*
 * Parses a DXF or DWG file in the background, then hands the result to a CAD editor, to a map
 * import or back to the caller. The user sets two merge toggles; the Start button or an action row
 * then starts a repeating timer and a thread running parseDxf. The thread writes parseState and
 * the native progress counters, and each timer tick runs pollParseProgress to update the progress
 * dialog. When parsing ends with content, openNextStep picks the destination from openForCadTool
 * and useCadTool. A result for request code 3 passes the returned handle on to the object import
 * screen.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

// dxf参数
public class PreLoadDxfActivity extends BaseActivity2 
									implements View.OnClickListener,
									CountdownTimer.Callback,
									SlipButton.OnSlipChangeListener,
									OnItemActionListener 
{
	TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;
	
	String filePath = null;
	String fileName = null;
	int parseState = 0; // 0：没开始, 2 : 分析进行中, -1/-2 : 解析错误, 3: 解析完成
	/**
	 * Native handle to the parsed data. parseDxf creates it for each parse, and the unit
	 * conversion or a result for request code 3 can replace it.
	 */
	long dxfHandle = 0;
	boolean openForCadTool = false;
	boolean isDxf = true;
	/**
	 * False sends the parse to CadToolActivity; true loads it onto the map and opens
	 * CadArgImportActivity. The action rows set it.
	 */
	boolean useCadTool = false;
	
	ArrayList<ListItem> rows = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	MessageDialog progressDialog = null;

	
	String parseError = null; //错误信息
	
	/**
	 * Color model reported by the decoder, passed on as iDxfBgClrModel.
	 */
	int colorModel = 0;
	/**
	 * Server time when parsing began; 0 turns off the elapsed-time suffix in the progress text.
	 */
	int startTime = 0;
	CountdownTimer timer = new CountdownTimer();
		
	boolean mergeContinueLine = true; //合并连续线段
	boolean mergeLine = true; ///合并相邻等距的多段线(轨迹点少于10)
	
	/**
	 * False from Start until the parse ends with nothing to import, is cancelled, or a result
	 * comes back. While it is false, the toggles and action rows are ignored.
	 */
	boolean clickEnabled = true; //点击开关

	String parseDxf()
	{
		// Runs on the parse thread. The merge flags are read at this point, so a toggle changed
		// later affects only the next parse.
		dxfHandle = JNIOmShare.NewGroupItem(0);
		startTime = JNIOmClient.GetSrvTime();
		byte[] bDxf = StringUtil.toBytes(filePath);
		String pathExt = JNIOCommon.GetPathNameExt(filePath);
		
		
		VcMixDataIntTxt oResult = new VcMixDataIntTxt();
		int[] oUseModel = {0};
		// On failure the decoder's own message is preferred; otherwise a generic message is filled
		// with the extension from GetPathNameExt.
		if (!JNIOCommon.DxfFileDecode2(bDxf, dxfHandle, oResult, mergeContinueLine, mergeLine, oUseModel)) {
			startTime = 0;
			
			JNIOMapLib.DeleteDxf();
			if( oResult.strData != null && !oResult.strData.isEmpty() )
				return oResult.strData;
			else
				return StringRes.fillArgs(StringRes.translate("无效的'%1'文件"), pathExt);
		}
		// Success returns null; pollParseProgress then uses the progress value to decide whether
		// anything was imported.
		colorModel = oUseModel[0];
		JNIOMapLib.DeleteDxf();
		if( oResult.strData != null && !oResult.strData.isEmpty() )
		{
		}
		
		return null;
	}
    
	void startParse()
	{
		if( null == filePath )
			return;
		
		fileName= JNIOCommon.GetPathFileName(filePath);
		
		// Resets the shared exit flag, object count and progress, so the poll does not read values
		// left by an earlier or cancelled run.
		JNIOVar.SetExitFlagImpex(0);
		JNIOVar.SetCntAddImpex(0);
		JNIOVar.SetProgressImpex(0.0);
		
		parseState = 0;
		showProgress(StringRes.translate("解析文件"), StringRes.translate("正在解析文件"));
		
		String strProgess = StringRes.format("%s ... ", StringRes.translate("正在读取文件"));
		if( null != progressDialog )
		{
			progressDialog.updateMessage( strProgess);
			progressDialog.refreshView();
		}
		
		new Thread() {
			public void run() {
				// parseState is how this thread reports to pollParseProgress: 2 while running,
				// then 3 on success.
				parseState = 2;
				
				parseError = parseDxf();
				if( parseError != null )
				{
					// The message is compared with the translated unknown-error text to choose -1
					// or -2; the poll treats both the same way.
					parseState = parseError.equals(StringRes.translate("未知错误")) ?-1 : -2;
				}
				else
				{
					parseState = 3;
				}
			}
		}.start();
	}

	boolean initBundleData() 
	{
		Bundle bundle = getIntent().getExtras();
		if (null == bundle) {
			LogUtil.error(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		
		filePath = bundle.getString("strPath");
		openForCadTool = bundle.getBoolean("bOpenForCadTool");
		isDxf = bundle.getBoolean("bDxf");
		
		return true;
	}
	
	protected void initCadTool()
	{
		int[] iWidthHeight = oFun.getWindowSize(this);//获取当前窗口大小
        JNIOCommon.InitCadTool(iWidthHeight[0],iWidthHeight[1]);
	}
	
	void updateTitle()
	{
		ViewUtil.setText(titleText, StringRes.translate(isDxf?"读取dxf文件" : "读取dwg文件"));
	}
	
	public void pollParseProgress() 
	{
		// After dismissProgress the dialog is null, so every later tick returns here. The timer
		// keeps running in state 3, and this check keeps a finished parse from being handled
		// twice.
		if (null == progressDialog)
			return;
		
		if (0 == parseState)
		{
			return;
		}
		
		// A set exit flag means the user cancelled, so the thread's outcome is ignored.
		if (0 != JNIOVar.GetExitFlagImpex())
			return;

		String strAct = "";
		double fProgress = JNIOVar.GetProgressImpex();
		int iCntAdd = JNIOVar.GetCntAddImpex();
		if( 3 == parseState )
		{
			startTime = 0;
			dismissProgress();
			// A progress of zero after success counts as nothing imported: clicks are re-enabled
			// and a notice is shown instead of continuing.
			if( fProgress > 0 ) /////要考虑单位是否为毫米 是则提问用户
			{
				if( JNIOCommon.IsDxfBoxMillimeterUnit() )
				{
					final PreLoadDxfActivity activity = this;
					oFun.showChoiceDialog(PreLoadDxfActivity.this, null, StringRes.translate("该数据可能是毫米为单位，是否将其转化成米？"),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The conversion returns a new handle that replaces dxfHandle;
									// either answer continues to openNextStep.
									dxfHandle = JNIOCommon.SetObjItemMeterUint(dxfHandle);
									activity.openNextStep();
								}
							}, StringRes.translate("是"),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.openNextStep();
								}
							}, 
							StringRes.translate("否"));
				}
				else
				{
					openNextStep();
				}
			}
			else
			{
				clickEnabled = true;
				if( parseError != null )
					oFun.showAlert(PreLoadDxfActivity.this, null, parseError);
				else
					oFun.showAlert(PreLoadDxfActivity.this, null, StringRes.translate("没有可导入的对象"));
			}
		}
		else if( 2 == parseState )
		{
			if(fileName != null)
				strAct += StringRes.fillArgs(StringRes.translate("正在分析%1文件"), fileName) + "\n";
			
			// For example, a progress of 0.4567 reads as 45.67%, followed by the count of parsed
			// objects.
			strAct += StringRes.format("%s%.2f%%", StringRes.translate("进度"), fProgress * 100);
			strAct += "," + StringRes.fillArgs(StringRes.translatePlural("已解析%1个对象", iCntAdd), iCntAdd);
			
			// At exactly 1 the text switches to an optimising notice, and the elapsed time is
			// still appended.
			if( 1 == fProgress )
			{
				strAct = StringRes.translate("正在优化CAD数据");
			}
			
			
			if( startTime > 0 )
			{
				int cost = JNIOmClient.GetSrvTime() - startTime;
				strAct += StringRes.format("(%s:%d)", StringRes.translate("耗时"), cost);
			}
			
			
			if (null != progressDialog) {
				progressDialog.updateMessage( strAct);
				progressDialog.refreshView();
			}
		}
		else if( -1 == parseState || -2 == parseState )
		{
			startTime = 0;
			// Errors stop the timer here, and closing the error dialog finishes the activity.
			timer.stop();
			dismissProgress();
			final PreLoadDxfActivity activity = this;
			oFun.showButtonDialog(this, null,
					parseError,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					},
					StringRes.translate("关闭"));
		}
	
	}
	
	void openNextStep()
	{
		// When opened for the CAD tool, the parse result goes back to the caller instead of
		// starting another screen; the key spellings must match what the receiver reads.
		if( openForCadTool )
		{
			Bundle bundle = new Bundle();
			bundle.putInt("iDxfBgClrModel", colorModel);
			bundle.putLong("lLongData", dxfHandle);
			bundle.putBoolean("bSwitchMergeContinueLine", mergeContinueLine);
			bundle.putBoolean("bSwitechMergeLine", mergeLine);
			bundle.putBoolean("bNoUseCadTool", false);
		
			ViewUtil.finishWithResult(this, bundle);
		}
		else if( !useCadTool )
		{
			Bundle bundle = new Bundle();
			bundle.putInt("iDxfBgClrModel", colorModel);
			bundle.putLong("lLongData", dxfHandle);
			bundle.putBoolean("bSwitchMergeContinueLine", mergeContinueLine);
			bundle.putBoolean("bSwitechMergeLine", mergeLine);
			bundle.putBoolean("bNoUseCadTool", false);
			bundle.putString("strPath", filePath);
			// Request code 3 is shared with openArgImport, so onActivityResult handles both
			// screens the same way.
			ViewUtil.startForResult(this, CadToolActivity.class,3, bundle);
		}
		else
		{
			openArgImport();
		}
	}
	
	void openArgImport()
	{
		// The objects are loaded onto the map before the import screen opens.
		loadDxfToMap(); 
		JNIOCommon.SetDxfObjItemMainBox();
		
		Bundle bundle = new Bundle();
		bundle.putInt("iSrcWidth", oFun.getScreenSize(this)[0]);
		bundle.putInt("iSrcHeight", oFun.getScreenSize(this)[1]);
		bundle.putBoolean("bNoUseCadTool", true);
		ViewUtil.startForResult(this, CadArgImportActivity.class, 3, bundle);

	}
	
	protected void loadDxfToMap() 
	{
		// Clears the previous DXF items before loading; EndOpenFile runs only when LoadDxf reports
		// success.
		AppSettings.dxfItems.clear(); 
		AppSettings.dxfLoaded = false;
		if(JNIOMapSrv.LoadDxf(dxfHandle, colorModel))
		{
			JNIOMapSrv.EndOpenFile();
		}
	}
    
	public void dismissProgress() 
	{
		// 去掉进度对话框
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			startTime = 0;
		}
		// Clears the busy state even when no dialog was showing.
		oFun.setBusy(AppSettings.mainActivity, false);
	}
	
	public void buildMenu()
	{
		rows.clear();
		
		ListItem li;
		
		li = new ListItem(StringRes.format("CAD%s", StringRes.translate("选项")), -1);
		rows.add(li);
		
		// Both toggles start checked, matching the true defaults of mergeContinueLine and
		// mergeLine. onSlipChanged tells them apart by itemIds 1 and 2.
		li = new ListItem(StringRes.translate("合并连续线段"), 1);
		li.checked = true;
		li.editType = 2;
		li.slipListener = this;
		rows.add(li);
		
		li = new ListItem(StringRes.translate("合并相邻等距的多段线(轨迹点少于10)"), 2);
		li.checked = true;
		li.editType = 2;
		li.slipListener = this;
		rows.add(li);
		
		// The action rows, itemIds 3 and 4, appear only when not opened for the CAD tool; in that
		// mode the Start button is shown instead.
		if( !openForCadTool )
		{
			li = new ListItem(StringRes.translate("导入到简易CAD"), 3);
			li.actionText = li.title;
			li.editType = 64;
			li.actionListener = this;
			rows.add(li);
			
			li = new ListItem(StringRes.translate("导入到地图"), 4);
			li.actionText = li.title;
			li.editType = 64;
			li.actionListener = this;
			rows.add(li);
		}

		
		adapter.notifyDataSetChanged();
	}
	
	void showProgress(final String strTitle,final String strPrompt)
	{
		// Prevents a second dialog from stacking on top if a parse starts while one is still
		// shown.
		if( null != progressDialog )
			return;
		
		oFun.setBusy(AppSettings.mainActivity, true);
		
		final PreLoadDxfActivity activity = this;
		progressDialog = oFun.showButtonDialog(this, strTitle,
		strPrompt, 
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.dismissProgress();
				// Cancel asks the parse thread to exit and re-enables clicks.
				JNIOVar.SetExitFlagImpex(1);
				clickEnabled = true;
			}
		}, StringRes.translate("取消"));
	}
	
	void openObjImport(long aTrackPoints)
	{
		Bundle bundle = new Bundle();
		bundle.putLong("lpObjItem", aTrackPoints);
		bundle.putBoolean("bShowMerTip", false);
		bundle.putBoolean("bDeleteFile", false);
		bundle.putBoolean("bParsetCad", true);
		
		ViewUtil.start( this,MapObjImportActivity.class,bundle);
	}
	
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position,
			View view, ListItem li, Object data) 
	{
		if( !clickEnabled )
			return;
		
		int itemTag = li.itemId;
		if( 3 == itemTag )
		{
			useCadTool = false;
			initCadTool();
			// Both actions set the route, set up the CAD tool with the window size, then go
			// through the Start path so parsing begins the same way.
			onClick(rightButton);
		}
		else if( 4 == itemTag )
		{
			useCadTool = true;
			initCadTool();
			onClick(rightButton);
		}
	}

	@Override
	public void onTick(CountdownTimer timer) 
	{
		pollParseProgress();
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
    		return;

		// Any result not handled by ViewUtil re-enables clicks, even when it carries no bundle.
		clickEnabled = true;
    	Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
    	if( null == bundle )
    		return;
    	
    	if( 3 == requestCode )
    	{
    		// The returned handle replaces dxfHandle before the object import screen opens.
    		dxfHandle = bundle.getLong("lLongData");
    		openObjImport(dxfHandle);
    	}
    }

	@Override
	public void onClick(View v) 
	{
		if(v == leftButton)
		{
			finish();
		}
		else if( v == rightButton && 2 != parseState )
		{
			timer.setCallback(this);
			// The timer's ticks drive pollParseProgress through onTick.
			timer.start(500, 500);
			clickEnabled = false;
			startParse();
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// initBundleData already finishes the activity when the extras are missing.
		if( !initBundleData() )
			return;
		setContentView(R.layout.list_title_bar);
		titleText = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);

		updateTitle();
		rightButton.setOnClickListener(this);
		ViewUtil.setText(rightButton, StringRes.translate("开始"));
		leftButton.setOnClickListener(this);
		adapter = new ListItemAdapter(this, rows);
		listView.setAdapter(adapter);
		// INVISIBLE hides the button outside CAD-tool mode but keeps its space in the title bar.
		rightButton.setVisibility(openForCadTool?View.VISIBLE : View.INVISIBLE);
		
		buildMenu();
	}
	
	@Override
	protected void onDestroy() 
	{
		oFun.setBusy(AppSettings.mainActivity, false);
		// Stopping the timer ends polling once the screen is gone; the busy flag is cleared in
		// case a parse was still showing.
		timer.stop();
		super.onDestroy();
	}


	@Override
	public void onSlipChanged(View v, boolean checkState) 
	{
		if( !clickEnabled )
			return;
		
		SlipButton sb = (SlipButton)v;
		// The row is carried on the button's oData, and its itemId selects which merge flag the
		// next parse uses.
		ListItem li = (ListItem)sb.oData;
		li.checked = checkState;
		
		int tag = li.itemId;
		if( 1 == tag )
			mergeContinueLine = checkState;
		else if( 2 == tag )
			mergeLine = checkState;
		
		adapter.notifyDataSetChanged();
	}

}
