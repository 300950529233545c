package com.aldador.aldadorMap;

/** Named Mercator parameters. */
public class VcMercatorArgvExt {
	public byte[] strName;
	public VcMercatorArgv argv;
}
