package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's Java side (issue 5): every native of the JNI* classes can be called under Robolectric.
 * What a job stores in the engine and reads back is tested through its screen in the screens' tests.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@Test
	public void noNativeCallThrows() throws Exception {
		List<String> thrown = new ArrayList<>();
		int calls = 0;
		for (String name : new String[] { "JNICompFavo", "JNICompOsData", "JNIOCommon", "JNIOConvObj", "JNIODeco", "JNIODef",
				"JNIOMapLib", "JNIOMapSrv", "JNIOMapSrvFunc", "JNIOMultiLang", "JNIOSysDep", "JNIOUnitConv", "JNIOVar", "JNIOm3d",
				"JNIOmClient", "JNIOmCompany", "JNIOmExtDev", "JNIOmShare", "JNIOpenGL" }) {
			for (Method m : Class.forName("com.aldador.aldadorMap." + name).getDeclaredMethods()) {
				if (!Modifier.isPublic(m.getModifiers()) || !Modifier.isStatic(m.getModifiers()))
					continue;
				Class<?>[] types = m.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++)
					args[i] = sample(types[i]);
				calls++;
				try {
					m.invoke(null, args);
				} catch (InvocationTargetException e) {
					thrown.add(name + "." + m.getName() + ": " + e.getCause());
				}
			}
		}
		assertTrue(calls > 1000);
		assertEquals(String.join("\n", thrown), 0, thrown.size());
	}

	/** A plain argument of the type: 0, false, an empty text or array, a new value object. */
	static Object sample(Class<?> t) {
		if (t == boolean.class) return false;
		if (t == char.class) return (char) 0;
		if (t.isPrimitive()) return Array.get(Array.newInstance(t, 1), 0);
		if (t == String.class) return "";
		if (t.isArray()) return Array.newInstance(t.getComponentType(), 0);
		try {
			return t.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
