// Part of the engine's stand-in (not the engine): the engine's definition macros that a screen needs
// to open, where the app's code says what they give.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIODef for the engine's stand-in. */
@Implements(JNIODef.class)
public class ShadowJNIODef {
	/** A stored overlay value is one-based (1 to 8) and read as it is; the type's default for an unset one is the engine's (0 here). */
	@Implementation protected static int CK_GET_OVERLAY_VALUE(int iOverlayIdx, int nValue) {
		return iOverlayIdx >= 1 && iOverlayIdx <= 8 ? iOverlayIdx : 0;
	}
	/** Name and comment buffers of the engine's objects, in bytes with the closing NUL. */
	@Implementation protected static int MAX_NAME_LEN() { return 64; }
	@Implementation protected static int MAX_COMMENT_LEN() { return 4096; }
	/** The most nodes of a download area (256 doubled four times). */
	@Implementation protected static int MaxMapDownloadPoint() { return 4096; }
}
