package com.aldador.aldadorMap;

/**
 * Static native bindings for the engine's system-dependent file services.
 */
public abstract class JNIOSysDep {
	public static native void CheckAndCreateDirPath(String currentPath);
	public static native void HDeleteFile(String filePath);
	public static native String HGetTempPath(int nValue);
}
