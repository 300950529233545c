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

/** DateUtil */
public class DateUtil {
	/** The name of a track difficulty level, from the engine. */
	public static String getDiffLevelName(int level) {
		return StringUtil.fromBytes(JNIOCommon.GetMapTrackDiffLevel(level));
	}
	/** The name of a track class, from the engine. */
	public static String getTrackClassName(int index) {
		return StringUtil.fromBytes(JNIOCommon.GetMapTrackClass(index));
	}
	public static String formatDistance(int meters) {
		return AppContext.formatDistance(meters);
	}
	/** A time (seconds) in the pattern (null: "yyyy-mm-dd hh:mi:ss"). */
	public static String formatTime(int sec, Object pattern) {
		return TimeUtil.formatTime(sec, pattern == null ? "yyyy-mm-dd hh:mi:ss" : pattern.toString());
	}
	public static String formatTime(int sec, String pattern) {
		return formatTime(sec, (Object) pattern);
	}
	public static String getTrackTypeName(int type) {
		return TimeUtil.getTrackClassName(type);
	}
}
