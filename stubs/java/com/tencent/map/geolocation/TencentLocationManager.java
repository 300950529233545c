package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent location SDK's manager (the served SDK lacks the calls the app makes
 * and loads a native library): it reads android.location.LocationManager, GPS when the request
 * allows it and the network provider, and hands each fix on in GCJ-02 coordinates as the SDK does.
 */
public class TencentLocationManager {
	/** The version of this stand-in. */
	public static final String VERSION = "1.0.0";

	private static TencentLocationManager instance;
	private static boolean userAgreePrivacy;
	private final LocationManager locationManager;
	private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

	private TencentLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null)
			instance = new TencentLocationManager(context.getApplicationContext());
		return instance;
	}

	public static void setUserAgreePrivacy(boolean agree) {
		userAgreePrivacy = agree;
	}

	public String getVersion() {
		return VERSION;
	}

	/**
	 * Returns 0 when the updates were requested; 1 without the user's consent to the privacy terms
	 * or without location permission, as then nothing can be requested.
	 */
	public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
		if (!userAgreePrivacy)
			return 1;
		removeUpdates(listener);
		LocationListener l = location -> listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
		try {
			if (request.allowGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, l, looper);
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval, 0, l, looper);
		} catch (SecurityException e) {
			locationManager.removeUpdates(l);
			return 1;
		}
		listeners.put(listener, l);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null)
			locationManager.removeUpdates(l);
	}

	/** A fix of the system provider, its position moved from WGS-84 to GCJ-02. */
	private static class Fix implements TencentLocation {
		private final Location location;
		private final double latitude;
		private final double longitude;

		Fix(Location location) {
			this.location = location;
			double[] gcj = wgs84ToGcj02(location.getLatitude(), location.getLongitude());
			latitude = gcj[0];
			longitude = gcj[1];
		}

		public String getProvider() { return location.getProvider(); }
		public double getLatitude() { return latitude; }
		public double getLongitude() { return longitude; }
		public double getAltitude() { return location.getAltitude(); }
		public float getSpeed() { return location.getSpeed(); }
		public float getAccuracy() { return location.getAccuracy(); }
		public long getTime() { return location.getTime(); }
	}

	/** The GCJ-02 offset of a WGS-84 position; positions outside China are left as they are. */
	static double[] wgs84ToGcj02(double lat, double lng) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271)
			return new double[] { lat, lng };
		double a = 6378245.0, ee = 0.00669342162296594323;
		double x = lng - 105.0, y = lat - 35.0;
		double wave = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + wave
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + wave
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}
}
