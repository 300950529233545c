// Part of the engine's stand-in (not the engine): the last error number the screens hand
// JNIOmShare and read back.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOmShare for the engine's stand-in. */
@Implements(JNIOmShare.class)
public class ShadowJNIOmShare {
	@Implementation protected static void SetLastOvErrNo(int v) { EngineStore.put("LastOvErrNo", v); }
	@Implementation protected static int GetLastOvErrNo() { return EngineStore.getInt("LastOvErrNo", 0); }
	/** A new shape: no points, its 3D view and click event empty, on the first overlay; the engine's style defaults left at zero. */
	@Implementation protected static VcMapShape InitMapShape() {
		VcMapShape s = EngineStore.newEmpty(VcMapShape.class, 3);
		s.iOverlayIdx = 1;
		return s;
	}
	/** A new track: no points, its 3D view and draw attributes empty, on the first overlay; the engine's style defaults left at zero. */
	@Implementation protected static VcMapTrack InitMapTrack() {
		VcMapTrack t = EngineStore.newEmpty(VcMapTrack.class, 3);
		t.iOverlayIdx = 1;
		return t;
	}
	/** Frees an engine block (see ShadowJNIOCommon.ByteArrayToMemData). */
	@Implementation protected static void OmFree(long pData) { EngineStore.remove("Mem:" + pData); }
}
