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

/** AppData */
public class AppData {
	public static aldadorMapActivity mapActivity;
	public static aldadorMapActivity mapView;
	/** True once the map screen is up (the app is ready to work). */
	public static boolean isAppReady(Activity act) {
		return AppContext.isReady(act);
	}
}
