/*
 * Wraps the HMS fused location provider so a QxLocationListener receives converted location fixes
 * and request-status codes, with an extra authorization step for HIGH requests. On supported API
 * levels, requestLocationUpdate stores the option, listener and looper, may submit an
 * AuthTokenTask, and submits a RequestHmsLocationUpdateTask through the TaskExecutor. That task
 * checks location settings and then registers QxLocationCallback with HMS. When authorization
 * returns the "mHPP" capability, AuthTaskListener submits a second update task that carries the
 * token extras. Fixes are reported, cached and delivered until updateTimes is reached, and then
 * stopLocationUpdate removes the callback; every status of every stage goes through
 * notifyRequestResult.
 */
package com.melvelia.ps.locationsdk;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.HWLocation;
import com.huawei.hms.location.LocationAvailability;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.location.SettingsClient;
import com.qx.wz.util.LogUtil;
import com.melvelia.ps.locationsdk.auth.AuthTokenTask;
import com.melvelia.ps.locationsdk.base.QxException;
import com.melvelia.ps.locationsdk.cache.LocationCache;
import com.melvelia.ps.locationsdk.openapi.AppAuthData;
import com.melvelia.ps.locationsdk.statistics.StatisticsListener;
import com.melvelia.ps.locationsdk.statistics.StatisticsReporter;
import com.melvelia.ps.locationsdk.task.LocationTask;
import com.melvelia.ps.locationsdk.task.OnTaskFailureListener;
import com.melvelia.ps.locationsdk.task.OnTaskSuccessListener;
import com.melvelia.ps.locationsdk.task.TaskExecutor;
import com.melvelia.ps.locationsdk.util.AppKeyProvider;
import com.melvelia.ps.locationsdk.util.HmsContextHolder;
import com.melvelia.ps.locationsdk.util.LocationConverter;

import java.util.List;

public class QxLocationClient {
    static {
        // LogUtil ORs this flag with its current state, so this call cannot turn logging off once
        // something has already enabled it.
        LogUtil.setDebugable(false);
    }

    /**
     * Passed unchanged to requestLocationUpdatesEx when a settings check succeeds.
     */
    Looper looper;
    LocationCallback locationCallback;
    QxLocationOption option;
    /**
     * Cleared by stopLocationUpdate, and callbacks copy it into a local first, so a concurrent
     * stop cannot null it partway through a delivery.
     */
    private QxLocationListener listener;
    FusedLocationProviderClient fusedLocationClient;
    /**
     * Guards request and stop so that the option, listener and looper are replaced together.
     */
    private Object lock = new Object();

    /**
     * Reset on each request and incremented once per delivered fix; compared against
     * option.getUpdateTimes() to stop automatically.
     */
    private int updateCount;
    private AuthTaskListener authTaskListener;
    /**
     * One task instance is reused for every authorization, which lets isPending detect a run that
     * is still queued.
     */
    private AuthTokenTask authTask;
    /**
     * authToken and capList stay null until the first successful authorization, and later HIGH
     * requests then skip authorization by reusing them.
     */
    private String authToken;
    private List<String> capList;

    /**
     * 构造函数
     *
     * @param context 上下文Context
     */
    protected QxLocationClient(Context context) throws QxRuntimeException {
        // A null context fails before any HMS object is created.
        if (context == null) {
            throw new QxRuntimeException("context can not be null.");
        }

        // Below Android P the constructor returns here, leaving fusedLocationClient,
        // locationCallback and authTask null; request and stop test the same condition before they
        // touch those fields.
        if (!isApiLevelSupported()) return;

        // Must run before any update task, because the task gets its SettingsClient from
        // HmsContextHolder.getContext().
        HmsContextHolder.init(context);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // location result callback, convert HMS location result to QX location result.
        locationCallback = new QxLocationCallback();
        authTask = new AuthTokenTask();
        // One listener object handles both outcomes of the auth task.
        authTaskListener = new AuthTaskListener();
        authTask.setOnSuccessListener(authTaskListener);
        authTask.setOnFailureListener(authTaskListener);

        // register statistics listener
        TaskExecutor.getInstance().register(new StatisticsListener());

        // The returned cache is not kept here; the callback fetches the same shared instance again
        // when it saves fixes.
        LocationCache.getInstance();

    }

