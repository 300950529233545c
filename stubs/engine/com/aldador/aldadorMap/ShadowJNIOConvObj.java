// Part of the engine's stand-in (not the engine): the value objects JNIOConvObj reads out of the
// engine's lists, kept in EngineStore.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOConvObj for the engine's stand-in. */
@Implements(JNIOConvObj.class)
public class ShadowJNIOConvObj {
	/** An entry of the user tree (folders and users) by its handle; entries link by lpChild and lpNext, 0 ends. */
	@Implementation protected static VcCompUserItemData MyGetCompUserItemData(long handle, int n) {
		return handle == 0 ? null : EngineStore.get("UserTree:" + handle);
	}
	/** Member i of a group; a group detail's member list handle (lpQmi) is the group's id. */
	@Implementation protected static VcQunMemberInfo MyGetQunMemberInfo(long lpQmi, int i) {
		VcQunMemberInfo[] members = EngineStore.get("QunMembers:" + lpQmi);
		return members != null && i >= 0 && i < members.length ? members[i] : null;
	}
	/** The first nMtp points of a point buffer; the stand-in keeps a buffer under "Points:" and its handle. */
	@Implementation protected static VcMapTrackPoint[] MyGetLatLngPointArray(long pMtp, int nMtp) {
		VcMapTrackPoint[] pts = EngineStore.get("Points:" + pMtp);
		return pts == null ? null : java.util.Arrays.copyOf(pts, Math.min(nMtp, pts.length));
	}
}
