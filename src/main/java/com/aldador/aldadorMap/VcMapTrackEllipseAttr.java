package com.aldador.aldadorMap;

import java.io.Serializable;

/** The ellipse an ellipse-type track shows. */
public class VcMapTrackEllipseAttr implements Serializable {
}
