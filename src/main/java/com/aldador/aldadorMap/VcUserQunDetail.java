package com.aldador.aldadorMap;

/** A group and its members. */
public class VcUserQunDetail {
	public VcUserQunInfo uqi;
	public int nQmi;
	public long lpQmi;
}
