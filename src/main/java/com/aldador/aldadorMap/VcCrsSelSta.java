/*
 * Serializable record of two name and wkid pairs plus two type codes, all starting as 0 or empty
 * strings.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcCrsSelSta implements Serializable{
	int iCrsType;
	int iOptType;
	String strName;
	String strWkid;
	String strName1;
	String strWkid1;
	public VcCrsSelSta(){
		iCrsType = 0;
		iOptType = 0;
		strName = "";
		strWkid = "";
		strName1 = "";
		strWkid1 = "";
	}
}
