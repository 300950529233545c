// Part of the engine's stand-in (not the engine): the company settings the screens hand
// JNIOmCompany and read back.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOmCompany for the engine's stand-in. */
@Implements(JNIOmCompany.class)
public class ShadowJNIOmCompany {
	@Implementation protected static void SetUseShareLayer(int v) { EngineStore.put("UseShareLayer", v); }
	/** The company server's service as last set; null while none is connected. */
	@Implementation protected static VcOmapService MyGetOmapService() { return EngineStore.get("OmapService"); }
	@Implementation protected static boolean MySetOmapService(VcOmapService v) { EngineStore.put("OmapService", v); return true; }
	@Implementation protected static int GetUseShareLayer() { return EngineStore.getInt("UseShareLayer", 0); }
	/** Whether the password is the one of the last sign-in by name (JNIOMapLib.Login); false before one. */
	@Implementation protected static boolean CheckLoginPwd(byte[] buf) {
		Object[] login = EngineStore.get("Sent:Login");
		return login != null && Integer.valueOf(0).equals(login[2]) && login[1].equals(EngineStore.utf8(buf));
	}
}
