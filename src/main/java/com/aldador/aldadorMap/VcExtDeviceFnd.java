package com.aldador.aldadorMap;

/** A friend reported by an external device, with the last point. */
public class VcExtDeviceFnd {
	public long id;
	public byte[] strName;
	public VcMapTrackPoint mtp;
	public int iShowFlag;
	public int iSignIdx;
}
