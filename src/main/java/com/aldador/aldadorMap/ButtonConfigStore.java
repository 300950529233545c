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

/** The map buttons' positions ({horizontal mode, distance, vertical mode, distance}; mode 0 from left/top, 1 from right/bottom, 2 percent) and visibility, kept in the settings. */
public class ButtonConfigStore {
	static final HashMap<Integer, int[]> pending = new HashMap<>();

	static SharedPreferences prefs() {
		return AppSettings.prefs(aldadorMapApp.getAppContext());
	}
	/** Sets a button's position; commit saves it. */
	public static void setConfig(int code, int hMode, int hDist, int vMode, int vDist) {
		pending.put(code, new int[]{hMode, hDist, vMode, vDist});
	}
	public static void commit(int code) {
		int[] v = pending.remove(code);
		if (v != null) prefs().edit().putString("btnCfg_" + code, v[0] + "," + v[1] + "," + v[2] + "," + v[3]).apply();
	}
	/** Sets and saves a button's position and shows it. */
	public static void setPos(int code, int hMode, int hDist, int vMode, int vDist) {
		setConfig(code, hMode, hDist, vMode, vDist);
		commit(code);
		notifyChanged();
	}
	public static void setVisible(int code, boolean visible) {
		prefs().edit().putBoolean("btnVis_" + code, visible).apply();
		notifyChanged();
	}
	/** The saved position of a button into val; false when it has none. */
	public static boolean getVipConfig(int code, int[] val) {
		String s = prefs().getString("btnCfg_" + code, null);
		if (s == null) return false;
		String[] f = s.split(",");
		for (int i = 0; i < val.length && i < f.length; i++) val[i] = Integer.parseInt(f[i]);
		return true;
	}
	public static boolean getDefaultConfig(int code, int[] val) {
		return getVipConfig(code, val);
	}
	/** Drops every saved position (the buttons go back to their built-in places). */
	public static void reset() {
		SharedPreferences.Editor e = prefs().edit();
		for (String k : prefs().getAll().keySet()) if (k.startsWith("btnCfg_")) e.remove(k);
		e.apply();
		pending.clear();
		notifyChanged();
	}
	public static void resetPositions() {
		reset();
	}
	/** Lays the map screen out again. */
	public static void notifyChanged() {
		if (AppContext.mainActivity != null) AppContext.mainActivity.refreshLayout();
	}
	public static void update(int code) {
		notifyChanged();
	}
}
