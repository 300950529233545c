/*
 * Serializable settings record that bundles a VcSysCrs with a coordinate type, Mercator arguments,
 * UTM zone, hemisphere and center data.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//平面投影配置
class VcPlaneCoordCfg implements Serializable{

	VcSysCrs	crs;

	int	iCoordType;
	VcMercatorArgv	maCfg;//墨卡托投影
	int	iUtmZone;
	int	iHemisphere;
	byte[]	strOvRelProjName;
	VcOvCoordCenter ovCoordCenter;

}
