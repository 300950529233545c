/*
 * Plain holder for one sign record's info: its type, its title as raw bytes, its data length, an
 * md5 id, and two ints for local existence and local change. Callers set and read the fields
 * directly.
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

/** SrvSignInfo */
public class SrvSignInfo {
	public int iDataLen;
	public int iLocalChange;
	public int iLocalExist;
	public int iType;
	public int idMd5;
	public byte[] strTitle;
}
