package com.aldador.aldadorLib;

import android.content.Context;

/**
 * The library's settings: the application context it works with, set once at start.
 */
public class LibConfig {
	static final LibConfig instance = new LibConfig();
	public Context appContext;

	public static LibConfig getInstance() {
		return instance;
	}
	public void init(Context ctx) {
		appContext = ctx.getApplicationContext();
	}
}
