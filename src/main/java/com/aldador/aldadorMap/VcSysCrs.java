/*
 * Serializable record of a name, wkid, type, projection text, parameters and offsets; the
 * constructor fills every field, with zeroed seven-parameter and offset arrays.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcSysCrs implements Serializable
{
	String		strName;
	String		strWkid;
	int			iType;
	String		strProj;
	VcCrsSevenParam param;
	boolean		bUseOffset;//使用偏移量
	double		OfsetXyz[];//偏移量
	
	public VcSysCrs(){
		param = new VcCrsSevenParam();
		param.dFourParam = new double[]{0,0,0,1};
		param.dSevenParam=new double[7];
		OfsetXyz=new double[3];
		strName="";
		strWkid="";
		iType=0;
		strProj="";
		bUseOffset=false;
	}
}
