package com.aldador.aldadorMap;

/** A telephone number bound to a user. */
public class VcUserBindTel {
	public byte[] strTel;
}
