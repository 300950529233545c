/*
 * Pairs each location attribute with a category key and an integer code; constants sharing a key
 * belong to one category, read through getType and getValue.
 */
package com.qx.wz.common.util;

public enum LocationEnum {

    // 采集方式
    COLLECT_METHOD_FOOT("collectionMethod", 1),
    COLLECT_METHOD_MACHINE("collectionMethod", 2),
    COLLECT_METHOD_MASS("collectionMethod", 3),

    // 1:室内，2：室外
    LOCATION_INDOOR("locationType", 1),
    LOCATION_OUTDOOR("locationType", 2),


    // 定位来源
    LOCATION_SOURCE_MAP("locationSource", 1),
    LOCATION_SOURCE_GNSS("locationSource", 2),
    LOCATION_SOURCE_INDOOR("locationSource", 3),

    // 设备类型：蓝牙、WiFi
    DEVICETYPE_BT("deviceType", 1),
    DEVICETYPE_WIFI("deviceType", 2);


    private String type;

    /**
     * Codes repeat across categories (COLLECT_METHOD_FOOT and DEVICETYPE_BT are both 1), so a
     * value means something only together with its type.
     */
    private int value;

    private LocationEnum(String type, int value) {
        this.type = type;
        this.value = value;
    }

    public final String getType() {
        return type;
    }

    public final int getValue() {
        return value;
    }
}
