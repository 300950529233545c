package com.aldador.aldadorMap;

/** The header of a group object. */
public class VcQunObjHdr {
	public int iType;
	public int nDataLen;
	public byte[] strName;
	public int idUser;
	public int tmModify;
	public int idObj;
}
