package com.aldador.aldadorMap;

/** Counts of the items skipped when making a map script. */
public class VcMakeScriptStat {
	public int nIgnImg;
	public int nIgnTxt;
	public int nIgnVideo;
}
