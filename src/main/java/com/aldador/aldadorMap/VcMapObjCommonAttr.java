package com.aldador.aldadorMap;

/** The attributes common to all object kinds, for saving an object. */
public class VcMapObjCommonAttr {
	public String strName;
	public String strComment;
	public int iShowLevel;
	public int iShowLevelMax;
	public int bEditMode;
	public int iOverlayIdx;
	public VcMapObj3DView mov3d;
}
