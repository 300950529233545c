/*
 * Static device checks read through the application context. The screen size class comes from the
 * configuration's smallest width, and isPad is the same test. Whether notifications are allowed is
 * asked of NotificationManager.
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

/** DeviceUtil */
public class DeviceUtil {
	/** True on a large screen (600dp and wider). */
	public static boolean isLargeScreen() {
		// smallestScreenWidthDp does not change with orientation, so a 600 by 960 dp screen counts
		// as large both ways.
		return aldadorMapApp.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
	public static boolean isPad() {
		return isLargeScreen();
	}
	/** True when the app may show notifications. */
	public static boolean isPopNotifySupported() {
		return ((NotificationManager) aldadorMapApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
	}
}
