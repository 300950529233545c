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

/** Texts of signs: type names, times. */
public class SignTextUtil {
	/** Deletes the object of type at index (recorded, so it can be undone). */
	public static void clearObject(int type, int index) {
		JCommon.DelRecordSignObj(type, index);
	}
	public static String formatTime(int t, String fmt) {
		return TimeUtil.format(t, fmt);
	}
	/** The name of an object (sign) type. */
	public static String getSignTypeName(int type) {
		return TimeUtil.getObjTypeName(type);
	}
	/** The backup file extensions this version reads. */
	public static String getSupportedExts() {
		return "ovobj";
	}
	/** A VIP level's name, from the engine. */
	public static String getVipLevelName(int level) {
		return JNIOCommon.GetVipTypeName(0, level, false);
	}
	public static String typeName(int type) {
		return getSignTypeName(type);
	}
	public static String getTypeName(int type) {
		return getSignTypeName(type);
	}
}
