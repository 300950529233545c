package com.aldador.aldadorMap;

/** The app side of com.aldador.aldadorLib.UiUtil. */
public class UiUtil extends com.aldador.aldadorLib.UiUtil {
}
