package com.aldador.aldadorMap;

/** The app side of com.aldador.aldadorLib.StringRes. */
public class StringRes extends com.aldador.aldadorLib.StringRes {
}
