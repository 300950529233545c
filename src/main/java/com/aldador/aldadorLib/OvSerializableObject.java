package com.aldador.aldadorLib;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Serializable holder for one object (e.g. a byte[][] or String[][]) passed in a Bundle.
 */
public class OvSerializableObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public Object oData;

	public OvSerializableObject(Object o) {
		oData = o;
	}
	public static void putSerializableData(Bundle b, String key, Object o) {
		b.putSerializable(key, new OvSerializableObject(o));
	}
	public static <T> T getSerializableData(Bundle b, String key, Class<T> c) {
		Object o = b.getSerializable(key);
		return o instanceof OvSerializableObject ? StringUtil.cast(((OvSerializableObject) o).oData, c) : null;
	}
}
