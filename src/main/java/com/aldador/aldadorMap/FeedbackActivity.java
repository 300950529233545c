/*
 * Collects free-text feedback and passes it to the native library when the user submits.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	Button submitButton;
	EditText adviceEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		submitButton = (Button) this.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		adviceEdit = (EditText) this.findViewById(R.id.edit_freeback);
	}

	/**
	 * The text is encoded as UTF-8 for DbSetAdvise, and empty text is sent as an empty array. If
	 * encoding throws, nothing is stored, but the activity still finishes.
	 */
	@Override
	public void onClick(View v) {

		if (v == submitButton) {
			String advice = adviceEdit.getText().toString();
			try {
				JNIOMapLib.DbSetAdvise(advice.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			this.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
