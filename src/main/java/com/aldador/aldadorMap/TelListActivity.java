/*
 * Shows the string array passed under KEY_NUMBERS as a plain list, and a tapped row opens the
 * phone dialer with that entry filled in, without placing the call. Every static launcher goes
 * through show, so callers can use any of the names with the same effect.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Lists phone numbers; a tap opens the dialer with the number. */
public class TelListActivity extends BaseActivity2 {
	static final String KEY_NUMBERS = "strTelList";

	public static void show(Activity activity, String[] numbers) {
		activity.startActivity(new Intent(activity, TelListActivity.class).putExtra(KEY_NUMBERS, numbers));
	}
	/**
	 * These four names only forward to show and add nothing of their own.
	 */
	public static void showTelList(Activity activity, String[] numbers) { show(activity, numbers); }
	public static void showPhoneList(Activity activity, String[] numbers) { show(activity, numbers); }
	public static void start(Activity activity, String[] numbers) { show(activity, numbers); }
	public static void startWithNumbers(Activity activity, String[] numbers) { show(activity, numbers); }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] numbers = getIntent().getStringArrayExtra(KEY_NUMBERS);
		// Without the extra there is nothing to list, so the screen closes at once, and the return
		// keeps the list from being built.
		if (numbers == null) {
			finish();
			return;
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
		// ACTION_DIAL only fills in the dialer, so the user still has to press call; for example,
		// the entry 123 becomes the URI tel:123.
		list.setOnItemClickListener((parent, view, position, id) ->
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers[position]))));
		setContentView(list);
	}
}
