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

/** CoinFormat */
public class CoinFormat {
	/** The coin a cost is paid with: 3 score, 2 OB (OVB when only OVB exists), 1 IOB. */
	public static String consumeTypeName(int type) {
		switch (type) {
		case 3: return LangStrings.get("UTF8_SCORE");
		case 2: return LangStrings.get(JNIODef.IS_DEF_OVB_ONLY() ? "UTF8_OVB" : "UTF8_OB");
		case 1: return LangStrings.get("UTF8_IOB");
		}
		return "";
	}
	public static boolean handleTouch(Activity act, MotionEvent ev) {
		return TouchHelper.handleTouch(act, ev);
	}
	public static String formatBalance(int score, int ob, int iob) {
		return formatCoins(score, ob, iob);
	}
	/** The user's balance: score (left out when negative), OB and (unless only OVB exists) IOB. */
	public static String formatCoins(int score, int ob, int iob) {
		String s = score < 0 ? "" : LangStrings.format("%s: %d, ", consumeTypeName(3), score);
		s += LangStrings.format("%s: %d", consumeTypeName(2), ob);
		if (!JNIODef.IS_DEF_OVB_ONLY())
			s += LangStrings.format(", %s: %d", consumeTypeName(1), iob);
		return s;
	}
}
