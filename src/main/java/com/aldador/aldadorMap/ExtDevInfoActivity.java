/*
 * Shows firmware and track-log details for the external device named by the "sDevName" intent
 * extra, and runs one device operation at a time on a background thread: query info (10), dump raw
 * sector data to a chosen file (11), extract tracks (12) or erase tracks (13). startOperation
 * records the operation, sets taskState to 1, disables the buttons, shows a progress dialog and
 * hands the work to runDeviceOperation. That worker moves taskState to 2, stores nResult (and
 * gpsHwInfo for a query), then sets it to 3. A 200 ms CountdownTimer calls onTimer, which polls
 * these shared fields: it shows read progress while extracting or dumping, renders the result once
 * the state is 3, and returns everything to idle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

// 外围设备信息页
public class ExtDevInfoActivity extends BaseActivity2 implements View.OnClickListener, CountdownTimer.Callback {
	//Tag
	TitleBar titleBar;
	Button btnExtract;
	Button btnDelete;
	Button btnDump;
	TextView tvInfo;
	TextView tvHwInfoL;
	TextView tvHwInfoR;
	TextView tvFullL;
	TextView tvFullR;
	TextView tvPointCntL;
	TextView tvPointCntR;

	//Data
	int nResult;
	String sDevName = null;
	SyncProgressDialog		progressDialog = null;
	
	CountdownTimer taskRunner = new CountdownTimer(this);
	VcGpsHwInfo gpsHwInfo;
	/**
	 * Written by runDeviceOperation on the worker thread and polled by onTimer and
	 * onCancelClicked, hence volatile; nResult and gpsHwInfo are set before it becomes 3, so
	 * readers that see 3 also see them.
	 */
	volatile int taskState = 0; //0:空闲 1:开始 2:进行中 3:完成
	int operation = 0; //0:无 10:查询信息 11:导出原始数据 12:提取轨迹 13:删除轨迹
	String file = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning before setContentView means no views, run flag or timer are set up when the
		// device name is missing.
		if( !InitBundleData() ) {
			finish();
			return;
		}
		setContentView(R.layout.ext_dev_info);
		titleBar = new TitleBar(this);
		tvInfo = (TextView)findViewById(R.id.textView_info);
		tvHwInfoL = (TextView)findViewById(R.id.textView_devHwInfoL);
		tvHwInfoR = (TextView)findViewById(R.id.textView_devHwInfoR);
		tvFullL = (TextView)findViewById(R.id.textView_dealFullL);
		tvFullR = (TextView)findViewById(R.id.textView_dealFullR);
		tvPointCntL = (TextView)findViewById(R.id.textView_pointCntL);
		tvPointCntR = (TextView)findViewById(R.id.textView_pointCntR);
		btnExtract = (Button)findViewById(R.id.btn_extrac);
		btnDelete = (Button)findViewById(R.id.btn_delete);
		btnDump = (Button)findViewById(R.id.btn_dump);
		
		InitTextStrings();
		titleBar.setListener(this, false);
			
		btnExtract.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnDump.setOnClickListener(this);
		
		// The native run flag must be 1 for operations to proceed; onCancelClicked drops it to 0
		// to stop a running operation and then restores it.
		JNIOmExtDev.SetRunFlag(1);
		// The timer starts before the first query so onTimer is already polling when that query
		// finishes.
		taskRunner.start(200, 200);
		startOperation(10);
	}
	/**
	 * For ops 12 and 13 a failed VIP check returns before any state changes, so buttons and
	 * operation stay as they were; op 11 runs with an empty status message.
	 */
	void startOperation(int op)
	{
		String s = "";
		if ((op == 10)) //查询信息
		{
			JNIOVar.ZeroGpsHwInfo();
			s = StringRes.get("正在查询外围设备信息");
		}
		else if (op == 12) //提取轨迹
		{
			String sFunction = StringRes.get("提取轨迹");
			if (!oFun.checkVip(this, StringRes.replaceArgs(StringRes.get("只有VIP用户才支持'%1'功能"), sFunction)))
			{
				return;
			}
		}
		else if (op == 13) //删除轨迹
		{
			String sFunction = StringRes.get("删除轨迹");
			if (!oFun.checkVip(this, StringRes.replaceArgs(StringRes.get("只有VIP用户才支持'%1'功能"), sFunction)))
			{
				return;
			}
		}

		ViewUtil.setText(tvInfo, s);
		setButtonsEnabled(false);
		operation = op;
		taskState = 1; //初始化状态
		showProgress(s);
		ThreadUtil.runAsync(this::runDeviceOperation);
	}
	void runDeviceOperation()
	{
		long lpDev;
		taskState = 2;
		lpDev = JNIOmExtDev.GetExtDeviceL(sDevName, false);
		if (operation == 10)
		{
			nResult = JNIOmExtDev.QueryExtDevice(lpDev);
			gpsHwInfo = JNIOVar.GetGpsHwInfo();
		}
		else if (operation == 11)
		{
			nResult = JNIOmExtDev.DumpExtDeviceSectorData(lpDev, file);
		}
		else if (operation == 12)
		{
			// The boolean result is mapped to 0 or -100 so that onTimer's negative-result check
			// reports a failed extraction.
			nResult=(JNIOmExtDev.SyncExtDeviceData(lpDev)?0:-100);
		}
		else if (operation == 13)
		{
			nResult = JNIOmExtDev.EraseExtDeviceData(lpDev);
		}
		// Set last so onTimer never reads a half-written result.
		taskState = 3;
	}
	@Override
	protected void onDestroy()
	{
		taskRunner.stop();
		super.onDestroy();
	}
	boolean InitBundleData() {
		Bundle bundle = getIntent().getExtras();
		if( bundle == null ) {
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		
		sDevName = bundle.getString("sDevName");
		if( sDevName == null ) {
			LogUtil.log(this, "InitBundleData dev name == null");
			return false;
		}
		return true;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onClick(View v) {
		if( v == titleBar.btnBack ) { //返回
			finish();
		} else if( v == btnExtract ) {
			startOperation(12);
		} else if( v == btnDelete ) {
			startOperation(13);
		} else if( v == btnDump ) {
			InputDialog.showSaveFile(this, StringRes.get("外围设备信息"), "bin", 
					(s, sExt) -> onFileSelected(s, sExt));
		}
	}
	void InitTextStrings() {
		ViewUtil.setText(titleBar.tvTitle, StringRes.get("外围设备信息") );
		ViewUtil.setText(titleBar.btnRight, StringRes.get("确定") );

		ViewUtil.setText(tvHwInfoL, StringRes.get("设备固件信息") );
		ViewUtil.setText(tvFullL, StringRes.get("记录满处理方式") );
		ViewUtil.setText(tvPointCntL, StringRes.get("轨迹点数量") );
		
		ViewUtil.setText(btnExtract, StringRes.get("提取轨迹") );
		ViewUtil.setText(btnDelete, StringRes.get("删除轨迹") );
		ViewUtil.setText(btnDump, StringRes.get("原始数据") );
	}
	void setButtonsEnabled(boolean bEnabled)
	{
		ViewUtil.setEnabled(btnExtract, bEnabled);
		ViewUtil.setEnabled(btnDelete, bEnabled);
		ViewUtil.setEnabled(btnDump, bEnabled);
	}
	//进度信息
	void showProgress( String sMsg )
	{
		// Only one dialog at a time; a second call keeps the existing dialog and does not mark the
		// app busy again.
		if( progressDialog != null ) return;
		oFun.setBusy(AppSettings.mainActivity, true);

		progressDialog = oFun.showProgressDialog(this, sMsg, sMsg, 
				(dlg,type) -> onCancelClicked(dlg, type), StringRes.get("取消"));
	}
	public void dismissProgress() {
		if( progressDialog != null )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		oFun.setBusy(AppSettings.mainActivity, false);
	}
	private void onFileSelected(String sFile, String sExt) {
		file = sFile;
		startOperation(11);
	}
	/**
	 * The busy-wait also spins through state 1, until the worker reaches 2 and then 3. operation
	 * and taskState are left as they are, so onTimer still reports the outcome, and its own
	 * dismissProgress call then finds the dialog already null.
	 */
	private void onCancelClicked(DialogInterface dialog, int type) {
		JNIOmExtDev.SetRunFlag(0);
		// 等待后台任务结束
		while (true)
		{
			if (taskState == 0)
				break;
			else if (taskState == 3)
				break;
			JNIOCommon.USLEEP(10);
		}
		JNIOmExtDev.SetRunFlag(1);
		dismissProgress();
	}
	@Override
	public void onTimer(CountdownTimer timer) {
		// operation 0 means idle, so ticks do nothing between tasks.
		if( operation == 0 ) {
			return;
		}
		else if (taskState == 2) //进行状态
		{
			if ((operation == 12)||(operation == 11))
			{
				String s = StringRes.get((operation == 12) ? "正在提取轨迹" : "正在提取数据")
					+ StringRes.format(", %s: %.2f%%", StringRes.get("进度"), JNIOmExtDev.GetReadPercent() * 100.0 );
				ViewUtil.setText(tvInfo, s);
				if( progressDialog != null )
				{
					progressDialog.setMessage(s);		
					progressDialog.refresh();	
				}
			}
		}
		else if (taskState == 3) //完成
		{
			String s = "";
			if (operation == 10)
			{
				// A positive result is a successful query. 0, -1 and -2 have their own messages,
				// and any other code is shown inline, e.g. -5 gives "未知错误[-5]". After a failed
				// query the buttons stay disabled.
				if (nResult > 0)
				{
					String sFwInfo = StringUtil.fromBytes(gpsHwInfo.fwrelease); 
					ViewUtil.setText(tvHwInfoR, sFwInfo);
					ViewUtil.setText(tvPointCntR, StringRes.format("%d", gpsHwInfo.nLogCount));

					String sFull;
					// With no points and an empty firmware string the full-mode answer is left
					// blank, not read from logFullOverwrite.
					if( gpsHwInfo.nLogCount <= 0 && sFwInfo.isEmpty() ) {
						sFull = "";
					} else {
						sFull = StringRes.get((gpsHwInfo.logFullOverwrite != 0) ? "覆盖" : "停止记录");
					}
					ViewUtil.setText(tvFullR, sFull);
					
					setButtonsEnabled(true);
				}else{
					if( nResult == 0 )
						s = StringRes.get("不识别的MTK设备");
					else if( nResult == -1 )
						s = StringRes.get("查询失败");
					else if( nResult == -2 )
						s = StringRes.get("不支持的设备类型");
					else
						s = StringRes.replaceArgs(StringRes.get("未知错误[%1]"), nResult);
				}
			}else
			{
				// For ops 11–13 any non-negative nResult counts as success, and the buttons are
				// re-enabled either way.
				setButtonsEnabled(true);
				s = StringRes.get("操作成功");
				if ( nResult < 0)
				{
					s = StringRes.get("操作失败");
					if( nResult == -2 )
						s = StringRes.get("不支持的设备类型");		
				}
			}
			ViewUtil.setText(tvInfo, s);

			// Reset to idle only after the result is shown, so the next tick returns early.
			taskState = 0;
			operation = 0;
			dismissProgress();
		}
	}
}
