package com.aldador.aldadorMap;

import java.io.Serializable;

/** Options for importing OSM. */
public class VcOsmConfig implements Serializable {
	public boolean bLoadShape;
	public boolean bShowTxt;
	public int iAlpha;
	public int iFontSize;
}
