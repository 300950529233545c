/*
 * Walks the first screen as a user on a 360 by 740 dp phone would, with native graphics so views
 * are really measured and laid out. Each control is touched through its window with a down and an
 * up event, and the touch helper fails on any control that is hidden, zero-sized, outside the
 * window or not pressed by the touch. Screens a touch starts are taken from the starting activity
 * and built with openStarted, and list rows are scrolled and laid out before they are touched. The
 * location source is stopped after each test.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.ScreenTests.main;
import static com.aldador.aldadorMap.ScreenTests.next;
import static com.aldador.aldadorMap.ScreenTests.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A phone of 360 by 740 dp: each way in from the first screen is touched where it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {
	@After
	public void stopLocation() {
		// The location source is stopped only when one exists, so it does not keep running after
		// the test.
		if (oCfg.ol != null) oCfg.ol.stop();
	}

	@Test
	public void theFirstScreensControlsAreShownAndTakeATouch() {
		aldadorMapActivity m = main();
		touch(m, m.findViewById(R.id.linearLayout_hereI));
		PermPrivacyActivity p = openStarted(PermPrivacyActivity.class, next(m));
		// The row is found by its item id, 32, not by a fixed position, then scrolled into view so
		// shownRow can reach it.
		int agree = 0;
		while (p.items.get(agree).itemId != 32) agree++;
		p.listView.setSelection(agree);
		touch(p, shownRow(p.listView, agree).findViewById(ResourceIds.ITEM_RIGHT_ICON));

		touch(m, m.findViewById(R.id.linearLayout_favorite));
		ObjItemMgrPadActivity fav = openStarted(ObjItemMgrPadActivity.class, next(m));
		touch(fav, fav.findViewById(R.id.btn_titleRight)); // the menu: edit, then delete with nothing chosen
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The edit entry is found by its text; its row is touched through the dialog's own window,
		// not the activity's.
		int edit = 0;
		while (!"编辑".equals(menu.getListView().getItemAtPosition(edit))) edit++;
		touch(menu.getWindow().getDecorView(), shownRow(menu.getListView(), edit));
		// In edit mode with nothing checked, this toolbar button must answer with a toast.
		touch(fav, fav.findViewById(R.id.btn_toolbarMiddle4));
		assertEquals("您没有选择任何条目", ShadowToast.getTextOfLatestToast());
		touch(fav, fav.findViewById(R.id.btn_titleLeft));
		assertTrue(fav.isFinishing());
		touch(m, m.findViewById(R.id.linearLayout_hereI));
		HereIActivity here = openStarted(HereIActivity.class, next(m));
		// The row with id 10 is looked up the same way; touching it must answer with a toast
		// asking to log in.
		int history = 0;
		while (here.items.get(history).id != 10) history++;
		touch(here, shownRow(here.listView, history));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		touch(here, here.findViewById(R.id.btn_titleLeft));
		assertTrue(here.isFinishing());
		touch(m, m.findViewById(R.id.linearLayout_more));
		// For these two buttons only the class of the started screen is checked; the screens are
		// not opened.
		assertEquals(MoreActivity.class.getName(), next(m).getComponent().getClassName());
		touch(m, m.findViewById(R.id.linearLayout_l2));
		assertEquals(SignManageTreeViewActivity2.class.getName(), next(m).getComponent().getClassName());

		// The level is read around each zoom button, so each must move exactly one level and the
		// pair must return to the start.
		int level = m.getMapLevel();
		touch(m, m.zoomInButton);
		assertEquals(level + 1, m.getMapLevel());
		touch(m, m.zoomOutButton);
		assertEquals(level, m.getMapLevel());

		// The edit bar opens first; its track button sets mode 4, and the measure button asks
		// through a dialog whose first row sets mode 2.
		touch(m, m.findViewById(R.id.linearLayout_edit));
		touch(m, m.findViewById(R.id.btn_signEditTrack));
		assertEquals(4, m.iInSetDownMode);
		touch(m, m.findViewById(R.id.btn_signEditMeasure));
		AlertDialog survey = ShadowAlertDialog.getLatestAlertDialog();
		touch(survey.getWindow().getDecorView(), shownRow(survey.getListView(), 0));
		assertEquals(2, m.iInSetDownMode);
		touch(m, m.findViewById(R.id.btn_signEditClose));
		// Closing must take the edit bar out of layout: GONE, not INVISIBLE.
		assertEquals(View.GONE, m.findViewById(R.id.layout_signEdit).getVisibility());
	}

	/** The row of the list at position as it shows on the screen. */
	static View shownRow(ListView list, int position) {
		// Idling lets a pending setSelection lay out first; a ListView holds views only for shown
		// rows, so the child index is the position minus the first shown position.
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void touch(Activity a, View v) {
		touch(a.getWindow().getDecorView(), v);
	}

	/** Touches v in the middle, as a finger does: v must show, not be 0 px, lie in the window and get the touch. */
	static void touch(View window, View v) {
		ShadowLooper.idleMainLooper();
		// The resource entry name makes failures readable; a view with no id falls back to
		// toString.
		String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
		assertTrue(name + " does not show", v.isShown());
		assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		Rect place = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
		// The view's rectangle in window coordinates must lie wholly inside the window, so a
		// control pushed partly off the screen fails here.
		assertTrue(name + " at " + place + " is off the screen", new Rect(0, 0, window.getWidth(), window.getHeight()).contains(place));
		float x = place.exactCenterX(), y = place.exactCenterY();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waiting one ms past the tap timeout lets the view enter the pressed state, which shows
		// the down event reached v and not a view over it.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + 1, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(name + " is not reached by a touch", v.isPressed());
		// The up event keeps the down time so both belong to one gesture; the idle after it runs
		// the click.
		window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
