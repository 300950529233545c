package com.aldador.aldadorMap;

/** A stored comment template. */
public class VcCommentTemplate implements java.io.Serializable {
	public byte[] strName;
	public int nLen;
	public int tmModify;
	public int tmCreate;
}
