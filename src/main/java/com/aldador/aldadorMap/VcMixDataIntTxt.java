package com.aldador.aldadorMap;

/** A number with a text. */
public class VcMixDataIntTxt {
	public int iData;
	public String strData;
}
