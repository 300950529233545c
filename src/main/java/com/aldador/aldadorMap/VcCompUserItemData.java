package com.aldador.aldadorMap;

/** A node of the company user tree, linked to its child and next sibling. */
public class VcCompUserItemData {
	public int idUser;
	public byte[] strNameBak;
	public int idParent;
	public int iType;
	public byte[] strName;
	public long lpChild;
	public long lpNext;
	public int iFndType;
	public int bHidden;
	public int bOnline;
	public int bGroup;
	public int bExpired;
	public long lpThis;
	public int iDevStatus;
}
