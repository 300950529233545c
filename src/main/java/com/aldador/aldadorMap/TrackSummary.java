/*
 * Holds one track search result as plain public fields with no behavior of its own. The text
 * fields strKey, strName and strTitle stay raw byte arrays, and the code here never decodes them;
 * any decoding is left to the code that reads them.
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

/** One track in the track search results: its author, title, kind, length and time span. */
public class TrackSummary {
	/**
	 * These flag fields are kept as raw ints, and nothing here checks their values.
	 */
	public int flagDifficulty;
	public int flagPub;
	public int flagSign;
	public int flagType;
	public int iMaxSpeed;
	public int idBbsTitle;
	public int idObj;
	public int idUser;
	public int maxalt;
	public int minalt;
	public int nDataLen;
	public int nPoint;
	public int nScore;
	public int nTotalDist;
	public byte[] strKey;
	public byte[] strName;
	public byte[] strTitle;
	/**
	 * tStart and tEnd bound the track's time span; nothing here checks their order.
	 */
	public int tEnd;
	public int tStart;
}
