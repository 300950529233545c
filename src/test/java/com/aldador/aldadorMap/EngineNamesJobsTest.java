package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Names the engine gives: the Mercator screen's coordinate types, and the object type that the favourites tab's title counts. */
@RunWith(RobolectricTestRunner.class)
public class EngineNamesJobsTest {
	@Test
	public void mercatorCoordinateTypesAndTheFavouritesTitleAreNamed() {
		aldadorMapActivity m = main();
		// settings → 坐标系 → 横轴墨卡托投影坐标 → its row: the Mercator screen with the system's arguments
		SystemSettingsActivity settings = open(SystemSettingsActivity.class, null);
		clickRow(settings.listView, rowTitled(settings.listView, StrUtil.tr("坐标系")));
		SelCoordSysActivity sel = openStarted(SelCoordSysActivity.class, next(settings));
		ListView selList = sel.findViewById(R.id.lvSel);
		String merc = StrUtil.translate("横轴墨卡托投影坐标");
		clickRow(selList, MapDisplayScreensTest.pos(selList, merc));
		clickRow(selList, rowTitled(selList, " " + merc));
		MercatorCoordActivity a = openStarted(MercatorCoordActivity.class, next(sel));
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, StringRes.get("坐标类型")));
		Intent started = next(a);
		SingleCheckActivity pick = openStarted(SingleCheckActivity.class, started);
		assertEquals("0:北京54|\n1:西安80|\n2:CGCS2000|\n3:UTM|\n4:自定义|\n", rows(pick.listView));
		MapDisplayScreensTest.tap(pick.listView, "CGCS2000");
		MapDisplayScreensTest.giveBack(a, started, pick);
		assertTrue(texts(row(list, rowTitled(list, StringRes.get("坐标类型")))).contains("|CGCS2000|"));

		// two marks in the favourites; the main toolbar's favourites button opens the marks' tab
		ObjectImportScreensTest.putMark(2001, 1, "Gate");
		ObjectImportScreensTest.putMark(2002, 1, "Well");
		click(m, R.id.linearLayout_l2);
		SignManageTreeViewActivity2 tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals("标签(2)", tab.titleView.getText().toString());
	}
}
