/*
 * Message record of ids, times, flags and byte-array text, plus title, content and data String
 * fields and an Object field that all start as null.
 */
package com.aldador.aldadorMap;

class SrvMessage {
	long 	idLog;
	long  	iiAuth;
	long	idFrom;
	long	idExt;
	
	int		iLogTm;
	int		iReadFlag;
	int		iExtType;
	int		iExtLen;
	
	int 	direction;
	int		type;
	int		nInfoLen;
	int		bExtDataOK;
	int		nMsgCount;
	byte[] 	pInfo;
	byte[] 	strNickFrom;
	String sTitle = null;
	String sContent = null;
	String sData = null;
	Object oData = null;
};
