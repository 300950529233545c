// Stand-in for the AMap location SDK's server-answer location (served only in
// com.amap.api:location 11.x, while the app builds on 6.5.1): only what the app's copy of the SDK
// uses.
package com.autonavi.aps.amapapi.model;

import android.location.Location;

import com.amap.api.location.AMapLocation;

/**
 * A location answered by the AMap location server, with the coordinate system it is given in.
 */
public class AMapLocationServer extends AMapLocation {
	private int coord;

	public AMapLocationServer(String provider) {
		super(provider);
	}

	public AMapLocationServer(Location location) {
		super(location);
	}

	/** The coordinate system of this answer, as the server codes it. */
	public int getCoord() {
		return coord;
	}

	public void setCoord(int coord) {
		this.coord = coord;
	}
}
