package com.aldador.aldadorMap;

/** An external (Bluetooth) device and its GATT service and characteristic UUIDs. */
public class VcExtDevice {
	public int iType;
	public int iSubType;
	public int iBleMode;
	public byte[] strName;
	public long btAddr;
	public byte[] strSrvUuidRead;
	public byte[] strCharUuidRead;
	public byte[] strSrvUuidWrite;
	public byte[] strCharUuidWrite;
	public byte[] strSrvUuidNotify;
	public byte[] strCharUuidNotify;
	public int iShowFlag;
	public int iSignIdx;
	public int iDataFormat;
	public int iShowTrack;
	public long lpDev;
	public long lpThis;
}
