/*
 * Sets a tour text's colours, timing, start and end font size and alpha, and start and end points.
 * Unlike the image variant, its timings are int fields named in USecond rather than longs.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** A text popped up on a 3D track tour. */
public class VcOm3dPopTourText implements Serializable {
	public int dwFontClr;
	public int dwBackClr;
	public int bInfoType;
	public int bAudioPlay;
	public int bAudioNoPauseTrack;
	public double fRegDist;
	public int nBeforeUSecond;
	public int nTotalUSecond;
	public int nKeepUSecond;
	public int nStartFontSize;
	public int nEndFontSize;
	public int nStartAlpha;
	public int nEndAlpha;
	public int ptStartX;
	public int ptStartY;
	public int ptEndX;
	public int ptEndY;
}
