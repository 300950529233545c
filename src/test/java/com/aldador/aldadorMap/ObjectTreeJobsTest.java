package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.EngineKeepsObjectsTest.pickItem;
import static com.aldador.aldadorMap.EngineKeepsObjectsTest.rowNamed;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.TextRes;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The object manager and the favourites tab: moves, show states, loading and deletes that the engine's stand-in keeps. */
@RunWith(RobolectricTestRunner.class)
public class ObjectTreeJobsTest {

	/** Scrolls row pos of the list to the top and holds a finger on it until it counts as a long press. */
	static void longPress(ListView lv, int pos) {
		lv.setSelection(pos);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + Math.min(row.getHeight(), lv.getHeight()) / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Picks entry s of the menu that popped up last (a context menu). */
	static void pickPopup(String s) {
		List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
		ListView lv = find(windows.get(windows.size() - 1), ListView.class);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (s.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
				tapAt(lv, i);
				return;
			}
		throw new AssertionError("no entry " + s);
	}

	/** The names of the favourites tab's rows. */
	static String names(SignManageTreeViewActivity2 tab) {
		return tab.treeRoot.children.stream().map(n -> n.name).collect(java.util.stream.Collectors.joining("|"));
	}

	/** The object manager, opened as the bottom bar opens it (the selected object's id: none). */
	static ObjItemMgrPadActivity openManager() {
		return open(ObjItemMgrPadActivity.class, bundle("idObj", 0));
	}

	/** The object manager's list. */
	static ListView list(ObjItemMgrPadActivity mgr) {
		return mgr.findViewById(R.id.listView_objItem);
	}

	/** A new folder made with the object manager's menu. */
	static void newFolder(ObjItemMgrPadActivity mgr, String name) {
		click(mgr, R.id.btn_titleRight);
		pickItem(StringRes.getInDomain("奥维对象", "新建文件夹"));
		type(name);
	}

	/** The rows' names, without the ids that a debug build adds. */
	static String names(ListView lv) {
		return EngineKeepsObjectsTest.names(lv).replaceAll("\\[lid:\\d+,id:\\d+\\]", "");
	}

	/** The position of the row named s. */
	static int at(ListView lv, String s) {
		return java.util.Arrays.asList(names(lv).split("\\|")).indexOf(s);
	}

	/** The show state that row named s of the list read from the engine. */
	static int shown(ListView lv, String s) {
		return ((ListItem) lv.getAdapter().getItem(at(lv, s))).showState;
	}

	@Test
	public void managerMovesATrackHidesAndShowsByItsEyeAndUnloadsAndLoadsAFolder() {
		main();
		newFolder(openManager(), "Trips");
		ObjectImportScreensTest.putTrack(2001, 1, "Canal", 3);
		ObjectImportScreensTest.putMark(2002, 1, "Zeta");
		ObjectImportScreensTest.putMark(2003, 1, "Alpha");
		ObjItemMgrPadActivity mgr = openManager();
		ListView list = list(mgr);
		assertEquals("Trips[0]|Canal|Zeta|Alpha|", names(list));

		// move the track into Trips: edit mode, check it, the move button and the folder picker (request 2)
		click(mgr, R.id.btn_titleRight);
		pickItem(StringRes.get("编辑"));
		tapAt(list, at(list, "Canal"));
		click(mgr, R.id.btn_toolbarMiddle3);
		IntentForResult asked = shadowOf(mgr).getNextStartedActivityForResult();
		assertEquals(2, asked.requestCode);
		MapGroupSelActivity sel = openStarted(MapGroupSelActivity.class, asked.intent);
		ListView tree = sel.findViewById(R.id.listView_l);
		tapAt(tree, rowNamed(tree, "Trips"));
		click(sel, R.id.btn_titleRight);
		shadowOf(mgr).receiveResult(asked.intent, Activity.RESULT_OK, resultIntent(sel));
		list = list(openManager());
		assertEquals("Trips[1]|Zeta|Alpha|", names(list));
		tapAt(list, 0);
		assertEquals("Canal|", names(list));

		// sort the favourites folder by name (a VIP job: the test's own call makes the account VIP)
		ShadowJNIOMapSrv.setVipLevel(1);
		mgr = openManager();
		click(mgr, R.id.btn_titleRight);
		pickItem(StringRes.get("编辑"));
		click(mgr, R.id.btn_toolbarMiddle5);
		pickItem(StringRes.format("%s(A-Z)", StringRes.get("按名称排序")));
		ok();
		assertEquals("Alpha|Trips[1]|Zeta|", names(list(openManager())));

		// Zeta's eye hides it, and the favourites folder's eye in the breadcrumb reads partly shown; a second tap shows it again
		list = list(openManager());
		assertEquals(1, shown(list, "Zeta"));
		click(row(list, at(list, "Zeta")).findViewById(R.id.linearLayout_del));
		mgr = openManager();
		list = list(mgr);
		assertEquals(0, shown(list, "Zeta"));
		assertEquals(1, shown(list, "Alpha"));
		ImageView eye = find(mgr.findViewById(R.id.linearLayout_naviBar), ImageView.class);
		assertEquals(R.drawable.eye_open_some, shadowOf(eye.getBackground()).getCreatedFromResId());
		click(row(list, at(list, "Zeta")).findViewById(R.id.linearLayout_del));
		assertEquals(1, shown(list(openManager()), "Zeta"));

		// unload Trips from its long-press menu; tapping it then offers to load it, and once loaded it opens
		list = list(openManager());
		longPress(list, at(list, "Trips[1]"));
		pickItem(StringRes.get("卸载"));
		tapAt(list, at(list, "Trips[1]"));
		assertTrue(message(), message().startsWith(StringRes.getInDomain("奥维对象", "文件夹未加载")));
		ok();
		tapAt(list, at(list, "Trips[1]"));
		assertEquals("Canal|", names(list));
	}

	@Test
	public void favouritesTabDeletesAMarkAndHidesOneAsTheEngineKeepsThem() {
		aldadorMapActivity m = main();
		ObjItemMgrPadActivity mgr = openManager();
		newFolder(mgr, "Trips");
		int trips = ((ListItem) list(mgr).getAdapter().getItem(0)).objId;
		ObjectImportScreensTest.putMark(2001, trips, "Gate");
		ObjectImportScreensTest.putMark(2002, trips, "Well");
		click(m, R.id.linearLayout_l2); // the main toolbar's favourites button
		SignManageTreeViewActivity2 tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals("Trips", names(tab));
		tapAt(tab.listView, 0);
		assertEquals("Trips|Gate|Well", names(tab));
		longPress(tab.listView, 1);
		pickPopup(TextRes.get("UTF8_DELETE"));
		ok();
		assertEquals("Trips|Well", names(tab));
		longPress(tab.listView, 1);
		pickPopup(TextRes.get("UTF8_HIDE"));

		click(m, R.id.linearLayout_l2);
		tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals(SignTypeNames.getTypeName(7) + "(1)", tab.titleView.getText().toString()); // shown, one mark
		tapAt(tab.listView, 0);
		assertEquals("Trips|Well", names(tab));
		assertTrue(tab.treeRoot.getChild(1).hidden);
	}

	@Test
	public void favouritesTabDeletesAFolderWhoseMarksAreNotNeighbours() {
		aldadorMapActivity m = main();
		ObjItemMgrPadActivity mgr = openManager();
		newFolder(mgr, "Trips");
		int trips = ((ListItem) list(mgr).getAdapter().getItem(0)).objId;
		int top = ShadowJNIOMapSrv.folderNamed("");
		ObjectImportScreensTest.putMark(2001, trips, "Gate");
		ObjectImportScreensTest.putMark(2002, top, "Mill");
		ObjectImportScreensTest.putMark(2003, trips, "Well");
		ObjectImportScreensTest.putMark(2004, top, "Pond");
		click(m, R.id.linearLayout_l2);
		SignManageTreeViewActivity2 tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals("Trips|Mill|Pond", names(tab));
		longPress(tab.listView, 0);
		pickPopup(TextRes.getPrefix("UTF8_DELETE") + TextRes.getSuffix("UTF8_GROUP"));
		ok();
		assertEquals("Mill|Pond", names(tab));
		assertTrue(JNIOMapSrv.GetObjMapSign(2003, true) == null);
		assertTrue(JNIOMapSrv.GetObjMapSign(2004, true) != null);
	}
}
