package com.aldador.aldadorMap;

import java.io.Serializable;

/** The ellipse an ellipse-type track shows: centre, semi-axes (m) and the major axis's angle (degrees). */
public class VcMapTrackEllipseAttr implements Serializable {
	public double clng;
	public double clat;
	public double dSemiMajor;
	public double dSemiMinor;
	public double dAngle;
}
