package com.aldador.aldadorMap;

import java.io.Serializable;

/** The event of a sign: alert radius, sound and window alert. */
public class VcMapSignEvent implements Serializable {
	public int nRadius;
	public int bSet;
	public int bLoopCnt;
	public int idSoundAlert;
	public long idAttaSoundAlertHigh;
	public int bWndAlert;
	public int idFnd;
	public int dwShowClr;
}
