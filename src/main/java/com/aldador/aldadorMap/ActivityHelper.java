package com.aldador.aldadorMap;

/** The app side of com.aldador.aldadorLib.ActivityHelper. */
public class ActivityHelper extends com.aldador.aldadorLib.ActivityHelper {
}
