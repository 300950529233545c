package com.aldador.aldadorMap;

import android.app.Activity;

/** Base of the screens that work on the map's objects. */
public class BaseMapActivity extends Activity {
}
