/*
 * Holds a group's id, name, bulletin, limits, share flag, owner and usage. idQun, idStaDev and
 * nUseBytes are longs, while idOwner is an int.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** A group: name, bulletin and limits. */
public class VcUserQunInfo implements Serializable {
	public long idQun;
	public byte[] strName;
	public byte[] strBulletin;
	public int tmLimit;
	public int nLimitCnt;
	public int nLimitMb;
	public int iShareFlag;
	public int idOwner;
	public long idStaDev;
	public int ret0;
	public int ret1;
	public int bTeam;
	public long nUseBytes;
}
