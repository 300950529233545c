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

/** The altitude remembered for the photo being taken (written into its EXIF data). */
public class ExifUtil {
	public static int altitude;
	public static boolean altitudeLocked;
	/** Sets whether the altitude is locked, and forgets it when clear. */
	public static void reset(boolean locked, boolean clear) {
		altitudeLocked = locked;
		if (clear) altitude = 0;
	}
}
