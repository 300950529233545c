// Part of the engine's stand-in (not the engine): the geodesy behind the shadowed natives, handed
// to GeographicLib (geodesics) and proj4j (transverse Mercator) where they do it.
package com.aldador.aldadorMap;

import net.sf.geographiclib.Geodesic;
import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.datum.GeocentricConverter;

/** Distances, UTM, GCJ-02 offsets and EPSG codes on WGS84 for the engine's stand-in. */
final class EngineGeo {
	private static final CRSFactory CRS = new CRSFactory();
	private static final CoordinateReferenceSystem WGS84 = CRS.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs");

	private EngineGeo() {
	}

	/** Geodesic distance on WGS84, in km. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		return Geodesic.WGS84.Inverse(lat1, lng1, lat2, lng2).s12 / 1000.0;
	}

	/** The UTM zone (1..60) of a point, with the Norway and Svalbard exceptions. */
	static int utmZone(double lat, double lng) {
		double x = lng - 360 * Math.floor((lng + 180) / 360);
		int zone = (int) Math.floor((x + 180) / 6) + 1;
		if (zone > 60) zone = 60;
		if (lat >= 56 && lat < 64 && x >= 3 && x < 12) return 32;
		if (lat >= 72 && lat < 84 && x >= 0 && x < 42) return x < 9 ? 31 : x < 21 ? 33 : x < 33 ? 35 : 37;
		return zone;
	}

	private static CoordinateReferenceSystem utm(int zone, boolean north) {
		return CRS.createFromParameters("UTM" + zone + (north ? "N" : "S"),
				"+proj=utm +zone=" + zone + (north ? "" : " +south") + " +datum=WGS84 +units=m +no_defs");
	}

	/** UTM in the given zone (0 or out of range: the point's own zone); the south uses the 10,000 km false northing. */
	static VcCoordTrans latLngToUtm(double lat, double lng, int zone) {
		if (zone < 1 || zone > 60) zone = utmZone(lat, lng);
		ProjCoordinate p = new ProjCoordinate();
		new BasicCoordinateTransform(WGS84, utm(zone, lat >= 0)).transform(new ProjCoordinate(lng, lat), p);
		VcCoordTrans t = new VcCoordTrans();
		t.x_lng = p.x;
		t.y_lat = p.y;
		return t;
	}

	/** WGS84 lat/lng of a UTM northing/easting; null for a zone outside 1..60. */
	static VcLatLng utmToLatLng(double northing, double easting, int zone, boolean north) {
		if (zone < 1 || zone > 60) return null;
		ProjCoordinate p = new ProjCoordinate();
		new BasicCoordinateTransform(utm(zone, north), WGS84).transform(new ProjCoordinate(easting, northing), p);
		return new VcLatLng(p.y, p.x);
	}

	/**
	 * EPSG code of the plane system for a point: in China the CGCS2000 3-degree Gauss-Kruger zone
	 * with its zone number in the easting (EPSG 4513..4533, zones 25..45), elsewhere WGS84 UTM
	 * (32601..32660 north, 32701..32760 south).
	 */
	static int cgcs2000OrUtmEpsg(double lat, double lng) {
		int zone3 = (int) Math.round(lng / 3);
		if (inChina(lat, lng) && zone3 >= 25 && zone3 <= 45) return 4513 + zone3 - 25;
		return (lat >= 0 ? 32600 : 32700) + utmZone(lat, lng);
	}

	// ---- GCJ-02, the offset that Chinese maps ("Google" coordinates in the app) apply to WGS84
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** The box in which the GCJ-02 offset applies. */
	static boolean inChina(double lat, double lng) {
		return lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
	}

	private static double offLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double offLng(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}

