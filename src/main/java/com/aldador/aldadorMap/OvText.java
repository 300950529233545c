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

/** Texts of object types and errors. */
public class OvText {
	/** The text of an error: its message, or "unknown error" when there is none. */
	public static String getErrTxt(Object err) {
		return err == null ? StringRes.get("未知错误") : err.toString();
	}
	public static String getObjTypeName(int type) {
		return TimeUtil.getObjTypeName(type);
	}
}
