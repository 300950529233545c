/*
 * Builds the main screen through the ScreenTests helpers and checks its bottom tabs, edit mode,
 * zoom, route search and mark bubble. main builds the screen, click taps, next gives the Intent
 * the screen started, and openStarted opens that Intent's screen. The settings and engine values
 * are read through static members, so the zoom checks compare against the level read at the start.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.ScreenTests.click;
import static com.aldador.aldadorMap.ScreenTests.main;
import static com.aldador.aldadorMap.ScreenTests.next;
import static com.aldador.aldadorMap.ScreenTests.openStarted;
import static com.aldador.aldadorMap.ScreenTests.row;
import static com.aldador.aldadorMap.ScreenTests.utf8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen from the start: its bottom tabs, edit mode, zoom, route search and the mark bubble's search. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** The system source's timer (oCfg.ol is static) outlives the test: stopped, it hands no fix to the next test's main screen. */
	@org.junit.After
	public void stopLocation() {
		if (oCfg.ol != null) oCfg.ol.stop();
	}


	@Test
	public void bottomTabsAskForPrivacyFirstThenOpenTheirScreensAndEdit() {
		aldadorMapActivity m = main();
		click(m, R.id.linearLayout_hereI);
		// The first tab tap opens the privacy screen, marked as a first show, instead of the tab's
		// own screen.
		Intent privacy = next(m);
		assertTrue(privacy.getBooleanExtra("bPermFirstShow", false));
		PermPrivacyActivity p = openStarted(PermPrivacyActivity.class, privacy);
		// Finds the row whose itemId is 32 and taps its right icon to agree. The scan has no
		// bound, so a list without that row fails with an index error.
		int agree = 0;
		while (p.items.get(agree).itemId != 32) agree++;
		click(row(p.listView, agree).findViewById(ResourceIds.ITEM_RIGHT_ICON));

		click(m, R.id.linearLayout_favorite);
		assertEquals(ObjItemMgrPadActivity.class.getName(), next(m).getComponent().getClassName());
		click(m, R.id.linearLayout_hereI);
		assertEquals(HereIActivity.class.getName(), next(m).getComponent().getClassName());
		click(m, R.id.linearLayout_more);
		assertEquals(MoreActivity.class.getName(), next(m).getComponent().getClassName());

		// Edit mode switches the title bar type. The track tool sets down-mode 4 and hides the
		// drawing tip, and a new edit after closing resets the mode to 0 and shows the tip again.
		click(m, R.id.linearLayout_edit);
		assertEquals(0x100000, MyStaMem.nMainTitlebarType);
		click(m, R.id.btn_signEditTrack); // draw a line
		assertEquals(4, m.iInSetDownMode);
		assertEquals(View.GONE, m.textView_tipForDrawSign.getVisibility());
		click(m, R.id.btn_signEditClose);
		click(m, R.id.linearLayout_edit); // a new edit starts with no tool and shows the tip
		assertEquals(0, m.iInSetDownMode);
		assertEquals(View.VISIBLE, m.textView_tipForDrawSign.getVisibility());
	}

	@Test
	public void zoomButtonsChangeTheLevelByOne() {
		aldadorMapActivity m = main();
		// The starting level depends on the current state, so the checks are relative: one step in
		// and two steps out end one below it.
		int level = m.getMapLevel();
		click(m.zoomInButton);
		assertEquals(level + 1, m.getMapLevel());
		click(m.zoomOutButton);
		click(m.zoomOutButton);
		assertEquals(level - 1, m.getMapLevel());
	}

	@Test
	public void routeSearchHandsTheEngineItsEndsAndMode() throws InterruptedException {
		// Gives the main screen a GPS fix; me holds my location's two coordinates, which the
		// engine receives in reversed order.
		double[] me = RoutePointsTest.mainWithFix();

		SearchRoute r = Robolectric.buildActivity(SearchRoute.class).setup().get();
		click(r.walkButton);
		click(r.selectEndButton);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // my location
		ShadowLooper.idleMainLooper();
		// No start was chosen and the end is my location, so both ends equal it, and walking mode
		// reaches the engine as 4.
		click(r.searchButton);
		Object[] sent = EngineStore.get("Sent:GetMapDirections");
		assertArrayEquals(new double[] { me[1], me[0] }, (double[]) sent[0], 1e-9);
		assertArrayEquals(new double[] { me[1], me[0] }, (double[]) sent[1], 1e-9);
		assertEquals(4, sent[2]);
	}

	@Test
	public void markBubbleSearchesAroundTheMark() {
		aldadorMapActivity m = main();
		VcMapSign sign = new VcMapSign();
		sign.idObj = 5;
		sign.strName = utf8("Gate");
		sign.mp = new VcMapPoint();
		sign.mp.lng = 116.4;
		sign.mp.lat = 39.9;
		EngineStore.put("MapSign:5", sign);
		m.markPreview.showMarkPreview(5); // the engine shows the bubble of a tapped mark
		click(m.markPreview.imageView_srhClass);
		openStarted(SearchPosiActivity.class, next(m));
		// Once the search screen opens, AppContext holds the mark's pixel position at the current
		// map level, truncated to int.
		VcPoint64 px = EngineGeo.latLngToPixel(39.9, 116.4, m.getMapLevel());
		assertEquals((int) px.x, AppContext.x);
		assertEquals((int) px.y, AppContext.y);
	}

	@Test
	public void markBubbleOpensTheMarksEditor() {
		aldadorMapActivity m = main();
		MarksSignsScreensTest.putMark(5, "Gate");
		m.markPreview.showMarkPreview(5); // the engine shows the bubble of a tapped mark
		click(m.markPreview.linearLayout_markInfo);
		// The editor opens with the mark's name filled in and stays open.
		MapMarkSetActivity s = openStarted(MapMarkSetActivity.class, next(m));
		assertEquals("Gate", s.nameEdit.getText().toString());
		assertFalse(s.isFinishing());
	}
}
