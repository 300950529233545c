/*
 * Plain holder of quick-favorite attributes, with quick-edit and empty-name flags.
 */
package com.aldador.aldadorMap;

class VcQuickFavAttr{
	int		idGroup;
	int		iTxtType;
	int		iShowLevel;
	byte []	strComment;
	int		iQuickEdit;
	int		iEmptyName;
	VcSignPic pic;
}
