package com.aldador.aldadorMap;

import android.app.Activity;
import android.widget.TextView;

/** Base of the setting and list screens. */
public class BaseActivity2 extends Activity {
	/** Shows the screen's title as its only content. */
	protected void showPlainScreen() {
		TextView title = new TextView(this);
		title.setText(getTitle());
		setContentView(title);
	}
}
