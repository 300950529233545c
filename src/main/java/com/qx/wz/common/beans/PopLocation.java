package com.qx.wz.common.beans;

import android.location.Location;

/**
 * A POP location: a fix that carries a second, related location ({@link #getRelatedLocation()}),
 * such as the raw fix it came from.
 */
public class PopLocation extends Location implements Cloneable {

    private Location relatedLocation;

    public PopLocation(String provider) {
        super(provider);
    }

    public PopLocation(Location location) {
        super(location);
    }

    public Location getRelatedLocation() {
        return relatedLocation;
    }

    public void setRelatedLocation(Location location) {
        this.relatedLocation = location;
    }

    /**
     * A copy whose related location is copied too, so changing one never changes the other.
     */
    @Override
    public PopLocation clone() {
        PopLocation copy = new PopLocation(this);
        if (relatedLocation != null) {
            copy.relatedLocation = new Location(relatedLocation);
        }
        return copy;
    }
}
