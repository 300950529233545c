/*
 * Groups a sign's extra settings for backup ids, font look and level range, background and map
 * binding. It is Serializable with no declared serialVersionUID, so its serialized form follows
 * this field list.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** Extended attributes of a sign: backup attachments, font and map binding. */
public class VcMapSignExtInfo implements Serializable {
	public int idExt;
	/**
	 * nIdExtBak is a count stored beside pidExtBak, and nothing here keeps it equal to
	 * pidExtBak.length, so code that sets one should also set the other.
	 */
	public int nIdExtBak;
	public int[] pidExtBak;
	public int dwFontClr;
	public int bNoHotMapEvent;
	public int nExtMapBindLevel;
	public int iBackgroundAlpha;
	public float fMapRotateAngle;
	public float fXScale;
	public int iFontSize;
	public float fFontRotateAngle;
	public int nFontMinLevel;
	public int nFontMaxLevel;
	public int bFontZoomWithMap;
	public int nFontBindLevel;
	public int bShowComment;
	public int bCommentAlign;
	public float fFont3dElevAngle;
	public int iFontAlpha;
	public int bFontBkStyle;
	public int dwFontBkClr;
	public int bFontEffect;
}
