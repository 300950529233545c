/*
 * Forwards coordinate, time and object-type formatting to TimeUtil with the same arguments and
 * returns its strings unchanged.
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

/** MapIdUtils */
public class MapIdUtils {
	/**
	 * fmt is passed through as TimeUtil's coordinate layout and is not checked here.
	 */
	public static String formatCoord(double v, int fmt) {
		return TimeUtil.formatLatLng(v, fmt);
	}
	/**
	 * The time arrives as a whole number of seconds in an int.
	 */
	public static String formatTime(int sec, String fmt) {
		return TimeUtil.format(sec, fmt);
	}
	public static String getObjTypeName(int type) {
		return TimeUtil.getObjTypeName(type);
	}
}
