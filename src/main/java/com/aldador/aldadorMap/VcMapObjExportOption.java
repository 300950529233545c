/*
 * Export options held as public fields and read by whatever runs the export. A new instance has
 * every boolean false, every int zero and every byte array null.
 */
package com.aldador.aldadorMap;

/** Options for exporting map objects. */
public class VcMapObjExportOption {
	public boolean bCgcs2000;
	public int iFormat;
	public int iExportOpt;
	public boolean bExportAttach;
	public boolean bNewOvObj;
	public byte[] strFile;
	public byte[] strPwd;
	public int iAtta;
	public byte[] strExt;
	public byte[] strKmlPath;
	public int iDwgVer;
	public int iDwgCodePage;
	public boolean bUtf8;
	public int iCsvObjType;
}
