/*
 * Holds two int values for an external device type: a mutable static field and a constant of 1.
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

/** ClientDefine */
public class ClientDefine {
	/**
	 * Not final, so it stays 0 until some code assigns it.
	 */
	public static int ExtDevieType_BODA;
	public static final int OV_EXTDEV_V_BODA = 1;
}
