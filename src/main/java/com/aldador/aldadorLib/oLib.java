package com.aldador.aldadorLib;

/**
 * Library helpers shared by the app.
 */
public class oLib {
	/**
	 * Swaps the red and blue bytes between the engine's colour order (0xAABBGGRR) and Android's
	 * (0xAARRGGBB); towards Android, a colour saved without alpha (top byte 0) becomes opaque.
	 */
	public static int InvertedColor(int c, boolean bToAndroid) {
		int r = (c & 0xff00ff00) | ((c & 0xff) << 16) | ((c >> 16) & 0xff);
		if (bToAndroid && (r >>> 24) == 0) {
			r |= 0xff000000;
		}
		return r;
	}
}
