/*
 * A record of a time in seconds, a cell name and three floats.
 */
package com.aldador.aldadorMap;

class CellLngLatMatchElement {
	int nTimeSec;
	String strCellName;
	float[] fValue=new float[3];
}
