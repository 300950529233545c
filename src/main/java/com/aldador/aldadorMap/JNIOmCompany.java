/*
 * Declares static native calls for the company server client in an abstract class with no Java
 * state. Passwords and hashes go in as byte arrays. GetMeVipRegCode also takes a boolean array,
 * which native code can write into beside the String it returns.
 */
package com.aldador.aldadorMap;

/**
 * Static native bindings for the company (enterprise) server client.
 */
public abstract class JNIOmCompany {
	public static native void DisConnect();
	public static native byte[] GetHost();
	public static native long GetLastSyncToCompanyEnd();
	public static native String GetMeVipRegCode(boolean[] bNetCardBind);
	public static native int GetSrvPort();
	public static native int GetUseShareLayer();
	public static native boolean IsConnect();
	public static native boolean IsLogin();
	public static native void Logout();
	public static native VcOmapService MyGetOmapService();
	public static native boolean MySetOmapService(VcOmapService omapService);
	/**
	 * SendCmdByte and SendCmdIntList share the two leading ints and differ only in the payload
	 * type.
	 */
	public static native void SendCmdByte(int nValue, int nValue2, byte[] hashPwd);
	public static native void SendCmdIntList(int nValue, int nValue2, int[] mapIds);
	public static native void SendGetSrvMessage();
	public static native void SetUseShareLayer(int useShareLayer);
	public static native boolean CheckLoginPwd(byte[] buf);
}
