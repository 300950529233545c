package com.aldador.aldadorMap;

/** An external device bound to the user, with its vendor. */
public class VcBindExtDevice {
	public long idDev;
	public int idVender;
}
