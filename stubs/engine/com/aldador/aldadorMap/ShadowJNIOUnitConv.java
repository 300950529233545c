// Part of the engine's stand-in (not the engine): the unit converter behind the unit conversion
// list (TvUnitConv): a value set in one unit is got in every unit of its kind.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOUnitConv for the engine's stand-in. */
@Implements(JNIOUnitConv.class)
public class ShadowJNIOUnitConv {
	/** The kinds of unit; kind 0 is latitude/longitude text, whose units are formats of degrees. */
	private static final String[] KINDS = {"经纬度", "长度", "面积", "速度"};
	private static final String[][] NAMES = {
		{"度", "度分", "度分秒"},
		{"米", "千米", "厘米", "毫米", "海里", "英里", "码", "英尺", "英寸", "里", "丈", "尺"},
		{"平方米", "平方千米", "公顷", "亩", "英亩", "平方英里", "平方英尺"},
		{"米/秒", "千米/时", "节", "英里/时"},
	};
	/** Size of each unit in the kind's first unit (degree, metre, square metre, metre a second). */
	private static final double[][] FACTORS = {
		{1, 1, 1},
		{1, 1000, 0.01, 0.001, 1852, 1609.344, 0.9144, 0.3048, 0.0254, 500, 10.0 / 3, 1.0 / 3},
		{1, 1e6, 1e4, 10000.0 / 15, 4046.8564224, 2589988.110336, 0.09290304},
		{1, 1 / 3.6, 1852.0 / 3600, 0.44704},
	};

	@Implementation protected static String GetUcTypeName(int kind) {
		return kind >= 0 && kind < KINDS.length ? KINDS[kind] : null;
	}

	@Implementation protected static int GetUcObjCnt(int kind) {
		return kind >= 0 && kind < NAMES.length ? NAMES[kind].length : 0;
	}

	@Implementation protected static String GetUcObjName(int kind, int unit) {
		return unit >= 0 && unit < GetUcObjCnt(kind) ? NAMES[kind][unit] : null;
	}

	@Implementation protected static int GetDefautUcObjType(int kind) {
		return 0;
	}

	/** A converter of one kind; it holds one value, in the kind's first unit. */
	@Implementation protected static long NewUcObject(int kind) {
		long h = EngineStore.getInt("UcLastHandle", 0) + 1;
		EngineStore.put("UcLastHandle", (int) h);
		EngineStore.put("Uc:" + h, new double[] {kind, 0});
		return h;
	}

	@Implementation protected static void DelUcObject(long h) {
		EngineStore.remove("Uc:" + h);
	}

	@Implementation protected static void SetUcValueF(long h, int unit, double v) {
		double[] uc = EngineStore.get("Uc:" + h);
		if (uc == null || unit < 0 || unit >= GetUcObjCnt((int) uc[0])) return;
		uc[1] = v * FACTORS[(int) uc[0]][unit];
		EngineStore.put("Uc:" + h, uc);
	}

	@Implementation protected static double GetUcValueF(long h, int unit) {
		double[] uc = EngineStore.get("Uc:" + h);
		if (uc == null || unit < 0 || unit >= GetUcObjCnt((int) uc[0])) return 0;
		return uc[1] / FACTORS[(int) uc[0]][unit];
	}

	/** Text input: a number, or for latitude/longitude any form DecodeMixFmtLl reads. */
	@Implementation protected static void SetUcValueS(long h, int unit, String s) {
		double[] uc = EngineStore.get("Uc:" + h);
		if (uc == null) return;
		SetUcValueF(h, uc[0] == 0 ? 0 : unit, ShadowJNIOCommon.DecodeMixFmtLl(s));
	}

	/** The value as text in a unit; latitude/longitude as degrees, degrees-minutes or degrees-minutes-seconds. */
	@Implementation protected static String GetUcValueS(long h, int unit) {
		double[] uc = EngineStore.get("Uc:" + h);
		if (uc == null || unit < 0 || unit >= GetUcObjCnt((int) uc[0])) return null;
		if (uc[0] != 0) return ShadowJNIOCommon.hdtoa(GetUcValueF(h, unit));
		return ShadowJNIOCommon.fmtDegrees(uc[1], unit, 6);
	}
}
