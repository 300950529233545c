package com.aldador.aldadorMap;

/** A VIP serial number record. */
public class VcVipSnRec {
	public int idSn;
	public int iStatus;
}
