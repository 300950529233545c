package com.aldador.aldadorMap;

import java.io.Serializable;

/** The header of a file sent in a message. */
public class VcMsgFileHdr implements Serializable {
	public long nTotalLen;
	public int iType;
	public byte[] strFn;
}
