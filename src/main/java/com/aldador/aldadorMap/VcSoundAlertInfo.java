package com.aldador.aldadorMap;

/** An alert sound. */
public class VcSoundAlertInfo {
	public int id;
	public byte[] strName;
}
