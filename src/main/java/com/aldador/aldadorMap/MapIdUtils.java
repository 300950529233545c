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
	public static String formatCoord(double v, int fmt) {
		return TimeUtil.formatLatLng(v, fmt);
	}
	public static String formatTime(int a0, String a1) {
		return TimeUtil.format(a0, a1);
	}
	public static String getObjTypeName(int a0) {
		return TimeUtil.getObjTypeName(a0);
	}
	public static String w(int a0) {
		return getObjTypeName(a0);
	}
}
