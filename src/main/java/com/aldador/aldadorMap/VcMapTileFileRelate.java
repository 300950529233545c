package com.aldador.aldadorMap;

/** The files that tiles of a map relate to. */
public class VcMapTileFileRelate {
	public int nRelateFile;
	public byte[][] pFnList;
	public int[] bFlagShare;
}
