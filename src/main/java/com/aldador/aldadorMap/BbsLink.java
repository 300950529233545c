/*
 * Describes one link target as an item index, an object type, text, a bitmap and a link type, with
 * a constructor for each combination.
 */
package com.aldador.aldadorMap;

import android.graphics.Bitmap;

class BbsLink{
	BbsLink(int index, int iObjType, Bitmap bmp, int iLinkType) {
		this.index = index;
		this.iObjType = iObjType;
		this.bmp = bmp;
		this.iLinkType = iLinkType;
	}
	BbsLink(int index, int iObjType, String strTxt, int iLinkType) {
		this.index = index;
		this.iObjType = iObjType;
		this.strTxt = strTxt;
		this.iLinkType = iLinkType;
	}
	
	BbsLink(int index, int iObjType, String strTxt, Bitmap bmp, int iLinkType) {
		this.index = index;
		this.iObjType = iObjType;
		this.strTxt = strTxt;
		this.bmp = bmp;
		this.iLinkType = iLinkType;
	}
	
	/**
	 * A URL-only link gets link type 23. Constructors that take no text leave strTxt as an empty
	 * string, not null.
	 */
	BbsLink(String linkUrl) {
		strTxt = linkUrl;
		iLinkType = 23;
	}
	
	BbsLink(String linkUrl, int iLinkType) {
		strTxt = linkUrl;
		this.iLinkType = iLinkType;
	}
	
	int index;
	int iObjType;
	String strTxt = "";
	Bitmap bmp;
	int iLinkType;
}
