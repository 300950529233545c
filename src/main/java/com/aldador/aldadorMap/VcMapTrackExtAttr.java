package com.aldador.aldadorMap;

/** The extended attributes of a track for saving it. */
public class VcMapTrackExtAttr {
	public VcMapTrackCustomAttr cusAttr;
	public VcMapTrackExtStr extStr;
	public VcMapTrackShowTypeAttr showAttr;
}
