/*
 * Copies a CmdEvent's already named values into the field names that message-style listeners read,
 * with several aliases for each source value.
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

/** CmdMessage */
public class CmdMessage {
	public int ack;
	public int arg1;
	public int arg2;
	public int cmd;
	public int cmdId;
	public int count;
	public Object data;
	public int dataLen;
	public long dataPointer;
	public long dataPtr;
	public int err;
	public int error;
	public Object lParam;
	public int msgId;
	public Object msgObj;
	public int msgType;
	public Object obj;
	public Object param;
	public int recvFlag;
	public int reqId;
	public int result;
	public int ret;
	public int status;
	public int subId;
	public int wParam;

	/** The event under the names the screens read (reqId: no screen tells its value). */
	public CmdMessage(CmdEvent e) {
		// Each alias on a line gets the same event value: the command, the engine return, the
		// timeout flag, or the object.
		cmd = cmdId = msgId = msgType = e.cmd;
		ret = result = count = arg1 = subId = error = e.ret;
		// e.status holds the event's bTimeout (set by named), so err, ack, arg2, wParam and
		// recvFlag are non-zero when no reply came in time.
		status = err = ack = arg2 = wParam = recvFlag = e.status;
		obj = msgObj = param = lParam = e.obj;
		// data keeps a reference to the event's object, so changes made through either one show in
		// both.
		data = e.data;
		dataLen = e.dataLen;
		dataPtr = dataPointer = e.dataPtr;
	}
}
