package com.aldador.aldadorMap;

/** The app side of com.aldador.aldadorLib.StringUtil. */
public class StringUtil extends com.aldador.aldadorLib.StringUtil {
}
