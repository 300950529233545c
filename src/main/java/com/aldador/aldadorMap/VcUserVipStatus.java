/*
 * Holds a user's VIP type, level, scores, bind and device limits and time as ints, with idUser as
 * a long.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** The VIP status of a user. */
public class VcUserVipStatus implements Serializable {
	public int iVipType;
	public int iVipLevel;
	public int iVipDelBindScore;
	public int iMyScore;
	public int iMyOb;
	public int iMyIob;
	public int iBindCnt;
	public int iVipUpgradeOb;
	public int iDevLimit;
	public int iBindLimit;
	public long idUser;
	public int iVipTime;
}
