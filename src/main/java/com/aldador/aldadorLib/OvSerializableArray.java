package com.aldador.aldadorLib;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Serializable holder for an object array passed in a Bundle; read back with StringUtil.cast or
 * castArray into the array type wanted.
 */
public class OvSerializableArray implements Serializable {
	private static final long serialVersionUID = 1L;
	public Object[] oArray;

	public OvSerializableArray(Object[] a) {
		oArray = a;
	}
	public static void putSerializableArray(Bundle b, String key, Object[] a) {
		b.putSerializable(key, new OvSerializableArray(a));
	}
	/* 返回存入的OvSerializableArray, 没有时为null */
	@SuppressWarnings("unchecked")
	public static <T> T gettSerializableArray(Bundle b, String key) {
		return (T) b.getSerializable(key);
	}
	/* 复制为指定类型的数组, 如VcCadCoordAdj[].class */
	@SuppressWarnings("unchecked")
	public <A> A toArray(Class<A> arrayClass) {
		return oArray == null ? null : (A) Arrays.copyOf(oArray, oArray.length, (Class<? extends Object[]>) arrayClass);
	}
}
