package com.aldador.aldadorMap;

import java.io.Serializable;

/** Settings of the historical imagery view: date range and playback. */
public class VcGeHisSet implements Serializable {
	public boolean bIsCresdaCall;
	public int iDhType;
	public int iDhInterval;
	public int iDhSpeed;
	public long tDate;
	public long tStart;
	public long tEnd;
	public boolean bDhLoop;
}
