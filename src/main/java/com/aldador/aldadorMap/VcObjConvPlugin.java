package com.aldador.aldadorMap;

/** An object conversion plugin. */
public class VcObjConvPlugin {
	public int iParam;
	public int iMode;
	public int iPluginType;
	public byte[] strName;
}
