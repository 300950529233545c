package com.aldador.aldadorMap;

/** The header of a history GPS reply: whether more points follow. */
public class VcReqHistoryGps {
	public int bMoreFlag;
}
