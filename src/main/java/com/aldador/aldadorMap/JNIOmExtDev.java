/*
 * Declares static native calls for external devices in an abstract class with no Java state.
 * Devices are reached in two ways. One is the long handle returned by NewExtDeviceL or
 * GetExtDeviceL, which Parse, DoScanSync, QueryExtDevice, SyncExtDeviceData and the other handle
 * methods take. The other is a device name String, which the *Fnd* methods use.
 */
package com.aldador.aldadorMap;

/**
 * Static native bindings for external devices attached to the engine.
 */
public abstract class JNIOmExtDev {
	public static native void DelExtDeviceFnd(String devName, long[] arLid, boolean bFlag);
	public static native boolean DoScanSync(long extDevHandle);
	public static native int DumpExtDeviceSectorData(long lpDev, String file);
	public static native int EraseExtDeviceData(long lpDev);
	public static native void FreeExtDeviceL(long deviceHandle);
	public static native VcExtDeviceFnd GetExtDeviceFnd(String devName, long fndId);
	public static native VcExtDeviceFnd[] GetExtDeviceFndList(String devName);
	public static native VcLatLng GetExtDeviceFndLl(String devName, long fndId);
	public static native long GetExtDeviceL(String devName, boolean bFlag);
	public static native VcExtDevice[] GetExtDeviceList(boolean bFlag);
	public static native VcLatLng GetExtDeviceLl(String sDevName);
	public static native VcExtDevice GetExtDeviceObj(long lpExtDev, int nValue);
	public static native byte[] GetExtDeviceSendBuf(long extDevHandle);
	public static native double GetReadPercent();
	public static native boolean IsDevMsgNeedWait(String devName, boolean bFlag);
	public static native boolean IsExtDevConnected(long lp);
	public static native void Lock();
	/**
	 * NewExtDeviceL is overloaded. The three-int form takes a device type, subtype and BLE mode,
	 * and the one-int form takes a channel type; Java picks between them by argument count.
	 */
	public static native long NewExtDeviceL(int devType, int subType, int bleMode);
	public static native long NewExtDeviceL(int channelType);
	/**
	 * Hands a raw byte array to native code for the given device handle and returns nothing.
	 */
	public static native void Parse(long extDevHandle, byte[] data);
	public static native int QueryExtDevice(long lpDev);
	public static native boolean SendExtDeviceFndMsg(String devName, long lFndId, String strName);
	public static native int SetConfigToDevice(long lp, boolean bFlag);
	public static native boolean SetExtDevice(boolean bFlag, boolean isNewDevice, VcExtDevice extDevice, VcExtDeviceBd extDevBd, VcExtDeviceAprs extDevAprs);
	public static native void SetRunFlag(int nValue);
	public static native boolean SyncExtDeviceData(long lpDev);
	public static native void UnLock();
	public static native String GetExtDevcieAndFndName(long lDev, int idSender);
	/**
	 * Returns Object, so the caller casts the result to the type it expects.
	 */
	public static native Object GetExtDeviceDev(long extDevHandle, int devType);
	public static native boolean SetExtDeviceFndInfo(String devName, long fndId, String strName, int iShowFlag, int iSignIdx, boolean bFlag);
}
