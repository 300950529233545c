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

/** The map screen (current, mapActivity) as the other screens reach it. */
public class MapStateUtil {
	public static aldadorMapActivity current;
	public static aldadorMapActivity mapActivity;
	/** Whether the map screen is there; it is then kept in mapActivity. */
	public static boolean checkMap(Activity act) {
		mapActivity = AppContext.mainActivity;
		return mapActivity != null;
	}
	/** A duration in seconds as h:mm:ss. */
	public static String formatTime(int sec) {
		return AppState.formatDuration(sec);
	}
}
