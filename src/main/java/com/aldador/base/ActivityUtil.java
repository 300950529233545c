package com.aldador.base;

/** com.aldador.aldadorLib.ActivityUtil under the name the upgrade screen imports. */
public class ActivityUtil extends com.aldador.aldadorLib.ActivityUtil {
}
