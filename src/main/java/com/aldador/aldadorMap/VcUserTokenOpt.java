/*
 * Holds a token's flags, ids, validity time, type, and the user and token texts as bytes.
 */
package com.aldador.aldadorMap;

/** A user token. */
public class VcUserTokenOpt {
	public int iOptFlag;
	public int idRnd;
	public int tmValid;
	public int idUser;
	public int iType;
	public byte[] strUser;
	public byte[] strToken;
}
