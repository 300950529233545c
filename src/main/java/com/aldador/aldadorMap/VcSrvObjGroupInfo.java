/*
 * Describes a cloud folder by ids, byte-array name, total count and size, modify time, share flag
 * and an int dwMd5.
 */
package com.aldador.aldadorMap;

/** Information about a cloud folder. */
public class VcSrvObjGroupInfo {
	public int idObj;
	public int idParent;
	public byte[] strName;
	public int nAllCnt;
	public int tmModify;
	public int iShareFlag;
	public int dwMd5;
	public int nAllSize;
}
