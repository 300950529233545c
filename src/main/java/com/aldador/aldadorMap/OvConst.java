/*
 * Integer constants with no methods, numbered 1 to 18 in one unbroken sequence: a CSV encoding
 * flag, file-format codes from FILE_INT_CSV (2) to FILE_INT_TXT (16), and two coordinate-type
 * codes.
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

/** OvConst */
public class OvConst {
	public static final int CSV_ENCODE_FLAG = 1;
	/**
	 * The file codes run in the alphabetical order of their names, and every value in the class is
	 * distinct, so no int here stands for two constants.
	 */
	public static final int FILE_INT_CSV = 2;
	public static final int FILE_INT_DJI_KMZ = 3;
	public static final int FILE_INT_DWG = 4;
	public static final int FILE_INT_DXF = 5;
	public static final int FILE_INT_GEOJSON = 6;
	public static final int FILE_INT_GPX = 7;
	public static final int FILE_INT_KML = 8;
	public static final int FILE_INT_KMZ = 9;
	public static final int FILE_INT_OVJSN = 10;
	public static final int FILE_INT_OVKML = 11;
	public static final int FILE_INT_OVKMZ = 12;
	public static final int FILE_INT_OVOBJ = 13;
	public static final int FILE_INT_PLT = 14;
	public static final int FILE_INT_SHP = 15;
	public static final int FILE_INT_TXT = 16;
	/**
	 * The coordinate-type codes continue the same sequence rather than restarting, so they never
	 * collide with a file code.
	 */
	public static final int LL_TYPE_CGCS2000 = 17;
	public static final int LL_TYPE_GCJ02 = 18;
}
