/*
 * Holder of a user's security values, all in public fields.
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

/** A user's security settings from the server: questions, birthday, e-mail and its state. */
public class GetUserSecInfo implements java.io.Serializable {
	/**
	 * The class implements Serializable, so a whole instance can go into a Bundle or Intent extra.
	 * Every field is an int or a byte array, so no custom serialization code is needed.
	 */
	public int bSetSecQuestion;
	public int iBirthDay;
	public byte[] strQuestion1;
	public byte[] strQuestion2;
	public byte[] strQuestion3;
	public byte[] strEmail;
	public int iEmailFlag;
}
