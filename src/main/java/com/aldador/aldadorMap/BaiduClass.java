package com.aldador.aldadorMap;

/** A place class of the search panel (its name in UTF-8). */
public class BaiduClass {
	public byte[] strName;
}
