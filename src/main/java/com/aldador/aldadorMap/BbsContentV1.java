/*
 * Mutable record of public fields with no methods, so nothing checks their values. strContent and
 * strUser are raw byte arrays that whoever reads them must decode into text, for example with
 * StringUtil.fromBytes.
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

/** BbsContentV1 */
public class BbsContentV1 {
	public int bDataOK;
	public long cid;
	public int cidx;
	public int crtime;
	public long idUser;
	public int extId;
	public long extLen;
	public int extType;
	public int flag;
	public int score;
	public byte[] strContent;
	public byte[] strUser;
	public int uscore;
}
