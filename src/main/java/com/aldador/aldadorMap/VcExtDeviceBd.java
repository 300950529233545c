package com.aldador.aldadorMap;

/** The Beidou part of an external device. */
public class VcExtDeviceBd {
	public long id;
	public byte[] sVer;
	public long iPhoneNumber;
	public int iRecordFlag;
	public int iShareFlag;
	public int iSharePhoneNumber;
	public int iShareIntervalSec;
}
