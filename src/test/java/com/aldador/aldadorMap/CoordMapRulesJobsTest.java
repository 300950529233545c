package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.StringRes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs that rest on the engine's rules and lists: my position, the common coordinate systems, a custom map's port. */
@RunWith(RobolectricTestRunner.class)
public class CoordMapRulesJobsTest {
	/** The location source's timer (oCfg.ol is static) outlives the test. */
	@After
	public void stopLocation() {
		if (oCfg.ol != null) oCfg.ol.stop();
	}

	@Test
	public void currentPositionAfterAFixIsTheFix() throws InterruptedException {
		RoutePointsTest.mainWithFix(); // a GPS fix at 39.9, 116.4
		SearchPosiActivity search = open(SearchPosiActivity.class, null);
		click(search.latLngView);
		GetLatLngActivity a = openStarted(GetLatLngActivity.class, next(search));
		ListView list = a.listView;
		clickRow(list, rowTitled(list, StringRes.get("经度")));
		type("100");
		click(row(list, rowTitled(list, StringRes.get("获取当前位置"))).findViewById(R.id.item_button));
		click(a.titleBar.okButton);
		Bundle r = result(a);
		assertEquals(116.4, r.getDouble("lng"), 1e-7);
		assertEquals(39.9, r.getDouble("lat"), 1e-7);
		assertFalse(r.getBoolean("bOffset")); // a real (WGS84) position
	}

	/** The row of the projection tree named name, from row from on. */
	static int node(PrjSysSetActivity a, String name, int from) {
		for (int i = from; i < a.displayList.size(); i++) if (((SettingItem) a.displayList.get(i)).name.equals(name)) return i;
		throw new AssertionError("no row " + name);
	}

	/** Opens the tree group named group (a tap on its row) and gives its row. */
	static SettingItem opened(PrjSysSetActivity a, String group) {
		SettingItem g = (SettingItem) a.displayList.get(node(a, group, 0));
		if (!g.isExpanded()) clickRow(a.mListView, node(a, group, 0));
		return g;
	}

	/** Picks entry of the edit menu of the row named name in the group named group. */
	static void edit(PrjSysSetActivity a, String group, String name, String entry) {
		opened(a, group);
		click(row(a.mListView, node(a, name, node(a, group, 0))).findViewById(R.id.item_button));
		EngineKeepsObjectsTest.pickItem(StrUtil.localize(entry));
	}

	/** The names the common group lists. */
	static String common(PrjSysSetActivity a) {
		StringBuilder b = new StringBuilder();
		for (SettingItem c : opened(a, "常用坐标系").children) b.append(c.name).append(';');
		return b.toString();
	}

	@Test
	public void commonCoordinateSystemIsAddedListedRenamedAndDeleted() {
		main();
		SystemSettingsActivity settings = open(SystemSettingsActivity.class, null);
		clickRow(settings.listView, rowTitled(settings.listView, StrUtil.tr("坐标系")));
		SelCoordSysActivity sel = openStarted(SelCoordSysActivity.class, next(settings));
		ListView selList = sel.findViewById(R.id.lvSel);
		clickRow(selList, MapDisplayScreensTest.pos(selList, StrUtil.translate("工程坐标系")));
		clickRow(selList, rowTitled(selList, " " + StrUtil.translate("工程坐标系")));
		PrjSysSetActivity a = openStarted(PrjSysSetActivity.class, next(sel));
		String cm120 = ProjectionScreensTest.CM120;
		edit(a, "投影坐标系", cm120, "添加到常用坐标系");
		assertEquals(cm120 + ";", common(a));
		edit(a, "投影坐标系", cm120, "添加到常用坐标系");
		assertEquals(StrUtil.localize("该坐标系已存在于常用列表中"), message());
		edit(a, "常用坐标系", cm120, "修改节点名称");
		type("Site grid 120");
		assertEquals("Site grid 120;", common(a));
		edit(a, "常用坐标系", "Site grid 120", "删除节点");
		assertEquals("", common(a));
	}

	@Test
	public void customMapPortIsCheckedSavedAndShownAgain() {
		CusMapMgrActivity mgr = FriendGroupMapJobsTest.hillsSelected();
		click(mgr.bottomBar.btnFirst);
		Intent started = next(mgr);
		CusMapSetActivity set = openStarted(CusMapSetActivity.class, started);
		MapDisplayScreensTest.tap(set.listView, StringRes.get("端口号"));
		type("70000");
		assertEquals(StringRes.formatArgs(StringRes.get("端口号范围必须在(%1 - %2)之间"), 0, 65535), message());
		MapDisplayScreensTest.tap(set.listView, StringRes.get("端口号"));
		type("8080");
		click(set.titleRightButton);
		HelperSlipsTest.giveBack(mgr, started, set);

		click(mgr.bottomBar.btnFirst);
		CusMapSetActivity again = openStarted(CusMapSetActivity.class, next(mgr));
		assertTrue(texts(row(again.listView, MapDisplayScreensTest.pos(again.listView, StringRes.get("端口号")))).contains("8080|"));
	}
}
