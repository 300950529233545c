/*
 * Runs a timed, step-by-step replay of one unit's history track over the time window that
 * JNIOMapLib.GetLlSrhTmStartEnd reports. Init must run first: it binds the views and routes their
 * clicks to onClick. setUnitLlPlayId then resets the state for a unit, switches the main title bar
 * to type 0x80000 and shows the start time and a summary. Each synOnTimer call, made from outside,
 * advances nPlayTm, updates the texts and moves the map. When the window end is reached it rewinds
 * and shows a final summary.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.IL;

public class UnitLlPlay implements View.OnClickListener{
	Context context = null;
	TextView textView_titleUnitLl,textView_unitTime,textView_unitInfo;
	ImageButton imageBtn_unitPlay,imageBtn_unitPause;
	Button btn_exitUnitLlPlay,btn_speedUnitLl;
	LinearLayout linearLayout_toolBarUnit;
	long mIdUnit;
	int nPlayTm;
	int nPlaySpeed;//倍速
	boolean bPlay;
	
	int nStopCnt;
    public void IntL(){
    	textView_titleUnitLl.setText(IL.getMl("UTF8_PLAY_HISTORY_TRACK"));
    	btn_exitUnitLlPlay.setText(IL.getMl("UTF8_EXIT"));
    }
    
    public void Init(Context context, View vParent){
    	this.context = context;
    	linearLayout_toolBarUnit = (LinearLayout)vParent.findViewById(R.id.linearLayout_toolBarUnit);
    	textView_titleUnitLl = (TextView) vParent.findViewById(R.id.textView_titleUnitLl);
    	btn_exitUnitLlPlay = (Button) vParent.findViewById(R.id.btn_exitUnitLlPlay);
    	btn_speedUnitLl = (Button) vParent.findViewById(R.id.btn_speedUnitLl);
    	textView_unitTime = (TextView) vParent.findViewById(R.id.textView_unitTime);
    	textView_unitInfo = (TextView) vParent.findViewById(R.id.textView_unitInfo);
    	imageBtn_unitPlay = (ImageButton)vParent.findViewById(R.id.imageBtn_unitPlay);
    	imageBtn_unitPause = (ImageButton)vParent.findViewById(R.id.imageBtn_unitPause);
    	
    	IntL();
    	
    	btn_exitUnitLlPlay.setOnClickListener(this);
    	btn_speedUnitLl.setOnClickListener(this);
    	imageBtn_unitPlay.setOnClickListener(this);
    	imageBtn_unitPause.setOnClickListener(this);
    }
        
	@Override
	public void onClick(View v) {
		if(v == btn_exitUnitLlPlay){
			if(MyStaMem.mainActivity != null)
				MyStaMem.mainActivity.setMainTitlebar(65535);
		}else if(v == btn_speedUnitLl){
			// The speed menu opens only while the title bar type has the 0x80000 bit that
			// setUnitLlPlayId sets.
			if( (MyStaMem.nMainTitlebarType&0x80000) != 0)
				ShowMenuAlterDlgSelectUnitPlaySpeed(nPlaySpeed);
		}else if(v == imageBtn_unitPlay){
			setBeginPlay(true);
		}else if(v == imageBtn_unitPause){
			setBeginPlay(false);
		}
	}
	
	/**
	 * Each new unit starts paused at speed 10 from the window start, with the stop hold cleared.
	 */
	void setUnitLlPlayId(long idUnit){
		mIdUnit = idUnit;
		
		nStopCnt = 0;	
		setPlaySpeed(10);
		setBeginPlay(false);
		MyStaMem.mainActivity.setMainTitlebar(0x80000);
		
		int[] nLlTime = new int[2];
		JNIOMapLib.GetLlSrhTmStartEnd(nLlTime);
		nPlayTm = nLlTime[0];
		
		textView_unitTime.setText(IL.getMl("UTF8_TIME")+": "+JCommon.hFmtDateTime(nPlayTm, "yyyy/mm/dd hh:mi:ss"));
		UnitLlSumary ulls = JNIOMapLib.GetUnitLlSumary(mIdUnit);
		String strDist = MyStaMem.FormatDistance(ulls.iDistance);
		String strStopTime = MyStaMem.FormatGbTimePass(ulls.iStopTime);
		String strInfo = IL.fmtS(IL.getMl("UTF8_FMT_PLAY_UNIT_LL_BEGIN_S_S"), strDist,strStopTime);
		textView_unitInfo.setText(strInfo);
	}
	
	void setBeginPlay(boolean bPlay){
		this.bPlay = bPlay;
		imageBtn_unitPlay.setEnabled(!bPlay);
		imageBtn_unitPause.setEnabled(bPlay);
	}
	
	/**
	 * Does nothing unless the 0x80000 title bar bit is set and playback is running, so pausing or
	 * leaving the screen freezes nPlayTm.
	 */
	public void synOnTimer(){
		if( (MyStaMem.nMainTitlebarType&0x80000) == 0)
			return;
		if(!bPlay)
			return;
		if(nStopCnt > 1){
			nStopCnt--;
			return;
		}
		int[] nLlTime = new int[2];
		JNIOMapLib.GetLlSrhTmStartEnd(nLlTime);
		// At or past the window end, it rewinds to the start and pauses before showing the
		// summary, so the next Play restarts the replay from the beginning.
		if(nPlayTm >= nLlTime[1]){
			nPlayTm = nLlTime[0];
			setBeginPlay(false);
			UnitLlSumary ulls = JNIOMapLib.GetUnitLlSumary(mIdUnit);
			String strDist = MyStaMem.FormatDistance(ulls.iDistance);
			String strStopTime = MyStaMem.FormatGbTimePass(ulls.iStopTime);
			String strOffTime = MyStaMem.FormatGbTimePass(ulls.iOfflineTime);
			String strRunTime = MyStaMem.FormatGbTimePass(ulls.iRunTime);
			String strInfo = IL.fmtS(IL.getMl("UTF8_FMT_PLAY_UNIT_LL_END_S_S_S"), strDist,strRunTime,strStopTime);
			if(ulls.iOfflineTime > 0)
				strInfo += IL.getMl("UTF8_TOTAL_OFFLINE_TIME")+": "+strOffTime;
			oFun.showPromptAlertDlg(context, null, strInfo);
			return;
		}
		
		UnitLlStatus ulls = JNIOMapLib.GetUnitLlStatus(mIdUnit, nPlayTm);
		JNIOMapLib.GetLlSrhTmStartEnd(nLlTime);
		String strTime,strInfo;
		// A status of 1 or less covers a whole interval at once: its start and end are shown and
		// nPlayTm jumps past it. For example, with iStartTime 1000 and iEndTime 1600, it shows a
		// 600 pass and continues from 1601.
		if(ulls.iStatus <= 1){//offline or stopped
			strTime = IL.getMl("UTF8_TIME")+": "+JCommon.hFmtDateTime(ulls.iStartTime, "yyyy/mm/dd hh:mi")+" - "+JCommon.hFmtDateTime(ulls.iEndTime, "yyyy/mm/dd hh:mi");
			String strStatus;
			if(ulls.iStatus <= 0)//offline
				strStatus = IL.getMl("UTF8_STATUS_COLON_OFFLINE")+",";
			else//stop
				strStatus = IL.getMl("UTF8_STATUS_COLON_STOP")+",";
			int iTimePass = ulls.iEndTime - ulls.iStartTime;
			String strPass = MyStaMem.FormatGbTimePass(iTimePass);
			strInfo = strStatus + strPass;
			nStopCnt = 3;
			nPlayTm = ulls.iEndTime+1;//skip past the whole interval
		}else{//online
			strTime = IL.getMl("UTF8_TIME")+": "+JCommon.hFmtDateTime(nPlayTm, "yyyy/mm/dd hh:mi:ss");
			strInfo = IL.fmtS(IL.getMl("UTF8_FMT_PLAY_UNIT_LL_TRAVELING_D"),ulls.iSpeed);
		}
		
		textView_unitTime.setText(strTime);
		textView_unitInfo.setText(strInfo);
		
		// The map is not moved when both coordinates are within 1e-6 of zero.
		if(Math.abs(ulls.lng) > 1e-6||Math.abs(ulls.lat) > 1e-6){
			oFun.moToLnglat(ulls.lng, ulls.lat, 0, false);
		}
		
		//next step
		if(nPlayTm < nLlTime[1]){
			if(nPlayTm == nLlTime[1]-1)
				nPlayTm++;
			else{
				nPlayTm += nPlaySpeed;
				if(nPlayTm > nLlTime[1])
					nPlayTm = nLlTime[1]-1;
			}			
		}
	}
	
	public void setPlaySpeed(int nSpeed){
		nPlaySpeed = nSpeed;
		btn_speedUnitLl.setText(nPlaySpeed+IL.getMl("UTF8_TIMES_THE_RATE"));
	}
    
    public void RedetectUnitLlPlayScreen()
    {
        // Only portrait orientation forces the toolbar visible; in landscape its visibility is
        // left as it is.
        if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        {
            //竖屏
            int nToolBarVisible = View.VISIBLE;
            oFun.setViewVisibility(linearLayout_toolBarUnit, nToolBarVisible);
        }
    }
    
    void ShowMenuAlterDlgSelectUnitPlaySpeed(int dCurSpeedTmp)
	{
		int nSpeedItem[] = {10,20,60,120,300,600,1200,3600};
		String[] strItem = new String[nSpeedItem.length];
		// If the current speed is not one of the listed values, the first item (10) is
		// preselected.
		int nSel = 0;
		for(int i = 0; i < nSpeedItem.length; i++){
			if(nSpeedItem[i] == dCurSpeedTmp){
				nSel = i;
			}
			strItem[i] = nSpeedItem[i]+IL.getMl("UTF8_TIMES_THE_RATE");
		}
		
		new AlertDialog.Builder(context)
			.setTitle(IL.getMl("UTF8_PLAY_RATE"))
			.setSingleChoiceItems(strItem, nSel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// which is the index of the chosen row, which matches the nSpeedItem order
					// used to build strItem.
					setPlaySpeed(nSpeedItem[which]);
					dialog.dismiss();
				}
			})
			.setNegativeButton(IL.getMl("UTF8_BACK"), oFun.emptyClickListener())
			.show();
	}
	
}
