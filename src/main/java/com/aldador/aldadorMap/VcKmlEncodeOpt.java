package com.aldador.aldadorMap;

/** Options for exporting KML/KMZ. */
public class VcKmlEncodeOpt {
	public boolean bExportComment;
	public boolean bExportAttach;
	public String strAttaDir;
}
