/*
 * Holds integer codes for external devices: four ERR_ reasons, three EXT_DEV_TYPE_ ranks and
 * RELATE_PT_FILE, numbered 1 to 8 so that no two share a value.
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

/** ExtDevTypes */
public class ExtDevTypes {
	/**
	 * The numbering carries on across the groups, so an error code never equals a device-type
	 * code.
	 */
	public static final int ERR_NEED_EXTEND_SERVICE = 1;
	public static final int ERR_NOT_ENOUGH_IOB = 2;
	public static final int ERR_NOT_ENOUGH_OB = 3;
	public static final int ERR_NOT_ENOUGH_SCORE = 4;
	public static final int EXT_DEV_TYPE_PRIMARY = 5;
	public static final int EXT_DEV_TYPE_SECONDARY = 6;
	public static final int EXT_DEV_TYPE_TERTIARY = 7;
	public static final int RELATE_PT_FILE = 8;
}
