/*
 * Serializable holder of two coordinate pairs and a name stored as raw bytes.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class OvRelatePt implements Serializable {
	private static final long serialVersionUID = -4416222067834091161L;
	double dCadX;
	double dCadY;
	double dOvLng;
	double dOvLat;
	byte[] strName;
}
