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

/** A user who logged in on this device: name, saved password and login options. */
public class LocalUser implements java.io.Serializable {
	public int bAutoLogin;
	public int bOffline;
	public int bTokenLogin;
	public byte[] strPwd;
	public byte[] strUser;
}
