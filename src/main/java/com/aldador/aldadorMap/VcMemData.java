package com.aldador.aldadorMap;

import java.io.Serializable;

/** A block of memory of the engine, with a name. */
public class VcMemData implements Serializable {
	public String sData;
	public long pData;
	public long llData;
}
