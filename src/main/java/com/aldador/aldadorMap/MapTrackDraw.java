/*
 * Serializable, logic-free holder of integer drawing settings for a map track.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class MapTrackDraw implements Serializable{
	/**
	 * The explicit ID keeps serialized copies loadable after compatible field changes.
	 */
	private static final long serialVersionUID = 2302783089855809588L;
	
	int bClose;
	int dwLineClr;
	int iLineType;
	int iLineWidth;
	int iShowType;
	int iMapType;
	int iLevel;
	//圆圈
	int dwCircleClr;
	int iCircleWidth;
	int iLineAlpha;
	
}
