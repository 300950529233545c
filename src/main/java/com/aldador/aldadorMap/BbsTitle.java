/*
 * Serializable record of public fields with no methods, so a whole instance can go into a Bundle.
 * It declares no serialVersionUID, so Java derives one from the class shape, and adding or
 * removing a field changes it.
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

/** BbsTitle */
public class BbsTitle implements java.io.Serializable {
	public long bid;
	public int crtime;
	public int iPubFlag;
	public int idUser;
	public int replycnt;
	public byte[] strLastReplyUser;
	public byte[] strTitle;
	public byte[] strUser;
	public int topidx;
	public int uptime;
}
