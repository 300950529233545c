package com.aldador.aldadorMap;

/** The user name and password of the satellite image account. */
public class VcCresdaUser {
	public byte[] strUser;
	public byte[] strPwd;
}
