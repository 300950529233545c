package com.aldador.aldadorMap;

/** Advanced display options of a sign. */
public class VcMapSignAdvAttr {
	public int bShowCreateTm;
	public int bShowModifyTm;
}
