/*
 * Adapts the Tencent location SDK to the app's LocationProvider interface. setup stores the
 * options, records privacy consent, takes the SDK manager and builds a request that applyOptions
 * configures. start then subscribes the listener on the main looper, and stop or release
 * unsubscribes it. Each fix is converted into a LocationInfo through JNIOCommon.GoogleLlToRealL,
 * cached as the last fix and dispatched to the LocationService. A non-GPS fix that arrives within
 * three seconds of a GPS fix is replaced by the last GPS fix, so GPS positions win over brief
 * fallbacks.
 */
package com.aldador.aldadorMap;


import android.content.Context;
import android.os.Looper;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class TencentLocationSource implements LocationProvider {

    private LocationService receiver;
    private Context context;
    /**
     * Static, so it is shared by every instance; release on any instance clears it for all of
     * them, after which isAvailable is false and start fails.
     */
    static TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private LocationOptions options;
    private LocationInfo lastLocation;
    private LocationInfo lastGpsLocation;
    /**
     * True while the latest fix came from the gps provider; lastGpsTime is the wall-clock time of
     * that fix, and 0 until the first one.
     */
    private boolean gpsActive;
    private long lastGpsTime;

    private final TencentLocationListener locationListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            // Failed or empty fixes are ignored and leave the cached locations untouched.
            if (error != TencentLocation.ERROR_OK || location == null)
                return;
            String szProvider = location.getProvider();
            if (szProvider.equals("gps")) {
                // On the first GPS fix after non-GPS ones, a 10000 ms interval is shortened to
                // 1000 ms; any other interval is left as it is.
                if (!gpsActive && AppConfig.locationInterval == 10000)
                    oFun.setLocationInterval(1000);
                gpsActive = true;
            } else {
                gpsActive = false;
            }
            if (gpsActive) {
                lastGpsTime = System.currentTimeMillis();
            } else {
                // 本次定位非GPS, 而之前三秒内有GPS定位
                if ((System.currentTimeMillis() - lastGpsTime) < 3000) {
                    // For example, with a GPS fix at t and a network fix at t+2000 ms, the stored
                    // GPS fix is sent again with the current error code, and the network fix is
                    // neither converted nor cached. At t+3000 or later, the network fix is used.
                    receiver.dispatchLocation(lastGpsLocation, error);
                    return;
                }
            }
            // 转换坐标
            LocationInfo li = new LocationInfo();
            VcLatLng l = new VcLatLng();
            l.lng = location.getLongitude();
            l.lat = location.getLatitude();
            // Converts the SDK's coordinates in place before they are copied into the
            // LocationInfo.
            JNIOCommon.GoogleLlToRealL(l);
            li.provider = szProvider;
            li.latitude = l.lat;
            li.longitude = l.lng;
            li.altitude = location.getAltitude();
            // An altitude of exactly 0 counts as missing.
            li.hasAltitude = li.altitude != 0;
            li.valid = true;
            li.speed = location.getSpeed();
            li.accuracy = location.getAccuracy();
            li.time = location.getTime();

            // With an external altimeter attached, its reading fills in a missing altitude; a
            // non-zero SDK altitude is kept.
            if (ExternalAltimeter.device != null && !li.hasAltitude) {
                li.hasAltitude = true;
                li.altitude = ExternalAltimeter.altitude;
            }

            // Only GPS fixes refresh lastGpsLocation, the value that the three-second rule sends
            // again.
            if (gpsActive)
                lastGpsLocation = li;
            lastLocation = li;
            receiver.dispatchLocation(li, error);
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {

        }
    };

    public TencentLocationSource(LocationService r) {
        receiver = r;
    }

    @Override
    public void setup(Context context, LocationOptions options) {
        this.context = context;
        this.options = options;
        // 通知SDK用户已同意隐私协议
        TencentLocationManager.setUserAgreePrivacy(true);
        // The manager and request must exist before start is called.
        locationManager = TencentLocationManager.getInstance(context);
        locationRequest = TencentLocationRequest.create();
        applyOptions(options);
    }

    @Override
    public void applyOptions(LocationOptions  opts) {
        options = opts;
        // Before setup there is no request, so only the options are kept.
        if (locationRequest == null)
            return;
        // The interval comes from AppConfig, not from the options.
        locationRequest.setInterval(AppConfig.locationInterval);
        locationRequest.setRequestLevel(0);
        locationRequest.setAllowGPS(true);
        locationRequest.setAllowDirection(false);
        locationRequest.setIndoorLocationMode(opts.indoorMode);
        int iLocMode;
        // GPS-first is enabled only when GPS is allowed and indoor mode is on.
        if (opts.allowGps && opts.indoorMode) {
            locationRequest.setGpsFirst(true);
            iLocMode = 10;
        } else {
            locationRequest.setGpsFirst(false);
            iLocMode = 12;
        }
        locationRequest.setLocMode(iLocMode);
    }

    /**
     * 判断是否可用
     */
    @Override
    public boolean isAvailable() {
        return locationManager != null;
    }

    @Override
    public int getSatelliteCount() {
        // The count comes from the app-wide satellite tracker, or 0 when there is none.
        if (AppConfig.locationState.satelliteTracker != null)
            return AppConfig.locationState.satelliteTracker.getSatelliteCount();
        return 0;
    }

    /**
     * 获取最后定位信息
     */
    @Override
    public LocationInfo getLastLocation() {
        return lastLocation;
    }

    /**
     * 获取最后GPS定位信息
     */
    @Override
    public LocationInfo getLastGpsLocation() {
        return lastGpsLocation;
    }

    @Override
    public int getLocationType(int errorCode) {
        // Always 0, whatever the error code.
        return 0;
    }

    /**
     * 获取定位 SDK 版本
     */
    @Override
    public String getVersion() {
        // Falls back to an empty string when there is no manager or it reports no version.
        if (locationManager != null) {
            String version = locationManager.getVersion();
            if (version != null && !version.isEmpty()) {
                return version;
            }
        }
        return "";
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Unsubscribes first, while the manager still exists.
        stop();
        locationManager = null;
        locationRequest = null;
    }

    @Override
    public int start() {
        // Returns -1 before setup or after release; returns 0 once the listener is registered and
        // the locator has been told it started.
        if (locationManager == null) {
            return -1;
        }
        locationManager.requestLocationUpdates(locationRequest, locationListener, Looper.getMainLooper());
        receiver.tencentLocator.onStarted();
        return 0;
    }

    @Override
    public int stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        // The locator is notified even when there is no manager to unsubscribe from.
        receiver.tencentLocator.onStopped();
        return 0;
    }
}
