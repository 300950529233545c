/*
 * Static shortcuts for display text. Coordinate values and object type names come from TimeUtil.
 * Both formatTime overloads go straight to DateUtil.formatTime, which uses "yyyy-mm-dd hh:mi:ss"
 * when no pattern is given.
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

/** DateUtils */
public class DateUtils {
	/** A coordinate value in display format fmt. */
	public static String formatDouble(double v, int fmt) {
		return TimeUtil.formatLatLng(v, fmt);
	}
	public static String formatTime(int sec, Object pattern) {
		return DateUtil.formatTime(sec, pattern);
	}
	public static String formatTime(int sec, String pattern) {
		// This lands in DateUtil's String overload, which casts back to Object, so a null pattern
		// also gets the default.
		return DateUtil.formatTime(sec, pattern);
	}
	public static String getObjTypeName(int type) {
		return TimeUtil.getObjTypeName(type);
	}
}
