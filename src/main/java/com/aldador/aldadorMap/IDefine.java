/*
 * Int constants for the ways a track can be shown on the map.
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

/** IDefine */
public class IDefine {
	/**
	 * The values run from 1 to 4, and NONE is 4 rather than 0. A field that is still zero
	 * therefore matches none of these four types.
	 */
	public static final int MAP_TRACK_SHOW_TYPE_CIRCLE = 1;
	public static final int MAP_TRACK_SHOW_TYPE_DIST_DIST = 2;
	public static final int MAP_TRACK_SHOW_TYPE_ELLIPSE = 3;
	public static final int MAP_TRACK_SHOW_TYPE_NONE = 4;
}
