package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Location: the locate button starts the source the settings choose; a GPS fix reaches the map screen and the engine. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	/** The system source's timer (oCfg.ol is static) outlives the test: stopped, it hands no fix to the next test's main screen. */
	@org.junit.After
	public void stopLocation() {
		if (oCfg.ol != null) oCfg.ol.stop();
	}

	@Test
	public void gpsFixReachesMyLocation() throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<aldadorMapActivity> screen = Robolectric.buildActivity(aldadorMapActivity.class).setup();
		aldadorMapActivity activity = screen.get();
		assertEquals(0, AppSettings.locModule); // the system's GPS by default
		activity.findViewById(R.id.btn_locate).performClick();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setAltitude(50);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// OLocation hands the last GPS fix on every second
		double[] me = new double[2];
		int[] info = new int[1];
		for (int i = 0; i < 30 && !JNIOMapLib.GetMeSta(me, info); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}

		VcLatLng onMap = new VcLatLng(39.9, 116.4);
		JNIOCommon.RealLlToGoogleL(onMap);
		assertArrayEquals(new double[] { onMap.lng, onMap.lat }, me, 1e-9);
		assertEquals(fix.getTime() / 1000, info[0]);
		LocationInfo shown = activity.getMyLocation();
		assertEquals(39.9, shown.lat, 1e-9);
		assertEquals(116.4, shown.lng, 1e-9);
		assertEquals(50, shown.alti, 1e-9);
		assertTrue(activity.followLocation);
		screen.destroy(); // closing the map screen stops the source
	}
}
