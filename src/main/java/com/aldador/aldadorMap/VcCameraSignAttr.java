/*
 * Plain holder of a camera sign's group, text type, level, comment and picture.
 */
package com.aldador.aldadorMap;

class VcCameraSignAttr {
	int		idGroup;
	int		iTxtType;
	int		iShowLevel;
	byte []	strComment;
	VcSignPic pic;
}
