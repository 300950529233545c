package com.aldador.aldadorMap;

/** A request for group messages up to a time. */
public class VcGetQunMsgGet {
	public int idQun;
	public int tmTo;
}
