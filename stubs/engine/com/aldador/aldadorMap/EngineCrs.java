// Part of the engine's stand-in (not the engine): the coordinate systems of the projection screens,
// from proj4j and its EPSG registry (proj4j-epsg: the proj4 parameters and the WKT of each code).
package com.aldador.aldadorMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.datum.Datum;
import org.locationtech.proj4j.proj.MercatorProjection;

/** Coordinate systems checked and described with proj4j; the EPSG registry that proj4j serves. */
final class EngineCrs {
	private static final CRSFactory CRS = new CRSFactory();
	/** The source types of PrjSysSetActivity.eProjSrcType. */
	static final int EPSG = 1, WKT = 2, PROJ = 3;
	private static Map<String, String[]> registry;
	private static Properties wkts;

	private EngineCrs() {
	}

	/** proj4j's EPSG registry in its order: code to {name, proj4 parameters}. */
	static synchronized Map<String, String[]> registry() {
		if (registry != null) return registry;
		registry = new LinkedHashMap<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(resource("/proj4/nad/epsg"), StandardCharsets.UTF_8))) {
			String name = "";
			for (String line; (line = r.readLine()) != null; ) {
				if (line.startsWith("#")) name = line.substring(1).trim();
				else if (line.startsWith("<")) {
					int e = line.indexOf('>');
					registry.put(line.substring(1, e), new String[] {name, line.substring(e + 1).replace("<>", "").trim()});
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return registry;
	}

	/** The WKT of an EPSG code as the registry gives it, or null. */
	static synchronized String epsgWkt(String code) {
		if (wkts == null) {
			wkts = new Properties();
			try (InputStream in = resource("/proj4/wkt/epsg.properties")) {
				wkts.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return wkts.getProperty(code);
	}

	private static InputStream resource(String name) {
		return EngineCrs.class.getResourceAsStream(name);
	}

	/** The system of that source type and text, made by proj4j; throws with the reason when it is not one. */
	static CoordinateReferenceSystem create(int srcType, String text) {
		if (text == null || text.trim().isEmpty()) throw new IllegalArgumentException("empty");
		if (srcType == EPSG) return CRS.createFromName("EPSG:" + text.trim());
		return CRS.createFromParameters(null, srcType == WKT ? wktToProj4(text) : text.trim());
	}

	/** The proj4 parameters of a system: the registry's for a code, those of a WKT, or the text itself. */
	static String proj4(int srcType, String text) {
		if (srcType == EPSG) {
			String[] e = registry().get(text.trim());
			return e == null ? "" : e[1];
		}
		return srcType == WKT ? wktToProj4(text) : text.trim();
	}

	/** The checked system's type (PrjSysSetActivity.eProjCrsType): WGS84, other geographic, Web Mercator or plane. */
	static int crsType(CoordinateReferenceSystem crs) {
		if (crs.isGeographic()) return crs.getDatum().isEqual(Datum.WGS84) ? 1 : 2;
		boolean sphere = crs.getProjection().getEllipsoid().getEccentricitySquared() == 0;
		return crs.getProjection() instanceof MercatorProjection && sphere && crs.getProjection().getEquatorRadius() == 6378137 ? 4 : 3;
	}

	/** The name of a system: the registry's for a code, the WKT's own, or the proj4 text. */
	static String name(int srcType, String text) {
		if (srcType == EPSG) {
			String[] e = registry().get(text.trim());
			return e == null ? "" : e[0];
		}
		if (srcType == WKT) {
			Object n = parseWkt(text).args.get(0);
			return n instanceof String ? (String) n : "";
		}
		return text;
	}

	/** The WKT of a system: the registry's for a code, the text itself for WKT; null for a proj4 text. */
	static String wkt(int srcType, String text) {
		return srcType == EPSG ? epsgWkt(text.trim()) : srcType == WKT ? text : null;
	}

	// ---- WKT (version 1) to proj4 parameters, for proj4j

	/** A WKT keyword with its arguments: texts, numbers (as text) and keywords. */
	static final class Wkt {
		String key;
		final List<Object> args = new ArrayList<>();

		Wkt child(String... keys) {
			for (Object o : args)
				for (String k : keys)
					if (o instanceof Wkt && ((Wkt) o).key.equalsIgnoreCase(k)) return (Wkt) o;
			return null;
		}

		/** The first keyword of that name here or below. */
		Wkt find(String key) {
			Wkt c = child(key);
			for (int i = 0; c == null && i < args.size(); i++)
				if (args.get(i) instanceof Wkt) c = ((Wkt) args.get(i)).find(key);
			return c;
		}

		double num(int i) {
			return Double.parseDouble(((String) args.get(i)).trim());
		}
	}

	static Wkt parseWkt(String s) {
		int[] p = {0};
		Wkt w = parseWkt(s, p);
		if (s.substring(p[0]).trim().length() > 0) throw new IllegalArgumentException("WKT: text after the end");
		return w;
	}

	private static Wkt parseWkt(String s, int[] p) {
		Wkt w = new Wkt();
		int b = skip(s, p[0]);
		int e = b;
		while (e < s.length() && (Character.isLetterOrDigit(s.charAt(e)) || s.charAt(e) == '_')) e++;
		w.key = s.substring(b, e);
		e = skip(s, e);
		if (w.key.isEmpty() || e >= s.length() || s.charAt(e) != '[' && s.charAt(e) != '(') throw new IllegalArgumentException("WKT: '[' expected at " + e);
		p[0] = e + 1;
		while (true) {
			int i = skip(s, p[0]);
			if (i >= s.length()) throw new IllegalArgumentException("WKT: ']' missing");
			char c = s.charAt(i);
			if (c == '"') {
				int j = s.indexOf('"', i + 1);
				if (j < 0) throw new IllegalArgumentException("WKT: '\"' missing");
				w.args.add(s.substring(i + 1, j));
				i = j + 1;
			} else {
				int j = i;
				while (j < s.length() && ",[]()".indexOf(s.charAt(j)) < 0) j++;
				if (j < s.length() && (s.charAt(j) == '[' || s.charAt(j) == '(')) {
					p[0] = i;
					w.args.add(parseWkt(s, p));
					i = p[0];
				} else {
					w.args.add(s.substring(i, j).trim());
					i = j;
				}
			}
			i = skip(s, i);
			if (i < s.length() && s.charAt(i) == ',') {
				p[0] = i + 1;
			} else if (i < s.length() && (s.charAt(i) == ']' || s.charAt(i) == ')')) {
				p[0] = i + 1;
				return w;
			} else throw new IllegalArgumentException("WKT: ',' or ']' expected at " + i);
		}
	}

	private static int skip(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		return i;
	}

	private static final String[][] PROJECTIONS = {
		{"Transverse_Mercator", "tmerc"}, {"Gauss_Kruger", "tmerc"}, {"Mercator_1SP", "merc"}, {"Mercator_2SP", "merc"},
		{"Mercator", "merc"}, {"Popular_Visualisation_Pseudo_Mercator", "merc"}, {"Lambert_Conformal_Conic_1SP", "lcc"},
		{"Lambert_Conformal_Conic_2SP", "lcc"}, {"Albers_Conic_Equal_Area", "aea"}, {"Polar_Stereographic", "stere"},
		{"Oblique_Stereographic", "sterea"}, {"Cassini_Soldner", "cass"}, {"Equirectangular", "eqc"},
		{"Lambert_Azimuthal_Equal_Area", "laea"},
	};
	private static final String[][] PARAMETERS = {
		{"central_meridian", "lon_0"}, {"longitude_of_origin", "lon_0"}, {"longitude_of_center", "lon_0"},
		{"latitude_of_origin", "lat_0"}, {"latitude_of_center", "lat_0"}, {"scale_factor", "k_0"},
		{"false_easting", "x_0"}, {"false_northing", "y_0"}, {"standard_parallel_1", "lat_1"}, {"standard_parallel_2", "lat_2"},
	};

	private static String lookup(String[][] table, String name) {
		for (String[] t : table)
			if (t[0].equalsIgnoreCase(name)) return t[1];
		return null;
	}

	/** The proj4 parameters of a WKT GEOGCS or PROJCS; throws for what it does not hold or know. */
	static String wktToProj4(String text) {
		Wkt root = parseWkt(text);
		StringBuilder b = new StringBuilder();
		if (root.key.equalsIgnoreCase("PROJCS")) {
			Wkt proj = root.child("PROJECTION");
			String name = proj == null ? null : lookup(PROJECTIONS, (String) proj.args.get(0));
			if (name == null) throw new IllegalArgumentException("WKT: unknown PROJECTION " + (proj == null ? "" : proj.args.get(0)));
			b.append("+proj=").append(name);
			for (Object o : root.args) {
				if (!(o instanceof Wkt) || !((Wkt) o).key.equalsIgnoreCase("PARAMETER")) continue;
				String k = lookup(PARAMETERS, (String) ((Wkt) o).args.get(0));
				if (k != null) b.append(" +").append(k).append('=').append(((Wkt) o).num(1));
			}
			Wkt unit = root.child("UNIT");
			if (unit != null && unit.num(1) != 1) b.append(" +to_meter=").append(unit.num(1));
		} else if (root.key.equalsIgnoreCase("GEOGCS")) {
			b.append("+proj=longlat");
		} else throw new IllegalArgumentException("WKT: GEOGCS or PROJCS expected, not " + root.key);
		Wkt sph = root.find("SPHEROID");
		if (sph == null) throw new IllegalArgumentException("WKT: SPHEROID missing");
		b.append(" +a=").append(sph.num(1));
		if (sph.num(2) == 0) b.append(" +b=").append(sph.num(1));
		else b.append(" +rf=").append(sph.num(2));
		Wkt towgs84 = root.find("TOWGS84");
		if (towgs84 != null) {
			b.append(" +towgs84=");
			for (int i = 0; i < towgs84.args.size(); i++) b.append(i > 0 ? "," : "").append(towgs84.num(i));
		}
		Wkt pm = root.find("PRIMEM");
		if (pm != null && pm.num(1) != 0) b.append(" +pm=").append(pm.num(1));
		return b.append(" +no_defs").toString();
	}
}
