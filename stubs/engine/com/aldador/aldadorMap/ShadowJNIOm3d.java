// Part of the engine's stand-in (not the engine): the 3D view settings the screens hand JNIOm3d
// and read back.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOm3d for the engine's stand-in. */
@Implements(JNIOm3d.class)
public class ShadowJNIOm3d {
	@Implementation protected static void SetModelCollisionInfo(VcModelCollisionInfo v) { EngineStore.put("ModelCollisionInfo", v); }
	@Implementation protected static VcModelCollisionInfo GetModelCollisionInfo() { return EngineStore.get("ModelCollisionInfo"); }
	@Implementation protected static void SetModelShowModeSpeed(double v) { EngineStore.put("ModelShowModeSpeed", v); }
	@Implementation protected static double GetModelShowModeSpeed() { return EngineStore.getDouble("ModelShowModeSpeed"); }
}
