/*
 * Carries one server message: the sender, log and extra-data ids and lengths, direction, type,
 * count and read flag. Content, title and sData are Strings, while the sender nick and pInfo are
 * byte arrays.
 */
package com.aldador.aldadorMap;

/** A message from the server. */
public class VcSrvMessage {
	public int iLogTm;
	public byte[] strNickFrom;
	public int idFrom;
	public int iExtType;
	public int bExtDataOK;
	public int iExtLen;
	public int idLog;
	public int idExt;
	public int direction;
	public int type;
	public String sContent;
	public int nMsgCount;
	public String sTitle;
	public byte[] pInfo;
	public long iiAuth;
	public int iReadFlag;
	public String sData;
}
