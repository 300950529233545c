package com.aldador.aldadorMap;

import java.io.Serializable;

/** A colour of a DAE model material, as r, g, b and a. */
public class VcDaeFloat4 implements Serializable {
	public float a;
	public float r;
	public float g;
	public float b;
}