	/** The GCJ-02 offset {dLat, dLng} at a WGS84 point (0 outside China). */
	private static double[] offset(double lat, double lng) {
		if (!inChina(lat, lng)) return new double[] {0, 0};
		double dLat = offLat(lng - 105.0, lat - 35.0);
		double dLng = offLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] {dLat, dLng};
	}

	/** WGS84 to GCJ-02, in place. */
	static void realToGoogle(VcLatLng ll) {
		double[] d = offset(ll.lat, ll.lng);
		ll.lat += d[0];
		ll.lng += d[1];
	}

	/** GCJ-02 to WGS84, in place (the offset inverted by iteration, well under a millimetre). */
	static void googleToReal(VcLatLng ll) {
		double lat = ll.lat, lng = ll.lng;
		for (int i = 0; i < 10; i++) {
			double[] d = offset(lat, lng);
			lat = ll.lat - d[0];
			lng = ll.lng - d[1];
		}
		ll.lat = lat;
		ll.lng = lng;
	}

	/** A Web Mercator world pixel (256-pixel tiles, 2^level tiles across) to lat/lng. */
	static VcLatLng pixelToLatLng(double x, double y, int level) {
		double size = 256.0 * Math.pow(2, level);
		double lng = x / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new VcLatLng(lat, lng);
	}

	/** Lat/lng to a Web Mercator world pixel at the level (the inverse of pixelToLatLng). */
	static VcPoint64 latLngToPixel(double lat, double lng, int level) {
		double size = 256.0 * Math.pow(2, level);
		double sin = Math.sin(Math.toRadians(lat));
		VcPoint64 p = new VcPoint64();
		p.x = (long) ((lng + 180.0) / 360.0 * size);
		p.y = (long) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size);
		return p;
	}

	// ---- the plane systems of the Mercator settings (JniConstants.TMER_CT_*) and datum parameters from point pairs
	private static final Ellipsoid IAG75 = new Ellipsoid("IAG75", 6378140.0, 0.0, 298.257, "IAG 1975");

	/** The preset ellipsoids (JNIODef.ELLPS_*); null for another. */
	static Ellipsoid presetEllipsoid(int ellps) {
		switch (ellps) {
		case JNIODef.ELLPS_WGS84: return Ellipsoid.WGS84;
		case JNIODef.ELLPS_KRASS: return Ellipsoid.KRASSOVSKY;
		case JNIODef.ELLPS_IAG75: return IAG75;
		case JNIODef.ELLPS_GRS80: return Ellipsoid.GRS80;
		default: return null;
		}
	}

	/** The ellipsoid of a plane system: Beijing 1954 Krassovsky, Xian 1980 IAG-75, CGCS2000 GRS80 (as good as CGCS2000's), UTM WGS84; null for another. */
	static Ellipsoid coordEllipsoid(int coordType) {
		switch (coordType) {
		case JniConstants.TMER_CT_BEIJING_1954: return Ellipsoid.KRASSOVSKY;
		case JniConstants.TMER_CT_XIAN_1980: return IAG75;
		case JniConstants.TMER_CT_CGCS2000: return Ellipsoid.GRS80;
		case JniConstants.TMER_CT_UTM_WGS84: return Ellipsoid.WGS84;
		default: return null;
		}
	}

	/** The inverse flattening a / (a - b). */
	static double rf(Ellipsoid e) {
		return e.getA() / (e.getA() - e.getB());
	}

	/** Plane X (northing) and Y (easting, 500 km at the meridian; scale 1, UTM 0.9996) of lng/lat on the system's ellipsoid, or the inverse. */
	private static ProjCoordinate plane(int coordType, double meridian, ProjCoordinate from, boolean toPlane) {
		Ellipsoid e = coordEllipsoid(coordType);
		String ell = " +a=" + e.getA() + " +b=" + e.getB() + " +no_defs"; // proj4j 1.4.1 reads +rf wrongly
		CoordinateReferenceSystem geo = CRS.createFromParameters(null, "+proj=longlat" + ell);
		CoordinateReferenceSystem tm = CRS.createFromParameters(null, "+proj=tmerc +lat_0=0 +lon_0=" + meridian
				+ " +k=" + (coordType == JniConstants.TMER_CT_UTM_WGS84 ? 0.9996 : 1) + " +x_0=500000 +y_0=0 +units=m" + ell);
		ProjCoordinate p = new ProjCoordinate();
		new BasicCoordinateTransform(toPlane ? geo : tm, toPlane ? tm : geo).transform(from, p);
		return p;
	}

	/** Geocentric X, Y, Z of lng/lat (degrees) and height on the ellipsoid. */
	private static double[] geocentric(Ellipsoid e, double lng, double lat, double h) {
		ProjCoordinate p = new ProjCoordinate(Math.toRadians(lng), Math.toRadians(lat), h);
		new GeocentricConverter(e).convertGeodeticToGeocentric(p);
		return new double[] {p.x, p.y, p.z};
	}

	/**
	 * A point pair as the Mercator screens hold it (fDx, fDy, fDz: WGS84 lng, lat, height, GCJ-02
	 * when iOffsetLl; fRx, fRy, fRz: plane X, Y (a zone number before it is dropped), height):
	 * the WGS84 geocentric point and the shift to the plane system's one.
	 */
	private static double[][] pair(VcMercatorArgv p, int coordType, double meridian) {
		VcLatLng ll = new VcLatLng(p.fDy, p.fDx);
		if (p.iOffsetLl != 0) googleToReal(ll);
		ProjCoordinate t = plane(coordType, meridian, new ProjCoordinate(p.fRy % 1e6, p.fRx), false);
		double[] s = geocentric(Ellipsoid.WGS84, ll.lng, ll.lat, p.fDz);
		double[] d = geocentric(coordEllipsoid(coordType), t.x, t.y, p.fRz);
		for (int k = 0; k < 3; k++) d[k] -= s[k];
		return new double[][] {s, d};
	}

	/** The three parameters dX, dY, dZ (m) from WGS84 to the plane system's datum, from one point pair; null for a system with no known ellipsoid. */
	static double[] threeParameters(VcMercatorArgv p, int coordType, double meridian) {
		return coordEllipsoid(coordType) == null ? null : pair(p, coordType, meridian)[1];
	}

	/**
	 * The seven Bursa-Wolf parameters (position vector rotation, as proj's towgs84) from WGS84 to
	 * the plane system's datum, least squares over the point pairs: dX, dY, dZ (m), rX, rY, rZ
	 * (seconds), m (ppm). Null for fewer than three pairs, pairs that fix no rotation, or a system
	 * with no known ellipsoid.
	 */
	static double[] sevenParameters(VcMercatorArgv[] pairs, int coordType, double meridian) {
		if (pairs == null || pairs.length < 3 || coordEllipsoid(coordType) == null) return null;
		int n = pairs.length;
		double[][][] sd = new double[n][][];
		double[] sm = new double[3], dm = new double[3];
		for (int i = 0; i < n; i++) {
			sd[i] = pair(pairs[i], coordType, meridian);
			for (int k = 0; k < 3; k++) {
				sm[k] += sd[i][0][k] / n;
				dm[k] += sd[i][1][k] / n;
			}
		}
		// about the centroids the shift drops out: d = m s + r x s; normal equations in rX, rY, rZ, m
		double[][] a = new double[4][5];
		for (double[][] p : sd) {
			double x = p[0][0] - sm[0], y = p[0][1] - sm[1], z = p[0][2] - sm[2];
			double[][] rows = {{0, z, -y, x, p[1][0] - dm[0]}, {-z, 0, x, y, p[1][1] - dm[1]}, {y, -x, 0, z, p[1][2] - dm[2]}};
			for (double[] r : rows) for (int j = 0; j < 4; j++) for (int k = 0; k < 5; k++) a[j][k] += r[j] * r[k];
		}
		double[] u = solve(a);
		if (u == null) return null;
		double rx = u[0], ry = u[1], rz = u[2], m = u[3], sec = Math.toDegrees(3600);
		return new double[] {dm[0] - (m * sm[0] - rz * sm[1] + ry * sm[2]), dm[1] - (m * sm[1] + rz * sm[0] - rx * sm[2]),
				dm[2] - (m * sm[2] - ry * sm[0] + rx * sm[1]), rx * sec, ry * sec, rz * sec, m * 1e6};
	}

	/** Solves the augmented n x (n+1) system by elimination with partial pivoting; null when it is singular. */
	private static double[] solve(double[][] a) {
		int n = a.length;
		double scale = 0;
		for (double[] r : a) for (int j = 0; j < n; j++) scale = Math.max(scale, Math.abs(r[j]));
		for (int c = 0; c < n; c++) {
			int p = c;
			for (int r = c + 1; r < n; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
			if (Math.abs(a[p][c]) <= scale * 1e-12) return null;
			double[] t = a[c];
			a[c] = a[p];
			a[p] = t;
			for (int r = 0; r < n; r++) {
				double f = r == c ? 0 : a[r][c] / a[c][c];
				for (int k = c; k <= n; k++) a[r][k] -= f * a[c][k];
			}
		}
		double[] u = new double[n];
		for (int c = 0; c < n; c++) u[c] = a[c][n] / a[c][c];
		return u;
	}

	/**
	 * The band-code arguments of a plane point whose Y begins with its zone number (39512345.6:
	 * zone 39; 3-degree zones 25..45 with meridian 3 x zone, 6-degree zones 13..23 with 6 x zone - 3):
	 * of Beijing 1954, Xian 1980 and CGCS2000 the system whose X of lng/lat lies nearest to the
	 * given X, and fOffsetY the given Y less the one of lng/lat there. Null when Y holds no zone.
	 */
	static VcMercatorArgv bandCodeArgv(double lng, double lat, double x, double y) {
		int band = (int) Math.floor(y / 1e6);
		double meridian = band >= 25 && band <= 45 ? band * 3 : band >= 13 && band <= 23 ? band * 6 - 3 : Double.NaN;
		if (Double.isNaN(meridian)) return null;
		VcMercatorArgv a = null;
		double best = Double.MAX_VALUE;
		for (int t : new int[] {JniConstants.TMER_CT_BEIJING_1954, JniConstants.TMER_CT_XIAN_1980, JniConstants.TMER_CT_CGCS2000}) {
			ProjCoordinate p = plane(t, meridian, new ProjCoordinate(lng, lat), true);
			if (Math.abs(p.y - x) >= best) continue;
			best = Math.abs(p.y - x);
			a = new VcMercatorArgv();
			a.iCoordType = t;
			a.fMeridian = meridian;
			a.iBandCode = band;
			a.fOffsetY = y - band * 1e6 - p.x;
		}
		return a;
	}
}
