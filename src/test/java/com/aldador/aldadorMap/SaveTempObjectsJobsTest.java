/*
 * Saves objects through their setting screens and checks what the engine keeps by opening the
 * screens again or listing the favourites folder. Routes, animations, a recorded track, my
 * position and a mark's signature are each set up in EngineStore or produced by a screen, then
 * saved with the screen's OK or save button. The temporary screens show a bracketed temporary
 * marker in the title and an add-to-favourites button until saved. favourites opens a new object
 * manager each time, so its list reflects the engine as it is after the save.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.EngineKeepsObjectsTest.names;
import static com.aldador.aldadorMap.EngineKeepsObjectsTest.pickItem;
import static com.aldador.aldadorMap.EngineKeepsObjectsTest.rowNamed;
import static com.aldador.aldadorMap.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Routes and map animations saved from their screens, and the engine's temporary objects (the recorded track, my position) added to the favourites. */
@RunWith(RobolectricTestRunner.class)
public class SaveTempObjectsJobsTest {
	/** The system source's timer (oCfg.ol is static) outlives the test: stopped, it hands no fix to the next test's main screen. */
	@After
	public void stopLocation() {
		// ol is null when no screen in the test started a location source.
		if (oCfg.ol != null) oCfg.ol.stop();
	}

	/** The text of the TextView of that id in a. */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The favourites' top folder as the object manager lists it. */
	static ListView favourites() {
		return open(ObjItemMgrPadActivity.class, bundle("idObj", 0)).findViewById(R.id.listView_objItem);
	}

	@Test
	public void aRouteSavedFromItsSettingsShowsItsNewNameAndWidthWhenOpenedAgain() {
		main();
		VcObjItem item = new VcObjItem();
		item.idObj = 12;
		item.iType = 11;
		// The item's buffer and own handle match its id, the number under which the route is
		// stored.
		item.lpThis = item.lpObjBuf = 12;
		EngineStore.put("ObjItem:12", item);
		VcMapDirections route = EngineStore.newEmpty(VcMapDirections.class, 3);
		route.strName = utf8("Ring road");
		route.iLineWidth = 4;
		route.iLineAlpha = 80;
		route.iOverlayIdx = 1;
		EngineStore.put("MapDirections:12", route);
		MapRouteSetPadActivity a = open(MapRouteSetPadActivity.class, bundle("idObj", 12));
		type(a, R.id.edit_name, "Ring road east");
		type(a, R.id.edit_lineWidth, "6");
		// Reopening builds a new screen that reads the route back, so its texts come from what the
		// OK button saved.
		click(a, R.id.btn_rOk);
		MapRouteSetPadActivity again = open(MapRouteSetPadActivity.class, bundle("idObj", 12));
		assertEquals("Ring road east", text(again, R.id.edit_name));
		assertEquals("6", text(again, R.id.edit_lineWidth));
	}

	@Test
	public void anAnimationMadeNewInTheObjectManagerIsTemporaryUntilSavedThenListed() {
		main();
		ObjItemMgrPadActivity mgr = open(ObjItemMgrPadActivity.class, bundle("idObj", 0));
		click(mgr, R.id.btn_titleRight);
		pickItem(StringRes.get("创建地图动画"));
		MapScriptSetPadActivity a = openStarted(MapScriptSetPadActivity.class, next(mgr));
		assertFalse(a.isFinishing());
		// While unsaved, the title ends with the temporary marker in brackets.
		assertTrue(text(a, R.id.textView_tTitle), text(a, R.id.textView_tTitle).endsWith("[" + StringRes.get("临时") + "]"));
		// Adds the one command that the reopened editor must hold.
		TextTrackScriptScreensTest.addCommand(a);
		type(a, R.id.edit_name, "Harbour tour");
		click(a, R.id.btn_save);
		ListView kept = favourites();
		// Exactly one object was saved into the favourites, and it carries the typed name.
		assertEquals(1, kept.getAdapter().getCount());
		assertTrue(names(kept), names(kept).startsWith("Harbour tour"));
		int id = ((ListItem) kept.getAdapter().getItem(0)).objId;
		MapScriptSetPadActivity again = open(MapScriptSetPadActivity.class, bundle("idObj", id)); // reopened, it holds its command
		assertEquals(1, again.cmdCount);
		assertEquals(JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO, again.mapScriptCmds[0].iCmdID);
		leave(again); // the editor's commands are the screen's static list, which leaving it clears
	}

