/*
 * Describes one folder with its flags, child counts, a child reference held as a long, and a
 * byte-array name.
 */
package com.aldador.aldadorMap;

/** A folder of objects. */
public class VcObjGroup {
	public int bCrypt;
	public int nAllChild;
	public int nChild;
	public long lpChild;
	public int bReadOnly;
	public int bLoadOk;
	public int bSaveMerge;
	public byte[] strName;
	public long lpThis;
}
