/*
 * Keeps map screen references and route state shared between screens, plus a short toast helper.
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

/** AppGlobal */
public class AppGlobal {
	/**
	 * Set together with mapView by AppContext.setMainActivity.
	 */
	public static aldadorMapActivity mainActivity;
	public static aldadorMapActivity mapView;
	public static int routeState;
	public static SearchRoute searchRouteActivity;
	public static void showMessage(String msg, Context ctx) {
		// Uses LENGTH_SHORT; a Toast needs a thread with a Looper, normally the UI thread.
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
