/*
 * Fetches an elevation for every point of one track on a background thread and writes the results
 * back into the track. onCreate resets the fetch control, starts a 500 ms timer that shows
 * progress and starts the worker. The worker fills a native elevation request from the track
 * points, runs the fetch without holding the object lock, then writes the altitudes back only if
 * the track still has the same point count. It posts its result through UiHandler, whose callback
 * stops the timer and shows completion or failure.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.UiHandler;

public class MapTrackAltiGetActivity extends BaseActivity implements View.OnClickListener
	,CountdownTimer.Callback,UiHandler.Callback
{
	CountdownTimer timer = new CountdownTimer(this);
	UiHandler mHandler = new UiHandler(this);
	TextView titleText;
	Button titleLeftButton,titleRightButton;
	
	TextView infoText;
	
	int objId;
	
	/**
	 * Called with postRet true from the worker so the result is re-delivered through the handler;
	 * the UI work runs in the false branch. A non-zero iRet is success.
	 */
	void showResult(int iRet, boolean postRet)
	{
		if(postRet)
		{
			mHandler.postResult(iRet, 0);
			return;
		}
		
		timer.stop();

		
		String info = StringRes.tr(iRet != 0 ? "完成" : "失败");
		ViewUtil.setText(this.infoText, info);
	}
	
	void getAlti()
	{
		JNIOMapSrv.LockObj(true);
		VcMapTrack track = JNIOMapSrv.GetObjMapTrack(objId, false);
		if(track == null)
		{
			JNIOMapSrv.UnLockObj(true);
			showResult(0, true);
			return;
		}
		int iPtCnt = track.nMtp;
		long hElev = JNIOConvObj.NewGetLlElevObjN(iPtCnt);
		JNIOConvObj.SetGetLlElevDataByMapTrackPoint(hElev, track.pMtp, iPtCnt);
		// The lock is released before the fetch so the object is not held locked for its whole
		// duration.
		JNIOMapSrv.UnLockObj(true);
		
		int iRet;
		iRet = JNIOmClient.StartGetLlListElev(hElev, iPtCnt, true, false) ? 1 : 0;
		VcGetLlElevCtrl pGetCtrl = JNIOmClient.GetLlElevCtrl();
		// When the control is missing or its exit flag is set, the request is freed and no result
		// is posted, so the screen keeps its last progress text.
		if(pGetCtrl == null || 0 != pGetCtrl.iExitFlag)
		{
			JNIOmShare.OmFree(hElev);
			return;
		}

		if(iRet != 0)
		{
			JNIOMapSrv.LockObj(true);
			// The track is fetched again because it may have changed while unlocked; a different
			// point count means the results no longer line up and counts as failure.
			track = JNIOMapSrv.GetObjMapTrack(objId, false);
			if(track != null && track.nMtp == iPtCnt)
			{
				JNIOConvObj.SetMapTrackPointAltiByGetLlElev(track.pMtp, hElev, iPtCnt);				
				JNIOMapSrv.SetObjItemWriteFlagInTree(objId, false, false);
				iRet = 1;
			}
			else
			{
				iRet = 0;
			}

			JNIOMapSrv.UnLockObj(track != null);
		}
		showResult(iRet, true);				
		JNIOmShare.OmFree(hElev);	
	}
	
	void startWorker()
	{
		new Thread()
		{
			@Override public void run()
			{
				getAlti();
			}
		}.start();		
	}
	
	@Override
	public void onTimer(CountdownTimer timer) {
		VcGetLlElevCtrl pGetCtrl = JNIOmClient.GetLlElevCtrl();
		// Progress is shown only while the get flag is set, e.g. point index 9 of 40 reads
		// "10/40".
		if(pGetCtrl == null || 0 == pGetCtrl.iGetFlag) return;
		
		String strBuf = StringRes.format("%s: %d/%d", StringRes.tr("进度"), pGetCtrl.iPtIndex + 1, pGetCtrl.iPtCnt);
		
		ViewUtil.setText(this.infoText, strBuf);
	}

	@Override
	public void onHandleMessage(Message msg) {
		int iRet = msg.arg1;
		showResult(iRet, false);
	}
	
	@Override
	public void onClick(View v) {
		if(v == titleLeftButton)
		{
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!this.initBundleData())
		{
			finish();
			return;	
		}
		
		this.setContentView(R.layout.txt_title_bar);
		
		this.titleText = (TextView)findViewById(R.id.textView_tTitle);
		this.titleLeftButton = (Button)findViewById(R.id.btn_titleLeft);
		this.titleRightButton = (Button)findViewById(R.id.btn_titleRight);
		this.infoText = (TextView)findViewById(R.id.textView_info);
		
		setTexts();
		
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);		
		
		// The control is reset before the timer and worker start so they see a fresh state.
		JNIOmClient.ResetGetLlListElev(2);
		
		timer.start(500L, 500L);
		startWorker();
	}

	@Override
	protected void onDestroy() {
		timer.stop();
		// Stops any fetch still running and resets the control before the screen goes away.
		JNIOmClient.StopGetLlListElev();
		JNIOmClient.ResetGetLlListElev(0);
		
		super.onDestroy();
	}

	boolean initBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null)
		{
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		
		objId = bundle.getInt("idObj");
		if(objId == 0)
		{
			LogUtil.log(this, "InitBundleData idObj == 0");
			return false;
		}

		return true;
	}
	
	void setTexts()
	{
		ViewUtil.setText(titleText, StringRes.tr("自动获取轨迹点高程"));
		ViewUtil.setText(titleRightButton, StringRes.tr("确定"));
		ViewUtil.setText(infoText, "");
	}
}
