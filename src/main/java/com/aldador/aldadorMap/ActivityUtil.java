package com.aldador.aldadorMap;

/** The app side of com.aldador.aldadorLib.ActivityUtil. */
public class ActivityUtil extends com.aldador.aldadorLib.ActivityUtil {
}
