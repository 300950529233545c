/*
 * The fields are public and unchecked, so every value arrives exactly as the caller set it. A new
 * instance holds zeros and a null strUser.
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

/** A user's forum score: total, rank, usable score, titles and replies posted. */
public class UserScoreInfo {
	public int bbsreply;
	public int bbstitle;
	public int idUser;
	public int rscore;
	/**
	 * These are raw bytes; no text encoding is applied here.
	 */
	public byte[] strUser;
	public int uscore;
	public int uscoreidx;
}
