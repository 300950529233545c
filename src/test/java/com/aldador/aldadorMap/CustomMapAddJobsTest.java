/*
 * Goes from the map menu through the custom map picker to its manager. The manager's right title
 * button starts an editor, and the test returns a map named there. The engine then holds the new
 * map under id 2, and the manager lists it after the map registered first.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.MapDisplayScreensTest.giveBack;
import static com.aldador.aldadorMap.MapDisplayScreensTest.tap;
import static com.aldador.aldadorMap.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a custom map from its manager: the editor starts from the engine's blank config. */
@RunWith(RobolectricTestRunner.class)
public class CustomMapAddJobsTest {

	@Test
	public void customMapAddedFromTheManagerIsKeptAndListedBesideTopo() {
		ChooseMapPadActivity menu = MapDisplayScreensTest.mapMenu();
		VcCustomMap topo = new VcCustomMap();
		topo.idMap = 1;
		topo.strName = utf8("Topo");
		// A map with id 1 is registered before the manager opens. The added map therefore gets id
		// 2, and the list must show two rows, this one first.
		JNIOMapSrv.SetCustomMapCfg(topo, true);
		tap(menu.listView, StringRes.translate("自定义地图"));
		CusMapSelPadActivity pad = openStarted(CusMapSelPadActivity.class, next(menu));
		tap(pad.listView, StringRes.getString("自定义地图管理"));
		CusMapMgrActivity mgr = openStarted(CusMapMgrActivity.class, next(pad));
		click(mgr.topBar.btnRight);
		// This is the editor the right title button started. Its result is built by naming the map
		// and handed back to the manager as a finished editor would.
		Intent started = next(mgr);
		giveBack(mgr, started, MapDisplayScreensTest.nameMap(started, "Lakes"));
		assertEquals("Lakes", EngineStore.utf8(JNIOMapSrv.GetCustomMapCfg(2).strName));
		assertEquals(2, mgr.items.size());
		assertTrue(rows(mgr.listView), texts(row(mgr.listView, 0)).contains("Topo") && texts(row(mgr.listView, 1)).contains("Lakes"));
	}
}
