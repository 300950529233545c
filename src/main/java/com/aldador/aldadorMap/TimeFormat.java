/*
 * Turns a count of whole seconds into display text by passing it on to AppState.formatDuration.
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

/** Formats durations; see AppState.formatDuration. */
public class TimeFormat {
	/**
	 * The value is passed on unchanged, so how zero or negative seconds come out is up to
	 * AppState.
	 */
	public static String formatSeconds(int sec) {
		return AppState.formatDuration(sec);
	}
}
