package com.aldador.aldadorMap;

/** A point in 64-bit map pixels. */
public class VcPoint64 {
	public long x;
	public long y;

	public VcPoint64() {
	}

	public VcPoint64(long x, long y) {
		this.x = x;
		this.y = y;
	}
}
