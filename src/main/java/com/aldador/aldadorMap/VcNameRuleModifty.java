/*
 * Holds batch-rename settings: number counters and width, prefix, suffix, start and end positions,
 * and search and replace texts.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** A naming rule for batch renaming. */
public class VcNameRuleModifty implements Serializable {
	public int iNumCur;
	public int iNumStep;
	public int iCustomRule;
	public byte bNumEnable;
	public int iNumBits;
	public byte[] strPrefix;
	public int iNumPos;
	public byte[] strSuffix;
	public byte bOldName;
	public int iPosStart;
	public int iPosEnd;
	public byte[] strSearch;
	/**
	 * strRepalce keeps this spelling; Java serialization matches fields by name, so renaming it
	 * breaks older serialized copies.
	 */
	public byte[] strRepalce;
	public int iNumStart;
	public int iReplaceMode;
}
