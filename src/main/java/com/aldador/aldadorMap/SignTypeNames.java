package com.aldador.aldadorMap;

/** The display name of a sign object (msg) type. */
public class SignTypeNames {
	public static String getTypeName(int objType) {
		return JCommon.GetSignObjTypeName(objType);
	}
}
