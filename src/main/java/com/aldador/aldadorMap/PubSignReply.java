/*
 * A plain record of nine public int fields with no methods. The b-prefixed bMeFirst and
 * bWorldFirst are ints rather than booleans, so whoever fills and reads them decides how a value
 * counts as set.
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

/** PubSignReply */
public class PubSignReply {
	public int bMeFirst;
	public int bWorldFirst;
	public int iGainIob;
	public int iGainOb;
	public int iGainScore;
	public int iPubLevel;
	public int iRemainFirstCheckTimes;
	public int iRemainTime;
	public int idUser;
}
