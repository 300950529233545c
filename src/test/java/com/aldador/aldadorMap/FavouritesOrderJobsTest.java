/*
 * Robolectric tests of reordering in the favourites tab. Folders are made through the object
 * manager, marks are put into them, and the tab is opened from the main toolbar. Rows are then
 * dragged with touch events in move mode, and the order is read again after the tab reopens. drag
 * works only on a laid-out list, so each test asks for an 800dp-tall screen; openManager,
 * newFolder, list, at and names come from ObjectTreeJobsTest.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static com.aldador.aldadorMap.EngineKeepsObjectsTest.pickItem;
import static com.aldador.aldadorMap.ObjectImportScreensTest.putMark;
import static com.aldador.aldadorMap.ObjectTreeJobsTest.*;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.TextRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The favourites tab keeps a dragged mark's and folder's places in the engine's sign list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesOrderJobsTest {

	/** Drags row from of the tab's list by its handle over row to and lets go, as a finger does on the laid-out list. */
	static void drag(SignManageTreeViewActivity2 tab, int from, int to) {
		DragListView lv = tab.listView;
		lv.setSelection(Math.min(from, to)); // scrolled so that both rows show
		ShadowLooper.idleMainLooper();
		// getChildAt counts only visible children, so adapter positions are shifted by
		// getFirstVisiblePosition.
		View handle = lv.getChildAt(from - lv.getFirstVisiblePosition()).findViewById(R.id.imageView_action);
		int[] h = new int[2], l = new int[2];
		handle.getLocationOnScreen(h);
		lv.getLocationOnScreen(l);
		// The touch point is the handle's centre relative to the list: a 40×40 handle at 300,450
		// on a list at 0,200 gives x 320 and y 270.
		float x = h[0] - l[0] + handle.getWidth() / 2f, y = h[1] - l[1] + handle.getHeight() / 2f;
		View over = lv.getChildAt(to - lv.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger moves to the target row's vertical centre; getTop is already relative to the
		// list, so no screen offset is needed.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, over.getTop() + over.getHeight() / 2f, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, over.getTop() + over.getHeight() / 2f, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	@Config(qualifiers = "h800dp") // a phone tall enough to show the list under the tab's buttons
	public void aMarkDraggedToTheTopAndAFolderDraggedAboveAnotherStaySoWhenTheTabOpensAgain() {
		aldadorMapActivity m = main();
		ObjItemMgrPadActivity mgr = openManager();
		newFolder(mgr, "North");
		newFolder(mgr, "South");
		ListView list = list(openManager());
		putMark(2001, 1, "Gate");
		putMark(2002, 1, "Well");
		putMark(2003, 1, "Pier");
		// The folders' ids are read from the manager's rows so that Hill, Bay and Cove go into
		// North and South.
		putMark(2004, ((ListItem) list.getAdapter().getItem(at(list, "North[0]"))).objId, "Hill");
		putMark(2005, ((ListItem) list.getAdapter().getItem(at(list, "South[0]"))).objId, "Bay");
		putMark(2006, ((ListItem) list.getAdapter().getItem(at(list, "South[0]"))).objId, "Cove");
		click(m, R.id.linearLayout_l2); // the main toolbar's favourites button
		SignManageTreeViewActivity2 tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals("Gate|Well|Pier|North|South", names(tab));

		click(tab.btnOperate);
		pickItem(TextRes.get("UTF8_EDIT")); // move mode
		// Pier moves from row 2 to the top, then South at 4 moves above North at 3.
		drag(tab, 2, 0);
		drag(tab, 4, 3);
		assertEquals("Pier|Gate|Well|South|North", names(tab));

		click(m, R.id.linearLayout_l2);
		tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals("Pier|Gate|Well|South|North", names(tab));
		// Tapping South opens it in place, showing Bay and Cove under it before North.
		tapAt(tab.listView, 3);
		assertEquals("Pier|Gate|Well|South|Bay|Cove|North", names(tab));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void aFolderWhoseMarksLieApartDraggedPastAMarkAndThatMarkDraggedBelowItKeepTheirPlacesAndFolders() {
		aldadorMapActivity m = main();
		ObjItemMgrPadActivity mgr = openManager();
		newFolder(mgr, "North");
		ListView list = list(openManager());
		int north = ((ListItem) list.getAdapter().getItem(at(list, "North[0]"))).objId;
		putMark(2001, north, "Hill");
		putMark(2002, 1, "Gate");
		// Gate lies between North's two marks in the engine's list, yet the tab shows North once,
		// first.
		putMark(2003, north, "Cove"); // the engine's list: Hill, Gate, Cove
		click(m, R.id.linearLayout_l2);
		SignManageTreeViewActivity2 tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals("North|Gate", names(tab));

		click(tab.btnOperate);
		pickItem(TextRes.get("UTF8_EDIT"));
		// The first drag puts North below Gate and the second puts Gate back below North, so the
		// order shown ends as it began.
		drag(tab, 0, 1);
		drag(tab, 0, 1);
		assertEquals("North|Gate", names(tab));

		click(m, R.id.linearLayout_l2);
		tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals("North|Gate", names(tab));
		tapAt(tab.listView, 0);
		// Opening North must still show both Hill and Cove inside it, with Gate after the folder.
		assertEquals("North|Hill|Cove|Gate", names(tab));
	}
}
