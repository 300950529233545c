package com.aldador.aldadorMap;

/** An entry of the area ranking. */
public class VcRankingAreaReply {
	public int iPubFlag;
	public int idMaxContribute;
	public byte[] strUser;
	public int idMap;
	public int iTotalContribute;
	public int nSignCnt;
	public int iPileupScore;
	public int iPileupOb;
	public int iPileupIob;
}
