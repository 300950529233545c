/*
 * Serializable bUse flag with a four-value and a seven-value double array.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcCrsSevenParam implements Serializable {
	boolean		bUse;
	double		dFourParam[];
	double		dSevenParam[];
}
