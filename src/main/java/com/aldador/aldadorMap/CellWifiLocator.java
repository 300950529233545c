/*
 * Estimates the device position from the connected Wi-Fi access point and from the serving and
 * neighbouring cell towers. It answers first from a cache and, when needed, from a remote lookup.
 * startLocateThread drives one attempt on a background thread: collectScans fills fresh cell and
 * Wi-Fi lists, locate resolves them against an in-memory cache backed by the native database, and
 * queryRemoteLocation asks the network service when entries are unknown or stale. Results go back
 * through the LocationService callback with a status code, and storeScanLatLng writes fixes back
 * so later attempts can answer from cache. The cache list, the last collected network codes and
 * the locating flag are shared between these threads.
 */
package com.aldador.aldadorMap;

import cellinfo.CellLocationParser;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.aldador.aldadorLib.AppState;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellWifiLocator {
	/**
	 * In-memory entries keyed by cellKey or wifiKey, each holding latitude, longitude and accuracy
	 * in values and a time in count; new and refreshed entries go to the front, and lookups fall
	 * back to the native database on a miss.
	 */
	ArrayList cache = new ArrayList();
    /**
     * Codes of the serving cell from the latest collectCellInfo, reused as the home codes and
     * radio type in queryRemoteLocation; -1 and null mean not yet known.
     */
    int mCid = -1;
    int mLac = -1;
    int mMCC = -1;
    int mMNC = -1;
    String mRadio = null;
    TelephonyManager telManager;
	WifiManager wifiManager;
	Context context;
	/**
	 * Baseline scan for isSameScan, recorded only when a locate thread runs with type -1; until
	 * then isSameScan always returns false.
	 */
	ArrayList lastCellList = null;
	ArrayList lastWifiList = null;
	public LocationInfo lastResult = null;
	LocationService callback;
	/**
	 * Set by beginRemoteQuery and cleared at the end of the remote-query branch, so at most one
	 * thread runs that branch at a time.
	 */
	volatile boolean locating = false;

	public CellWifiLocator (Context context_, LocationService callback_)
	{
        context = context_;
		callback = callback_;
		telManager = (TelephonyManager)context.getSystemService(
				Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager)context.getSystemService(
				Context.WIFI_SERVICE);
	}
	/**
	 * Resolves a scan to a cached fix without network access: every Wi-Fi and cell key is looked
	 * up, and the match with the smallest accuracy radius wins across both lists. pHasNew[0], if
	 * given, reports whether any key was missing or a Wi-Fi entry is more than a day old, which
	 * the caller uses to decide on a remote query. Returns null when nothing matched.
	 */
	public synchronized Location locate(ArrayList cellList, ArrayList wifiList, boolean [] pHasNew)
	{
		Location location = null;
        int now = (int)(System.currentTimeMillis() / 1000);
        boolean hasNew = false;
        // One-slot out parameter through which getCachedLatLng reports the stored time of a Wi-Fi
        // entry.
        int [] t = new int[1];
		float [] bestMatch = null;
		//find wifi first
        if (!wifiList.isEmpty() ) 
		for (int i = 0; i < wifiList.size(); i++) {
			WifiAccessPointInfo info = (WifiAccessPointInfo) wifiList.get(i);
			String key = wifiKey(info);
			
			float [] match = getCachedLatLng(key, t);
			if (match != null) {
				//save best match
				if (bestMatch == null || bestMatch[2] > match[2]) {
					bestMatch = match;
				}
				// Entries older than 86400 seconds count as stale; for example a time of 1,000,000
				// with now at 1,090,000 differs by 90,000 and sets hasNew.
				if (Math.abs(now - t[0]) > 3600*24) {
					hasNew = true;
				}
			} else {
				hasNew = true;
			}
		}
		//then find cell
        if (!cellList.isEmpty()) 
		for (int i = 0; i < cellList.size(); i++) {
			CellTowerInfo info = (CellTowerInfo) cellList.get(i);
			String key = cellKey(info);
			// Cell entries are only checked for presence, so no time is requested.
			float [] match = getCachedLatLng(key, null);
			if (match != null) {
				//save best match
				if (bestMatch == null || bestMatch[2] > match[2]) {
					bestMatch = match;
				}
				if (cellList.isEmpty() && Math.abs(match[2] - 654321) < 1e-6) {
					hasNew = true;
				}
			} else {
				hasNew = true;
			}
		}
		if (bestMatch != null) {
            location = new Location("network");
            // Coordinates pass through AppContext.convert before use, and the accuracy is read
            // from its result as well.
            float[] newBest = AppContext.convert(bestMatch);
            location.setLatitude(newBest[0]);
            location.setLongitude(newBest[1]);
            // The placeholder radius that storeScanLatLng writes for cells seen alongside Wi-Fi is
            // reported as 501 instead.
            if (Math.abs(newBest[2] - 654321) < 1e-6)
                newBest[2] = 501;
            location.setAccuracy(newBest[2]);
			location.setTime(0);
		}
		if ( pHasNew!=null && pHasNew.length > 0 )
			pHasNew[0] = hasNew;
		
		return location;
	}

	/**
	 * Records one fix for every key in a scan. Wi-Fi keys get the real accuracy. When any Wi-Fi
	 * was present the cells are saved with the 654321 placeholder radius, which saveLatLng will
	 * not let overwrite a real cell entry; with no Wi-Fi the cells get the real accuracy.
	 */
	public synchronized void storeScanLatLng(ArrayList cellList, ArrayList wifiList, float lat, float lng, float accuracy)
	{
		
		if (!wifiList.isEmpty()) 
		for (int i = 0; i < wifiList.size(); i++) {
			WifiAccessPointInfo info = (WifiAccessPointInfo) wifiList.get(i);
			saveLatLng(wifiKey(info), lat, lng, accuracy);
		}

		//subtitue wifi error circle with a large circle
		if (!wifiList.isEmpty()) {
			accuracy = 654321;
		}

        if (!cellList.isEmpty()) 
		for (int i = 0; i < cellList.size(); i++) {
			CellTowerInfo info = (CellTowerInfo) cellList.get(i);
            saveLatLng(cellKey(info), lat, lng, accuracy);
		}
	}

	/**
	 * True only when a baseline exists, both list sizes match and every new element is found in
	 * the baseline, in any order; matching uses contains, so equality is whatever CellTowerInfo
	 * and WifiAccessPointInfo define.
	 */
	public boolean isSameScan(ArrayList cellList, ArrayList wifiList)
	{
		if (lastCellList == null || lastWifiList == null 
                || lastCellList.size() != cellList.size() 
                || lastWifiList.size() != wifiList.size()) {
			return false;
		}
		boolean same = true;
        for (int i = 0; i < cellList.size() && same; i++) {
            CellTowerInfo info = (CellTowerInfo) cellList.get(i);
            if (!lastCellList.contains(info)) {
                same = false;
            }
        }
		for (int i = 0; i < wifiList.size() && same; i++) {
			WifiAccessPointInfo info = (WifiAccessPointInfo) wifiList.get(i);
			if (!lastWifiList.contains(info)) {
                same = false;
			}
		}
		return same;
	}
	/**
	 * Appends the serving cell, then each neighbour from getAllCellInfo, to cellList and stores
	 * the serving codes in the m fields. Returns 1 on success, -3 when the operator string is too
	 * short, -1 when its codes cannot be parsed or the phone type is unhandled, and -6 when no
	 * cell location is available.
	 */
	public int collectCellInfo(ArrayList cellList)
	{
		int phoneType = telManager.getPhoneType();
		String operator = telManager.getNetworkOperator();
		int mcc, mnc, cid, lac;
		// The operator string must hold a three-digit country code followed by at least two
		// network digits, and only its first five characters are used; for example 46001 gives mcc
		// 460 and mnc 1.
		if (operator.length() < 5) {
			if( !oFun.isQuietMode() && !AppState.isQuietMode() )
				LogUtil.warn(this, "operator.length()<5 == >get info:" + operator);
			return -3;
		}
		try {
            mcc = Integer.valueOf(operator.substring(0, 3));
            mnc = Integer.valueOf(operator.substring(3, 5));
            mMCC = mcc;
            mMNC = mnc;
		} catch (Exception e) {
			LogUtil.warn(this, "get mcc, mnc error in Get()");
			return -1;
		}
        // Reset before reading so a failed read below does not leave the previous cell's ids in
        // place.
        mCid = -1;
        mLac = -1;
		CellLocation cellLocation = null;
        try {
            // Exceptions are swallowed and treated as no location, which returns -6.
            cellLocation = telManager.getCellLocation();
        } catch (Exception e) {
        }
		if (cellLocation == null) {
			LogUtil.warn(this, "telManager.getCellLocation Error");
			return -6;
		}
        if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            try {
                GsmCellLocation cellLoc = (GsmCellLocation) cellLocation;
                cid = cellLoc.getCid();
                lac = cellLoc.getLac();

                mCid = cid;
                mLac = lac;
                mRadio = "gsm";
            } catch (Throwable e) {
                return -1;
            }
        } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            // For CDMA the parser's three fields replace cid, lac and the network code taken from
            // the operator string.
            CellLocationParser locParser = new CellLocationParser();
            int [] fields = locParser.parse(cellLocation);
            if (fields == null)
                return -1;
            cid = fields[0];
            lac = fields[1];
            mnc = fields[2];

            mCid = cid;
            mLac = lac;
            mMNC = mnc;
            mRadio = "cdma";
        } else if (phoneType == TelephonyManager.PHONE_TYPE_SIP) {
            //WCDMA/GSM
            try {
                GsmCellLocation cellLoc = (GsmCellLocation) cellLocation;
                cid = cellLoc.getCid();
                lac = cellLoc.getLac();

                mCid = cid;
                mLac = lac;
                mRadio = "wcdma";
            } catch (Throwable e) {
                return -1;
            }
        } else {
            LogUtil.warn(this, "mPhoneType un-known");
            return -1;
        }
		CellTowerInfo cellInfo = new CellTowerInfo();
        cellInfo.cellId = mCid;
        cellInfo.mobileCountryCode = mMCC;
        cellInfo.locationAreaCode = mLac;
        cellInfo.mobileNetworkCode = mMNC;
        cellList.add(cellInfo);
		List<CellInfo>cellInfos = null;
        try {
            cellInfos = telManager.getAllCellInfo();
        } catch (Exception e) {
        }
		if (cellInfos != null) {
			// Neighbours inherit the lac, mcc and mnc held in the locals, and a neighbour whose id
			// equals the serving cid is skipped. Cell types other than these four leave cellid at
			// 0 and are still added unless the serving cid is 0.
			for(CellInfo cellInfo2 : cellInfos) {
				int cellid = 0;
				if (cellInfo2 instanceof CellInfoLte) {
					CellIdentityLte cellLte = ((CellInfoLte) cellInfo2).getCellIdentity();
                    StrUtil.logCellIdentity(cellLte);
					cellid = cellLte.getCi();
				} else if (cellInfo2 instanceof CellInfoWcdma) {
					CellIdentityWcdma cellWcdma = ((CellInfoWcdma) cellInfo2).getCellIdentity();
					cellid = cellWcdma.getCid();
				} else if (cellInfo2 instanceof CellInfoGsm) {
					CellIdentityGsm cellGsm = ((CellInfoGsm) cellInfo2).getCellIdentity();
					cellid = cellGsm.getCid();
				} else if (cellInfo2 instanceof CellInfoCdma) {
                    StrUtil.logCellIdentity(((CellInfoCdma)cellInfo2).getCellIdentity());
					cellid = ((CellInfoCdma)cellInfo2).getCellIdentity().getBasestationId();
				}

                if (cellid == cid)
                    continue;

				cellList.add(new CellTowerInfo(cellid,lac,mcc,mnc));
			}
		}
		if (cellList.isEmpty())
			return -5;
		else 
			return 1;
	}
	/**
	 * Builds the cache key from the four cell codes in hex, for example cellId 255, lac 16, mnc 1
	 * and mcc 460 give tow_FF_10_1_1CC.
	 */
	public String cellKey(CellTowerInfo info)
	{
		return StrUtil.format("tow_%X_%X_%X_%X",info.cellId, info.locationAreaCode, info.mobileNetworkCode, info.mobileCountryCode);
	}
	/**
	 * Wi-Fi keys carry the mac_ prefix that saveLatLng uses to tell Wi-Fi entries from cell
	 * entries.
	 */
	public String wifiKey(WifiAccessPointInfo info)
	{
		return StrUtil.format("mac_%s", info.macAddress);
	}
	
	/**
	 * Searches the memory list first. On a miss it asks the native database, which fills the
	 * entry's values and returns a nonzero time when the key exists. Found rows are put at the
	 * front of the list with that time; a zero result returns null and caches nothing, so the next
	 * lookup asks the database again. pT[0], if given, receives the entry's time.
	 */
	public float [] getCachedLatLng(String key,int [] pT)
	{
		for (int i = 0; i < cache.size(); i++) {
			FloatVectorEntry cache_ = (FloatVectorEntry) cache.get(i);
			if (cache_.name.equals(key)) {
				if( pT != null && pT.length > 0 )
					pT[0] = cache_.count;
				return cache_.values;
			}
		}
		byte [] bName = StringUtil.toBytes(key);
		if( bName == null )
			return null;
		FloatVectorEntry value = new FloatVectorEntry();
		int t = JNIOMapLib.DbGetLatlng(bName, value.values);
		if (t != 0) {
			value.count = t;
			if( pT!=null && pT.length > 0 )
				pT[0] = t;
			value.name = key;
			cache.add(0, value);
			return value.values;
		}

		return null;		
	}
	/**
	 * Upserts one cache entry and, for accepted values, the native database. A placeholder
	 * accuracy never replaces an entry that holds a real radius. A Wi-Fi reading worse than 200
	 * only refreshes an existing entry's time and keeps its old position; without an existing
	 * entry nothing is stored.
	 */
	public void saveLatLng(String key, float lat, float lng, float accuracy)
	{
		boolean badFirst = false;
		if (Math.abs(accuracy - 654321) < 1e-6) {
			badFirst = true;
		}
		boolean wifiType = key.startsWith("mac_");
		//remove an existing entry, but keep it if the new value is only a placeholder
		FloatVectorEntry foundCache = null;
		int i;
		for (i = 0; i < cache.size(); i++) {
			FloatVectorEntry cache_ = (FloatVectorEntry) cache.get(i);
			if (cache_.name.equals(key)) {
				foundCache = cache_;
				// Returning here keeps a real radius when the new value is only the placeholder.
				if (badFirst && Math.abs(cache_.values[2] - 654321) > 1e-6)
					return;
				break;
			}
		}
		if (foundCache != null) {
			if (wifiType && accuracy > 200) {
	            if (accuracy > foundCache.values[2] && JNIOMapLib.GetDistance(lng, lat, foundCache.values[1], foundCache.values[0], 0, true) * 1000 < accuracy) {
	                lat = foundCache.values[0];
	                lng = foundCache.values[1];
	                accuracy = foundCache.values[2];
	            }
			}
            // i still points at the matched entry because the loop broke there.
            cache.remove(i);
		}

		FloatVectorEntry cache_ = new FloatVectorEntry();
		cache_.name = key;
		cache_.values[0] = lat;
		cache_.values[1] = lng;
		cache_.values[2] = accuracy;
		cache_.count = (int)(System.currentTimeMillis() / 1000);
		//adjust accuarcy if query result gets worse
		if (wifiType && accuracy > 200) {
			if (foundCache != null) {
                cache_.values[0] = foundCache.values[0];
                cache_.values[1] = foundCache.values[1];
                cache_.values[2] = foundCache.values[2];
                cache.add(0, cache_);
			}
		} else {
			cache.add(0, cache_);
            // An all-zero fix stays in memory but is not saved to the database.
            if (Math.abs(lat) < 1e-6 && Math.abs(lng) < 1e-6 && Math.abs(accuracy) < 1e-6)
                return;
			byte [] bName = StringUtil.toBytes(key);
			if( bName == null )
				return;
            JNIOMapLib.DbSaveLatlng(bName, lat, lng, accuracy);
		}
	}

	/**
	 * Wi-Fi is collected before cells, and -7 is returned only when both collectors fail, so one
	 * working source is enough.
	 */
	public int collectScans(ArrayList cellList, ArrayList wifiList)
	{
		int r = collectWifiInfo(wifiList);
		int r2 = collectCellInfo(cellList);
        if (r <= 0 && r2 <= 0)
            return -7;
        return 1;
	}
	public LocationInfo getLastResult()
	{
		return lastResult;
	}

	/**
	 * Runs one locate attempt on a new thread and reports through callback.postLocationResult with
	 * a code. The codes are -2 when collection fails, 1 for the callback's other locator result on
	 * an unchanged scan, 2 for a cached fix, 3 to announce a remote lookup for type 1, and then 5
	 * after a successful remote query or -1 otherwise. Type -1 only records the scan as the
	 * baseline for isSameScan.
	 */
	public void startLocateThread(final int type)
	{
		Thread locationThread = new Thread() {
			@Override
			public void run() {
				final ArrayList cellList = new ArrayList();
				final ArrayList wifiList = new ArrayList();
				int ret = collectScans(cellList, wifiList);
				if (ret < 0) {
					lastResult = null;
					callback.postLocationResult(null, -2);
					return;
				}
				if (type == -1) {
					lastCellList = cellList;
					lastWifiList = wifiList;
					return;
				}
				// An unchanged scan reuses the other locator's last result held by the callback;
				// without one, locating continues as usual.
				if (isSameScan(cellList, wifiList)) {
                    LocationInfo tenc = callback.tencentLocator.getLastResult();
                    if (tenc != null ) {
                        callback.postLocationResult(tenc, 1);
                        return;
                    }
				}
				boolean [] hasNew = new boolean[1];
				Location location = locate(cellList, wifiList, hasNew);
				if (location != null) {
					// A fix at exactly 0,0 is treated as no fix.
					if (Math.abs(location.getLongitude()) < 1e-6 && Math.abs(location.getLatitude()) < 1e-6)
						location = null;
				}
				if (location != null) {
					lastResult = oFun.toLocationInfo(location, true);
					callback.postLocationResult(lastResult, 2);
				}
				// A remote query runs only when some key was new or stale, and only if there is no
				// cached fix or type is 1. beginRemoteQuery claims the locating flag, which is
				// cleared at the end of this block.
				if (hasNew[0] && (location == null || type == 1) && beginRemoteQuery()) {
					int send = -1;
					if (location == null && type == 1) {
						//notify search dialog
						callback.postLocationResult(null, 3);
					}
					Location location2;
					long tmStart = System.currentTimeMillis();
					
					// Without a remote result the cached fix, possibly null, is used, and a
					// non-null fix is stored back through storeScanLatLng.
					if (oFun.isUseRemote(false) && (location2 = queryRemoteLocation(cellList, wifiList)) != null) {
						send = 5;
					} else {
						location2 = location;
					}
					if (location2 != null) {
						lastResult = oFun.toLocationInfo(location2, true);
						//cache it
						storeScanLatLng(cellList, wifiList, (float)lastResult.latitude, (float)lastResult.longitude, lastResult.accuracy);
					}
					// Posts only if this attempt began after the other locator's last update, so
					// its newer result is not followed by this one.
					if (tmStart > callback.tencentLocator.lastTime) {
						//notify wifi/cell query finish
                        callback.postLocationResult(oFun.toLocationInfo(location2, true), send);
					}
					locating = false;
				}
			}
		};
		locationThread.start();
	}

	/**
	 * Reports only the currently connected access point, not a full scan. Returns -7 when Wi-Fi is
	 * off or the manager is missing, -5 when there is no connection BSSID, and 1 after adding one
	 * entry.
	 */
	public int collectWifiInfo(ArrayList wifiList)
	{
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiAccessPointInfo apinfo = new WifiAccessPointInfo();
			String BSSID = null;
			WifiInfo info = wifiManager.getConnectionInfo();
			if(info != null) {
				BSSID = info.getBSSID();
			}
			if (BSSID != null) {
				apinfo.macAddress = BSSID;
				// The BSSID is normalized and its colons become hyphens, and these form the text
				// after mac_ in the cache key.
				apinfo.macAddress = StrUtil.normalize(apinfo.macAddress);
				apinfo.macAddress = apinfo.macAddress.replace(':', '-');
				apinfo.signalStrength = info.getRssi();
				apinfo.ssid = info.getSSID();
				wifiList.add(apinfo);
			} 
			if (wifiList.isEmpty())
				return -5;
			else 
				return 1;
		} else {
			return -7;
		}
	}

    /**
     * Check-and-set under the object lock, so only one thread enters the remote-query branch until
     * locating is cleared.
     */
    private synchronized boolean beginRemoteQuery()
    {
        if (locating)
            return false;
        locating = true;
        return true;
    }

    /**
     * Only reads the flag, which beginRemoteQuery claims later inside the thread, so false here
     * means a remote query is in progress.
     */
    public boolean tryLocate(int type)
    {
        if (locating) {
            return false;
        }
        startLocateThread(type);
        return true;
    }

	/**
	 * Builds a JSON request from the home codes, radio type, up to 50 Wi-Fi entries and up to 10
	 * cells. It sends the request through the native HTTP call and reads latitude, longitude and
	 * accuracy from the reply's location object. Any exception, such as a missing location field,
	 * returns null.
	 */
	public Location queryRemoteLocation(ArrayList cellList, ArrayList wifiList)
	{
		float Lng = 0, Lat = 0, accuracy = 0;
		StringBuffer sb = new StringBuffer();
		String wifiOut = null;
		Location location = null;
		try
		{
			LogUtil.debug(this,"httpGetLngLat begin ...");
			JSONObject oJSONObject;
			JSONArray oJSONArray;
			oJSONObject = new JSONObject();
			oJSONObject.put("version", "1.1.0");
            oJSONObject.put("host", "maps.google.com");
            oJSONObject.put("address_language", "zh_CN");
            if (mMCC != -1) {
                oJSONObject.put("home_mobile_country_code", mMCC);
            }
            if (mMNC != -1) {
                oJSONObject.put("home_mobile_network_code", mMNC);
            }
            oJSONObject.put("request_address", false);
            if (mRadio != null) {
                oJSONObject.put("radio_type", mRadio);
            }
			oJSONArray = new JSONArray();
			JSONObject ParamObj2 = new JSONObject();

            if (!wifiList.isEmpty()) {
                oJSONArray = new JSONArray();
                for (int i = 0; i < wifiList.size() && i < 50; i++) {
                    WifiAccessPointInfo info = (WifiAccessPointInfo) wifiList.get(i);
                    String BSSID = info.macAddress;
                    if (BSSID == null) {
                        continue;
                    }
                    LogUtil.debug(this, "WifiInfo Getting :" + BSSID);
                    ParamObj2 = new JSONObject();
                    ParamObj2.put("mac_address", BSSID);
                    ParamObj2.put("signal_strength", info.signalStrength);
                    ParamObj2.put("ssid", info.ssid);
                    ParamObj2.put("age", 0);
                    oJSONArray.put(ParamObj2);
                }
                oJSONObject.put("wifi_towers", oJSONArray);
            }
            // Snapshot taken before cells are added, which gives a Wi-Fi-only request for the
            // retry below.
            if (!wifiList.isEmpty()) {
                wifiOut =  oJSONObject.toString();
            }
            if (!cellList.isEmpty()) {
                oJSONArray = new JSONArray();
                for (int i = 0; i < cellList.size() && i < 10; i++) {
                    CellTowerInfo cellInfo = (CellTowerInfo) cellList.get(i);
                    LogUtil.debug(this, "CellInfo Getting :" + cellInfo.cellId);
                    ParamObj2 = new JSONObject();
                    ParamObj2.put("cell_id", cellInfo.cellId);
                    ParamObj2.put("location_area_code", cellInfo.locationAreaCode);
                    ParamObj2.put("mobile_country_code", cellInfo.mobileCountryCode);
                    ParamObj2.put("mobile_network_code", cellInfo.mobileNetworkCode);
                    ParamObj2.put("age", 0);
                    ParamObj2.put("timing_advance", 5555);
                    oJSONArray.put(ParamObj2);
                }
                oJSONObject.put("cell_towers", oJSONArray);
            }
			
			byte [] oG = StringUtil.toBytes(oJSONObject.toString());
			byte [] returnData;
			if( oG != null ) LogUtil.dumpBin(32, oG);
			returnData = ( JNIOMapLib.GetHttpGetBaseStation(oG,1) );
			if( returnData != null ) LogUtil.dumpBin(32, returnData);

			sb = sb.append(StringUtil.toText(returnData));
			LogUtil.debug(this, "readLine end ...");
			oJSONObject = new JSONObject(sb.toString());

			oJSONObject = oJSONObject.getJSONObject("location");
			Lat = (new Float(oJSONObject.getString("latitude")).floatValue());
			Lng = (new Float(oJSONObject.getString("longitude")).floatValue());
			accuracy = (new Float(oJSONObject.getString("accuracy")).floatValue());
			//retry with the wifi-only request if accuracy is poor
			if (accuracy > 200 && wifiOut != null) {
				byte [] oG2 = StringUtil.toBytes(wifiOut);
                if( oG2 != null ) LogUtil.dumpBin(32, oG2);
                returnData = ( JNIOMapLib.GetHttpGetBaseStation(oG2,1) );
                if( returnData != null ) {
                    LogUtil.dumpBin(32, returnData);
                    sb = new StringBuffer();
                    sb = sb.append(StringUtil.toText(returnData));
                    LogUtil.debug(this, "readLine end2 ...");
                    oJSONObject = new JSONObject(sb.toString());
                    oJSONObject = oJSONObject.getJSONObject("location");
                    float latc = (new Float(oJSONObject.getString("latitude")).floatValue());
                    float lngc = (new Float(oJSONObject.getString("longitude")).floatValue());
                    float accuracyc = (new Float(oJSONObject.getString("accuracy")).floatValue());
                    if (accuracyc < accuracy) {
                        if (JNIOMapLib.GetDistance(Lng, Lat, lngc, latc, 0, true) * 1000 < 2 * accuracyc) {
                            Lng = lngc;
                            Lat = latc;
                            accuracy = accuracyc;
                        }
                    }
                }
            }
			location = new Location("network");
			location.setLatitude((double)Lat);
			location.setLongitude((double)Lng);
			location.setAccuracy(accuracy);
			location.setTime(0);
		}catch (Exception e) {
			LogUtil.debug(this, "Exception ..." + e.toString());
			return null;
		}finally{
			LogUtil.debug(this, "httpGetLngLat end ...");
		}
		return location;
	}
}
