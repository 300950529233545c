/*
 * Serializable data holder grouping a MercatorArgv parameter set, the current map center, a UTM
 * zone, a hemisphere flag and an array of CadCoordAdj point pairs.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class CadArgv implements Serializable {
	int iCadCoordType;
	MercatorArgv maCfg;
	double fOvCenterLat;//地图当前中心点纬度
	double fOvCenterLng;//地图当前中心点经度
	int iUtmZone;//UTM分区
	int iUtmNorth;//(0 南半球;1 北半球)
	
	CadCoordAdj[] pCadCoordList;
	private static final long serialVersionUID = 6363743358675172111L;
};
