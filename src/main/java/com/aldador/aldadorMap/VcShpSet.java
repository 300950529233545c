/*
 * Holds shapefile import choices; the name, comment, table field and value lists are arrays of
 * byte arrays, one entry per text.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** Options for importing a shapefile. */
public class VcShpSet implements Serializable {
	public byte[][] sName;
	public byte[][] sComment;
	public int iCommentType;
	public byte[] sTemplate;
	public byte[][] sTableFiled;
	public byte[][] sTableValue;
	public int iTitleType;
}
