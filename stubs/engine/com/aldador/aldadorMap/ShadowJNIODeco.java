// Part of the engine's stand-in (not the engine): the records a server reply's block holds, as
// JNIODeco reads them out.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIODeco for the engine's stand-in. */
@Implements(JNIODeco.class)
public class ShadowJNIODeco {
	/** The users a user search found: the records in the reply's block (an engine block, kept under "Mem:" and its handle). */
	@Implementation protected static FndInfo[] decodeFndInfoArray(long offset, int bytes) { return EngineStore.get("Mem:" + offset); }
}
