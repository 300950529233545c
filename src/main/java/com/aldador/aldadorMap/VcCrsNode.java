/*
 * Serializable tree node tied to its parent by parentId, holding a name, path, wkid, projection
 * text and parameters.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcCrsNode implements Serializable{
	int			id;
	int			parentId;
	int			level;
	String		name;
	String		strPath;
	String		wkid;
	int			iType;
	int			iProjType;
	String		proj;
	boolean		bIsParent;
	byte		bSrhed;
	int			iSelIndex;
	VcCrsSevenParam sevenParam;
}