    /**
     * 请求定位更新
     *
     * @param locationOption 请求更新定位的选项
     * @param listener       定位结果的接收者
     * @param looper         指定用户所需的looper
     * @throws QxRuntimeException {@link QxRuntimeException}
     */
    public void requestLocationUpdate(QxLocationOption locationOption, QxLocationListener listener,
                                      Looper looper) throws QxRuntimeException {
        LogUtil.d("requestLocationUpdate");
        // Validation happens under the lock, so a rejected call leaves the previous option and
        // listener untouched.
        synchronized (lock) {
            if (locationOption == null) {
                throw new QxRuntimeException("option can not be null.");
            }

            if (listener == null) {
                throw new QxRuntimeException("listener can not be null.");
            }

            // State is replaced before the API-level check, so on old devices the new listener
            // still receives LOW_ANDROID_API.
            this.listener = listener;
            // reset updateCount.
            updateCount = 0;
            this.option = locationOption;
            this.looper = looper;

            // Here the listener is told LOW_ANDROID_API and nothing is submitted.
            if (!isApiLevelSupported()) {
                notifyRequestResult(QxLocationRequestResultCode.LOW_ANDROID_API);
                return;
            }

            // get auth token if location type is HIGH.
            if (option.getLocationType() == QxLocationType.HIGH) {
                LogUtil.d("location type is HIGH, now start auth task");
                // A HIGH request with no cached token or capability list starts authorization. For
                // example, on the first HIGH request authToken is null, so authTask runs while the
                // update task below runs at GNSS priority; if auth later returns "mHPP", a second
                // update task adds the token.
                if (authToken == null || capList == null) {
                    // A second call made while authorization is still queued does not submit it
                    // again.
                    if (!TaskExecutor.getInstance().isPending(authTask)) {
                        TaskExecutor.getInstance().submit(authTask);
                    }
                } else if (!capList.contains("mHPP")) {
                    notifyRequestResult(QxLocationRequestResultCode.HPP_NOT_ENABLED);
                }
            }

            // now request HMS location update, enable HP location module if token is correct
            // and possible.
            TaskExecutor.getInstance().submit(new RequestHmsLocationUpdateTask());

        }
    }

