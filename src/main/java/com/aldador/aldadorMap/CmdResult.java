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

/** CmdResult */
public class CmdResult {
	public int arg;
	public int cmd;
	public int cmdId;
	public int code;
	/** The command's answer object (its type depends on the command). */
	public Object data;
	public int dataLen;
	public int err;
	public int errCode;
	public int iParam;
	public int idAction;
	public int idCmd;
	public long lData;
	public int lParam;
	public int msgSeq;
	public Object obj;
	public int param;
	public int param1;
	public int param2;
	public long pckAddr;
	public int pckLen;
	public long ptrHigh;
	public int ptrLow;
	public int result;
	public int ret;
	public int size;
	public int status;
	public int uParam;
	public int wParam;
	public long wParam64;

	public CmdResult() {
	}
	/** The event under the names the screens read (param1 and param2 only logged: no screen tells their value). */
	public CmdResult(CmdEvent e) {
		cmd = cmdId = code = idAction = idCmd = e.cmd;
		ret = result = arg = err = errCode = param = wParam = e.ret;
		status = lParam = msgSeq = e.status;
		obj = e.obj;
		data = e.data;
		dataLen = size = pckLen = uParam = iParam = ptrLow = e.dataLen;
		lData = pckAddr = wParam64 = ptrHigh = e.dataPtr;
	}
}
