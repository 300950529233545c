/*
 * Tests whether a longitude/latitude pair falls inside one fixed rectangle.
 */
package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** CoordUtil */
public class CoordUtil {
	/** True inside China's bounding box, where map coordinates are GCJ-02. */
	public static boolean isGcjCoord(double lng, double lat) {
		// All four bounds are inclusive, and the test is a plain rectangle, so points inside it
		// but outside the country's border also pass.
		return lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
	}
}
