package com.aldador.aldadorMap;

/** Names of object types and of VIP levels. */
public class ObjTypeName {
	public static String getLevelName(int level) {
		return JCommon.GetVipLevelName(level);
	}
	public static String getName(int objType) {
		return JCommon.GetSignObjTypeName(objType);
	}
	public static String getTypeName(int objType) {
		return JCommon.GetSignObjTypeName(objType);
	}
}
