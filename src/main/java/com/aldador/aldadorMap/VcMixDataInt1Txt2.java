package com.aldador.aldadorMap;

/** A number with two texts. */
public class VcMixDataInt1Txt2 {
	public int iData;
	public String strData2;
	public String strData1;
}
