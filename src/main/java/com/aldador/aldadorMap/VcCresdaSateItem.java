package com.aldador.aldadorMap;

/** A satellite that satellite image orders can name. */
public class VcCresdaSateItem {
	public byte[] strSate;
	public int iLevel;
	public int iSateId;
}
