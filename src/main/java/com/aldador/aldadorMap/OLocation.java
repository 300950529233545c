/*
 * Combines two location sources, ml (MyLocation) and ci (CellInfo), and delivers their results to
 * one OLocListener on the thread that created the object. start registers for location updates and
 * runs a Timer; each period it sends the current fix if there is one, otherwise it asks ci for a
 * location. stop undoes both. requestLoc asks once. Every result passes through sendLocMsg to
 * OHandler, which calls the listener and clears bRequestLoc.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class OLocation{
	
	/* OLocListener.onReceiveLocation 的 ret 取值 */
	public static final int OLOC_RET_GPS = 1;
	public static final int OLOC_RET_NET_CACHE = 2;	
	public static final int OLOC_RET_NET_GET_ERR = -1;
	public static final int OLOC_RET_NET_ING = 3;
	public static final int OLOC_RET_NET_DEVICE_ERR = -2;
	public static final int OLOC_RET_NET_BAIDI = 4;
	public static final int OLOC_RET_NET_GOOGLE = 5;
	
	Timer timerOLoc = null;
	long nTimerMillisecond = 1000; //普通执行周期

	/**
	 * Both periods count timer ticks, not seconds. At the 1000 ms period, GPS is checked every
	 * tick, and ci every 10th tick while a fix exists.
	 */
	long nTimerGpsSec = 1;         //gps扫描周期
	long nTimerWifiSec = 10;        //基站扫描周期
	Context context = null;	

	OLocListener oListener = null;
	CellInfo ci = null;
	MyLocation ml = null;
	OLocOpt oLocOpt = null;
	boolean bStarting = false;
	public boolean bRequestLoc = false; // true则表示已经请求位置

	public final int MSG_LOC = 1;
	
	OLocation(Context context)
	{
		this.context = context;
		oHandler = new OHandler(this);
		oLocOpt = new OLocOpt(true, true);
	    ci = new CellInfo(context,this);
	    ml = new MyLocation(context,this);
	}
	
	public int setOpt(OLocOpt opt)
	{
		if( opt == null ) return -1;
		oLocOpt = opt;
		return 0;
	}
	//获得上次的最佳定位,有可能会为NULL
	public Location getLastLocation()
	{
		Location l = null;
		if( ml != null )
		{
			l = ml.getLocation();
		}
		if( l == null && ci != null )
		{
			l = ci.getLastLocation();
		}
		return l;
	}
	
	public int start()
	{
		if( oLocOpt == null ) return -1;
		
		// A second start while running returns -2 without adding another timer.
		if( bStarting ) return -2;
		bStarting = true;
		
		if( oLocOpt.bGPS )	ml.RegisterLocationChange(1000,0);
		if( nTimerMillisecond > 0 )
		{
			// Runs on the Timer's own thread, so results reach the listener only through
			// sendLocMsg.
			TimerTask task = new TimerTask() {
				int nCount = 0;
				public void run() {
					if( oLocOpt == null ) return;	
					if( nCount%nTimerGpsSec == 0 )
					{
						if(oLocOpt.bGPS )
						{
							Location l = ml.getLocation();
							if( l != null )
							{
								sendLocMsg(l,OLOC_RET_GPS);//如果成功获得位置
								
								// With a fix, ci.getloc(-1) still runs every nTimerWifiSec ticks.
								// Without a fix, ci.getloc(0) is tried on each GPS tick if bWifi
								// is set.
								if( nCount%nTimerWifiSec == 0 ) ci.getloc(-1);
								nCount++;
								return;
							}
		 				}

						
						if( oLocOpt.bWifi ) ci.getloc(0);
					}
					nCount++;
				}
			};
			timerOLoc = new Timer();
			// First runs after one period, then repeats every nTimerMillisecond.
			timerOLoc.schedule(task, nTimerMillisecond, nTimerMillisecond);
		
		}
		return 0;
	}
	
	public int stop()
	{
		if( oLocOpt == null ) return -1;
		if( !bStarting ) return -2;
		
		bStarting = false;
		if( oLocOpt.bGPS ) ml.UnRegisterLocationChange();
		if( timerOLoc != null )
		{
			timerOLoc.cancel();
			timerOLoc = null;
		}
		return 0;
	}
	
	//请求一次的位置,在onReceiveLocation中返回回调
	public int requestLoc( int nHttp )
	{
		// Returns 0 when a fix was sent or a request went out, -1 without options, -2 when ci
		// refused, and -3 when there is no GPS fix and wifi is off.
		int iRet = -1;
		if( oLocOpt == null ) return iRet;
		if( oLocOpt.bGPS )
		{
			Location l = ml.getLocation();
			if( l != null )
			{
				sendLocMsg(l,OLOC_RET_GPS);//如果成功获得位置
				if( nHttp == 1 ) ci.getloc(-1); //如果成功获得位置,但仍然要强制更新一次网络位置
				bRequestLoc = true;
				return 0;
			}
 		}
		if( oLocOpt.bWifi )
		{
			if( ci.getloc(nHttp) )
			{
				iRet = 0;
				bRequestLoc = true;
			}
			else
			{
				iRet = -2;
			}
 		}
		else
		{
			iRet = -3;
		}
		
		return iRet;
	}
	
	
	public void sendLocMsg(Location l,int iRet)
	{
		Message msg = Message.obtain();
		// 1 matches MSG_LOC, the only what value OHandler acts on.
		msg.what = 1;
		msg.obj = l;

		msg.arg1 = iRet; 
		if( oHandler != null ) oHandler.sendMessage(msg);
	}
	private static class OHandler extends Handler {

		/**
		 * Held weakly, so a pending message does not keep OLocation alive; messages that arrive
		 * after it is collected are dropped.
		 */
		private final WeakReference<OLocation> mLoc ; 
	
		public OHandler(OLocation loc) {
			mLoc = new WeakReference<OLocation>(loc); 
		}

		@Override
        public void handleMessage(Message msg) {
			OLocation oLoc = mLoc.get();
			if (oLoc != null) {
				int nWhat = msg.what;
				int iRet = msg.arg1;
				Location l = null;
				Object obj = msg.obj;
				
				if( nWhat == oLoc.MSG_LOC ){
					if( oLoc.oListener != null )
					{
						if( obj != null ) l = (Location)obj;
						oLoc.oListener.onReceiveLocation(oLoc,oLoc.oListener,l,iRet);
						// bRequestLoc is cleared only after a listener has received the result.
						oLoc.bRequestLoc = false;
					}
				}
 			}
		}
	};
	/**
	 * Field initialisers run before the constructor body, so this null does not undo the handler
	 * created in the constructor.
	 */
	OHandler oHandler = null;
}
