package com.aldador.aldadorMap;

import java.io.Serializable;

/** A layer of a system map. */
public class VcSysmapLayerCfg implements Serializable {
	public int iMapType;
	public int iLayerID;
	public int dwClr;
	public int bTxtLayerLast;
}
