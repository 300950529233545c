/*
 * Holds integer constants used across the app: twenty-three codes numbered 1 to 23, two default
 * grid colours, and three aliases for MapTypes attachment-transfer results. Nothing here is
 * computed or changes at run time.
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

/** ErrorCodes */
public class ErrorCodes {
	/**
	 * These run from 1 to 23 in the alphabetical order of their names, so no two of them share a
	 * value; code that compares against them depends on the numbers, not the names.
	 */
	public static final int APRS_FMT_DATA_TIME_LOCATION = 1;
	public static final int APRS_SUB_TYPE_TH_D72 = 2;
	public static final int APRS_SUB_TYPE_TH_D74 = 3;
	public static final int APRS_SUB_TYPE_TH_D74B = 4;
	public static final int BD_VENDOR_BIND = 5;
	public static final int BLETYPE_CLASSIC = 6;
	public static final int BLETYPE_LE = 7;
	public static final int DEVICE_TYPE_APRS = 8;
	public static final int DEVICE_TYPE_BEIDOU = 9;
	public static final int DEVICE_TYPE_GENERIC = 10;
	public static final int SHOW_DISABLE = 11;
	public static final int SHOW_ENABLE = 12;
	public static final int SHOW_TRACE_ONLY = 13;
	public static final int TYPE_FND = 14;
	public static final int TYPE_FND_GROUP = 15;
	public static final int TYPE_FND_GROUP_ROOT = 16;
	public static final int TYPE_FND_OTHER = 17;
	public static final int TYPE_QUN = 18;
	public static final int TYPE_QUN_GROUP = 19;
	public static final int TYPE_TEAM = 20;
	public static final int TYPE_TEAM_GROUP = 21;
	public static final int TYPE_UNIT = 22;
	public static final int TYPE_UNIT_GROUP = 23;
	/** Default colour of the custom grid lines (stored as 0 when unchanged). */
	public static final int DEFAULT_GRID_CLR = 0xFF808080;
	/** Default colour of every fifth custom grid line. */
	public static final int DEFAULT_GRID_CLR5 = 0xFFFF0000;
	/** States of an attachment transfer (MapTypes.CFA_RET_*): ended, ended with an error text, going on. */
	public static final int cfaEnd = MapTypes.CFA_RET_FINISH;
	/**
	 * Each of these three takes its value from a MapTypes constant: cfaEndWithTip is CFA_RET_ERROR
	 * and cfaProgress is CFA_RET_TEXT.
	 */
	public static final int cfaEndWithTip = MapTypes.CFA_RET_ERROR;
	public static final int cfaProgress = MapTypes.CFA_RET_TEXT;
}
