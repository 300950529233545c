package com.aldador.aldadorLib;

import java.io.Serializable;

/**
 * Small serializable value holder (an int, a boolean, a long and a string) passed in bundles.
 */
public class sDataObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public int iData;
	public boolean bData;
	public long lData;
	public String sData;

	public static sDataObject dataObjectWithIb(int i, boolean b) {
		sDataObject o = new sDataObject();
		o.iData = i;
		o.bData = b;
		return o;
	}
}
