package com.aldador.aldadorMap;

/** A map a company service offers, with the local map it matches. */
public class VcCustomMapSummary {
	public byte bGetOnServer;
	public int idMapLocal;
	public byte[] strName;
	public int bCryptFlag;
	public int idMap;
}
