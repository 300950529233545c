package com.aldador.aldadorMap;

/** Sets a track: the track settings screen (MapTrackSetPadActivity), which reads "idObj" and "bStopRecord". */
public class MapTrackSetActivity extends MapTrackSetPadActivity {
	/** The type text of a track. */
	public static String getTrackDetail(int objId) {
		return JNIOMapSrv.GetMapTrackDetail(objId);
	}
}
