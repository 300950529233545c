package com.aldador.aldadorMap;

import java.io.Serializable;

/** A projection defined by relate points. */
public class VcOvRelateProj implements Serializable {
	public int nPoint;
	public byte[] strName;
}
