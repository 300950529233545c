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
	/** A machine code of 16 hex digits (dashes and spaces between them allowed) as its id; 0 when it is not one. */
	@Implementation protected static long DecodeMacIDString(byte[] strMachineCode) {
		String s = EngineStore.utf8(strMachineCode).replaceAll("[- ]", "");
		return s.matches("[0-9a-fA-F]{16}") ? Long.parseUnsignedLong(s, 16) : 0;
	}
	/** The 16-byte hash of a password that the server is sent: its MD5. */
	@Implementation protected static byte[] GetHashPwd(byte[] pwd) {
		try {
			return java.security.MessageDigest.getInstance("MD5").digest(pwd);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	/** A new mark: no name, its picture, event, ext info and 3D view empty, on the first overlay; the engine's style defaults left at zero. */
	@Implementation protected static VcMapSign InitMapSign() {
		VcMapSign s = EngineStore.newEmpty(VcMapSign.class, 3);
		s.iOverlayIdx = 1;
		return s;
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
	/** Frees an engine block (see ShadowJNIOCommon.ByteArrayToMemData). */
	@Implementation protected static void OmFree(long pData) { EngineStore.remove("Mem:" + pData); }
	// ---- the objects a message carries (ShadowJNIOMapSrv.addFndMsgPart): the part's number, 0 when there is no object or message
	/** Adds the object (a mark's buffer or a setting's handle) as a part of message type nType. */
	@Implementation protected static long AddFndMsgSignObj(long idFndMsg, long lpObj, int nType) { return lpObj == 0 ? 0 : ShadowJNIOMapSrv.addFndMsgPart(idFndMsg, nType, null, lpObj, null); }
	/** Adds a tree item, of its own type. */
	@Implementation protected static int AddFndMsgObjItem(long idFndMsg, VcObjItem objItem) { return objItem == null ? 0 : ShadowJNIOMapSrv.addFndMsgPart(idFndMsg, objItem.iType, null, 0, objItem); }
	/** Adds a group item (its handle) as a part of type 32, the type a group is sent as. */
	@Implementation protected static int AddFndMsgObjGroupTree(long idFndMsg, long lpThis) { return lpThis == 0 ? 0 : ShadowJNIOMapSrv.addFndMsgPart(idFndMsg, 32, null, lpThis, null); }
	/** Drops the message being filled, as JNIOMapSrv.FreeSrvMsg does. */
	@Implementation protected static void FreeSrvMsg(long idFndMsg, int n, boolean bFlag) { ShadowJNIOMapSrv.FreeSrvMsg(idFndMsg, n); }
	// ---- group items (their tree in ShadowJNIOMapSrv)
	/** A new group item: its handle, whose item 0 is an empty folder (type 30). */
	@Implementation protected static long NewGroupItem(int nValue) { return ShadowJNIOMapSrv.newGroupItem(); }
	/** Frees a group item with the folders it made; the objects in them stay the engine's. Another handle is left as it is. */
	@Implementation protected static void CkFreeGroupItemTree(long idLst, boolean bFlag) {
		if (EngineStore.has("GroupItem:" + idLst)) ShadowJNIOMapSrv.freeFolders(idLst);
	}

	// ---- a copy of a reply's block
	/** A copy of the reply's block ("Mem:" and its handle): its address, the stand-in's handle times 2^32, so that the addresses the app counts inside it (ShadowJNIOConvObj.osCloudObjs) stay its own. */
	@Implementation protected static long MallocCpy(int dataLen, long lpData, int nValue) {
		long a = ShadowJNIOConvObj.newHandle("MemCopy:", null) << 32;
		EngineStore.put("Mem:" + a, EngineStore.get("Mem:" + lpData));
		return a;
	}

	// ---- a kept map animation's commands
	/** The commands of a map animation as it keeps them (a copy); null when it has none. */
	@Implementation protected static VcMapScriptCmd[] NewMapScriptCmd(VcMapScript mapScript) {
		return mapScript.pMsc == null ? null : (VcMapScriptCmd[]) EngineStore.copy(java.util.Arrays.copyOf(mapScript.pMsc, mapScript.nMsc));
	}
	// ---- the settings a message holds
	/** The settings of type nValue in the message (ShadowJNIOMapSrv.msgParts; each part's handle holds one, ShadowJNIOCommon's "CfgObj:"), as an array of their class; null when it holds none. */
	@Implementation protected static Object GetFndMsgObjList(long idLog, int nValue) {
		java.util.List<Object> l = new java.util.ArrayList<>();
		ShadowJNIOMapSrv.FndMsgPart[] parts = ShadowJNIOMapSrv.msgParts(idLog);
		for (ShadowJNIOMapSrv.FndMsgPart p : parts != null ? parts : new ShadowJNIOMapSrv.FndMsgPart[0])
			if (p.type == nValue && EngineStore.has("CfgObj:" + p.obj)) l.add(EngineStore.get("CfgObj:" + p.obj));
		return l.isEmpty() ? null : l.toArray((Object[]) java.lang.reflect.Array.newInstance(l.get(0).getClass(), 0));
	}
}
