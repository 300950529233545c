/*
 * Gives five Mercator coordinate type codes shorter names. Each field equals its JNIODef
 * counterpart, so a value read from one class compares equal to the other.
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

/** MerCoordType: the Mercator coordinate types of MerCusOptActivity, whose options carry JNIODef.TMER_COORD_TYPE_*. */
public class MerCoordType {
	/**
	 * Names follow the JNIODef suffixes, so callers may switch on either class's fields
	 * interchangeably.
	 */
	public static final int CGCS2000 = JNIODef.TMER_COORD_TYPE_CGCS2000;
	public static final int CUSTOM = JNIODef.TMER_COORD_TYPE_CUSTOM;
	public static final int JB54 = JNIODef.TMER_COORD_TYPE_JB54;
	public static final int UTM = JNIODef.TMER_COORD_TYPE_UTM;
	public static final int XA80 = JNIODef.TMER_COORD_TYPE_XA80;
}
