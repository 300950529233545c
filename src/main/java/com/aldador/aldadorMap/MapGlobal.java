/*
 * Keeps static state shared across screens: the current activity and the overlay configuration. It
 * also forwards message display to AppGlobal. Nothing here assigns the fields.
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

/** MapGlobal */
public class MapGlobal {
	/**
	 * Static, so an activity assigned here stays reachable until the field is reassigned.
	 */
	public static Activity currentActivity;
	/** The overlay that a share screen customises: mapType 1 stocks, 2 weather cities. */
	public static MapConfig mapConfig;
	public static class MapConfig {
		public int mapType;
	}
	public static void showMessage(String msg, Context ctx) {
		AppGlobal.showMessage(msg, ctx);
	}
}
