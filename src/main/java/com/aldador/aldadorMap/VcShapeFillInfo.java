package com.aldador.aldadorMap;

/** A shape fill pattern. */
public class VcShapeFillInfo {
	public long lpThis;
	public byte[] strName;
}
