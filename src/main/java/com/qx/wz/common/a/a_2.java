package com.qx.wz.common.a;

import android.location.Location;

/**
 * A POP location: a fix that carries a second, related location ({@link #a()}), such as the raw
 * fix it came from.
 */
public class a_2 extends Location implements Cloneable {

    private Location a;

    public a_2(String provider) {
        super(provider);
    }

    public a_2(Location location) {
        super(location);
    }

    public Location a() {
        return a;
    }

    public void a(Location location) {
        this.a = location;
    }

    /**
     * A copy whose related location is copied too, so changing one never changes the other.
     */
    @Override
    public a_2 clone() {
        a_2 copy = new a_2(this);
        if (a != null) {
            copy.a = new Location(a);
        }
        return copy;
    }
}