    /**
     * 停止定位更新
     */
    public void stopLocationUpdate() {
        LogUtil.d("stopLocationUpdate");
        // The listener is cleared first, so any fix or status arriving afterwards is dropped
        // silently.
        synchronized (lock) {
            listener = null;

            // Matches the constructor's early return, which leaves fusedLocationClient and
            // locationCallback unset on these devices.
            if (!isApiLevelSupported()) return;

            // Removal runs asynchronously; its outcome is only logged and never reaches a
            // listener.
            Task<Void> voidTask = fusedLocationClient.removeLocationUpdates(locationCallback);
            voidTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LogUtil.d("removeLocationUpdates notifySuccess");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    LogUtil.e("removeLocationUpdates notifyFailure:" + e);
                }
            });

        }

        // Runs outside the lock and even on unsupported API levels.
        StatisticsReporter.getInstance().stopReport();

    }

    /**
     * 供目前供QxLocationClient内部使用
     * Qx Location Callback
     */
    private class QxLocationCallback extends LocationCallback {
        /**
         * Availability changes are forwarded only while a listener is registered.
         */
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            // A local copy keeps the null check and the call on the same object.
            QxLocationListener currentListener = listener;
            if (currentListener != null && locationAvailability != null) {
                currentListener.onLocationAvailabilityChanged(locationAvailability.isLocationAvailable());
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Results are ignored when no listener is registered or when HMS gives no HWLocation.
            QxLocationListener currentListener = listener;
            if (currentListener != null && locationResult != null
                    && locationResult.getLastHWLocation() != null) {
                HWLocation hwLocation = locationResult.getLastHWLocation();
                QxLocation qxLocation = null;
                // A conversion error is logged, and the fix is then dropped by the null check
                // below.
                try {
                    locationResult.getLastLocation();
                    qxLocation = LocationConverter.convert(hwLocation);
                } catch (Exception e) {
                    LogUtil.e("hwLocation2QxLocation error:" + e.getMessage());
                }
                if (qxLocation == null) return;

                // Order per fix: statistics, then cache, then listener, so the cache already holds
                // a fix when the listener receives it.
                StatisticsReporter.getInstance().reportLocationResult(locationResult);
                LocationCache.getInstance().save(qxLocation);

                currentListener.onLocationReceived(qxLocation);
                // Only fixes actually delivered to the listener are counted.
                updateCount++;

                // reach updateTimes, request stop now.
                if (updateCount >= option.getUpdateTimes()) {
                    // With updateTimes 1, the first delivered fix stops updates; the default
                    // Integer.MAX_VALUE keeps them running until the caller stops them.
                    stopLocationUpdate();
                }
            }
        }
    }

    /**
     * Reacts to the auth task started by requestLocationUpdate; its results go to the listener as
     * request-status codes.
     */
    private class AuthTaskListener implements OnTaskFailureListener,
            OnTaskSuccessListener<AppAuthData> {

        @Override
        public void onFailure(QxException e) {
            LogUtil.e("Error on getting token, code=" + e.getCode());
            QxLocationRequestResultCode resultCode;
            // Maps the auth error code to a status code; any code not listed yields
            // AUTH_FAILED_INTERNAL, the same as -1002.
            switch (e.getCode()) {
                case -1003:
                    resultCode = QxLocationRequestResultCode.INVALID_APPKEY;
                    break;

                case -1005:
                    resultCode = QxLocationRequestResultCode.INVALID_APP;
                    break;

                case -1004:
                    resultCode = QxLocationRequestResultCode.INVALID_APPSECRET;
                    break;

                case -1015:
                    resultCode = QxLocationRequestResultCode.SERVER_CURRENT_LIMITING;
                    break;

                case -1002:
                    resultCode = QxLocationRequestResultCode.AUTH_FAILED_INTERNAL;
                    break;

                case -1009:
                    resultCode = QxLocationRequestResultCode.NO_APPKEY_OR_APPSECRET_FOUND;
                    break;

                case -1006:
                    resultCode = QxLocationRequestResultCode.AUTH_FAILED_TIMEOUT;
                    break;

                case -1007:
                    resultCode = QxLocationRequestResultCode.HPP_RESOURCE_EXHAUSTED;
                    break;

                default:
                    resultCode = QxLocationRequestResultCode.AUTH_FAILED_INTERNAL;
                    break;
            }
            // The update task submitted by requestLocationUpdate runs independently, so updates
            // registered at GNSS priority are not removed by this failure.
            notifyRequestResult(resultCode);
        }

        @Override
        public void onSuccess(AppAuthData data) {
            LogUtil.d("Success on getting auth result");
            // Cached so that later HIGH requests skip authorization.
            authToken = data.getToken();
            capList = data.getCapList();

            // Reads the option of the most recent request, which may differ from the one that
            // started this auth run.
            if (option.getLocationType() == QxLocationType.HIGH) {
                // A null capability list counts as lacking "mHPP".
                if (capList == null || !capList.contains("mHPP")) {
                    notifyRequestResult(QxLocationRequestResultCode.HPP_NOT_ENABLED);
                    return;
                }
                // enable HP mode
                TaskExecutor.getInstance().submit(new RequestHmsLocationUpdateTask());
            }
        }
    }

    /**
     * 定位请求任务的实现
     */
    private class RequestHmsLocationUpdateTask extends LocationTask<Void> {

        /**
         * Returns a fixed name that identifies this task type.
         */
        @Override
        public String getName() {
            return "hms_location_update_task";
        }

        @Override
        public Void execute() {
            // Computed when the task runs, not when it is submitted, so a task queued before
            // authorization finishes still runs without HP.
            final boolean enableHP = option.getLocationType() == QxLocationType.HIGH
                    && capList != null
                    && capList.contains("mHPP");
            try {

                final LocationRequest request = new LocationRequest();
                if (enableHP) {
                    // The agent extras carry the cached token and app key and are added only in HP
                    // mode.
                    request.putExtras("AgentSource", "QXWZ");
                    request.putExtras("AgentAuthToken", authToken);
                    request.putExtras("AgentAppKey", AppKeyProvider.getAppKey());
                }

                // Interval and fastest interval both use the option value; for example the default
                // 10000 sets both to 10 s.
                request.setInterval(option.getMinUpdateInterval());

                request.setFastestInterval(option.getMinUpdateInterval());

                // A HIGH request without the "mHPP" capability is registered at GNSS priority; any
                // other type passes its own priority through getType().
                if (!enableHP && option.getLocationType() == QxLocationType.HIGH) {
                    // If HP mode is not available, GNSS is the one.
                    request.setPriority(QxLocationType.GNSS.getType());
                } else {
                    // set location type directly
                    request.setPriority(option.getLocationType().getType());
                }

                request.setNeedAddress(option.isNeedAddress());

                // The settings check covers exactly this one request.
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                builder.addLocationRequest(request);
                LocationSettingsRequest locationSettingsRequest = builder.build();

                // check location settings
                SettingsClient settingsClient = LocationServices
                        .getSettingsClient(HmsContextHolder.getContext());
                // HMS updates are registered only after the settings check succeeds; on failure
                // nothing is registered and only a status code is sent.
                settingsClient.checkLocationSettings(locationSettingsRequest)
                        .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                            @Override
                            public void onSuccess(LocationSettingsResponse response) {
                                // Location settings pass check result, so that we can start
                                // request location update now.
                                Task<Void> requestEx = fusedLocationClient
                                        .requestLocationUpdatesEx(request, locationCallback,
                                                looper);
                                requestEx.addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        LogUtil.d("requestLocationUpdatesEx succ.");
                                        // A HIGH request without HP gets no
                                        // LOCATION_REQUEST_CHECK_PASS from this task, so the pass
                                        // for that request comes from the HP task submitted after
                                        // authorization succeeds.
                                        if (enableHP
                                                || option.getLocationType() != QxLocationType.HIGH) {
                                            // HIGH type without HP capability is not reported as passed here.
                                            notifyRequestResult(QxLocationRequestResultCode.LOCATION_REQUEST_CHECK_PASS);
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    // A failed registration is reported only as INTERNAL_ERROR.
                                    @Override
                                    public void onFailure(Exception e) {
                                        // notify internal error when request location update failed.
                                        notifyRequestResult(QxLocationRequestResultCode.INTERNAL_ERROR);
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Treats the failure as an ApiException to read its HMS status code.
                        int errorCode = ((ApiException) e).getStatusCode();
                        LogUtil.e("location settings error, code = " + errorCode);
                        // Maps HMS status codes to status codes for the listener; codes not listed
                        // become INTERNAL_ERROR.
                        switch (errorCode) {
                            case 3:
                            case 1212:
                            case 907135003:
                                notifyRequestResult(QxLocationRequestResultCode.HP_LOCATION_MODULE_NOT_FOUND);
                                break;

                            case 6:
                                notifyRequestResult(QxLocationRequestResultCode.LOCATION_SERVICE_DISABLED);
                                break;

                            case 7:
                                notifyRequestResult(QxLocationRequestResultCode.NETWORK_UNAVAILABLE);
                                break;

                            case 10102:
                            case 10803:
                                notifyRequestResult(QxLocationRequestResultCode.LOCATION_PERMISSION_NOT_GRANTED);
                                break;

                            default:
                                notifyRequestResult(QxLocationRequestResultCode.INTERNAL_ERROR);
                                break;
                        }
                    }
                });

            } catch (QxException e) {
                // Covers only a QxException thrown while the request is built; errors from the
                // asynchronous steps reach the listeners above instead.
                notifyRequestResult(QxLocationRequestResultCode.INTERNAL_ERROR);

            }
            // The task's own result is unused; its outcomes reach the listener only through
            // notifyRequestResult.
            return null;
        }
    }

    /**
     * Android 9 (API 28) or newer.
     */
    private static boolean isApiLevelSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Statistics receive every status code even when no listener is registered, for example after
     * stopLocationUpdate.
     */
    final void notifyRequestResult(QxLocationRequestResultCode resultCode) {
        StatisticsReporter.getInstance().reportRequestResult(resultCode, this);

        QxLocationListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onLocationRequestChecked(resultCode);
        }
    }

}
