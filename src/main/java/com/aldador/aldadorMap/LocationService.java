package com.aldador.aldadorMap;

/** Receives fixes from the location SDK sources and the cell/wifi locator and hands them to the map. */
public class LocationService {
	/** The state of the SDK source: when it last reported, its last fix, and whether it runs. */
	public static class SdkLocator {
		public long lastTime;
		public LocationInfo lastResult;
		public boolean running;
		public LocationInfo getLastResult() { return lastResult; }
		public void onStarted() { running = true; }
		public void onStopped() { running = false; }
	}

	public final SdkLocator tencentLocator = new SdkLocator();

	/** A fix from an SDK source (null when it failed with errorCode). */
	public void dispatchLocation(LocationInfo li, int errorCode) {
		tencentLocator.lastTime = System.currentTimeMillis();
		tencentLocator.lastResult = li;
		postLocationResult(li, errorCode);
	}

	/** A result of the cell/wifi locator; code tells its origin (see CellWifiLocator). */
	public void postLocationResult(LocationInfo li, int code) {
		if (li == null || !li.valid || AppContext.mainActivity == null)
			return;
		AppContext.mainActivity.updateGpsInfo(li.latitude, li.longitude, li.altitude, li.speed);
	}
}
