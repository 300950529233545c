// Part of the engine's stand-in (not the engine): the engine's built-in images are not part of this
// source, so each one is a plain square of its size.
package com.aldador.aldadorMap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOMapSrvFunc for the engine's stand-in. */
@Implements(JNIOMapSrvFunc.class)
public class ShadowJNIOMapSrvFunc {
	/** Built-in image nValue as PNG: a grey square of 16 pixels times the scale (at least 1). */
	@Implementation protected static byte[] GetAldadorInnerImgBuf(int nValue, int iScale) {
		int size = 16 * Math.max(1, iScale);
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				img.setRGB(x, y, 0xff808080);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
	/** A maximum show level of 0 means none; otherwise it must not be below the minimum. */
	@Implementation protected static boolean CheckObjShowLevel(int iShowLevel, int iShowLevelMax) {
		return iShowLevelMax == 0 || iShowLevelMax >= iShowLevel;
	}
	/** The position of the scheme of this name in the list, -1 when none has it. */
	@Implementation protected static int FindShapeShowProjByName(VcShapeShowProj[] list, byte[] abName) {
		String name = EngineStore.utf8(abName);
		for (int i = 0; list != null && i < list.length; i++)
			if (name.equals(EngineStore.utf8(list[i].strName))) return i;
		return -1;
	}
}
