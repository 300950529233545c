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

/** MerCoordType */
public class MerCoordType {
	public static final int CGCS2000 = 1;
	public static final int CUSTOM = 2;
	public static final int JB54 = 3;
	public static final int UTM = 4;
	public static final int XA80 = 5;
}
