package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

/** Short messages (Toast), and the sign type icons that the sign sync screens share. */
public class ToastUtil {
	public static Bitmap[] bitmaps = null;

	public static void show(String msg, Context ctx) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
