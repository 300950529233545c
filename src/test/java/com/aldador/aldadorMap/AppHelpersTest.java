/*
 * Checks the app's shared helpers on plain Robolectric activities: AppSettings values surviving a
 * reset and reload, ActivityNav starting screens for a result and passing results back down, the
 * text, number and confirm dialogs, and the ResourceIds and DrawableIds tables. Dialog buttons are
 * tapped through click, which idles the main looper so the callbacks the dialog queues have run
 * before the assertions read the collected values.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The app's shared helpers in com.aldador.aldadorMap: settings, navigation, input dialogs, id tables. */
@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {
	@Test
	public void settingsSetAreGotBackAfterAReload() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The setters store the values; the fields are then reset by hand so that load must
		// restore them from SharedPreferences, not from memory.
		AppSettings.setAccuracy(2.5);
		AppSettings.setAskAgain(true);
		AppSettings.setBtKeyNext(7);
		AppSettings.saveFavGroupId(12);
		AppSettings.putString(a, "lastUser", "zhang");
		// the next start: fields at their defaults, then read back from SharedPreferences
		AppSettings.accuracyValue = 0;
		AppSettings.askAgain = false;
		AppSettings.btKeyNext = null;
		AppSettings.favGroupId = 0;
		AppSettings.load(RuntimeEnvironment.getApplication());
		assertEquals(2.5, AppSettings.accuracyValue, 0);
		assertTrue(AppSettings.askAgain);
		assertEquals(Integer.valueOf(7), AppSettings.btKeyNext);
		assertEquals(12, AppSettings.favGroupId);
		assertEquals("zhang", AppSettings.getString(a, "lastUser", null));
		// After removal, getString returns whatever default the caller passes.
		AppSettings.removeConfig(a, "lastUser");
		assertEquals("-", AppSettings.getString(a, "lastUser", "-"));
	}

	@Test
	public void navigationStartsTheScreenWithItsExtrasAndHandsBackTheResult() {
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle extras = new Bundle();
		extras.putInt("idObj", 42);
		// The screen is started for a result with request code 7, carrying the extras unchanged.
		ActivityNav.startSubActivity(parent, TelListActivity.class, 7, extras);
		IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals(TelListActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(42, started.intent.getIntExtra("idObj", 0));

		Activity child = Robolectric.buildActivity(Activity.class, started.intent).setup().get();
		// returnObjId finishes the child with RESULT_OK and puts 5 under idObj and 2 under
		// idGroup.
		ActivityNav.returnObjId(child, 5, 2);
		assertTrue(child.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		Bundle back = ActivityNav.getResultBundle(Activity.RESULT_OK, shadowOf(child).getResultIntent());
		assertEquals(5, back.getInt("idObj"));
		assertEquals(2, back.getInt("idGroup"));
		assertNull("a cancelled result hands nothing back", ActivityNav.getResultBundle(Activity.RESULT_CANCELED, shadowOf(child).getResultIntent()));
		// preHandleResult returns -1 and leaves the parent open for an ordinary result, leaving it
		// to the screen.
		assertEquals("an ordinary result is left to the screen", -1, ActivityNav.preHandleResult(parent, 7, Activity.RESULT_OK, shadowOf(child).getResultIntent()));
		assertFalse(parent.isFinishing());
	}

	@Test
	public void backToMapClosesEachScreenOnTheWay() {
		Activity middle = Robolectric.buildActivity(Activity.class).setup().get();
		Activity top = Robolectric.buildActivity(Activity.class).setup().get();
		// backToMap finishes the top screen with a result code that tells the screens below to
		// close.
		ActivityNav.backToMap(top, null);
		assertTrue(top.isFinishing());
		int code = shadowOf(top).getResultCode();
		// handleActivityResult returns 0 for that code, finishes the middle screen and passes the
		// same code on, so each screen closes in turn.
		assertEquals(0, ActivityNav.handleActivityResult(middle, 1, code, shadowOf(top).getResultIntent()));
		assertTrue("the screen below closes too", middle.isFinishing());
		assertEquals(code, shadowOf(middle).getResultCode());
	}

	@Test
	public void inputDialogHandsTheTextEnteredToItsCallback() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> got = new ArrayList<>();
		// The input is prefilled with "old"; the positive button hands the edited text to the
		// callback.
		AlertDialog dlg = InputDialog.showInput(a, got::add, "名称", "输入名称", "old", null, null, 0);
		assertTrue(dlg.isShowing());
		EditText edit = (EditText) shadowOf(dlg).getView();
		assertEquals("old", edit.getText().toString());
		edit.setText("new name");
		click(dlg, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("new name"), got);

		List<Integer> nums = new ArrayList<>();
		AlertDialog num = InputDialog.showNumberInput(a, 3, nums::add, "数量", false);
		((EditText) shadowOf(num).getView()).setText(" 15 ");
		click(num, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(15), nums);
		num = InputDialog.showNumberInput(a, 3, nums::add, "数量", false);
		((EditText) shadowOf(num).getView()).setText("");
		click(num, DialogInterface.BUTTON_POSITIVE);
		assertEquals("an empty number is refused", 1, nums.size());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmDialogCallsBackOnOkOnly() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> clicks = new ArrayList<>();
		DialogUtil.showConfirm(a, "删除", "确定删除?", (d, w) -> clicks.add(w));
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定删除?", shadowOf(dlg).getMessage().toString());
		// The negative button calls nothing; the positive one calls back with BUTTON_POSITIVE,
		// also when the title is null.
		click(dlg, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(clicks.isEmpty());
		DialogUtil.showConfirm(a, null, "again", (d, w) -> clicks.add(w));
		click(((AlertDialog) ShadowAlertDialog.getLatestDialog()), DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
	}

	@Test
	public void idTablesHoldIdsOfTheKindTheyName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Object[] t : new Object[][] { { ResourceIds.class, "id" }, { DrawableIds.class, "drawable" } }) {
			for (Field f : ((Class<?>) t[0]).getFields()) {
				// Only int fields are checked; each must be a resource of the kind given with its
				// table, and getResourceTypeName throws for an unknown id.
				if (f.getType() != int.class)
					continue;
				int id = f.getInt(null);
				assertEquals(f.getName(), t[1], res.getResourceTypeName(id));
			}
		}
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	static void click(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		// Without this idle the collecting lists would still be empty when the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
