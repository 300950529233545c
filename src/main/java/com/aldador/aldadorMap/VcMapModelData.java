package com.aldador.aldadorMap;

import java.io.Serializable;

/** The node tree of a 3D model. */
public class VcMapModelData implements Serializable {
	public long dnRoot;
}
