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

/** CmdEvent */
public class CmdEvent {
	public int ack;
	public int actErr;
	public int arg;
	public int arg1;
	public int arg2;
	public int arg3;
	public long argLong;
	public int arrayCount;
	public int bTimeout;
	public long bufAddr;
	public int bufLen;
	public long channelId;
	public int cmd;
	public int cmdId;
	public int cmdType;
	public int code;
	public long context;
	public int count;
	public int ctlRet;
	public Object ctxObj;
	public Object data;
	public long dataAddr;
	public int dataCount;
	public long dataHandle;
	public int dataLen;
	public long dataPtr;
	public int dataSize;
	public long devHandle;
	public int err;
	public int errCode;
	public int error;
	public int exFlag;
	public int extra;
	public int flag;
	public int funcId;
	public long hObj;
	public int handle;
	public int iBufLen;
	public int iCmd;
	public int iData;
	public int iRet;
	public int iType;
	public int iVal;
	public int id1;
	public int id2;
	public int index;
	public int intArg;
	public int intParam;
	public int kind;
	public long lBuf;
	public long lCls;
	public long lCmd;
	public int lParam;
	public long lVal;
	public long[] lValArray;
	public int len;
	public int length;
	public long longArg;
	public long longParam;
	public long longValue;
	public int max;
	public int msg;
	public int msgLen;
	public long msgPtr;
	public int msgType;
	public String[] names;
	public int nbrBytes;
	public int netError;
	public int notifyType;
	public Object obj;
	public int para;
	public long paraExt;
	public int param;
	public int param1;
	public int param2;
	public Object param3;
	public long ptr;
	public int reply;
	public int result;
	public int ret;
	public int retLocal;
	public int rsp;
	public long sid;
	public int size;
	public int sizeExt;
	public int status;
	public String[] strArray;
	public String strVal;
	public int type;
	public String url;
	public int value;
	public long[] values;
	public int wParam;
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
		this.obj = obj;
	}
	/** Frees the engine buffer the event carries (lBuf), once its listener has had it. */
	public void release() {
		if (lBuf != 0) JNIOmShare.OmFree(lBuf);
		lBuf = 0;
	}
}
