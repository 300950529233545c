package com.aldador.aldadorMap;

/** Information about a cloud object. */
public class VcSrvObjDataInfo {
	public long idObj;
	public long idParent;
	public int bCrypt;
	public byte[] strName;
	public int iType;
	public int tmModify;
	public int nDataLen;
	public int dwMd5;
}
