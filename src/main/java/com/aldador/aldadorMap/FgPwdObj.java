/*
 * A Serializable holder for one user's account fields, contact details, answer ids and auth code.
 * Its static helper turns two result codes into either true or a message dialog.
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

/** FgPwdObj */
public class FgPwdObj implements java.io.Serializable {
	public boolean bSecOk;
	public boolean bSetMail;
	public boolean bSetSec;
	public long iAuthCode;
	public int iMethod;
	public int iNewBirth;
	public long[] idNewAns;
	/**
	 * idOldAns starts as three zeros, but idNewAns stays null until something assigns it.
	 */
	public long[] idOldAns = new long[3];
	public int idUser;
	public String strMail;
	public String strTel;
	public String strUserName;
	public GetUserSecInfo userSecInfo;
	/** True when a security reply succeeded; otherwise shows why it failed (err: no reply, actErr: refused). */
	public static boolean showSecReplyErrInfo(Activity act, int actErr, int err) {
		if (err == 0 && actErr == 0) return true;
		// err wins over actErr: with err=5 and actErr=2 the err text is shown, while actErr=7
		// alone shows the other text followed by " (7)".
		String msg = err != 0 ? StringRes.get("网络超时") : StringRes.get("验证失败") + " (" + actErr + ")";
		DialogUtil.showMessage(act, null, msg);
		return false;
	}
}
