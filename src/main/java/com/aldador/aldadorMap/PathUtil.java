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

/** PathUtil */
public class PathUtil {
	public static String getDataRoot(Context ctx) {
		File dir = ctx == null ? null : ctx.getExternalFilesDir(null);
		if (dir == null && ctx != null) dir = ctx.getFilesDir();
		return dir == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : dir.getAbsolutePath();
	}
	/** The map data path: the stored preference, else the data root's "omap" folder, as aldadorMapApp starts the engine with. */
	public static String getDataPath(Context ctx) {
		return AppState.getPrefString(ctx, "listPreference_dataPath", getDataRoot(ctx) + "/omap");
	}
}
