package com.aldador.aldadorMap;

/** Track fetching and sharing settings of a GPS device. */
public class VcGpsTrackSet {
	public int nGetTrackDay;
	public int iGetTrackInterval;
	public int nSaveDay;
	public int iShareFlag;
	public long idShareMac;
	public int nTotalRecord;
	public int tmFirstGetTrack;
	public int tmLastGetTrack;
}
