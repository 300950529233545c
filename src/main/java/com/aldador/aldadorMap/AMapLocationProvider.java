/*
 * Wraps the AMap location client behind the LocationProvider interface. setup builds and
 * configures one client held in a static field, and start and stop turn updates on and off.
 * updateOption maps the chosen sources to an AMap mode, and release destroys the client. Each
 * AMapLocation reaching the listener is checked for an error, marked as GPS or not, and forwarded
 * to the LocationService callback as a LocationInfo with its location type. A non-GPS fix that
 * arrives soon after a GPS fix is replaced by that GPS fix. Getters read the cached fixes or the
 * client's last known location.
 */
package com.aldador.aldadorMap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class AMapLocationProvider implements LocationProvider {
	
	/**
	 * Receives every dispatched fix or error, and the module passed to setModule.
	 */
	private LocationService callback;
    private Context context;
    /** The location options last applied. */
    public LocationModule.LocationCallback currentMode;
    /**
     * Static, so all instances share the client; release nulls it for every instance, and the null
     * checks below then make calls no-ops until setup runs again.
     */
    static AMapLocationClient locationClient;
    /**
     * Most recent fix built from a fresh AMapLocation; the early return in the listener leaves it
     * unchanged.
     */
    private LocationInfo lastLocation;
    private LocationInfo lastGpsLocation;
    /**
     * Wall-clock millis of the last GPS fix; starting at 0 keeps the 3000 ms window closed until a
     * first GPS fix arrives.
     */
    private long lastGpsTime;
    private boolean gpsFixed;
    private final AMapLocationListener locationListener = amapLocation -> {
        if (amapLocation == null) {
            return;
        }

        // A nonzero error code is dispatched with a null location and the code in place of the
        // type, and the cached fixes are not touched.
        if (amapLocation.getErrorCode() != 0) {
            callback.dispatchLocation(null, amapLocation.getErrorCode());
            return;
        }

        int type = amapLocation.getLocationType();

        // 1 表示 GPS 定位
        if (type == 1) {
            // Runs only on the change into GPS and only while the configured interval is 10000 ms;
            // consecutive GPS fixes skip it because gpsFixed is already true.
            if (!gpsFixed && AppConfig.locationInterval == 10000) {
                oFun.setLocationInterval(1000);
            }
            gpsFixed = true;
        } else {
            gpsFixed = false;
        }

        if (gpsFixed) {
            lastGpsTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastGpsTime < 3000L) {
            callback.dispatchLocation(lastGpsLocation, type);
            return;
        }

        LocationInfo lcInfo = oFun.toLocationInfo(amapLocation, false);
        // lastGpsLocation changes only on GPS fixes, so getGpsLocation can return an older fix
        // than getLastLocation.
        if (gpsFixed) lastGpsLocation = lcInfo;
        lastLocation = lcInfo;
        callback.dispatchLocation(lastLocation, type);
    };

    public AMapLocationProvider(LocationService callback) {
        this.callback = callback;
    }

    @Override
    public void setup(Context context, LocationModule.LocationCallback cb) {
        this.context = context;
        this.currentMode = cb;
        // Privacy consent is reported before the client is constructed; any exception is only
        // printed, and setup does not begin locating, so start must follow.
        try {
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            locationClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setSensorEnable(true);
            option.setGpsFirst(true);
            // AppConfig.locationInterval is read here and in updateOption, so a changed value
            // takes effect only when options are rebuilt.
            option.setInterval(AppConfig.locationInterval);
            option.setNeedAddress(false);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateOption(LocationModule.LocationCallback cb) {
        // The mode is stored before the null check, so it is kept even when no client exists and
        // nothing is applied.
        this.currentMode = cb;
        if (locationClient == null) {
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setGpsFirst(true);
        option.setSensorEnable(true);
        option.setInterval(AppConfig.locationInterval);
        // High-accuracy mode needs both GPS and network. Network only uses Battery_Saving; any
        // other combination uses Device_Sensors.
        boolean highAccuracy = cb.useGps && cb.useNetwork;
        option.setLocationMode(highAccuracy ? AMapLocationClientOption.AMapLocationMode.Hight_Accuracy : (cb.useNetwork ? AMapLocationClientOption.AMapLocationMode.Battery_Saving : AMapLocationClientOption.AMapLocationMode.Device_Sensors));
        locationClient.setLocationOption(option);
    }

    /** The AMap SDK version, or "" before the client is built. */
    public String getSdkVersion() {
        return locationClient != null ? locationClient.getVersion() : "";
    }

    /** Re-applies the location options mode. */
    public void refresh(LocationModule.LocationCallback mode) {
        // A null mode is ignored and the current option stays in force.
        if (mode != null) updateOption(mode);
    }

    /** Follows the location module chosen in the settings: the service runs only that module's source. */
    public void setModule(int module) {
        callback.setModule(module);
    }

    @Override
    public boolean isReady() {
        return locationClient != null;
    }

    @Override
    public int getSatellites() {
        // Returns 0 with no client, no last known location, or a satellite count that is not
        // positive.
        if (locationClient == null) {
            return 0;
        }
        AMapLocation loc = locationClient.getLastKnownLocation();
        if (loc != null && loc.getSatellites() > 0) {
            return loc.getSatellites();
        }
        return 0;
    }

    @Override
    public LocationInfo getLastLocation() {
        return lastLocation;
    }

    @Override
    public int getStatus(int cachedStatus) {
        return 0;
    }

    @Override
    public String getAddress() {
        if (locationClient != null) {
            AMapLocation loc = locationClient.getLastKnownLocation();
            // The empty string covers no client, no last known location, and a null or empty
            // address.
            String address = loc != null ? loc.getAddress() : null;
            if (address != null && !address.isEmpty()) {
                return address;
            }
        }
        return "";
    }

    @Override
    public LocationInfo getGpsLocation() {
        return lastGpsLocation;
    }

    @Override
    public void release() {
        // Updates stop before the client is destroyed, and the field is cleared so later calls
        // fall back to their null-client results.
        stop();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public int start() {
        // Returns 0 whether or not a client exists.
        if (locationClient != null) {
            locationClient.startLocation();
        }
        return 0;
    }

    @Override
    public int stop() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        return 0;
    }
}
