package com.aldador.aldadorMap;

import android.os.Bundle;

/**
 * Edits the multi-line text "strTextContent" under the title "strTextTitle", as TextInfoActivity
 * edits its text; returns it under "strTextContent", with "strMultiTextData" handed back as given.
 */
public class MultiLineTextActivity extends TextInfoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		keyTitle = "strTextTitle";
		keyText = "strTextContent";
		editable = true;
		super.onCreate(savedInstanceState);
	}
}
