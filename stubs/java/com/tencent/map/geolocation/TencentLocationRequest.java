package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK: the options of a location request. The stand-in
 * manager uses the interval and whether GPS is allowed; the other options are kept as given.
 */
public class TencentLocationRequest {
	long interval = 10000;
	boolean allowGps = true;
	int requestLevel;
	boolean allowDirection;
	boolean indoorLocationMode;
	boolean gpsFirst;
	int locMode;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		this.requestLevel = requestLevel;
		return this;
	}

	public TencentLocationRequest setAllowGPS(boolean allowGps) {
		this.allowGps = allowGps;
		return this;
	}

	public TencentLocationRequest setAllowDirection(boolean allowDirection) {
		this.allowDirection = allowDirection;
		return this;
	}

	public TencentLocationRequest setIndoorLocationMode(boolean indoorLocationMode) {
		this.indoorLocationMode = indoorLocationMode;
		return this;
	}

	public TencentLocationRequest setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
		return this;
	}

	public TencentLocationRequest setLocMode(int locMode) {
		this.locMode = locMode;
		return this;
	}
}
