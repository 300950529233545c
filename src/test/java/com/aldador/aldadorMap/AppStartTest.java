/*
 * Boots the app as Robolectric does and checks that the Application is the app's own class and
 * that setting up the launcher activity registers it as both the main and the top activity in
 * AppContext and marks the app visible. It then checks that layout_main is shown, walks the decor
 * view with describe and prints the visible views to the test output.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the program as a user would: the Application, then the launcher activity; prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startShowsTheMainScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof aldadorMapApp);
		aldadorMapActivity activity = Robolectric.buildActivity(aldadorMapActivity.class).setup().get();
		assertSame(activity, AppContext.mainActivity);
		assertSame(activity, AppContext.topActivity);
		assertTrue(aldadorMapActivity.appVisible);
		View main = activity.findViewById(R.id.layout_main);
		assertNotNull(main);
		assertEquals(View.VISIBLE, main.getVisibility());
		StringBuilder shown = new StringBuilder();
		describe(activity.getWindow().getDecorView(), shown);
		System.out.println("First screen of " + activity.getClass().getSimpleName() + ":\n" + shown);
	}

	/** Lists each shown view with its id and text, indented by depth. */
	static void describe(View v, StringBuilder out) {
		// Returning here skips a hidden view and all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Only positive ids are looked up, since a view without an id would make
		// getResourceEntryName throw.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		// A view is listed only with an id or non-empty text; every line starts with the same two
		// spaces.
		if (!id.isEmpty() || (v instanceof TextView && ((TextView) v).getText().length() > 0)) {
			out.append("  ").append(v.getClass().getSimpleName()).append(' ').append(id);
			if (v instanceof TextView)
				out.append(" \"").append(((TextView) v).getText()).append('"');
			out.append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), out);
	}
}
