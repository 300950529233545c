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

/** MapOperator */
public class MapOperator {
	/** The 3D view's eye height: its distance to the viewed point, 0 without a 3D view. */
	public static double getViewAltitude() {
		VcMapObj3DView v = JNIOm3d.GetScreenMid3DView();
		return v == null ? 0 : v.iEyeToView;
	}
	public static void refreshMap() {
		oFun.refreshMap(true, false);
	}
	public static void startRotate(boolean a0, boolean a1, boolean a2) {
		
	}
}
