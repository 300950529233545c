package com.aldador.aldadorMap;

import java.io.Serializable;

/** The circle and ellipse attributes of a track and which are set. */
public class VcMapTrackShowTypeAttr implements Serializable {
	public VcMapTrackEllipseAttr ellipseAttr;
	public VcMapTrackCircleAttr circleAttr;
	public boolean bCircle;
	public boolean bEllipse;
}
