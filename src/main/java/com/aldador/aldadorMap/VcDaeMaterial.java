package com.aldador.aldadorMap;

import java.io.Serializable;

/** A DAE model material: colours, shininess and texture. */
public class VcDaeMaterial implements Serializable {
	public VcDaeFloat4 f4Diffuse;
	public VcDaeFloat4 f4Specular;
	public float fShininess;
	public VcDaeFloat4 f4Ambient;
	public int idTex;
}
