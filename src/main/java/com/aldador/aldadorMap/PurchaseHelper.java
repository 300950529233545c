package com.aldador.aldadorMap;

import android.app.Activity;

/** The VIP guide's purchase checks and links; passed on to oFun. */
public class PurchaseHelper {
	public static boolean canBuy(Activity act, Object a, Object b) { return oFun.checkCanBuy(act, a, b); }
	public static void openUrl(Activity act, String url) { oFun.openUrl(act, url); }
}
