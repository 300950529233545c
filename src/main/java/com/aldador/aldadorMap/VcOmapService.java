/*
 * Holds a map service's sync options, a map list, a start position and info text.
 */
package com.aldador.aldadorMap;

/** The settings of a company map service. */
public class VcOmapService {
	public byte bGetTrackDayByUser;
	public byte bAutoSyncMinuteByUser;
	public byte nGetTrackDay;
	public int iAutoSyncMinute;
	/**
	 * nMap is stored apart from mpList, and nothing here ties it to mpList.length.
	 */
	public int nMap;
	public VcCustomMapSummary[] mpList;
	public int iUseShareLayer;
	public byte bLocalMapGo;
	public byte bLocalNotAlert;
	public int idSrv;
	public int bSetMapGo;
	public int idMapGo;
	public int bRealLlGo;
	public VcLatLngLv llGo;
	public byte[] strInfo;
}
