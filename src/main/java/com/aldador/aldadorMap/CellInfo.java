/*
 * Collects visible Wi-Fi access points and the serving and neighbouring cells, turns them into a
 * position, and keeps a position per identifier in an in-memory list backed by the JNIOMapLib
 * database. getloc starts a worker thread that fills fresh lists through getCellWifiID, compares
 * them with the saved lists in checkCellSame, and asks CheckAllCellFromCache for a stored fix.
 * When a key is missing or stale and tryStartGettingLoc succeeds, the thread runs
 * httpGetBaiduLngLat, stores the answer under every key through SaveAllCellToCache, and reports
 * each outcome through ol.sendLocMsg with a result code. The bGettingLoc flag keeps a second
 * lookup from starting while one is running.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.aldador.aldadorLib.IL;
import com.aldador.sdkv.SDKVer5;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class CellInfo{
	/**
	 * Entries that were just read from the database or saved go to index 0, and lookups scan the
	 * list linearly by name. Within this class, an entry is removed only when
	 * saveCellInfoOneToCache replaces one with the same name.
	 */
	ArrayList<CellLngLatMatchElement> cellInfoCache = new ArrayList<CellLngLatMatchElement>();
	Context context = null;
	OLocation ol = null;
	
    /*小区编号从0~65535 */
    int	mCid = -1;
    /*区域码，是用来区别小区所处区域的（邻近城区或者乡村）*/
    int	mLac = -1;
    
    /*mcc,移动国家代号,3位数字组成，唯一地识别移动用户所属的国家，我国为460;
    mnc 中国移动系统常配置为00和02，中国联通系统多配置为01，中国电信CDMA配置为03 */
    int	mcc = -1;
    /**
     * getCellIDInfo overwrites mcc and mnc from the operator string on each call. For CDMA it then
     * replaces mnc with the value read from the cell location.
     */
    int	mnc = -1;
    
    /*手机网络类型, gsm, cdma or wcdma*/
    String radioType = null;
    
    /**
     * Marks an unresolved cell id. httpGetGoogleLngLat also compares mcc and mnc against it to
     * leave those fields out of the request.
     */
    final static int UNKNOWN_CID = -1;
    
    TelephonyManager telManager;
    WifiManager wifiManager;
    
    /**
     * Assigned only on the nHttp == -1 path of getLocationThread. checkCellSame compares each new
     * scan against these lists.
     */
    ArrayList<CellIDElement>	mLastAllCellID = null;
	ArrayList<WifiElement>		mLastAllWifiInfo = null;
	
	/**
	 * getLastLocation returns it. The worker thread clears it when scanning fails and sets it to
	 * each cached fix or looked-up fix.
	 */
	public Location locationLastWifi = null;		//最后一次更新的wifi位置
    
    /**
     * Set by tryStartGettingLoc and cleared by the worker thread after a lookup is stored and
     * reported. getloc reads it without the lock.
     */
    volatile boolean bGettingLoc = false;
    
    /**
     * Test-and-set under the object's monitor, so two worker threads cannot both see false. Only
     * the caller that flipped the flag gets true and may run a lookup.
     */
    private synchronized boolean tryStartGettingLoc()
    {
    	if( bGettingLoc )
    		return false;
    	bGettingLoc = true;
    	return true;
    }
    
    /**
     * Only stores the references and fetches the telephony and Wi-Fi system services. No scanning
     * happens until getloc or getCellWifiID is called.
     */
    public CellInfo(Context context,OLocation ol)
    {
    	this.context = context;
    	this.ol = ol;
    	
    	telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

	public String getCellStringName(CellIDElement cell) {
		// This key indexes both the in-memory list and the database rows. Changing the format
		// stops new lookups from matching entries saved under the old keys.
		return IL.fmtS("tow_%X_%X_%X_%X", cell.mCid, cell.mLac, cell.mnc, cell.mcc);
	}

	public String getCellStringName(WifiElement cell) {
		// saveCellInfoOneToCache tests the mac_ prefix to apply its Wi-Fi-only accuracy rules.
		return IL.fmtS("mac_%s", cell.mac_address);
	}

    /*从缓存中拿cell数据*/
	public float[] getCellInfoOneFromCache(String strCellName,int[] nTime) {
		// Checks memory first, then falls back to JNIOMapLib.DbGetLatlng. The returned array is
		// the cached entry's own fValue (latitude, longitude, accuracy), so writing into it
		// changes the cache. When nTime is given, nTime[0] receives the entry's save time in
		// seconds.
		for (int i = 0; i < cellInfoCache.size(); i++) {
			CellLngLatMatchElement obj = cellInfoCache.get(i);
			if (obj.strCellName.equals(strCellName)) {
				if( nTime != null && nTime.length>0 )
					nTime[0] = obj.nTimeSec;
				return obj.fValue;
			}
		}

		// 从DB中读取
		float[] fRet = null;
		byte[] u8StrCName = oChg.SToU8(strCellName);
		if (u8StrCName != null) {
			CellLngLatMatchElement obj = new CellLngLatMatchElement();
			int nRet = JNIOMapLib.DbGetLatlng(u8StrCName, obj.fValue);
			// A non-zero return is taken as the save time. Zero leaves the cache untouched and
			// returns null, so a miss goes back to the database on every call.
			if (nRet != 0) {
				obj.nTimeSec = nRet;
				if( nTime != null && nTime.length>0 )
					nTime[0] = nRet;
				obj.strCellName = strCellName;
				cellInfoCache.add(0, obj);
				fRet = obj.fValue;
			}
		}

		return fRet;
	}

	/**
	 * Replaces any entry with the same name by a new front entry stamped with the current second,
	 * then writes it to the database unless it is a wide Wi-Fi fix or all zero. Accuracy 654321 is
	 * the unknown-accuracy marker that SaveAllCellToCache gives cells when Wi-Fi was also seen. A
	 * marker never overwrites a cell that already holds a real accuracy.
	 */
	public void saveCellInfoOneToCache(String strCellName, float latitude, float longitude, float accuracy) {
		boolean bCalAccu = Math.abs(accuracy - 654321.0f) < 0.000001 ? true : false;
		boolean bWifiInfo = strCellName.startsWith("mac_");
		CellLngLatMatchElement obj = null;
		for (int i = 0; i < cellInfoCache.size(); i++) {
			obj = cellInfoCache.get(i);
			if (obj.strCellName.equals(strCellName)) {
				/* 已经有一个加号的经纬度1，现在是加号的经纬度2，这个2在后面才能被扣出来，先不处理 */
				if (bCalAccu && Math.abs(obj.fValue[2] - 654321.0f) > 0.000001)
					return;
				
				// For a Wi-Fi entry whose new accuracy is over 200 m and worse than the stored
				// one, the old fix is kept if it lies inside the new circle. Example: stored 50 m,
				// new 300 m, points 120 m apart gives dDis 120 < 300, so the 50 m values are
				// reused. GetDistance is scaled by 1000 to compare with accuracy in metres.
				if( bWifiInfo && accuracy > 200.0f && accuracy > obj.fValue[2] )
				{
					double dDis = JNIOMapLib.GetDistance(longitude, latitude, obj.fValue[1], obj.fValue[0], 0, true)*1000;
					if( dDis < accuracy )
					{
						latitude	= obj.fValue[0];
						longitude	= obj.fValue[1];
						accuracy	= obj.fValue[2];
					}
				}

				// Removing the match before the insert below keeps the list from holding two
				// entries for this name.
				cellInfoCache.remove(i);
				break;
			}
			// Reset so that, after the loop, obj is non-null only when a matching entry was found.
			obj = null;
		}

		CellLngLatMatchElement objNew = new CellLngLatMatchElement();
		objNew.strCellName = strCellName;
		objNew.fValue[0] = latitude;
		objNew.fValue[1] = longitude;
		objNew.fValue[2] = accuracy;
		objNew.nTimeSec = (int) (System.currentTimeMillis() / 1000);

		// Wide Wi-Fi fixes (over 200 m) are not written to the database. They only refresh an
		// existing memory entry, with the older stored values, and are dropped when the name was
		// not cached.
		if (bWifiInfo && accuracy > 200.0f) {
			if( obj != null )
			{//只要最好的精度
				objNew.fValue[0] = obj.fValue[0];
				objNew.fValue[1] = obj.fValue[1];
				objNew.fValue[2] = obj.fValue[2];
				cellInfoCache.add(0, objNew);
			}
			return;
		}

		cellInfoCache.add(0, objNew);
		// An all-zero position stays in memory but is not saved to the database. The worker thread
		// treats a 0,0 fix as no fix.
		if (Math.abs(latitude) < 0.000001 && Math.abs(longitude) < 0.000001
				&& Math.abs(accuracy) < 0.000001)
			return;
		byte[] u8StrCName = oChg.SToU8(strCellName);
		if (u8StrCName != null)
			JNIOMapLib.DbSaveLatlng(u8StrCName, latitude, longitude, accuracy);
	}
	
	// 是否有对应缓存情况
	public synchronized Location CheckAllCellFromCache(ArrayList<CellIDElement> allCellIDInfo,ArrayList<WifiElement> allWifiInfo, boolean[] bUpdate)
	{
		// Returns the entry with the smallest accuracy value across all Wi-Fi and cell keys.
		// Example: Wi-Fi hits at 80 m and 40 m plus a cell holding the 654321 marker return the 40
		// m fix. bUpdate[0] is set when any key is missing, when a Wi-Fi entry is older than a
		// day, or when the phone sees a single cell still holding the marker. Cell entries are not
		// checked for age.
		int nCurSec = (int)(System.currentTimeMillis()/1000);
		float fFindValue[] = null;
		int nTimeArray[] = new int[1];
		boolean bNeedUpdate = false;
		
		//先从wifi中找
		if( allWifiInfo.size() > 0 )
		{
			for(int i=0;i<allWifiInfo.size();i++)
			{
				WifiElement aWifi = allWifiInfo.get(i);
				String strCellName = getCellStringName(aWifi);
	    		float fFindTmp[] = getCellInfoOneFromCache(strCellName,nTimeArray);
	    		if( fFindTmp != null )
	    		{
		    		if( fFindValue == null )
		    				fFindValue = fFindTmp;
		    		else if( fFindValue[2] > fFindTmp[2] )
		    			fFindValue = fFindTmp;
		    		// 24*3600 is 86400 seconds. Taking the absolute value also flags entries
		    		// stamped in the future.
		    		if( Math.abs( nCurSec - nTimeArray[0]  ) > 24*3600 )
		    			bNeedUpdate = true;
	    		}
	    		else
	    			bNeedUpdate = true;
			}
		}
		if( allCellIDInfo.size() > 0 )
		{
			for(int i=0;i<allCellIDInfo.size();i++)
    		{
    			CellIDElement aCell = allCellIDInfo.get(i);
        		String strCellName = getCellStringName(aCell);
        		float fFindTmp[] = getCellInfoOneFromCache(strCellName,null);
        		if( fFindTmp != null )
        		{
		    		if( fFindValue == null )
		    				fFindValue = fFindTmp;
		    		else if( fFindValue[2] > fFindTmp[2] )
		    			fFindValue = fFindTmp;
	    			
		    		/*只有一个小区的手机*/
		    		if( allCellIDInfo.size() == 1 && Math.abs(fFindTmp[2] - 654321.0f)<0.000001)
		    			bNeedUpdate = true;		    			
        		}
        		else
        			bNeedUpdate = true;
    		}
    	}
		
		Location loc = null;
		if( fFindValue != null )
		{
			loc = new Location(LocationManager.NETWORK_PROVIDER);
			fFindValue = MyStaMem.returnFloat(fFindValue);
			loc.setLatitude(fFindValue[0]);
			loc.setLongitude(fFindValue[1]);
			if( Math.abs(fFindValue[2]-654321.0f)<0.000001 )
				fFindValue[2] = 501; //精度为未知的用501来显示，表示精度大于500
			loc.setAccuracy(fFindValue[2]);
			loc.setTime(0);
		}
		if( bUpdate != null && bUpdate.length>0 )
			bUpdate[0] = bNeedUpdate;
		return loc;
	}
	
	/**
	 * Stores one fix under every visible key, Wi-Fi first. When any Wi-Fi was seen, the cells get
	 * the 654321 marker instead of the real accuracy.
	 */
	public synchronized void SaveAllCellToCache(ArrayList<CellIDElement> allCellIDInfo,ArrayList<WifiElement> allWifiInfo, float latitude, float longitude, float accuracy)
	{
		if( allWifiInfo.size() > 0 )
		{
			for(int i=0;i<allWifiInfo.size();i++)
			{
				WifiElement aWifi = allWifiInfo.get(i);
        		String strCellName = getCellStringName(aWifi);
        		saveCellInfoOneToCache(strCellName,latitude,longitude,accuracy);
			}
		}
		
		float accuracyTmp = accuracy;
		if( allWifiInfo.size()>0 )
			accuracyTmp = 654321.0f;
		
		if( allCellIDInfo.size() > 0 )
		{
			for(int i=0;i<allCellIDInfo.size();i++)
    		{
        		CellIDElement aCell = allCellIDInfo.get(i);
        		String strCellName = getCellStringName(aCell);
        		saveCellInfoOneToCache(strCellName,latitude,longitude,accuracyTmp);
    		}
		}
	}
	
	/**
	 * The Wi-Fi scan runs before the cell read. Both lists may be partly filled even when -7 is
	 * returned, which happens only when neither source gives a positive code.
	 */
	public int getCellWifiID(ArrayList<CellIDElement> allCellIDInfo,ArrayList<WifiElement> allWifiInfo)
	{
		int nWifiGet = getWifiInfo(allWifiInfo); // get wifi info
		int nCellGet = getCellIDInfo(allCellIDInfo); // get cellID info

		if( nWifiGet <= 0 && nCellGet <= 0 )
			return -7; //wifi或3g打开却没有信号
		
		return 1;
	}
	
	/**
	 * Returns 1 when the list holds at least one access point, -5 when Wi-Fi is on but nothing was
	 * added, and -7 when Wi-Fi is off or the manager is missing. MACs are stored upper-case with
	 * dashes, so aa:bb:cc:dd:ee:ff becomes AA-BB-CC-DD-EE-FF, the form used in the mac_ keys.
	 */
	public int getWifiInfo(ArrayList<WifiElement> allWifiInfo)
	{
		int nRet = -7;
		if ( wifiManager != null && wifiManager.isWifiEnabled() )
		{		
			WifiElement wifiEle = new WifiElement();
			String strMacTmp = null;
			
			//先把当前的连接放进去
			WifiInfo wifiConnecttion = wifiManager.getConnectionInfo();
			if( wifiConnecttion != null )
				strMacTmp = wifiConnecttion.getBSSID();
			if( strMacTmp != null )
    		{
				wifiEle.mac_address = strMacTmp;
				wifiEle.mac_address = wifiEle.mac_address.toUpperCase();
				wifiEle.mac_address = wifiEle.mac_address.replace(':', '-');
				wifiEle.signal_strength = wifiConnecttion.getRssi();
				wifiEle.ssid			= wifiConnecttion.getSSID();
				allWifiInfo.add(wifiEle);
    		}
			
			List<ScanResult> lsScanResult = wifiManager.getScanResults();
			if( lsScanResult != null )
        	{
            	Iterator<ScanResult> itScanResult = lsScanResult.iterator();
            	while ( itScanResult.hasNext() )
            	{
            		ScanResult result = (ScanResult) itScanResult.next();
            		WifiElement wifiEle2 = new WifiElement();
            		wifiEle2.mac_address = result.BSSID;
            		wifiEle2.signal_strength = result.level;
            		wifiEle2.ssid			= result.SSID;
            		// The connected access point is added first. Its scan entry is skipped by
            		// comparing against the raw BSSID, before either string is reformatted.
            		if( wifiEle2.mac_address != null && ( strMacTmp == null || !wifiEle2.mac_address.equals(strMacTmp) ) )
            		{
            			wifiEle2.mac_address = wifiEle2.mac_address.toUpperCase();
            			wifiEle2.mac_address = wifiEle2.mac_address.replace(':', '-');
            			allWifiInfo.add(wifiEle2);
            		}
            	}
            }
			
			if (allWifiInfo.size() <= 0) //wifi打开但是没搜索到有效信号
				nRet = -5;
			else
				nRet = 1;
		} else {
			nRet = -7;
		}
		return nRet;
	}
	
	/**
	 * Splits the first five characters of the operator string into mcc and mnc, so 46000 gives mcc
	 * 460 and mnc 0. It then reads the serving cell by phone type and appends neighbours. Returns
	 * 1 on success, -3 for a short operator string, -6 without a cell location, and -1 for a parse
	 * failure, a failed cast, a null CDMA result or an unhandled phone type.
	 */
	public int getCellIDInfo(ArrayList<CellIDElement> allCellIDInfo)
	{
		int mPhoneType = telManager.getPhoneType();
		int nRet = -1;
		String operator = telManager.getNetworkOperator();
		// A string shorter than five characters cannot hold both codes. The error is logged only
		// when neither oFun.isEmulator nor oLog.isDbgConnect returns true.
		if (operator.length() < 5)
		{
			nRet = -3;
			if ( !oFun.isEmulator() && !oLog.isDbgConnect() )
			{
				oLog.dLogE(getClass().getSimpleName(),"operator.length()<5 ==>get info:" + operator);
			}
			return nRet;
		}
		try {
			String s03 = operator.substring(0, 3);
			String s35 = operator.substring(3, 5);
			mcc = Integer.valueOf( s03 );
			mnc = Integer.valueOf( s35 );
		} catch (Exception ex) {
			oLog.dLogE(getClass().getSimpleName(),"get mcc,mnc error in Get()");
			return -1;
		}

		// Reset before reading, so an early return leaves -1 in the fields instead of the previous
		// cell's values.
		mCid = UNKNOWN_CID;
		mLac = -1;
		CellLocation location = telManager.getCellLocation();
		if (location != null) {
			if (mPhoneType == TelephonyManager.PHONE_TYPE_GSM) {
				try {
					GsmCellLocation gcl = (GsmCellLocation) location;
					mCid = gcl.getCid();
					mLac = gcl.getLac();
					radioType = "gsm";
				} catch (Throwable e) {
					return nRet;
				}
			} else if (mPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
				SDKVer5 sdkVersion5 = new SDKVer5();
				// Indexes 0, 1 and 2 of the result are read as cid, lac and mnc.
				int[] nArray = sdkVersion5.GetCdmaCellLocationInfo(location);
				if (nArray == null)
					return nRet;
				/* LA,mnc可能取不到值导致有毛病 的坑 */
				mCid = nArray[0];
				mLac = nArray[1];
				mnc = nArray[2];
				radioType = "cdma";
			} else if (mPhoneType == TelephonyManager.PHONE_TYPE_SIP) {
				try {
					GsmCellLocation gcl = (GsmCellLocation) location;
					mCid = gcl.getCid();
					mLac = gcl.getLac();
					radioType = "wcdma";
				} catch (Throwable e) {
					return nRet;
				}
			}
			else
			{
				oLog.dLogE(getClass().getSimpleName(),"mPhoneType un-known");
				return -1;
			}
			
			CellIDElement cellid = new CellIDElement();
    		cellid.mCid = mCid;
    		cellid.mcc = mcc;
    		cellid.mLac = mLac;
    		cellid.mnc = mnc;
    		allCellIDInfo.add(cellid);
    		List<NeighboringCellInfo> lstCellInfo = telManager.getNeighboringCellInfo();
			int	nCount = 0;
			if( lstCellInfo != null )
				nCount = lstCellInfo.size();
    		for(int i=0;i<nCount;i++)
        	{
        		NeighboringCellInfo aCell = lstCellInfo.get(i);
        		int nID = aCell.getCid();
        		// Only the cid is read from a neighbour, so each neighbour takes the serving
        		// cell's mcc, mnc and lac. A neighbour with the serving cid is skipped. Repeated
        		// neighbours are not filtered.
        		if( nID != mCid )
        		{
        			cellid = new CellIDElement();
        			cellid.mcc = mcc;
        			cellid.mLac = mLac;
        			cellid.mnc = mnc;
        			cellid.mCid = nID;
        			allCellIDInfo.add(cellid);            			
        		}
        	}
    		
    		if (allCellIDInfo.size() <= 0) //没有获取到有效小区
    			nRet = -5;
    		else
    			nRet = 1;
		} else {
			oLog.dLogE(getClass().getSimpleName(),"telManager.getCellLocation Error");
			nRet = -6;
		}
		return nRet;
	}
	
	/**
	 * Builds the query string, sends it through JNIOMapLib.GetHttpGetBaseStation with mode 2, and
	 * reads result.error, content.point x and y, and content.radius from the JSON reply. A null
	 * reply, a missing field or a non-numeric value ends in the catch and returns null.
	 */
	public Location httpGetBaiduLngLat(ArrayList<CellIDElement> allCellIDInfo,ArrayList<WifiElement> allWifiInfo)
	{
		Location loc = null;
		try {
			oLog.dLogI(getClass().getSimpleName(),"httpGetLngLat begin ...");
			
			StringBuffer sbReq = new StringBuffer();
			//格式    &cl=mcc|mnc|lac|cid&wf=mac;level|mac;level
			if( allCellIDInfo.size() > 0 )
    		{
    			sbReq.append("&cl=");
    			//只发送第一个小区
    			CellIDElement aCell = allCellIDInfo.get(0);
    			sbReq.append(IL.fmtS("%d|%d|%d|%d",aCell.mcc,aCell.mnc,aCell.mLac,aCell.mCid ));
    		}
    		if( allWifiInfo.size() > 0 )
    		{
    			sbReq.append("&wf=");
    			int nCount = 0;
    			for(int i=0;i<allWifiInfo.size() && i<50;i++)
        		{
        			WifiElement wifiEle = allWifiInfo.get(i);
        			if( wifiEle.mac_address != null )
        			{
        				String mMac = wifiEle.mac_address;
        				// Each MAC is sent lower-case without dashes, and the level is sent as its
        				// absolute value mod 100, so -67 becomes 67 and -105 becomes 5. Only the
        				// first 50 list entries are examined. Entries without a MAC are skipped
        				// and add no separator.
        				mMac = mMac.replace("-", "").toLowerCase();
        				if( nCount != 0 ) sbReq.append("|");
        				int nLevel = wifiEle.signal_strength;
        				if( nLevel < 0 ) nLevel = -nLevel;
        				nLevel = nLevel % 100;
        				sbReq.append(IL.fmtS("%s;%d",mMac,nLevel));
        				nCount++;
        			}
        		}
    		}
			String strHolderWifiCell = sbReq.toString();

			byte[] bbHolder = oChg.SToU8(strHolderWifiCell);
			if( bbHolder != null )
				oLog.DebugLogFile(32, bbHolder);
			byte[] bbRespond = JNIOMapLib.GetHttpGetBaseStation(bbHolder, 2);
			if (bbRespond != null) {
				oLog.DebugLogFile(32, bbRespond);
			}
			StringBuffer sb = new StringBuffer();
			sb.append(oChg.U8ToS(bbRespond));

			oLog.dLogI(getClass().getSimpleName(),"readLine end ...");

			JSONObject o = new JSONObject(sb.toString());
			JSONObject result = o.getJSONObject("result");
			Integer.parseInt(result.getString("error")); //error字段缺失或不是数字时抛出异常
			JSONObject content = o.getJSONObject("content");
			JSONObject point = content.getJSONObject("point");
			float x = new Float(point.getString("x")).floatValue();
			float y = new Float(point.getString("y")).floatValue();
			float accuracy = new Float(content.getString("radius")).floatValue();
			double[] dArray = new double[2];
			// dArray comes back with longitude at index 0 and latitude at index 1, as the two
			// reads below use it.
			JNIOMapLib.GetLatlngFromBaiduCoord(x,y, true, dArray);
			float latitude = (float) dArray[1];
			float longitude = (float) dArray[0];
			loc = new Location(LocationManager.NETWORK_PROVIDER);
			loc.setLatitude(latitude);
			loc.setLongitude(longitude);
			loc.setAccuracy(accuracy);
			loc.setTime(0);
		} catch (Exception e) {
			oLog.dLogI(getClass().getSimpleName(),"Exception ..." + e.toString());
			loc = null;
		} finally {
			oLog.dLogI(getClass().getSimpleName(),"httpGetLngLat end ...");
		}
		return loc;
	}
	/**
	 * Builds a JSON request with at most the first 50 Wi-Fi entries and 10 cells, sends it with
	 * mode 1, and reads location.UTF8_LATITUDE, UTF8_LONGITUDE and accuracy. Any failure returns
	 * null.
	 */
	public Location httpGetGoogleLngLat(ArrayList<CellIDElement> allCellIDInfo,ArrayList<WifiElement> allWifiInfo)
	{
		StringBuffer sb = new StringBuffer();
		Location loc = null;
		try {
			oLog.dLogI(getClass().getSimpleName(),"httpGetLngLat begin ...");
			float latitude, longitude, accuracy;
			JSONObject holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("address_language", "zh_CN");

			if( mcc != UNKNOWN_CID ) holder.put("home_mobile_country_code", mcc);
			if( mnc != UNKNOWN_CID ) holder.put("home_mobile_network_code", mnc);

			holder.put("request_address", false);
			if( radioType != null ) holder.put("radio_type", radioType);

			JSONArray array = new JSONArray();
			JSONObject data = new JSONObject();

			if( allWifiInfo.size() > 0 )
			{
				array = new JSONArray();
				for(int i=0;i<allWifiInfo.size() && i<50;i++)
				{
					WifiElement wifiEle = allWifiInfo.get(i);
					String mMac = null;
					if( wifiEle.mac_address != null )
					{
						mMac = wifiEle.mac_address;
						oLog.dLogI(getClass().getSimpleName(),"WifiInfo Getting :" + mMac);
						data = new JSONObject();
						data.put("mac_address", mMac);
						data.put("signal_strength", wifiEle.signal_strength);
						data.put("ssid", wifiEle.ssid);
						data.put("age", 0);
						array.put(data);
					}
				}
				holder.put("wifi_towers", array);
			}

			String strHolderWifi = null;

			if( allWifiInfo.size() > 0 )
			{
				// Taken before cell_towers is added, so this is the Wi-Fi-only request used for
				// the retry below.
				strHolderWifi = holder.toString();
			}

			if( allCellIDInfo.size() > 0 )
			{
				array = new JSONArray();

				for(int i=0;i<allCellIDInfo.size() && i<10 ;i++)
				{
					CellIDElement aCell = allCellIDInfo.get(i);
					oLog.dLogI(getClass().getSimpleName(),"CellInfo Getting :" + aCell.mCid);
					data = new JSONObject();
					data.put("cell_id", aCell.mCid);
					data.put("location_area_code", aCell.mLac);
					data.put("mobile_country_code", aCell.mcc);
					data.put("mobile_network_code", aCell.mnc);
					data.put("age", 0);
					data.put("timing_advance", 5555);
					array.put(data);
				}

				holder.put("cell_towers", array);
			}

			String strHolderWifiCell = holder.toString();

			boolean bUseHttpGetBaseStation = true;
			if( !bUseHttpGetBaseStation )
			{
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 7500;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 7500;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost("http://www.google.com/loc/json");
				StringEntity se = new StringEntity(strHolderWifiCell);
				request.setEntity(se);
				oLog.dLogI(getClass().getSimpleName(),"post HttpResponse ...");
				HttpResponse response = httpclient.execute(request);
				if( response == null )
					oLog.fmtClassLogI(this, "response == null");
				oLog.dLogI(getClass().getSimpleName(),"getEntity ...");
				HttpEntity entity = response.getEntity();
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));

				
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			}
			else
			{
				byte[] bbHolder = oChg.SToU8(strHolderWifiCell);
				if( bbHolder != null )
					oLog.DebugLogFile(32, bbHolder);
				byte[] bbRespond = JNIOMapLib.GetHttpGetBaseStation(bbHolder, 1);
				if (bbRespond != null) {
					oLog.DebugLogFile(32, bbRespond);
				}
				sb.append(oChg.U8ToS(bbRespond));
			}

			oLog.dLogI(getClass().getSimpleName(),"readLine end ...");

			JSONObject o = new JSONObject(sb.toString());
			JSONObject pos = o.getJSONObject("location");
			latitude = new Float(pos.getString("UTF8_LATITUDE")).floatValue();
			longitude = new Float(pos.getString("UTF8_LONGITUDE")).floatValue();
			accuracy = new Float(pos.getString("accuracy")).floatValue();

			//精度较差时只用wifi再请求一次，取更准的值
			if( accuracy > 200.0f && bUseHttpGetBaseStation && strHolderWifi != null )
			{
				byte[] bbHolder = oChg.SToU8(strHolderWifi);
				if( bbHolder != null )
					oLog.DebugLogFile(32, bbHolder);
				byte[] bbRespond = JNIOMapLib.GetHttpGetBaseStation(bbHolder, 1);
				if (bbRespond != null) {
					
					oLog.DebugLogFile(32, bbRespond);
					StringBuffer sb2 = new StringBuffer();
					sb2.append(oChg.U8ToS(bbRespond));
					oLog.dLogI(getClass().getSimpleName(),"readLine end2 ...");
					JSONObject o2 = new JSONObject(sb2.toString());
					JSONObject pos2 = o2.getJSONObject("location");
					float latitude2 = new Float(pos2.getString("UTF8_LATITUDE")).floatValue();
					float longitude2 = new Float(pos2.getString("UTF8_LONGITUDE")).floatValue();
					float accuracy2 = new Float(pos2.getString("accuracy")).floatValue();
					// The Wi-Fi-only answer replaces the first one only if it is more precise and
					// lies within twice its own radius of it. Example: 500 m then 60 m with points
					// 100 m apart gives 100 < 120, so the 60 m fix is used.
					if( accuracy2 < accuracy )
					{
						double dDis = JNIOMapLib.GetDistance(longitude, latitude, longitude2, latitude2, 0, true)*1000;
						if( dDis < 2*accuracy2 )
						{
							latitude	= latitude2;
							longitude	= longitude2;
							accuracy	= accuracy2;
						}
					}
				}
			}

			loc = new Location(LocationManager.NETWORK_PROVIDER);
			loc.setLatitude(latitude);
			loc.setLongitude(longitude);
			loc.setAccuracy(accuracy);
			loc.setTime(0);
		} catch (Exception e) {
			oLog.dLogI(getClass().getSimpleName(),"Exception ..." + e.toString());
			loc = null;
		} finally {
			oLog.dLogI(getClass().getSimpleName(),"httpGetLngLat end ...");
		}
		return loc;
	}
	
	/**
	 * True only when both saved lists exist, the sizes match, and every new element is found in
	 * the saved list through the elements' equals method. Before the first nHttp == -1 run the
	 * saved lists are null, so this returns false.
	 */
	public boolean checkCellSame(ArrayList<CellIDElement> allCellIDInfo,ArrayList<WifiElement> allWifiInfo)
	{
		boolean bSame = false;
		if( mLastAllCellID != null && mLastAllWifiInfo != null && mLastAllCellID.size() == allCellIDInfo.size() && mLastAllWifiInfo.size() == allWifiInfo.size() )
		{
			bSame = true;
			for(int i=0;i<allCellIDInfo.size() && bSame ==true ;i++)
    		{
    			CellIDElement aCell = allCellIDInfo.get(i);
    			if ( !mLastAllCellID.contains(aCell) )
    			{
    				bSame = false;
    				break;
    			}
    		}
			for(int i=0;i<allWifiInfo.size() && bSame ==true ;i++)
    		{
    			WifiElement aWifi = allWifiInfo.get(i);
    			if ( !mLastAllWifiInfo.contains(aWifi) )
    			{
    				bSame = false;
    				break;
    			}
    		}
		}
		return bSame;		
	}
	
	/**
	 * Each call starts a new thread. Codes passed to ol.sendLocMsg: -2 when scanning fails, 1 with
	 * the previous fix when the scan matches the saved lists, and 2 with a cached fix. When
	 * nothing is cached and nHttp is 1, 3 is sent before the lookup. The lookup result is then
	 * sent with 4, or null with -1. nHttp == -1 only saves the lists.
	 */
	public void getLocationThread(final int nHttp)
	{
		Thread httpThread = new Thread() {
			public void run() {
				ArrayList<CellIDElement>	allCellIDInfo = new ArrayList<CellIDElement>();
				ArrayList<WifiElement> allWifiInfo = new ArrayList<WifiElement>();
				int nRet = getCellWifiID(allCellIDInfo,allWifiInfo); // get wifi and cell info
				if( nRet < 0 )
				{
					locationLastWifi = null;
					ol.sendLocMsg(null,-2); // 获得网络ID失败
				}
				else if( nHttp == -1 ) // just read the cell info, not update it into
										// map info
				{
					mLastAllCellID = allCellIDInfo;
					mLastAllWifiInfo = allWifiInfo;
				}
				else
				{
					boolean bSame = checkCellSame(allCellIDInfo,allWifiInfo);
					if( bSame )
					{
						//和上次wifi小区数据相同，直接更新成最新的即可
						Location ll = ol.ml.getLastLocation();
						// With no previous fix, execution falls through to the cache check.
						if( ll!= null ){
							ol.sendLocMsg( ll, 1 );
							return;
						}
					}
					//是否有对应缓存情况
					boolean[] bUpdate = new boolean[1];
					Location loc = CheckAllCellFromCache(allCellIDInfo,allWifiInfo,bUpdate);
					// A 0,0 cached position is treated as no fix, matching the all-zero entries
					// that saveCellInfoOneToCache keeps only in memory.
					if( loc != null && Math.abs(loc.getLongitude()) < 0.000001 && Math.abs(loc.getLatitude()) < 0.000001 )
						loc = null;
					if( loc != null ){
						locationLastWifi = loc;
						ol.sendLocMsg( loc, 2 );
					}
					// A lookup runs only when the cache asked for one, when there is no cached fix
					// or nHttp is 1, and when this thread wins tryStartGettingLoc.
					if( bUpdate[0] && (loc ==null || nHttp == 1) && tryStartGettingLoc() )
					{
						if( loc ==null && nHttp == 1 )
							ol.sendLocMsg( null, 3 );
						long lHttpSysTime = System.currentTimeMillis();
						Location lBaidu = httpGetBaiduLngLat(allCellIDInfo,allWifiInfo);
						int oLocRet = -1;
						if( lBaidu != null )
						{
							double lng = lBaidu.getLongitude();
							double lat = lBaidu.getLatitude();
							JNIOCommon.IsLlInChina(lng, lat);
							loc = lBaidu;
							oLocRet = 4;
						}
						if( loc != null )
						{
							double lng = loc.getLongitude();
							double lat = loc.getLatitude();
							double acc = loc.getAccuracy();
							locationLastWifi = loc;
							SaveAllCellToCache(allCellIDInfo,allWifiInfo, (float)lat, (float)lng, (float)acc);
						}
						// Sent only when lHttpSysTime, captured before the request, is later than
						// ol.ml.lLastSysTime. The cache has already been updated either way.
						if( lHttpSysTime > ol.ml.lLastSysTime )
							ol.sendLocMsg( loc, oLocRet );
						// Cleared after the result is stored and reported, so getloc and
						// tryStartGettingLoc allow the next lookup.
						bGettingLoc = false;
					}
				}
			}
		};
		httpThread.start();
	}
	public Location getLastLocation()
	{
		return locationLastWifi;
	}
	/**
	 * Returns false without starting a thread while bGettingLoc is set, and otherwise starts one
	 * and returns true. This is a plain read of the flag, so the lookup itself is still guarded by
	 * tryStartGettingLoc.
	 */
	public boolean getloc(int nHttp)
	{
		boolean bRet = false;
		if( bGettingLoc == false )
		{
			/*更新wifi、cell信息先*/
			getLocationThread(nHttp);
			bRet = true;
		}
		return bRet;
	}
}
