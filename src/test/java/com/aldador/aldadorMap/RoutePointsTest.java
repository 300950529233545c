package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.answer;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.asked;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.putMark;
import static com.aldador.aldadorMap.ScreenTests.bundle;
import static com.aldador.aldadorMap.ScreenTests.click;
import static com.aldador.aldadorMap.ScreenTests.main;
import static com.aldador.aldadorMap.ScreenTests.open;
import static com.aldador.aldadorMap.ScreenTests.openStarted;
import static com.aldador.aldadorMap.ScreenTests.tapAt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Route points taken from marks, from a mark's screen and from SearchRoute's favourites. */
@RunWith(RobolectricTestRunner.class)
public class RoutePointsTest {
	/** The system source's timer (oCfg.ol is static) outlives the test: stopped, it hands no fix to the next test's main screen. */
	@org.junit.After
	public void stopLocation() {
		if (oCfg.ol != null) oCfg.ol.stop();
	}

	/** Starts the main screen, gives it a GPS fix; my location as the engine holds it ({lng, lat}). */
	static double[] mainWithFix() throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		aldadorMapActivity m = main();
		click(m.locateButton);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		double[] me = new double[2];
		for (int i = 0; i < 30 && !JNIOMapLib.GetMeSta(me, null); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		return me;
	}

	/** A mark of the favourites at lat, lng. */
	static void mark(int id, String name, double lat, double lng) {
		VcMapSign sign = putMark(id, name);
		sign.mp.lat = lat;
		sign.mp.lng = lng;
		EngineStore.put("MapSign:" + id, sign);
		VcObjItem item = EngineStore.get("ObjItem:" + id);
		item.lpObjBuf = id;
		EngineStore.put("ObjItem:" + id, item);
	}

	/** The start and end ({lat, lng}) of the route the engine was asked for. */
	static void assertRouteAsked(double[] start, double[] end) {
		Object[] sent = EngineStore.get("Sent:GetMapDirections");
		assertNotNull("no route asked", sent);
		assertArrayEquals(start, (double[]) sent[0], 1e-9);
		assertArrayEquals(end, (double[]) sent[1], 1e-9);
	}

	@Test
	public void marksSetFromTheirScreensAreTheRoutesEnds() throws InterruptedException {
		double[] me = mainWithFix();
		mark(5, "Gate", 39.91, 116.39);
		mark(6, "Well", 39.95, 116.45);
		click(open(MapMarkSetActivity.class, bundle("idObj", 6)).setRouteEndButton);
		assertRouteAsked(new double[] { me[1], me[0] }, new double[] { 39.95, 116.45 }); // no start yet: my location
		click(open(MapMarkSetActivity.class, bundle("idObj", 5)).setRouteBeginButton);
		click(open(MapMarkSetActivity.class, bundle("idObj", 6)).setRouteEndButton);
		assertRouteAsked(new double[] { 39.91, 116.39 }, new double[] { 39.95, 116.45 });
	}

	@Test
	public void markPickedFromFavouritesIsSearchRoutesEnd() throws InterruptedException {
		double[] me = mainWithFix();
		mark(6, "Well", 39.95, 116.45);
		EngineStore.put("ObjChildren:1", new int[] { 6 }); // in the favourites folder
		SearchRoute r = Robolectric.buildActivity(SearchRoute.class).setup().get();
		click(r.selectEndButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from favourites
		ShadowLooper.idleMainLooper();
		IntentForResult asked = asked(r, MapObjSelActivity.class);
		MapObjSelActivity pick = openStarted(MapObjSelActivity.class, asked.intent);
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		tapAt(pick.listView, 1);
		click(pick.confirmButton);
		answer(r, asked, pick);
		click(r.searchButton);
		assertRouteAsked(new double[] { me[1], me[0] }, new double[] { 39.95, 116.45 });
	}
}
