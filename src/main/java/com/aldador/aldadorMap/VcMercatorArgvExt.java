/*
 * Pairs a byte-array name with one parameter set; argv starts null until set.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** Named Mercator parameters. */
public class VcMercatorArgvExt implements Serializable {
	public byte[] strName;
	public VcMercatorArgv argv;
}
