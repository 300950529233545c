package com.aldador.aldadorMap;

import android.app.Activity;

/** The export screen's WebChromeClient; see OvWebChromeClient. */
public class ChromeClientHandler extends OvWebChromeClient {
	public ChromeClientHandler(Activity activity) {
		super(activity);
	}
}
