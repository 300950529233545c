package com.aldador.aldadorMap;

/**
 * Static native accessors for engine-global state: import/export progress, config database vacuum, GPS hardware info.
 */
public abstract class JNIOVar {
	public static native void DbCfgVacuum();
	public static native VcCfgdbVacuumStatus GetCfgVacuum();
	public static native int GetCntAddImpex();
	public static native int GetExitFlagImpex();
	public static native VcGpsHwInfo GetGpsHwInfo();
	public static native double GetProgressImpex();
	public static native void SetCntAddImpex(int nValue);
	public static native void SetExitFlagImpex(int nValue);
	public static native void SetProgressImpex(double dValue);
	public static native void ZeroCfgdbVacuum();
	public static native void ZeroGpsHwInfo();
}
