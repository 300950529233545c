package com.aldador.aldadorMap;

/** An attachment of a user's object. */
public class VcUserObjAtta {
	public int idAtta;
	public int nDataLen;
	public byte[] strName;
	public byte[] strExtName;
	public int tmModify;
}
