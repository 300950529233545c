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

/**
 * One engine event as OmCmdCallback's Send* calls fill it: lCls, iCmd, iRet, bTimeout and, by the
 * call, iVal/lVal, lBuf/iBufLen (a buffer and its length), obj or data, or for the events that
 * answer no command iType, strVal, strArray and lValArray. named() gives those values the other
 * names the screens read them under.
 */
public class CmdEvent {
	public long lCls;
	public int iCmd;
	public int iRet;
	public int bTimeout;
	public int iVal;
	public long lVal;
	public long lBuf;
	public int iBufLen;
	public int iType;
	public Object obj;
	public Object data;
	public String strVal;
	public String[] strArray;
	public long[] lValArray;
	public Object ctxObj;

	/** The command (iCmd). */
	public int cmd, cmdId, cmdType, ctlRet, msg;
	public long lCmd;
	/** The type of an event that answers no command (iType). */
	public int kind, notifyType;
	/** The engine's return value (iRet). */
	public int result, ret, arg, arg1, actErr, ack, code, count, arrayCount, flag, iData, max, msgType, param1, reply, value;
	/** Non-zero when no reply came in time (bTimeout). */
	public int err, error, netError, para, param, status;
	/** The reply's data length (iBufLen, or iVal when it carries no buffer). */
	public int dataLen, dataCount, dataSize, bufLen, size, length, msgLen, nbrBytes, sizeExt, intParam, intArg, arg3;
	/** The reply's data (lBuf, or lVal when it carries no buffer). */
	public long dataPtr, dataAddr, bufAddr, dataHandle, devHandle, msgPtr, ptr, longValue, longArg, longParam, paraExt;
	/** The model list: its address (strVal), the names (strArray) and sizes (lValArray). */
	public String url;
	public String[] names;
	public long[] values;
	/** Names that screens log or hand on to the engine as they came; no screen's use tells which engine value they are. */
	public int arg2, wParam, lParam, handle, extra, exFlag, id1, id2, index, type, rsp, len, retLocal, funcId, errCode, param2;
	public long argLong, context, hObj, sid, channelId;
	public Object param3;

	public CmdEvent() {
	}
	public CmdEvent(long lCls, int iCmd, int iRet, int bTimeout) {
		this.lCls = lCls;
		this.iCmd = iCmd;
		this.iRet = iRet;
		this.bTimeout = bTimeout;
	}
	public CmdEvent(long lCls, int iCmd, int iRet, int bTimeout, byte[] buf) {
		this(lCls, iCmd, iRet, bTimeout);
		this.data = buf;
	}
	public CmdEvent(long lCls, int iCmd, int iRet, int bTimeout, Object obj) {
		this(lCls, iCmd, iRet, bTimeout);
		this.obj = this.data = obj;
	}
	/** Gives the values that the Send* call filled the names the screens read; OmCmdCallback calls it before a listener gets the event. */
	CmdEvent named() {
		cmd = cmdId = cmdType = ctlRet = msg = iCmd;
		lCmd = iCmd;
		kind = notifyType = iType;
		result = ret = arg = arg1 = actErr = ack = code = count = arrayCount = flag = iData = max = msgType = param1 = reply = value = iRet;
		err = error = netError = para = param = status = bTimeout;
		dataLen = dataCount = dataSize = bufLen = size = length = msgLen = nbrBytes = sizeExt = intParam = intArg = arg3 = (lBuf != 0 ? iBufLen : iVal);
		dataPtr = dataAddr = bufAddr = dataHandle = devHandle = msgPtr = ptr = longValue = longArg = longParam = paraExt = (lBuf != 0 ? lBuf : lVal);
		url = strVal;
		names = strArray;
		values = lValArray;
		return this;
	}
	/** Frees the engine buffer the event carries (lBuf), once its listener has had it. */
	public void release() {
		if (lBuf != 0) JNIOmShare.OmFree(lBuf);
		lBuf = 0;
	}
}
