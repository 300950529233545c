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

/** MyStaMem */
public class MyStaMem {
	public static boolean bDebugLogcat;
	public static boolean bNaviDebug;
	public static aldadorMapActivity mainActivity;
	public static int nMainTitlebarType;
	/** A length of time (seconds) as text. */
	public static String FormatGbTimePass(int sec) {
		return AppState.formatDuration(sec);
	}
	/** The name of mark index, with its lng/lat put in ll; null when there is no such mark. */
	public static String GetMarkNameLnglat(int index, double[] ll, boolean withLl) {
		VcMapSign sign = JNIOMapSrv.GetMapSign(index);
		if (sign == null) return null;
		if (withLl && sign.mp != null) {
			ll[0] = sign.mp.lng;
			ll[1] = sign.mp.lat;
		}
		return StringUtil.fromBytes(sign.strName);
	}
	/** Shows an encoded picture (png/jpg bytes) in an image view, scaled to w x h. */
	public static void mySetImageViewSrcByteImg(ImageView v, byte[] buf, int w, int h) {
		Bitmap b = DataUtil.decodeBitmap(buf, null);
		if (b != null && w > 0 && h > 0) b = Bitmap.createScaledBitmap(b, w, h, true);
		v.setImageBitmap(b);
	}
	public static float[] returnFloat(float[] v) {
		return AppContext.convert(v);
	}
	public static void showMyToast(String msg, Object ctx) {
		showMyToast(msg, (Context) ctx);
	}
	public static void showMyToast(String msg, Context ctx) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	public static String FormatDistance(int meters) {
		return AppContext.formatDistance(meters);
	}
}
