/*
 * Defines what each SDK location source must offer: setup from callback flags or options, start,
 * stop and release, plus queries for the last fix, satellites, status, address and version. The
 * static helpers compare AppSettings.locModule with the module constants, so only one source
 * counts as active at a time. Several queries come as pairs of default methods that call each
 * other, so an implementation overrides whichever name its SDK uses.
 */
package com.aldador.aldadorMap;

import android.content.Context;

/** A location SDK behind the app's location module (AMap or Tencent); each source overrides its own names. */
public interface LocationProvider {
	/** Module index kept in AppSettings.locModule: 1 = AMap SDK, 2 = Tencent SDK. */
	int MODULE_AMAP = 1;
	int MODULE_TENCENT = 2;

	/**
	 * True only when the setting holds 1; any other value, including 0 for the system source,
	 * gives false.
	 */
	static boolean isAmapMode() {
		return AppSettings.locModule == MODULE_AMAP;
	}
	static boolean isTencentMode() {
		return AppSettings.locModule == MODULE_TENCENT;
	}

	default void setup(Context context, LocationModule.LocationCallback cb) {
	}
	default void setup(Context context, LocationOptions options) {
	}
	default void updateOption(LocationModule.LocationCallback cb) {
	}
	default void applyOptions(LocationOptions opts) {
	}
	/**
	 * Calls isAvailable, which calls back here, so a provider must override one of the two or the
	 * calls recurse until the stack overflows; the satellite, GPS-fix and status pairs below work
	 * the same way.
	 */
	default boolean isReady() {
		return isAvailable();
	}
	default boolean isAvailable() {
		return isReady();
	}
	default int getSatellites() {
		return getSatelliteCount();
	}
	default int getSatelliteCount() {
		return getSatellites();
	}
	LocationInfo getLastLocation();
	default LocationInfo getGpsLocation() {
		return getLastGpsLocation();
	}
	default LocationInfo getLastGpsLocation() {
		return getGpsLocation();
	}
	default int getStatus(int cachedStatus) {
		return getLocationType(cachedStatus);
	}
	default int getLocationType(int errorCode) {
		return getStatus(errorCode);
	}
	/**
	 * A source that overrides neither method reports an empty address and version.
	 */
	default String getAddress() {
		return "";
	}
	default String getVersion() {
		return "";
	}
	void release();
	int start();
	int stop();
}
