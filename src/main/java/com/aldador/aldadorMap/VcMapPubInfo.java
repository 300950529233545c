/*
 * Public ints and two byte arrays, with no methods. Each of the two user ids sits beside its own
 * pub-flag and name fields, and nothing here keeps them consistent.
 */
package com.aldador.aldadorMap;

/** Public contribution figures of a map block. */
public class VcMapPubInfo {
	public int idMaxContributeUser;
	public int idMaxNewSign;
	public int nTotalContribute;
	public int nWorldFirst;
	public int nSignCnt;
	public int nPileUpScore;
	public int nPileUpOb;
	public int nPileUpIob;
	public int iMaxContributeUserPubFlag;
	public byte[] strMaxContributeUser;
	public int nMaxNewSign;
	public int iMaxNewSignUserPubFlag;
	public byte[] strMaxNewSignUser;
	public int iMapID;
	public int iLevel;
}
