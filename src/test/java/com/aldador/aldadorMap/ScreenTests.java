package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The helpers that the screen tests (the *ScreensTest classes) share. */
final class ScreenTests {

	private ScreenTests() {
	}

	/** Opens the screen with the extras its caller passes (null: none). */
	static <T extends Activity> T open(Class<T> c, Bundle extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (extras != null) i.putExtras(extras);
		return show(c, i);
	}

	/** Leaves the screen as the user does: it is paused, stopped and destroyed (a screen that keeps static state clears it). */
	static void leave(Activity a) {
		android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnStop(a);
		in.callActivityOnDestroy(a);
	}

	/** Creates the screen, lets what its onCreate started in the background (ThreadUtil) finish (up to 10 s, for a busy machine), then shows it. */
	private static <T extends Activity> T show(Class<T> c, Intent i) {
		org.robolectric.android.controller.ActivityController<T> a = Robolectric.buildActivity(c, i).create();
		try {
			java.lang.reflect.Field f = com.aldador.aldadorLib.ThreadUtil.class.getDeclaredField("background");
			f.setAccessible(true);
			java.util.concurrent.ThreadPoolExecutor background = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
			for (int n = 0; n < 1000 && background.getActiveCount() > 0; n++) Thread.sleep(10);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return a.start().postCreate(null).resume().visible().get();
	}

	/** Opens the screen with the Intent that its caller started. */
	static <T extends Activity> T openStarted(Class<T> c, Intent started) {
		assertNotNull("nothing started", started);
		assertEquals(c.getName(), started.getComponent().getClassName());
		return show(c, started);
	}

	/** Starts the main screen as the launcher starts it. */
	static aldadorMapActivity main() {
		return Robolectric.buildActivity(aldadorMapActivity.class).setup().get();
	}

	/** The next screen that a started (null: none). */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The view of row pos of the list. */
	static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** All texts shown in a view tree, joined by '|'. */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
	}

	/** The texts of all rows of the list, one line a row. */
	static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(i).append(':').append(texts(row(lv, i))).append('\n');
		return b.toString();
	}

	/** The position of the list row whose SettingItem title is title. */
	static int rowTitled(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof SettingItem && title.equals(((SettingItem) o).title)) return i;
		}
		throw new AssertionError("no row " + title);
	}

	/** Taps row p of the list, with its view. */
	static void tapAt(ListView lv, int p) {
		lv.performItemClick(row(lv, p), p, lv.getItemIdAtPosition(p));
		ShadowLooper.idleMainLooper();
	}

	/** Clicks row position of the list, without a view. */
	static void clickRow(ListView list, int position) {
		list.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view, which must take the click. */
	static void click(View v) {
		assertNotNull(v);
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view of that id in a. */
	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** The first view of class c in the tree, depth first (null: none). */
	static <V extends View> V find(View v, Class<V> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V f = find(((ViewGroup) v).getChildAt(i), c);
				if (f != null) return f;
			}
		return null;
	}

	/** The dialog shown last, which must be there. */
	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog shown", d);
		return d;
	}

	/** The message of the dialog shown last. */
	static String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** Types text into the input dialog shown last and presses OK. */
	static void type(String text) {
		AlertDialog d = dialog();
		EditText e = find(d.getWindow().getDecorView(), EditText.class);
		assertNotNull("no input field", e);
		e.setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types text into the EditText of that id in a. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Presses OK in the dialog shown last. */
	static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The Intent that a finished with RESULT_OK. */
	static Intent resultIntent(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	/** The extras of the Intent that a finished with RESULT_OK. */
	static Bundle result(Activity a) {
		return resultIntent(a).getExtras();
	}

	/** The UTF-8 bytes of s, as the engine keeps texts. */
	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** A Bundle of the keys and values given in turn. */
	static Bundle bundle(Object... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof Integer) b.putInt(k, (Integer) v);
			else if (v instanceof Long) b.putLong(k, (Long) v);
			else if (v instanceof Boolean) b.putBoolean(k, (Boolean) v);
			else if (v instanceof String) b.putString(k, (String) v);
			else if (v instanceof int[]) b.putIntArray(k, (int[]) v);
			else b.putSerializable(k, (java.io.Serializable) v);
		}
		return b;
	}

	/** The id that a screen registered for the reply to cmd, as the engine holds it; fails when nobody waits. */
	static long waiting(int cmd) {
		long lCls = ShadowJNIOMapLib.waiting("Cmd:" + cmd);
		assertTrue("nobody waits for command " + cmd, lCls != 0);
		return lCls;
	}

	/** Delivers the engine's reply ret to command cmd as the engine does, and runs it on the main thread. */
	static void reply(int cmd, int ret) {
		OmCmdCallback.SendMsgCommand(waiting(cmd), cmd, ret, 0);
		ShadowLooper.idleMainLooper();
	}

	/** Delivers the reply with its object, as SendMsgCommandObj does. */
	static void replyObj(int cmd, int ret, Object obj) {
		OmCmdCallback.SendMsgCommandObj(waiting(cmd), cmd, ret, 0, obj);
		ShadowLooper.idleMainLooper();
	}

	/** Delivers the reply with its bytes, as SendMsgCommandByte does. */
	static void replyBytes(int cmd, int ret, byte[] buf) {
		OmCmdCallback.SendMsgCommandByte(waiting(cmd), cmd, ret, 0, buf);
		ShadowLooper.idleMainLooper();
	}

	/** Delivers the engine's word that no reply to cmd came in time (bTimeout). */
	static void timeout(int cmd) {
		OmCmdCallback.SendMsgCommand(waiting(cmd), cmd, 0, 1);
		ShadowLooper.idleMainLooper();
	}
}
