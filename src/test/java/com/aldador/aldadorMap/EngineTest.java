package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The engine's Java side (issue 5): what a job stores it reads back, a computation a screen shows, no native throwing. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@Test
	public void aSettingStoredInTheEngineIsReadBack() {
		JNIOMapSrv.SetFixUtmZone(50);
		assertEquals(50, JNIOMapSrv.GetFixUtmZone());
	}

	@Test
	public void customMapsAreAddedListedAndDeleted() {
		int id1 = JNIOMapSrv.GetCustomMapNewId();
		VcCustomMap m = new VcCustomMap();
		m.idMap = id1;
		m.strName = "地图一".getBytes(StandardCharsets.UTF_8);
		JNIOMapSrv.SetCustomMapCfg(m, true);
		m.strName = "changed after".getBytes(StandardCharsets.UTF_8);
		int id2 = JNIOMapSrv.GetCustomMapNewId();
		assertTrue(id2 > id1);
		VcCustomMap m2 = new VcCustomMap();
		m2.idMap = id2;
		m2.strName = "地图二".getBytes(StandardCharsets.UTF_8);
		JNIOMapSrv.SetCustomMapCfg(m2, true);

		VcCustomMap got = JNIOMapSrv.GetCustomMapCfg(id1);
		assertNotSame(m, got);
		assertEquals("地图一", new String(got.strName, StandardCharsets.UTF_8));
		assertEquals(2, JNIOMapSrv.GetCustomMapCfgList(0, false).length);
		JNIOMapSrv.DelCustomMapCfg(new int[] { id1 });
		VcCustomMap[] left = JNIOMapSrv.GetCustomMapCfgList(0, false);
		assertEquals(1, left.length);
		assertEquals(id2, left[0].idMap);
	}

	@Test
	public void distanceAndUtmMatchKnownValues() {
		// callers pass longitude first and scale the km to metres (CellInfo, CellWifiLocator)
		assertEquals(111319.5, JNIOMapLib.GetDistance(0, 0, 1, 0, 0, true) * 1000, 1);
		assertEquals(110574.4, JNIOMapLib.GetDistance(0, 0, 0, 1, 0, true) * 1000, 1);
		VcCoordTrans utm = JNIOMapSrv.LatLng2Utm(45, 3, false, 0);
		assertEquals(500000, utm.x_lng, 0.01);
		assertEquals(4982950.4, utm.y_lat, 0.5);
		VcCoordTrans south = JNIOMapSrv.LatLng2Utm(-45, 3, false, 31);
		assertEquals(10000000 - 4982950.4, south.y_lat, 0.5);
		VcLatLng back = JNIOMapSrv.Utm2LatLng(4982950.4, 500000, 31, true);
		assertEquals(45, back.lat, 1e-6);
		assertEquals(3, back.lng, 1e-6);
	}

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
