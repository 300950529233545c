/*
 * Maps fix-quality codes 0 to 9 to constants and back.
 */
package com.qx.wz.common.beans;

/**
 * 解算类型
 *
 */
public enum GpsFixQuality {
    INVALID(0), NORMAL(1), DGPS(2), PPS(3), RTK(4), FRTK(5), ESTIMATED(
            6), MANUAL(7), SIMULATED(8), INERTIAL(9);

    public final int toInt() {
        return value;
    }

    private GpsFixQuality(int value) {
        this.value = value;
    }

    private final int value;

    public static GpsFixQuality valueOf(int enumValue) {
        // Linear search over values(); an unmatched code falls through to Enum.valueOf with its
        // digits as the name, which matches no constant and throws IllegalArgumentException.
        for (GpsFixQuality item : GpsFixQuality.values()) {
            if (item.toInt() == enumValue) {
                return item;
            }
        }
        return GpsFixQuality.valueOf(String.valueOf(enumValue));
    }
}
