package com.aldador.aldadorMap;

/** A custom sign image stored in the database, big and small PNG. */
public class VcDbSignImg {
	public byte[] baImgBigPng;
	public byte[] baImgLittlePng;
	public int iSignIdx;
	public byte[] strName;
	public int tmModify;
}
