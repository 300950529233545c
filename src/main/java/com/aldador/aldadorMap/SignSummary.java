/*
 * Plain data holder for a summary of one sign: the ids of the object, its user and its top
 * supporter, counts, publish flags, a time, an altitude and the OS type. It has no methods. Every
 * text field is a raw byte array that callers convert before showing it.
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

/** SignSummary */
public class SignSummary {
	public int iAltitude;
	public int iMaxSupportPubFlag;
	public int iOsType;
	public int iPubFlag;
	public int iPubLevel;
	public int iSignTxtId;
	public int iTime;
	public int idMaxSupportUid;
	public int idObj;
	public int idUser;
	public long lPointer;
	public Object macsn;
	public int nScore;
	public int nSupport;
	public byte[] strMaxSupportName;
	public byte[] strSignComment;
	public byte[] strSignName;
	public byte[] strSignTxt;
	public byte[] strUserName;
}
