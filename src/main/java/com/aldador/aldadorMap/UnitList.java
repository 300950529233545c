/*
 * Plain record of one unit's fields, with no methods; UnitAlertCountActivity reads idUnit and
 * strUname to fill its unit spinner.
 */
package com.aldador.aldadorMap;

class UnitList {
		long idUnit;
		int bAreaFlag, bNotShowNick, clrCircle, clrFill, iShowAlpha;
		int iType;
		int iLevel;
		int bOnLine;
		byte []strUname;
	    double lastlng;  
	    double lastlat;  
	    int iLastLlTime;
	    int iCreateTm;
		byte []strVehicleID;
		byte [] strBindTel;
		int iMoveAlertFlag;
		int iSpeedLimit;
		int iStaBind;
		int iEndServiceTm;
		int iBindStatus;
}
