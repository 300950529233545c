/*
 * Holds static state that screens share: the last used group, object-move and quick-favourite
 * markers, time-display switches and the map screen references.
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

/** AppGlobals */
public class AppGlobals {
	public static boolean keepLastGroup;
	public static int lastGroupId;
	/**
	 * Both this and mainContext are set to the same screen by AppContext.setMainActivity.
	 */
	public static aldadorMapActivity mainActivity;
	public static aldadorMapActivity mainContext;
	public static boolean moveObjActive;
	public static int moveObjIdx;
	public static boolean navigating;
	public static boolean quickFavCustomSeq;
	public static int quickFavObjId;
	public static boolean showCreateTime;
	public static boolean showModifyTime;
	public static Object waitCtx;
	/**
	 * Records only the id; keepLastGroup is left for callers to set.
	 */
	public static void setLastGroup(int groupId) {
		lastGroupId = groupId;
	}
}
