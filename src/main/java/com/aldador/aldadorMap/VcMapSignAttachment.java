package com.aldador.aldadorMap;

/** An attachment of a sign. */
public class VcMapSignAttachment {
	public byte[] strExtTypeName;
	public int nDataLen;
	public long pData;
	public byte[] strName;
	public int idAtta;
	public int bExtSave;
	public int tModify;
}
