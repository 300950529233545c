package util;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.autonavi.aps.amapapi.model.AMapLocationServer;

/**
 * Checks and measures on location fixes.
 */
public class LocationUtils {

	/**
	 * A fix without error whose coordinates are on the globe and not the empty 0,0.
	 */
	public static boolean isValidLocation(AMapLocation location) {
		if (location == null || location.getErrorCode() != 0) return false;
		double lat = location.getLatitude(), lon = location.getLongitude();
		return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && (lat != 0 || lon != 0);
	}

	public static boolean isValidServerLocation(AMapLocationServer location) {
		return isValidLocation(location);
	}

	/** Metres between two fixes. */
	public static float distance(Location a, Location b) {
		float[] result = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
		return result[0];
	}

	/** Wall-clock time in ms, the clock fix times are stamped with. */
	public static long currentTime() {
		return System.currentTimeMillis();
	}
}
