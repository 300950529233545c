package com.aldador.aldadorLib;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * Image span standing for an item in a message being written (a picture, a file, a sign): its
 * message type and the data sent for it.
 */
public class MsgSpan extends ImageSpan {
	public int type;
	public int objId;
	public String showText;
	public byte[] data;
	public int width;
	public int height;
	public int markIcon;

	public MsgSpan(Bitmap b) {
		super(b);
	}
}
