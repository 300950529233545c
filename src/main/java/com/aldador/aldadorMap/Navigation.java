/*
 * Drives the guidance panel: it feeds positions into the native route engine (JNIOMapLib) and
 * shows the results as turn icons, distances, remaining time and speed. reSetRouteIndex starts
 * guidance for a route, resets the state and sets bDoingNavi, and synOnTimer is then expected to
 * be called over and over. Each tick takes the position from one of two sources: the last device
 * location when bit 0x10000 of MyStaMem.nMainTitlebarType is set, or a point moved along the route
 * at dSimuNaviSpeed when bit 0x20000 is set. That position goes to setLnglatAndPlaySound, which
 * updates the views, plays the queued voice buffers and reports when guidance has ended. Leaving
 * the route starts a new route search, either at once or through a dialog tracked by alterReNavi
 * and bAlreadyPrompt.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.IL;

import java.util.ArrayList;

public class Navigation implements View.OnClickListener {
	LinearLayout linearLayout_navToolBar;
	LinearLayout linearLayout_direction_2;
	Button btn_exitNavigate;
	Button btn_speedNavigate;
	ImageView imageView_direction_1;
	ImageView imageView_direction_2;
	TextView textView_direction_1;
	TextView textView_direction_2;
	TextView textView_leaveDestination;
	TextView textView_remainingTime;
	TextView textView_nextStep;
	
    Context context = null;
    AlertDialog alterReNavi = null;    
    
    /**
     * Blocks further off-route prompts until an on-route fix clears it. ReSearchRoute and the
     * dialog's continue choice set it.
     */
    boolean bAlreadyPrompt = false; //刚按过重搜路径
    boolean bNoUpdateNaviCompass = false; //不自动更新导航中的指南针箭头，这样可以手动设置指南针角度
    /**
     * Stores the flag, and only acts on the compass when the compass direction view is visible. In
     * that case it passes -7 (flag set) or -6 (flag clear) to the native compass and hides or
     * shows the pointer to match. With no main activity, only the flag changes.
     */
    public void setBNoUpdateNaviCompass(boolean bNo)
    {
    	bNoUpdateNaviCompass = bNo;
    	if( MyStaMem.mainActivity == null ) return;
    	boolean bRotate = MyStaMem.mainActivity.imageView_compassDirection.getVisibility() == View.VISIBLE;
    	if( bRotate )
    	{
    		JNIOMapLib.SetCompass( bNo ? -7 : -6 );
    		//指南针箭头
    		oFun.setViewVisibility(MyStaMem.mainActivity.imageView_compassPointer, bNo ? View.GONE : View.VISIBLE );
    		MyStaMem.mainActivity.updateCompassInfo();
    	}
    }
    
    boolean bWalk = false; //是否为步行导航
    boolean bDoingNavi = false;
    int nIndex = -1;
    /**
     * Zero pauses the simulation, because synOnTimer then adds nothing to nCurLen.
     */
    double dSimuNaviSpeed = 0.0; //模拟导航速度,米每秒
    
    /**
     * Cleared on each route restart and when a tick finds no location. synOnTimer only ends
     * guidance for a lost location while this is set.
     */
    boolean bHaveGps = false;
    
    int nTotleLen = -1; //路径总距离米
    /**
     * -1 means the simulation has not started, and synOnTimer then begins at 1 metre.
     */
    int nCurLen = -1;   //已经行驶路径
    
    public void IntL()
    {
    	btn_exitNavigate.setText( IL.getMl("UTF8_EXIT") );
    }
    
    /**
     * Must run before any other method, because every view field and the context are bound here.
     * It also sets the exit label text, wires both buttons to onClick and applies the full-screen
     * layout.
     */
    public void Init(Context context,View vParent) {
    	
    	this.context = context;
    	
    	linearLayout_navToolBar = (LinearLayout) vParent.findViewById(R.id.linearLayout_navToolBar);
    	linearLayout_direction_2 = (LinearLayout) vParent.findViewById(R.id.linearLayout_direction_2);
    	btn_exitNavigate = (Button) vParent.findViewById(R.id.btn_exitNavigate);
    	btn_speedNavigate = (Button) vParent.findViewById(R.id.btn_speedNavigate);
    	imageView_direction_1 = (ImageView) vParent.findViewById(R.id.imageView_direction_1);
    	imageView_direction_2 = (ImageView) vParent.findViewById(R.id.imageView_direction_2);
     	textView_direction_1 = (TextView) vParent.findViewById(R.id.textView_direction_1);
     	textView_direction_2 = (TextView) vParent.findViewById(R.id.textView_direction_2);
     	textView_leaveDestination = (TextView) vParent.findViewById(R.id.textView_leaveDestination);
     	textView_remainingTime = (TextView) vParent.findViewById(R.id.textView_remainingTime);
     	textView_nextStep = (TextView) vParent.findViewById(R.id.textView_nextStep);
     	
     	IntL();
     	btn_exitNavigate.setOnClickListener(this);
     	btn_speedNavigate.setOnClickListener(this);
     	
        RedetectNavigateScreen();
    }  

    //按钮消息
    @Override
    public void onClick(View v) {
		// The exit button only passes 0xffff to setMainTitlebar; no field of this class is reset
		// here.
		if( v == btn_exitNavigate ) //退出导航
		{
			if( MyStaMem.mainActivity != null )
			{
				MyStaMem.mainActivity.setMainTitlebar(0xffff);
			}
			return;
		}
		else if( v == btn_speedNavigate )
		{	
			// In device-location mode the speed menu is ignored, so a speed is only chosen while
			// simulating. Walking routes get factor 1 and others factor 10, which gives choices of
			// 5 to 80 or 50 to 800 km/h.
			if( (MyStaMem.nMainTitlebarType&0x10000) != 0 ) return;
			ShowMenuAlterDlgSelectNaviSpeed(bWalk ? 1 :10,dSimuNaviSpeed);
			return;
		}
    }
    //开始按重新进行的导航的路段
    public void reSetRouteIndex(int index)
    {
    	// Resets the per-route state and closes any open off-route dialog before the engine
    	// restarts, so an old prompt cannot act on the new route.
    	nIndex = index;
		bHaveGps = false;
    	nCurLen = -1;
		 if( alterReNavi != null )
		 {
			 alterReNavi.dismiss();
			 alterReNavi = null;
		 }
		 bAlreadyPrompt = false;
		 
    	int nDirMode = JNIOMapLib.StartNavi( nIndex );
    	if( nDirMode >= 0 )
    	{
    		bWalk = false;
    		// Default simulated speeds are kept in m/s: 50 km/h is about 13.9 m/s, and the walking
    		// 10 km/h is about 2.8 m/s.
    		dSimuNaviSpeed = 50.0/3.6;
    		if( ( nDirMode&4 ) != 0 )
    		{
    			bWalk = true;
    			dSimuNaviSpeed = 10.0/3.6;
    		}
    		if( (MyStaMem.nMainTitlebarType&0x10000) != 0 )
    		{
    			// Level 15 is requested only when the map is zoomed out below it; otherwise
    			// nMapLevel stays 0.
    			int nMapLevel = 0;
    			if( MyStaMem.mainActivity.getLevel() < 15 )
    			{
    				nMapLevel = 15;
    			}
    			boolean bRet = false;
    			double []dArray = new double[2];
				// Centres on the engine's own position when it has one; otherwise only the zoom
				// changes.
				bRet = JNIOMapLib.GetMeSta( dArray, null );
    			if( bRet )
    			{	
    				oFun.moToLnglat( dArray[0],dArray[1],nMapLevel,false);
    			}
    			else
    			{
    				MyStaMem.mainActivity.gotoLevel(nMapLevel, true);
    			}
    			
    			//更新导航按钮
        		refreshSpeedBtn(-1);
    		}
    		else 
    		{
        		int nMapLevel = 0;
    			if( MyStaMem.mainActivity.getLevel() < 15 )
    			{
    				nMapLevel = 15;
    			}
   				MyStaMem.mainActivity.gotoLevel(nMapLevel, true);
	
        		//更新导航按钮
        		refreshSpeedBtn(-2);
			}	
    	}
		//清区界面
		imageView_direction_1.setBackgroundResource(R.drawable.blank_48_48);
		imageView_direction_2.setBackgroundResource(R.drawable.blank_48_48);
		textView_direction_1.setText("");
		textView_direction_2.setText("");
		// Placeholder until the first position update; "99:99" is also the text shown later when
		// the remaining time is unknown.
		textView_remainingTime.setText("99:99");
		textView_leaveDestination.setText("");
		textView_nextStep.setText( IL.getMl("UTF8_HEADING_TO_NAVIGATION_ROUTE_DOT") );
	
		// Total route length in metres. The simulation clamps nCurLen to it and stops once it is
		// reached.
		nTotleLen = JNIOMapLib.GetDirDistance();	
		// Clears the compass flag, so the first on-route fix sets it again through
		// setBNoUpdateNaviCompass(true).
		setBNoUpdateNaviCompass(false);
		RedetectNavigateScreen();
		bDoingNavi = true;
    }
    //定时更新导航位置
    public void synOnTimer()
    {
		if( (MyStaMem.nMainTitlebarType&0x30000) == 0 ) return;
		if( !bDoingNavi ) return;
		//调试状态的时候不自动跟踪位置
		if( MyStaMem.bDebugLogcat && MyStaMem.bNaviDebug ) return;
		// Collects the end conditions from either mode. bDoingNavi is cleared once at the end, and
		// later ticks then return early.
		boolean bEndTmp = false;
		if( (MyStaMem.nMainTitlebarType&0x10000) != 0 )
		{
			Location loc = oCfg.ol.ml.getLastLocation();
			if( loc != null )
			{
				double lng = loc.getLongitude();
				double lat = loc.getLatitude();
				double acc = loc.getAccuracy();
				double alti=0,dSpeed=0;
				if( loc.hasAltitude() ) alti = loc.getAltitude();
				if( loc.hasSpeed() ) dSpeed = loc.getSpeed();
				// The fix time is converted from milliseconds to whole seconds before it reaches
				// the engine.
				int iTime=(int) (loc.getTime()/1000);  //秒
				if( !setLnglatAndPlaySound(lng, lat,acc,alti,dSpeed,iTime,false) ) bEndTmp = true;
			}
			else if( bHaveGps )
    	    {    
				// A lost location ends guidance only if the audio queue then reports the end.
				bHaveGps = false;
				//用户取消gps,则结束语音导航
				if( GetNavAudioBufAndPlay(false) )
				{
					bEndTmp = true;
				}
			}
		}
		else if( (MyStaMem.nMainTitlebarType&0x20000) != 0 )
		{
			double []dArray = new double[2];
			// The simulation moves dSimuNaviSpeed metres per tick, and the int += double
			// truncates. Example: 1 + 13.89 gives 14, then 27; on a 30 m route the next step is
			// clamped to 30, which ends guidance.
			if( nCurLen == -1 ) //开始模拟
			{
				nCurLen = 1;
			}
			else
			{	
				nCurLen += dSimuNaviSpeed;
			}

			if( nCurLen >= nTotleLen ) nCurLen = nTotleLen;
			// The engine turns the travelled distance into a point in dArray; a negative result
			// ends guidance.
			int nRet = JNIOMapLib.GetDirStepInfoByDist(nCurLen,dArray);
			if( nRet >= 0 )
			{	
				if( !setLnglatAndPlaySound(dArray[0], dArray[1],5.0,0,0,0,true) ) bEndTmp = true;
			}
			if( nRet < 0 || nCurLen == nTotleLen ) bEndTmp = true; //走完路径或到达终点,停止导航
		}
		if( bEndTmp ) bDoingNavi = false;
    }
    
    //导航结束时返回false
    public boolean setLnglatAndPlaySound(double lng, double lat,double hacc,double alti,double speed,int iTime,boolean bTmp)
    {
    	// The engine matches the position the main activity actually used (dArray). In the
    	// returned array, [0] is non-negative on the route and -2 off it, [2] and [3] are shown as
    	// metres, [4] is treated as seconds left, and [5] is a default speed.
    	double []dArray = MyStaMem.mainActivity.setGPSPosition(lng, lat,hacc,alti,iTime,bTmp,true);
		int []nArray = JNIOMapLib.GetDirStepInfo( dArray[0],dArray[1] );
		double dSpeed = nArray[5];
		// Only in device-location mode with a positive reported speed does the device speed
		// replace the engine's. Example: 10 m/s becomes 36 km/h.
		if( (MyStaMem.nMainTitlebarType&0x10000) != 0 && speed > 0.0 )
		{
			dSpeed = speed*3.6; //单位从米每秒转换成千米每小时
		}
  		MyStaMem.mainActivity.updateGpsInfo(lat, lng, alti, dSpeed);
  		
		if( nArray[0] >= 0 ) //成功设资位置
		{
			// Being back on the route closes any off-route dialog and re-arms the off-route
			// prompt.
			if( alterReNavi != null )
			{
				alterReNavi.dismiss();
				alterReNavi = null;
			}
			bAlreadyPrompt = false;
	    	
			// The first on-route fix sets the compass flag through setBNoUpdateNaviCompass(true),
			// which also refreshes the compass when it is visible.
			if( !bNoUpdateNaviCompass ) 
			{
				setBNoUpdateNaviCompass(true);
			}
			if( MyStaMem.mainActivity.imageView_compassDirection.getVisibility() == View.VISIBLE ) 
			{
				MyStaMem.mainActivity.updateCompassInfo();
			}
	 		//更新转向图标    		
		    byte []bb =JNIOMapLib.GetNaviTypePng(nArray[0], !oFun.isNightMode(MyStaMem.mainActivity), nArray[2]);
            // Both direction images get the same bitmap, sized to the larger width and the larger
            // height of the two views, so they match whichever one is showing.
            int nHeight1 = imageView_direction_1.getHeight();
            int nHeight2 = imageView_direction_2.getHeight();
            int nWidth1 =  imageView_direction_1.getWidth();
            int nWidth2 =  imageView_direction_2.getWidth();
            int nHeight = nHeight1>=nHeight2 ? nHeight1 : nHeight2;
            int nWidth = nWidth1>=nWidth2 ? nWidth1 : nWidth2;
            
            MyStaMem.mySetImageViewSrcByteImg( imageView_direction_1, bb, nWidth, nHeight);
            MyStaMem.mySetImageViewSrcByteImg( imageView_direction_2, bb, nWidth, nHeight);
	 		
    		byte[] bbTitle = new byte[128];
    		String Content = null;
    		// Text for the entry after nArray[0] is read into a 128-byte buffer and converted to a
    		// String. A result of -2 gives the approaching-destination text, and any other
    		// negative result leaves the old text.
    		int nRet = JNIOMapLib.GetRouteDirectionSubs( nIndex, nArray[0]+1, bbTitle );
    		if( nRet >= 0 )
    		{
    			Content = oChg.U8ToS(bbTitle);
    		}
    		else if( nRet == -2 ) //到达终点
    		{
				Content = IL.getMl("UTF8_APPROACHING_DESTINATION");
    		}
    		if( Content != null )
    		{	
				oFun.setTextViewTxt( textView_nextStep, Content );
    		}
    		String strNextStep = null;
    		// Above 1000 m the distance is shown in km with one decimal, e.g. 1500 becomes
    		// "1.5km"; exactly 1000 stays "1000m".
    		if( nArray[2] > 1000 )
    		{
    			double dTmp = nArray[2]/1000.0;
    			strNextStep = IL.fmtS("%.1fkm", dTmp );
    		}
    		else
    		{	
    			strNextStep = IL.fmtS("%dm", nArray[2] );
    		}	
			oFun.setTextViewTxt( textView_direction_1, strNextStep );
			oFun.setTextViewTxt( textView_direction_2, strNextStep );
	 	}
	 	else if( nArray[0] == -2 ) //走远了
	 	{
	 		//弹提示对话框
	 		if( alterReNavi == null && !bAlreadyPrompt )
	 		{
	 			setBNoUpdateNaviCompass(false);
	 			if( oCfg.bAutoSeachNavi ) ReSearchRoute( nIndex );
	 			else ShowAlterReSearchRoute( nIndex );
	 		}
	 	}
  		
	 	//显示剩余距离
		String strLeave = null;
		// The remaining distance in nArray[3] uses the same km/m rule.
		if( nArray[3] > 1000 )
		{
			double dTmp = nArray[3]/1000.0;
			strLeave = IL.fmtS("%.1fkm", dTmp );
		}
		else
		{	
			strLeave = IL.fmtS("%dm", nArray[3] );
		}
		oFun.setTextViewTxt( textView_leaveDestination, strLeave );
		
		//显示剩余时间
  		String strLeaveTime = null;
  		// Zero seconds counts as arrived ("00:00") only within 30 m; otherwise the time is treated
  		// as unknown.
  		if( nArray[4] == 0 )
  		{
  			if( nArray[3] <= 30 )
  			{
  				strLeaveTime = "00:00";
  			}
  			else
  			{
  				strLeaveTime = "99:99";
  			}
  		}
  		else
  		{
  			// Seconds are rounded up to whole minutes and shown as hours:minutes. Example: 3661 s
  			// gives 62 minutes, shown as "01:02".
  			int nMinite = nArray[4]/60;
  			if( nArray[4]%60 != 0 )
  			{
  				nMinite++;
  			}
  			strLeaveTime = IL.fmtS("%02d:%02d",nMinite/60,nMinite%60);
  		}

 		oFun.setTextViewTxt( textView_remainingTime, strLeaveTime );

 		// The speed button shows live speed only in device-location mode; in simulation it keeps
 		// the chosen speed.
 		if( dSpeed >= 0.0 )
 		{
 			if( (MyStaMem.nMainTitlebarType&0x10000) != 0 )
 			{
 				refreshSpeedBtn( (int)dSpeed );
 			}
 		}
 		
		// Returns false once the audio queue reports the end of guidance, and synOnTimer then
		// stops.
		return !GetNavAudioBufAndPlay(true);
	}
 	
    /**
     * Pulls every queued voice buffer from the engine and passes them to the main activity as one
     * batch. A null buffer with a positive count in nArray[0] makes it ask again. A count of zero
     * stops the loop, and a negative count stops it and also marks guidance as ended, which is
     * what the method returns.
     */
    public boolean GetNavAudioBufAndPlay( boolean bGpsOk )
    {
    	ArrayList<byte[]> soundArray = new ArrayList<byte[]>();
    	int []nArray = new int[1];
    	boolean bEnd = false;
    	for( ;; )
    	{
			byte[]bb = JNIOMapLib.GetNavAudioBuf( bGpsOk, nArray );
			if( bb != null )
			{	
				soundArray.add(bb);
				continue;
			}
			//当前没有队列后没导航语音
			if( nArray[0] <= 0 ) 
			{
				if( nArray[0] < 0 ) bEnd = true; //导航结束
				int n = soundArray.size();
				if( n > 0 )
				{
					byte[][]bbSound = new byte[n][];
					for( int i = 0; i < n; i++ )
					{
						bbSound[i] = soundArray.get(i);
					}
					//加入语音队列
					MyStaMem.mainActivity.playNavigationSound(bbSound);
					
				}
				break ;
 			}
    	}
		return bEnd;
    } 	
    
    /**
     * -1 shows "0km/h". Any other negative shows the simulated speed in km/h, or the pause text
     * when that speed is zero, e.g. 13.89 m/s shows "50km/h". A non-negative value is shown as
     * that many km/h.
     */
    public void refreshSpeedBtn(int nSpeed)
	{
    	String strSpeed = null;
    	if( nSpeed < 0 )
    	{
    		if( nSpeed == -1 )
    		{
    			strSpeed = "0km/h";
    		}
    		else //-2表示模拟导航
    		{	
    			strSpeed = IL.getMl("UTF8_PAUSE");
    			if( Math.abs(dSimuNaviSpeed) > 1.0e-6 )
    			{
    				strSpeed = IL.fmtS("%.0fkm/h", dSimuNaviSpeed*3.6);
    			}
    		}
    	}
    	else //速度不小于0
    	{	
    		strSpeed = nSpeed+"km/h";
    	}
    	if( strSpeed != null ) oFun.setTextViewTxt( btn_speedNavigate, strSpeed );
	}
    
    /**
     * Sets the engine's stored data for this route index as search point 2 and runs the route
     * search again. bAlreadyPrompt is set first, so no off-route prompt appears while the new
     * route is pending. Nothing happens if the engine returns no data.
     */
    public void ReSearchRoute( final int index )
    {
		int[] nArray = new int[1];
		double[] dArray = JNIOMapLib.GetMapRouteLatLngMode(index,nArray);
		if( dArray != null )
		{
			MyStaMem.mainActivity.searchRoute_2.SetSelectRouteLnglat(2, dArray[2],dArray[3],null );
    		MyStaMem.mainActivity.searchRoute_2.setRouteBtnText(1,1,null);
    		MyStaMem.mainActivity.searchRoute_2.SetDirFlag(nArray[0]);
    		bAlreadyPrompt = true;
    		MyStaMem.mainActivity.searchRoute_2.MySearchRouteBtnClick(true);
    	}
    }
    
    /**
     * A non-cancellable dialog with three choices: search again, stop guidance (the same 0xffff
     * call as the exit button), or continue, which suppresses prompts until the user is back on
     * the route. Each choice clears alterReNavi because AlertDialog buttons close the dialog.
     */
    public void ShowAlterReSearchRoute( final int index )
	{	
    	AlertDialog.Builder builderReNavi = new AlertDialog.Builder( context ).setTitle( IL.getMl("UTF8_NAVIGATION_AGAIN_TIPS") )
			.setMessage( IL.getMl("UTF8_YOU_ARE_NOT_FOLLOWING_THE_NAVIGATION_ROUTE") )
			.setCancelable(false)
			.setPositiveButton( IL.getMl("UTF8_NAVIGATION_AGAIN"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alterReNavi = null;
					ReSearchRoute( index );
				}
			} )
			.setNeutralButton( IL.getMl("UTF8_STOP_NAVIGATION"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					alterReNavi = null;
					if( MyStaMem.mainActivity != null )
					{
						MyStaMem.mainActivity.setMainTitlebar(0xffff);
					}
				}
			}) 
			.setNegativeButton( IL.getMl("UTF8_CONTINUE"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alterReNavi = null;
					bAlreadyPrompt = true;
	 			}
			});
    	alterReNavi = builderReNavi.create();
    	alterReNavi.show();
	}
    
	/**
	 * Offers pause plus five speeds that double from nWalk*5 km/h, e.g. 50, 100, 200, 400 and 800
	 * for driving. The current speed, converted from m/s, is preselected when it matches within
	 * 1e-6; otherwise pause is preselected.
	 */
	void ShowMenuAlterDlgSelectNaviSpeed( final int nWalk,double dCurSpeed)
	{
		String []strItem = new String[6]; //0表示暂停
		dCurSpeed *= 3.6;
		int nSel = 0;
		for( int i = 0; i < strItem.length; i++ )
		{
			if( i == 0 )
			{
				strItem[i] = IL.getMl("UTF8_PAUSE");
				continue;
			}
			strItem[i] = IL.fmtS("%.0fkm/h",nWalk*5*Math.pow(2, i-1));
			if( Math.abs(dCurSpeed-nWalk*5*Math.pow(2, i-1)) < 1.0e-6 ) 
			{
				nSel = i;
			}
		}
		new AlertDialog.Builder( context )
 			.setTitle(IL.getMl("UTF8_SIMULATION_NAVIGATION_SPEED"))
 			.setSingleChoiceItems(strItem, nSel,
 		        new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int which) {
	    		    	if( which == 0 )
	    		    	{
	    		    		dSimuNaviSpeed =0;
	    		    	}
	    		    	else //1 ,2 ,3 ,4 ,5 
	    		    	{
	    		    		// The choice is stored back in m/s, and the button is refreshed in
	    		    		// simulated form.
	    		    		dSimuNaviSpeed = nWalk*5*Math.pow(2, which-1)/3.6; 
	    		    	}
	    		    	refreshSpeedBtn(-2);
	    		    	dialog.dismiss();
	    		    }
		    	}
			)
			.setNegativeButton(IL.getMl("UTF8_BACK"), oFun.emptyClickListener())
			.show();
	}
    
    //检测导航界面和全屏显示
    public void RedetectNavigateScreen()
    {
     	// Only landscape and portrait are handled: full screen hides the toolbar and shows the
     	// second direction panel, and otherwise the reverse. Other orientations leave both views
     	// unchanged.
     	int nToolBarVisible = View.GONE;
      	int nLeftDireVisible = View.GONE;
    	if( context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE ||
    		context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT )
    	{
    		if( !oCfg.bFullScreen ) nToolBarVisible = View.VISIBLE;
    		else nLeftDireVisible = View.VISIBLE;
    		oFun.setViewVisibility(linearLayout_navToolBar, nToolBarVisible);
      		oFun.setViewVisibility(linearLayout_direction_2, nLeftDireVisible);
    	}	
    }
    
 }
