/*
 * Computes the distance in metres along a sphere of radius EARTH_RADIUS between two points given
 * in degrees. Each point becomes a polar angle and a longitude and is placed on the sphere in
 * Cartesian form. The chord between the points is turned into a central angle by the law of
 * cosines, and the arc length is that angle times the radius.
 */
package com.qx.wz.common.util;

/**
 * 地图工具类
 */
public final class LocUtil {

    /**
     * 地球半径(m)
     */
    private static final double EARTH_RADIUS = 6378137.0f;

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 根据经纬度计算距离
     *
     * @param lng1 点1经度
     * @param lat1 点1纬度
     * @param lng2 点2经度
     * @param lat2 点2纬度
     * @return 单位：m
     */
    public static double lantitudeLongitudeDist(double lng1, double lat1, double lng2,
                                                double lat2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double radLng1 = rad(lng1);
        double radLng2 = rad(lng2);

        // Together with the next line this yields π/2 minus the latitude for either sign: 30°
        // becomes 60°, and -30° becomes π/2 + 30° = 120°. A negative longitude is moved into
        // 0..2π, which names the same direction.
        radLat1 = radLat1 < 0 ? Math.PI / 2 + Math.abs(radLat1) : radLat1;
        radLat1 =
            lat1 >= 0 ? Math.PI / 2 - Math.abs(radLat1) : radLat1;
        radLng1 = radLng1 < 0 ? Math.PI * 2 - Math.abs(radLng1) : radLng1;

        radLat2 = radLat2 < 0 ? Math.PI / 2 + Math.abs(radLat2) : radLat2;
        radLat2 =
            lat2 >= 0 ? Math.PI / 2 - Math.abs(radLat2) : radLat2;
        radLng2 = radLng2 < 0 ? Math.PI * 2 - Math.abs(radLng2) : radLng2;

        double x1 = EARTH_RADIUS * Math.cos(radLng1) * Math.sin(radLat1);
        double y1 = EARTH_RADIUS * Math.sin(radLng1) * Math.sin(radLat1);
        double z1 = EARTH_RADIUS * Math.cos(radLat1);

        double x2 = EARTH_RADIUS * Math.cos(radLng2) * Math.sin(radLat2);
        double y2 = EARTH_RADIUS * Math.sin(radLng2) * Math.sin(radLat2);
        double z2 = EARTH_RADIUS * Math.cos(radLat2);

        double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
            * (y1 - y2) + (z1 - z2) * (z1 - z2));
        // 余弦定律求夹角
        double theta = Math.acos((EARTH_RADIUS * EARTH_RADIUS + EARTH_RADIUS
            * EARTH_RADIUS - d * d)
            / (2 * EARTH_RADIUS * EARTH_RADIUS));
        // For example, (0,0) to (1,0) spans 1° of arc, about 111,319 m; identical points give d =
        // 0 and acos(1) = 0.
        return theta * EARTH_RADIUS;
    }

}
