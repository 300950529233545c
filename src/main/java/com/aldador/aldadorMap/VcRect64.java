package com.aldador.aldadorMap;

/** A rectangle in 64-bit map pixels. */
public class VcRect64 {
	public long left;
	public long top;
	public long right;
	public long bottom;
}
