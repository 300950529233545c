/*
 * A shape object held in public fields. Default serialization also writes the nested mov3d and mse
 * objects, so when they are non-null their classes must be serializable too. No serialVersionUID
 * is declared, so changing the fields changes the serialized form.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** A shape object. */
public class VcMapShape implements Serializable {
	public int nMtp;
	public double fElevation;
	public int iFillSubType;
	public int dwAreaClr;
	public int dwFillChgClr;
	public double fFillRotate;
	public int dwFillPattern;
	public int iFillType;
	public double fFillOffsetX;
	public double fFillOffsetY;
	public double fFillScale;
	public byte[] strName;
	public int iShowLevel;
	public int bEditMode;
	public VcMapObj3DView mov3d;
	public int bRealLl;
	public long pMtp;
	public double dStartAngle;
	public double dEndAngle;
	public int dwLineClr;
	public int iShowFlag;
	public int iLineAlpha;
	public int iLineWidth;
	public int iAreaAlpha;
	public byte[] pstrComment;
	public int iShowLevelMax;
	public int iOverlayIdx;
	public int bNoClickEvent;
	public VcMapSignEvent mse;
	public int idShowScheme;
}
