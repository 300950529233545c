package com.aldador.aldadorMap;

/** The sign specific attributes for saving a sign. */
public class VcMapSignUniqueAttr {
	public int iTxtType;
	public int iTxtShowStaSet;
	public float fDist;
	public VcSignPic signPic;
	public VcMapSignEvent event;
	public int bClickEvent;
}
