// Part of the engine's stand-in (not the engine): the friends an external device keeps, which the
// device screens read and change through JNIOmExtDev.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOmExtDev for the engine's stand-in: a device's friends are under "ExtDevFnds:" and the device name. */
@Implements(JNIOmExtDev.class)
public class ShadowJNIOmExtDev {
	@Implementation protected static VcExtDeviceFnd[] GetExtDeviceFndList(String devName) { return EngineStore.get("ExtDevFnds:" + devName); }
	@Implementation protected static VcExtDeviceFnd GetExtDeviceFnd(String devName, long fndId) {
		VcExtDeviceFnd[] fnds = GetExtDeviceFndList(devName);
		if (fnds != null)
			for (VcExtDeviceFnd f : fnds)
				if (f.id == fndId) return f;
		return null;
	}
	/** The device keeps the friend's new name, show flag and sign. */
	@Implementation protected static boolean SetExtDeviceFndInfo(String devName, long fndId, String strName, int iShowFlag, int iSignIdx, boolean bFlag) {
		VcExtDeviceFnd[] fnds = GetExtDeviceFndList(devName);
		if (fnds == null) return false;
		for (VcExtDeviceFnd f : fnds)
			if (f.id == fndId) {
				f.strName = strName.getBytes(java.nio.charset.StandardCharsets.UTF_8);
				f.iShowFlag = iShowFlag;
				f.iSignIdx = iSignIdx;
				EngineStore.put("ExtDevFnds:" + devName, fnds);
				return true;
			}
		return false;
	}
}
