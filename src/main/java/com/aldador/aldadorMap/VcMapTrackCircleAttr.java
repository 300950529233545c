package com.aldador.aldadorMap;

import java.io.Serializable;

/** The circle a circle-type track shows. */
public class VcMapTrackCircleAttr implements Serializable {
	public double clng;
	public double clat;
	public double dRadius;
}