	@Test
	public void aRecordedTrackStoppedIsTemporaryThenKeptInTheFavourites() {
		main();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SetGpsInfoActivity gps = open(SetGpsInfoActivity.class, null);
		tapAt(gps.listView, rowNamed(gps.listView, StringRes.get("开始记录轨迹")));
		// Stored between start and stop so that stopping finds a three-point recording under id
		// 212 with a start time.
		TrackScreensTest.storeTrack(212, "", 30.1, 120.1, 30.2, 120.2, 30.3, 120.3); // what the engine recorded
		VcMapTrack rec = EngineStore.get("MapTrack:212");
		rec.iTime0 = 1700000000;
		EngineStore.put("MapTrack:212", rec);
		tapAt(gps.listView, rowNamed(gps.listView, StringRes.get("停止记录轨迹并保存")));
		MapTrackSetActivity a = openStarted(MapTrackSetActivity.class, next(gps));
		assertTrue(text(a, R.id.title), text(a, R.id.title).endsWith("[" + StringRes.get("临时") + "]"));
		assertEquals(StringRes.get("添加到收藏夹"), text(a, R.id.btn_rOk));
		String name = text(a, R.id.edit_name);
		// The name field is filled from the recording time, so it must not be empty.
		assertFalse("a recording is named after its time", name.isEmpty());
		click(a, R.id.btn_rOk);
		ListView kept = favourites();
		assertEquals(1, kept.getAdapter().getCount());
		assertTrue(names(kept), names(kept).startsWith(name));
		int id = ((ListItem) kept.getAdapter().getItem(0)).objId;
		MapTrackSetActivity again = open(MapTrackSetActivity.class, bundle("idObj", id));
		// Reopened by id after saving, the title has no temporary marker.
		assertEquals(StringRes.get("轨迹设置"), text(again, R.id.title));
	}

	@Test
	public void hereICollectingMyPositionKeepsItAsAMarkOfTheFavourites() throws InterruptedException {
		// mainWithFix returns {lng, lat}, so me[1] is the latitude and me[0] the longitude.
		double[] me = RoutePointsTest.mainWithFix();
		HereIActivity here = open(HereIActivity.class, null);
		tapAt(here.listView, rowNamed(here.listView, StringRes.get("收藏我的位置")));
		MapMarkSetPadActivity a = openStarted(MapMarkSetPadActivity.class, next(here));
		assertFalse(a.isFinishing());
		assertEquals(StringRes.get("添加到收藏夹"), text(a, R.id.btn_rOk));
		String name = text(a, R.id.edit_name);
		assertTrue(name, name.startsWith(StringRes.get("我的位置")));
		click(a, R.id.btn_rOk);
		ListView kept = favourites();
		assertEquals(1, kept.getAdapter().getCount());
		assertTrue(names(kept), names(kept).startsWith(name));
		VcMapSign mark = JNIOMapSrv.GetObjMapSign(((ListItem) kept.getAdapter().getItem(0)).objId, false);
		// One pixel of the map in degrees at the current zoom; at zoom 10, 256 << 10 is 262144 and
		// 360 / 262144 is about 0.00137 degrees.
		double pixel = 360.0 / (256 << AppContext.mainActivity.getZoom()); // the map pixel the screen placed it by
		assertEquals(me[1], mark.mp.lat, pixel);
		assertEquals(me[0], mark.mp.lng, pixel);
	}

	@Test
	public void aMarksSignatureDeletedStaysDeletedWhenTheMarkIsOpenedAgain() {
		VcMapSign sign = MarksSignsScreensTest.putMark(5, "Gate");
		// A non-zero device id makes the screen show the delete-signature row.
		sign.idMac = 99; // signed by a device, as the engine keeps it
		EngineStore.put("MapSign:5", sign);
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 5));
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout_delSignature).getVisibility());
		click(a, R.id.btn_delSignature);
		ok();
		MapMarkSetActivity again = open(MapMarkSetActivity.class, bundle("idObj", 5));
		// Reopened after deleting, the delete row is gone and the signature row is invisible, so
		// the deletion was saved.
		assertEquals(View.GONE, again.findViewById(R.id.linearLayout_delSignature).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.linearLayout_showSignature).getVisibility());
	}
}
