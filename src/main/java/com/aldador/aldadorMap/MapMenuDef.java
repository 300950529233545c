package com.aldador.aldadorMap;

/** Types of the map menu rows and the display modes they switch. */
public final class MapMenuDef {
	public static final int MENU_COOP_MAP = 3;
	public static final int MENU_CUSTOM_MAP = 5;
	public static final int MENU_GEE_MAP = 2;
	public static final int MENU_MAP = 1;
	public static final int MENU_MODE = 4;
	public static final int MENU_SEPARATOR = 0;
	public static final int MODE_GRAY_BG = 2;
	public static final int MODE_INVERT = 3;
	public static final int MODE_WHITE_BG = 1;
}
