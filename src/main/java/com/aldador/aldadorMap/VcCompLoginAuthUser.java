package com.aldador.aldadorMap;

/** A company server login authorisation of a user. */
public class VcCompLoginAuthUser {
	public int iFlag;
	public byte[] strCompany;
	public byte[] strHost;
	public int iPort;
	public long idUser;
}
