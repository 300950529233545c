package com.aldador.aldadorMap;

/** The main fields of a command event: command, result, sub command and its data. */
public class CmdCallbackInfo {
	public int cmd;
	public int ret;
	public int subCmd;
	public int dataLen;
	public long dataPtr;

	public CmdCallbackInfo(CmdEvent e) {
		cmd = e.iCmd;
		ret = e.iRet;
		subCmd = e.iType;
		dataLen = e.dataLen;
		dataPtr = e.dataPtr;
	}
}
