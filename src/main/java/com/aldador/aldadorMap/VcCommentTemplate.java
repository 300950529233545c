package com.aldador.aldadorMap;

/** A stored comment template. */
public class VcCommentTemplate {
	public byte[] strName;
	public int nLen;
	public int tmModify;
	public int tmCreate;
}
