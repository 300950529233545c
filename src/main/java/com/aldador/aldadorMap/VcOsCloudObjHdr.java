/*
 * Describes one cloud object by name, comment, ids, rights, type, data length and modify time; it
 * is Serializable with no declared serialVersionUID.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** The header of a cloud object. */
public class VcOsCloudObjHdr implements Serializable {
	public byte[] strName;
	public byte[] strComment;
	public int idObj;
	public int idCrypt;
	public int idUser;
	public int nDataLen;
	public int iDataRight;
	public int iType;
	public int iParentRight;
	public int tmModify;
	public int nRight;
	public long lpThis;
	public int idParent;
}
