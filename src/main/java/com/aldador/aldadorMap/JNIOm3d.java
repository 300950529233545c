/*
 * Declares static native calls into the 3D view in an abstract class with no Java state. Most
 * calls take primitives or return Vc* objects. GetScreenXyFromCoord also passes back values
 * through the int arrays winx and winy, beside its boolean result.
 */
package com.aldador.aldadorMap;

/**
 * Static native bindings for the 3D map view.
 */
public abstract class JNIOm3d {
	public static native long GetAltListNew(int m_idOjb, int iType, long m_hElevObj, int m_iElevPtCnt);
	public static native float GetAltValue(double viewLng, double viewLat);
	/**
	 * GetModelCollisionDefaultSet and GetModelCollisionInfo return the same VcModelCollisionInfo
	 * type that SetModelCollisionInfo takes.
	 */
	public static native VcModelCollisionInfo GetModelCollisionDefaultSet();
	public static native VcModelCollisionInfo GetModelCollisionInfo();
	public static native double GetModelShowModeSpeed();
	public static native VcMapObj3DView GetObjItemMap3dView(int objId, byte[] buf);
	public static native float GetRotateAngleX();
	public static native float GetRotateAngleZ();
	public static native VcMapObj3DView GetScreenMid3DView();
	public static native VcMapObj3DViewDouble GetScreenMid3DViewAccurate();
	public static native boolean GetScreenXyFromCoord(int iMarkX, int nValue, int iLevel, int iMapType, int[] winx, int[] winy);
	public static native void Lock3d(boolean bFlag);
	public static native void Set3dModelShowMode(boolean bFlag);
	public static native void SetModelCollisionInfo(VcModelCollisionInfo itCollision);
	public static native void SetModelShowModeSpeed(double modelShowModeSpeed);
	public static native void UnLock3d(boolean bFlag);
}
