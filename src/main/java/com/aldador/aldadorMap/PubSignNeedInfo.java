/*
 * A plain record of seven public int fields with no methods or checks; nothing here keeps
 * nMinLevel at or below nMaxLevel, so readers can't assume that order.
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

/** PubSignNeedInfo */
public class PubSignNeedInfo {
	public int bIsVip;
	public int iObScore;
	public int nMaxLevel;
	public int nMinLevel;
	public int nMyIob;
	public int nMyOb;
	public int nMyScore;
}
