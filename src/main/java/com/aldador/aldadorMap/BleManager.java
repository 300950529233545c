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

/** Holds the Bluetooth LE connections (instance) and whether LE (rather than classic) is used. */
public class BleManager {
	public static BleConnParams instance = new BleConnParams();
	public static boolean useLe;
	/** Closes every connection; with all, the listeners are dropped too. */
	public static void release(boolean all) {
		instance.endInfoRead();
		if (all) synchronized (instance) { instance.callbacks.clear(); }
	}
	public static void setBleMode(boolean le) {
		useLe = le;
	}
	public static void setUseLe(boolean le) {
		setBleMode(le);
	}
	public static void shutdown(boolean all) {
		release(all);
	}
	/** Starts a device scan on the adapter. */
	public static void start() {
		BthManager.instance.startDiscovery();
	}
}
