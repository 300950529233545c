/*
 * Gives checked casts, colour text and byte-string decoding, mostly by forwarding to StringUtil.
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

/** CppDef */
public class CppDef {
	public static <T> T GetValueFromObject(Object obj, Class<T> cls) {
		// Returns null instead of throwing for null or a wrong type.
		return cls.isInstance(obj) ? cls.cast(obj) : null;
	}
	/** A colour as text (#AARRGGBB). */
	public static String GetColorDisplay(int color, boolean toAndroid) {
		// Forwards unchanged, including toAndroid.
		return StringUtil.formatColor(color, toAndroid);
	}
	public static String GetDisplayString(byte[] s) {
		return StringUtil.fromBytes(s);
	}
}
