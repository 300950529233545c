package com.aldador.aldadorMap;

/** Text colours of the colour slots (as ListItem.getColor: 11 an invalid value, else normal). */
public class ColorUtil {
	public static int getColor(int slot) {
		return ListItem.getColor(slot);
	}
}
