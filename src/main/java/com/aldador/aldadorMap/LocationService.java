package com.aldador.aldadorMap;

import android.content.Context;
import android.location.Location;

/**
 * Runs the location source the settings choose (AppSettings.locModule: 0 the system's GPS and
 * network through OLocation, 1 the AMap SDK, 2 the Tencent SDK), receives their fixes and those of
 * the cell/wifi locator, and hands them to the map.
 */
public class LocationService implements OLocListener {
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
	final AMapLocationProvider amap = new AMapLocationProvider(this);
	final TencentLocationSource tencent = new TencentLocationSource(this);
	private Context context;

	/** Starts the source of the module the settings choose. */
	public void start(Context context) {
		this.context = context.getApplicationContext();
		AppSettings.amapLocator = amap;
		oCfg.ol.oListener = this;
		setModule(AppSettings.locModule);
	}
	public void stop() {
		setModule(-1);
	}

	/** Runs only the source of module (see the class); the others stop. */
	public void setModule(int module) {
		if (module == 0) oCfg.ol.start();
		else oCfg.ol.stop();
		if (module == LocationProvider.MODULE_AMAP) {
			if (!amap.isReady()) {
				LocationModule.LocationCallback mode = new LocationModule.LocationCallback();
				mode.useGps = mode.useNetwork = true;
				amap.setup(context, mode);
			}
			amap.start();
		} else amap.stop();
		if (module == LocationProvider.MODULE_TENCENT) {
			// the auxiliary location setting goes into the Tencent options (SetGpsInfoActivity re-sets the module when it changes)
			LocationOptions opts = new LocationOptions();
			opts.allowGps = true;
			opts.indoorMode = AppSettings.auxLocEnabled;
			tencent.setup(context, opts);
			tencent.start();
		} else tencent.stop();
	}

	/** A result of the system source (OLocation): a real (WGS84) fix, or null with an OLOC_RET_* error. */
	@Override
	public void onReceiveLocation(OLocation oLoc, OLocListener oListener, Location loc, int ret) {
		postLocationResult(oFun.toLocationInfo(loc, true), ret);
	}

	/** A fix from an SDK source (null when it failed with errorCode). */
	public void dispatchLocation(LocationInfo li, int errorCode) {
		tencentLocator.lastTime = System.currentTimeMillis();
		tencentLocator.lastResult = li;
		postLocationResult(li, errorCode);
	}

	/** A fix of any source (real coordinates; code tells its origin, see CellWifiLocator): the map screen shows it and hands it to the engine. */
	public void postLocationResult(LocationInfo li, int code) {
		aldadorMapActivity a = AppContext.mainActivity;
		if (li == null || !li.valid || a == null)
			return;
		a.runOnUiThread(() -> {
			a.updateGpsInfo(li.latitude, li.longitude, li.altitude, li.speed * 3.6);
			a.setGPSPosition(li.longitude, li.latitude, li.accuracy, li.altitude, (int) (li.time / 1000), false, true);
		});
	}
}
