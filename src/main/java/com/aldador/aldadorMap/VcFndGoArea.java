package com.aldador.aldadorMap;

/** The map and level a friend goes to. */
public class VcFndGoArea {
	public int iLevel;
	public int iMapID;
}
