package com.aldador.aldadorMap;

import java.io.Serializable;

/** A member of a group and how it is shown. */
public class VcQunMemberInfo implements Serializable {
	public int iMsgFlag;
	public int iStaFlag;
	public int idUser;
	public byte[] strName;
	public int idQun;
	public int dwClrLine;
	public int dwClrCircle;
	public byte bShowAlpha;
}
