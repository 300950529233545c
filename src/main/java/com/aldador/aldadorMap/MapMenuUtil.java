package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** MapMenuUtil */
public class MapMenuUtil {
	/** The map id in a map menu id (its low 16 bits). */
	public static int getMapId(int menuId) {
		return menuId & 0xFFFF;
	}
	/** A map menu id: the menu type in the high 16 bits, the map id in the low ones. */
	public static Integer makeMenuId(int type, int mapId) {
		return (type << 16) | (mapId & 0xFFFF);
	}
}
