// Part of the engine's stand-in (not the engine): the import progress values the import screens
// hand JNIOVar and read back.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOVar for the engine's stand-in. */
@Implements(JNIOVar.class)
public class ShadowJNIOVar {
	@Implementation protected static void SetCntAddImpex(int v) { EngineStore.put("CntAddImpex", v); }
	@Implementation protected static int GetCntAddImpex() { return EngineStore.getInt("CntAddImpex", 0); }
	@Implementation protected static void SetExitFlagImpex(int v) { EngineStore.put("ExitFlagImpex", v); }
	@Implementation protected static int GetExitFlagImpex() { return EngineStore.getInt("ExitFlagImpex", 0); }
	@Implementation protected static void SetProgressImpex(double v) { EngineStore.put("ProgressImpex", v); }
	@Implementation protected static double GetProgressImpex() { return EngineStore.getDouble("ProgressImpex"); }
}
