package com.aldador.aldadorMap;

/** The app side of com.aldador.aldadorLib.StrUtil. */
public class StrUtil extends com.aldador.aldadorLib.StrUtil {
}
