/*
 * An ImageSpan built from a bitmap that carries public fields for attached text, bytes, an object
 * and size values.
 */
package com.aldador.aldadorLib;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;

public class DataImageSpan extends ImageSpan {
	public String strTxt;
	public Object oData;
	public byte[] bbData;
	public String sData;
	public int nIndex;
	public int iObjType;
	public int nIcon;
	public int iWidth;
	public int iHeight;
	
	public DataImageSpan(Bitmap b) {
		super(b);
	}
}
