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
	/** The script's commands with the command inserted at the index (its end past the last). */
	@Implementation protected static VcMapScriptCmd[] InsertMemItem(VcMapScriptCmd[] cmds, int cmdCount, int index, int cmdId, long cmdArgv, int objId) {
		java.util.ArrayList<VcMapScriptCmd> list = new java.util.ArrayList<>();
		for (int i = 0; cmds != null && i < cmdCount && i < cmds.length; i++) list.add(cmds[i]);
		VcMapScriptCmd c = new VcMapScriptCmd();
		c.iCmdID = cmdId;
		c.pCmdArgv = cmdArgv;
		list.add(Math.max(0, Math.min(index, list.size())), c);
		return list.toArray(new VcMapScriptCmd[0]);
	}
}
