// Part of the engine's stand-in (not the engine): under Robolectric the JNI* natives are shadowed
// by the Shadow* classes beside this one.
package com.aldador.aldadorMap;

import android.app.ActivityThread;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The one store of the engine's stand-in: what a setter hands the engine, the getter of the same name reads back. */
final class EngineStore {
	private static final Map<String, Object> store = new ConcurrentHashMap<>();
	/** The app process the store belongs to: each Robolectric test starts a new one, with an empty engine. */
	private static Object process;

	private EngineStore() {
	}

	private static Map<String, Object> values() {
		Object p = ActivityThread.currentActivityThread();
		if (p != process) {
			process = p;
			store.clear();
		}
		return store;
	}

	/** Keeps a copy, as the engine copies what it is given; null removes the value. */
	static void put(String key, Object value) {
		if (value == null) values().remove(key);
		else values().put(key, copy(value));
	}

	static boolean has(String key) {
		return values().containsKey(key);
	}

	static void remove(String key) {
		values().remove(key);
	}

	/** A copy of the stored value, or null. */
	@SuppressWarnings("unchecked")
	static <T> T get(String key) {
		return (T) copy(values().get(key));
	}

	/** The stored value, or an empty value object of that class (for callers that read it unconditionally). */
	static <T> T getOrEmpty(String key, Class<T> cls) {
		T v = get(key);
		return v != null ? v : newEmpty(cls, 3);
	}

	static int getInt(String key, int dflt) {
		Object v = values().get(key);
		return v instanceof Number ? ((Number) v).intValue() : dflt;
	}

	static double getDouble(String key) {
		Object v = values().get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}

	static boolean getBool(String key) {
		Object v = values().get(key);
		return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).intValue() != 0;
	}

	/** The text of a UTF-8 buffer as the app hands it over (a trailing NUL ends it). */
	static String utf8(byte[] b) {
		if (b == null) return null;
		int n = 0;
		while (n < b.length && b[n] != 0) n++;
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	/** Copies every field of from into to (both of one class), as a native getter fills the object it is passed. */
	static void fill(Object from, Object to) {
		if (from == null || to == null) return;
		for (Class<?> c = to.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
				try {
					f.setAccessible(true);
					f.set(to, copy(f.get(from)));
				} catch (ReflectiveOperationException | IllegalArgumentException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** A deep copy of the app's value objects and arrays; JDK values are shared. */
	static Object copy(Object o) {
		if (o == null) return null;
		Class<?> c = o.getClass();
		if (c.isArray()) {
			int n = Array.getLength(o);
			Object a = Array.newInstance(c.getComponentType(), n);
			for (int i = 0; i < n; i++) Array.set(a, i, copy(Array.get(o, i)));
			return a;
		}
		if (!c.getName().startsWith("com.aldador.") || c.isEnum()) return o;
		Object n = instantiate(c);
		if (n == null) return o;
		fill(o, n);
		return n;
	}

	/** An instance whose null value-object fields are empty instances too (down to depth levels) and null texts "". */
	static <T> T newEmpty(Class<T> cls, int depth) {
		T o = instantiate(cls);
		if (o == null || depth <= 0) return o;
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())
						|| t != String.class && (t.isArray() || t.isEnum() || !t.getName().startsWith("com.aldador."))) continue;
				try {
					f.setAccessible(true);
					if (f.get(o) == null) f.set(o, t == String.class ? "" : newEmpty(t, depth - 1));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return o;
	}

	private static <T> T instantiate(Class<T> c) {
		try {
			Constructor<T> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			return k.newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** The keys that start with prefix, in text order. */
	static java.util.List<String> keys(String prefix) {
		java.util.List<String> l = new java.util.ArrayList<>();
		for (String k : values().keySet()) if (k.startsWith(prefix)) l.add(k);
		java.util.Collections.sort(l);
		return l;
	}
}
