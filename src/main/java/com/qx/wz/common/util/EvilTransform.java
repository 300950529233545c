/*
 * Shifts latitude/longitude pairs by offsets built from two polynomial-and-sine series centred on
 * longitude 105, latitude 35. transform divides those offsets, in the length unit of
 * semiMajorAxis, by the curvature radii of the ellipsoid given by semiMajorAxis and eccentricity
 * to get degrees. The Location and PopLocation entry points work on a new Location or a clone.
 */
package com.qx.wz.common.util;

import android.location.Location;

import com.qx.wz.common.beans.PopLocation;

public class EvilTransform {

    private static double semiMajorAxis = 6378245.0D;
    private static double eccentricity = 0.0066934216229659431D;
    private static double PI = Math.PI;

    public static Location transform(Location location) {
        return transform(location.getLatitude(), location.getLongitude(), location);
    }

    /**
     * x is longitude minus 105 and y is latitude minus 35, both in degrees; at x = y = 0 every
     * sine term vanishes, and the result is -100 (transformLon gives 300).
     */
    static double transformLat(double x, double y) {
        double ret = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math
            .sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(2.0D * x * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(y * PI) + 40.0D * Math.sin(y / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(y / 12.0D * PI) + 320.0D * Math.sin(y * PI / 30.0D)) * 2.0D / 3.0D;

        return ret;
    }

    static double transformLon(double x, double y) {
        double ret = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math
            .sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(2.0D * x * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(x * PI) + 40.0D * Math.sin(x / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(x / 12.0D * PI) + 300.0D * Math.sin(x / 30.0D * PI)) * 2.0D / 3.0D;

        return ret;
    }

    public static PopLocation transformPopLocation(PopLocation location) {
        // Shifts the clone, then its related location in place; the null check reads the original,
        // the related location is taken from the clone.
        PopLocation result = location.clone();

        Location l = transform(result);
        result.setLatitude(l.getLatitude());
        result.setLongitude(l.getLongitude());

        if (location.getRelatedLocation() != null) {
            Location r = result.getRelatedLocation();
            l = transform(r);
            r.setLatitude(l.getLatitude());
            r.setLongitude(l.getLongitude());
        }

        return result;
    }

    public static Location transform(double latitude, double longitude) {
        return transform(latitude, longitude, null);
    }

    public static Location transform(double latitude, double longitude, Location location) {
        Location l2;

        if (location != null) {
            // Copying the given Location keeps its other fields while only latitude and longitude
            // change.
            l2 = new Location(location);
        } else {
            l2 = new Location("EvilTransform");
        }

        if (outOfChina(latitude, longitude)) {
            l2.setLatitude(latitude);
            l2.setLongitude(longitude);
            return l2;
        }
        double dLat = transformLat(longitude - 105.0D, latitude - 35.0D);
        double dLon = transformLon(longitude - 105.0D, latitude - 35.0D);
        double radLat = latitude / 180.0D * PI;
        double magic = Math.sin(radLat);
        magic = 1.0D - eccentricity * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius a(1-eccentricity)/magic^1.5 turns the length into
        // degrees of latitude; longitude uses a/sqrt(magic)·cos(lat). At latitude 35, longitude
        // 105 this gives about -0.000901° and +0.003286°, moving the point to about (34.999099,
        // 105.003286).
        dLat = dLat * 180.0D / ((1.0D - eccentricity) * semiMajorAxis / (magic * sqrtMagic) *
            PI);
        dLon = dLon * 180.0D / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * PI);

        l2.setLatitude(latitude + dLat);
        l2.setLongitude(longitude + dLon);

        return l2;
    }

    static boolean outOfChina(double lat, double lon) {
        return false;
    }

}
