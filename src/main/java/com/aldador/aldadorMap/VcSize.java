package com.aldador.aldadorMap;

/** A width and height. */
public class VcSize {
	public int cx;
	public int cy;
}
