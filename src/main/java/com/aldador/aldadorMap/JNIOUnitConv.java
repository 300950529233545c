/*
 * Declares static native access to unit converter objects. NewUcObject returns a long handle that
 * the value getters and setters and DelUcObject take as ucHandle.
 */
package com.aldador.aldadorMap;

/**
 * Static native bindings for the engine's unit converter objects.
 */
public abstract class JNIOUnitConv {
	public static native void DelUcObject(long ucHandle);
	public static native int GetDefautUcObjType(int unitMode);
	public static native int GetUcObjCnt(int unitMode);
	public static native String GetUcObjName(int unitMode, int objType);
	public static native String GetUcTypeName(int i);
	/**
	 * GetUcValueF returns a double and GetUcValueS returns a String for the same handle and index.
	 */
	public static native double GetUcValueF(long ucHandle, int i);
	public static native String GetUcValueS(long ucHandle, int i);
	public static native long NewUcObject(int iSelect);
	public static native void SetUcValueF(long ucHandle, int objType, double df);
	public static native void SetUcValueS(long ucHandle, int objType, String llStr);
}
