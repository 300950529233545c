/*
 * Holds and validates the settings of one location request: priority type, update interval in
 * milliseconds, maximum number of updates, and whether addresses are needed. Setters reject
 * out-of-range values with QxRuntimeException, so QxLocationClient reads only values within
 * bounds.
 */
package com.melvelia.ps.locationsdk;

/**
 * 定位option
 */
public class QxLocationOption {
    // 默认location更新间隔
    public static final int DEFAULT_LOCATION_UPDATE_INTERVAL = 10000;
    // 最小location更新间隔
    public static final int MIN_LOCATION_UPDATE_INTERVAL = 1000;
    // 最大location更新间隔
    public static final int MAX_LOCATION_UPDATE_INTERVAL = 86400000;

    /**
     * Used when setLocationType is never called, which gives GNSS priority.
     */
    private static final QxLocationType DEFAULT_LOCATION_TYPE = QxLocationType.GNSS;

    // location的更新间隔，单位 ms
    private int minUpdateInterval = DEFAULT_LOCATION_UPDATE_INTERVAL;

    // 定位类型
    private QxLocationType locationType = DEFAULT_LOCATION_TYPE;

    // 定位更新的最大次数
    private int updateTimes = Integer.MAX_VALUE;

    // 是否需要地址信息
    private boolean needAddress = false;

    public QxLocationType getLocationType() {
        return locationType;
    }

    public int getMinUpdateInterval() {
        return minUpdateInterval;
    }

    public int getUpdateTimes() {
        return updateTimes;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setLocationType(QxLocationType locationType) throws QxRuntimeException {
        // Rejects null; any non-null QxLocationType is accepted.
        if (locationType == null || !(locationType instanceof QxLocationType)) {
            throw new QxRuntimeException("Invalid location type.");
        }
        this.locationType = locationType;
    }

    public void setMinUpdateInterval(int minUpdateInterval) throws QxRuntimeException {
        // Both bounds are inclusive: 1000 and 86400000 (one day in ms) are accepted, while 999
        // throws and leaves the old value.
        if (minUpdateInterval < MIN_LOCATION_UPDATE_INTERVAL
                || minUpdateInterval > MAX_LOCATION_UPDATE_INTERVAL) {
            throw new QxRuntimeException("Interval should be between " + MIN_LOCATION_UPDATE_INTERVAL
                    + " and " + MAX_LOCATION_UPDATE_INTERVAL);
        }
        this.minUpdateInterval = minUpdateInterval;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setUpdateTimes(int updateTimes) throws QxRuntimeException {
        // Zero or a negative count throws; the default Integer.MAX_VALUE means updates do not stop
        // by count.
        if (updateTimes <= 0) {
            throw new QxRuntimeException("Update time should be a positive value.");
        }
        this.updateTimes = updateTimes;
    }
}
