/*
 * Describes a sign icon: colour, scale, opacity, alignment, the icon index, and a number with its
 * offset, colour and size.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** The icon of a sign. */
public class VcSignPic implements Serializable {
	public int iPicClr;
	public int iPicScale;
	public int iPicOpy;
	public int iSignAlignFlag;
	public int iSignPicNum;
	public int iSignPicNumOffx;
	public int iSignPicNumOffy;
	public int iSignPicNumClr;
	public int iSignPicNumSize;
	public int iSignPic;
}
