/*
 * Plain holder of public fields with no behaviour or checks.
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

/** A user found on the server: id, names, phone and security flags. */
public class FndInfo {
	public int iUserID;
	public long iiAuth;
	public int nSecFlag;
	/**
	 * The nickname, phone and user name are raw byte arrays, not Strings. They are null until set
	 * and must be decoded before they are shown.
	 */
	public byte[] strNick;
	public byte[] strTel;
	public byte[] strUserName;
}
