/*
 * Single callback that carries a location, possibly null, together with an OLOC_RET_* result code.
 */
package com.aldador.aldadorMap;

import android.location.Location;

interface OLocListener {
	//由OLocation回调
	public void onReceiveLocation(OLocation oLoc, OLocListener oListener, Location loc, int ret);
}
