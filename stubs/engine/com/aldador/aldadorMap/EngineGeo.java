// Part of the engine's stand-in (not the engine): the geodesy behind the shadowed natives, handed
// to GeographicLib (geodesics) and proj4j (transverse Mercator) where they do it.
package com.aldador.aldadorMap;

import net.sf.geographiclib.Geodesic;
import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;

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
}
