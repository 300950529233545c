/*
 * A plain record of seven int fields with no methods; unlike PubSignNeedInfo it implements
 * Serializable, so it can go into a Bundle or Intent as one object.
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

/** PubTrackNeedInfo */
public class PubTrackNeedInfo implements java.io.Serializable {
	public int idObj;
	public int idObjUser;
	public int nMyIob;
	public int nMyOb;
	public int nMyScore;
	public int nNeedOb;
	public int nNeedScore;
}
