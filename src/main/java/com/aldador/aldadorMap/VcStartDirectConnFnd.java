package com.aldador.aldadorMap;

/** The state of starting a direct connection to a friend. */
public class VcStartDirectConnFnd {
	public int bEndDialog;
	public int bTransfer;
	public int idFnd;
	public int bTtlOK;
}
