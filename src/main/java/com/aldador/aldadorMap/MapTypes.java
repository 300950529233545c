/*
 * Holds four int codes, 1 to 4, and no code of its own. Callers compare or pass them by name.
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

/** MapTypes */
public class MapTypes {
	/**
	 * The values are distinct, so each code can be told apart in a switch or an equality test.
	 */
	public static final int CFA_RET_ERROR = 1;
	public static final int CFA_RET_FINISH = 2;
	public static final int CFA_RET_TEXT = 3;
	public static final int INVALID_SIGN_PIC = 4;
}
