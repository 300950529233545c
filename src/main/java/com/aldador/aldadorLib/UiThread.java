/*
 * Forwards to ThreadUtil.post, which queues the work on the main thread's handler, so it runs
 * later even when called from the main thread.
 */
package com.aldador.aldadorLib;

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
import com.aldador.aldadorMap.*;

/** Posts work to the UI thread. */
public class UiThread {
	public static void post(Runnable r) {
		ThreadUtil.post(r);
	}
}
