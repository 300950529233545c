package com.aldador.aldadorMap;

import android.graphics.Bitmap;

/**
 * One run of a message's content: plain text (type 0), a link or styled text, an image or an
 * object action. The chat screen names the fields iActionType, iSignIndex, iMsgType, sText and
 * sLink; the forum screens type, objIndex/index, objType, text and link. ChatMsg fills both.
 */
public class ContentAction {
	public int type;
	public int objIndex;
	public int index;
	public int objType;
	public String text = "";
	public String link = "";
	public int iActionType;
	public int iSignIndex;
	public int iMsgType;
	public String sText = "";
	public String sLink = "";
	public Bitmap bitmap;

	public ContentAction(int objIndex, int objType, String text, String link, int type, Bitmap bitmap) {
		this.objIndex = this.index = this.iSignIndex = objIndex;
		this.objType = this.iMsgType = objType;
		this.text = this.sText = text == null ? "" : text;
		this.link = this.sLink = link == null ? "" : link;
		this.type = this.iActionType = type;
		this.bitmap = bitmap;
	}
}
