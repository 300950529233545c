package com.aldador.aldadorMap;

import java.io.Serializable;

/** Options for importing OSM. */
public class VcOsmConfig implements Serializable {
	public boolean bLoadShape;
	public boolean bShowTxt;
	/** The defaults are the values the options screen resets to: opacity 50, text size 24. */
	public int iAlpha = 50;
	public int iFontSize = 24;
}
