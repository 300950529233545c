package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serialized inside CadArgv, so its serialVersionUID must also stay fixed.
 */
class MercatorArgv implements Serializable {
	
	private static final long serialVersionUID = -6648296315946059565L;
	
	double fMeridian;//经线
	double fRx;//绕原点X轴角度
	double fRy;
	double fRz;//绕原点Z轴角度
	double fDx;//X坐标偏移 
	double fDy;//Y坐标偏移
	double fDz;//Z坐标偏移
	double fKk;//放缩
	int iConvType;//转换类型
	int iCoordType;//坐标系
	int iOffsetLl;//偏移
};
