package com.aldador.aldadorMap;

/** An entry of the user ranking. */
public class VcRankingUserReply {
	public int iPubFlag;
	public int idUser;
	public byte[] strUser;
	public int nWorldFirst;
	public int nMeFirst;
	public int nSignCnt;
	public int nTrackCnt;
}
