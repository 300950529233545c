package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK (not served by the registry in the version the app
 * uses): one location fix, in GCJ-02 coordinates like the SDK's.
 */
public interface TencentLocation {
	int ERROR_OK = 0;

	String getProvider();
	double getLatitude();
	double getLongitude();
	double getAltitude();
	float getSpeed();
	float getAccuracy();
	long getTime();
}
