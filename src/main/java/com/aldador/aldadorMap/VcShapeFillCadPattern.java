package com.aldador.aldadorMap;

/** A CAD fill pattern. */
public class VcShapeFillCadPattern {
	public long lpThis;
	public double dDefaultScale;
	public byte[] strName;
}
