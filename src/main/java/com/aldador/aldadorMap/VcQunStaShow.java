package com.aldador.aldadorMap;

import java.io.Serializable;

/** How a group member's position is shown. */
public class VcQunStaShow implements Serializable {
	public int idQun;
	public int idFnd;
	public byte[] strNick;
	public byte iShowFlag;
	public byte bNotShowNick;
	public byte iShowAlpha;
	public int dwClrFill;
	public int dwClrCircle;
}
