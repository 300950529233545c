/*
 * Serializable record that pairs one point's CAD x/y with a longitude/latitude, plus a name as raw
 * bytes and several int-valued flags.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class CadCoordAdj implements Serializable {
	byte[] strName;
	int bSysUse;//是否为系统固定的点
	double dxCad;//CAD点坐标
	double dyCad;
	double lngAldador;//Ovital坐标经度
	double latAldador;//Ovital坐标纬度
	int bOffset;//Ovital坐标与CAD坐标x,y是否为偏移量
	int bTmpCheck;//临时变量
	
	private static final long serialVersionUID = 2563369933707147325L;
}
