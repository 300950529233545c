/*
 * Pairs a Serializable fence with a byte-array name; udr starts null until set.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** A named fence. */
public class VcUserDevRailDetail implements Serializable {
	public VcUserDevRail udr;
	public byte[] strName;
}
