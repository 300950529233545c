/*
 * Opens one screen at a time with a prepared Bundle or engine store entries, acts on it through
 * the ScreenTests helpers, and checks the result intent, the next started intent, a toast, a saved
 * setting or the text of list rows. For screens that start a picker, the picker is opened from the
 * intent its caller started, and giveBack hands the picker's result to that caller. pos finds a
 * row by its text so that tests do not depend on row order. Some tests change shared settings such
 * as AppConfig.keepScreenOn or values kept by JNIOMapSrv, then read them back.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Slips in the added helpers, layouts and values, each driven from its screen. */
@RunWith(RobolectricTestRunner.class)
public class HelperSlipsTest {

	/** Hands the result that picked finished with back to caller, which started it with started. */
	static void giveBack(Activity caller, Intent started, Activity picked) {
		// The code and intent are read from the picker's shadow, so the picker must already have
		// set its result. Idling the main looper then runs whatever the caller posted while
		// handling the result.
		shadowOf(caller).receiveResult(started, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** The position of the row showing text. */
	static int pos(ListView lv, String text) {
		// Returns the first matching row. The "|" after text means a row whose text only starts
		// with it, such as "Latitude" for "Lat", does not match when texts() ends each piece with
		// "|".
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (texts(row(lv, i)).contains(text + "|")) return i;
		// The failure message lists every row, so a renamed or missing row shows what was there.
		throw new AssertionError("no row " + text + " in\n" + rows(lv));
	}

	// ---- results, rows and their adapters

	@Test
	public void cadArgFinishesOkWithTheArgumentsItsCallerReads() {
		// The bounds form a box one degree on each side, with the minimum below the maximum on
		// both axes.
		Bundle b = new Bundle();
		b.putBoolean("bExportOut", true);
		b.putSerializable("oCenterLl", new VcLatLngExt());
		b.putSerializable("dLngMin", 116.0);
		b.putSerializable("dLngMax", 117.0);
		b.putSerializable("dLatMax", 40.0);
		b.putSerializable("dLatMin", 39.0);
		CadArgActivity a = open(CadArgActivity.class, b);
		click(a, ResourceIds.btn_action);
		// Only the presence of cadArgv is checked, not its contents.
		assertNotNull(resultIntent(a).getSerializableExtra("cadArgv"));
	}

	@Test
	public void shpImportCoordinateRowOpensTheCoordinateSystem() {
		Bundle b = new Bundle();
		b.putString("strPath", "/data/a.shp");
		b.putSerializable("oShpSet", new VcShpSet());
		ShpImportOptActivity a = open(ShpImportOptActivity.class, b);
		ListView list = a.findViewById(ResourceIds.listView);
		clickRow(list, rowTitled(list, StrUtil.localize("坐标名称")));
		assertEquals(PrjSysSetActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void systemSettingsOnOffRowsToggleAndShowTheirState() {
		main();
		SystemSettingsActivity a = open(SystemSettingsActivity.class, null);
		// The starting value is read first, so the test holds whichever way the setting was left.
		boolean before = AppConfig.keepScreenOn;
		int p = pos(a.listView, StringRes.get("保持屏幕常亮"));
		tapAt(a.listView, p);
		assertEquals(!before, AppConfig.keepScreenOn);
		View icon = row(a.listView, p).findViewById(ResourceIds.ITEM_RIGHT_ICON);
		// The icon follows the new state. For example, before = true turns the setting off, so the
		// icon must be UNCHECKED_MARK.
		assertEquals(before ? DrawableIds.UNCHECKED_MARK : DrawableIds.CHECKED_MARK, shadowOf(icon.getBackground()).getCreatedFromResId());
		// Tapping the icon itself toggles the setting again, back to its starting value.
		click(icon);
		assertEquals(before, AppConfig.keepScreenOn);
	}

	@Test
	public void advancedArrowColourPickerListsTheChoicesAndTheRowShowsTheSavedOne() {
		main();
		AdvancedSettingsActivity a = open(AdvancedSettingsActivity.class, null);
		tapAt(a.listView, pos(a.listView, StringRes.translate("轨迹箭头颜色")));
		Intent started = next(a);
		assertEquals(3, started.getStringArrayListExtra("strContentList").size());
		SingleCheckActivity pick = openStarted(SingleCheckActivity.class, started);
		// Picks the second of the three choices. After giveBack, the engine's arrow colour type is
		// that index, 1.
		tapAt(pick.listView, 1);
		giveBack(a, started, pick);
		assertEquals(1, JNIOMapSrv.GetTrackArrowClrType());
		// A fresh screen rebuilds its rows from the stored value, so the row text checks what was
		// saved, not the first screen's state.
		AdvancedSettingsActivity again = open(AdvancedSettingsActivity.class, null);
		String shown = texts(row(again.listView, pos(again.listView, StringRes.translate("轨迹箭头颜色"))));
		assertTrue(shown, shown.contains(StringRes.translate("与轨迹相同")));
	}

	// ---- tool bars and layouts

	@Test
	public void shapePointEditButtonOpensTheBatchEditor() {
		VcMapShape shape = EngineStore.newEmpty(VcMapShape.class, 3);
		// nMtp matches the two points stored under "Points:41", and pMtp is the key those points
		// are stored under.
		shape.nMtp = 2;
		shape.pMtp = 41;
		EngineStore.put("MapShape:41", shape);
		VcMapTrackPoint[] pts = {EngineStore.newEmpty(VcMapTrackPoint.class, 3), EngineStore.newEmpty(VcMapTrackPoint.class, 3)};
		EngineStore.put("Points:41", pts);
		MapShapePointActivity a = open(MapShapePointActivity.class, bundle("idObj", 41));
		click(a, R.id.btn_toolbarMiddle4);
		assertEquals(PointBatchEditActivity2.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void toolBarsAreFoundInTheirLayouts() {
		VcCommentTemplate t = new VcCommentTemplate();
		t.strName = utf8("Survey");
		JNIOMapSrv.DbSetCommentTemplate(t);
		CommentTempMgrActivity c = open(CommentTempMgrActivity.class, bundle("iSelectTemp", 0));
		click(c, R.id.btn_toolbarMiddle1);
		// The first toolbar button marks the first template as checked.
		assertTrue(c.items.get(0).checked);
		click(c, R.id.btn_toolbarMiddle5);
		type("notes");
		// After a name is typed for the save, the screen must report the save failure as a toast.
		assertEquals(StringRes.translate("保存文件失败"), ShadowToast.getTextOfLatestToast());

		Bundle f = new Bundle();
		f.putSerializable("oMapShape", EngineStore.newEmpty(VcMapShape.class, 3));
		FillPatSelectActivity p = open(FillPatSelectActivity.class, f);
		click(p, R.id.btn_toolRight);
		assertEquals(FillPatMgrActivity.class.getName(), next(p).getComponent().getClassName());

		MarkGenTrackActivity m = open(MarkGenTrackActivity.class, null);
		click(m, R.id.btn_toolMiddle);
		// Pressed with nothing selected, the button shows the no-selection message instead of
		// going on.
		assertEquals(StringRes.getString("UTF8_YOU_NO_SEL_ANY_ITEM"), message());
	}

	// ---- values and threads

	@Test
	public void osmImportAcceptsItsUntouchedDefaults() {
		OsmImportOptActivity a = open(OsmImportOptActivity.class, bundle("strPath", "/data/a.osm"));
		click(a, R.id.btn_titleRight);
		// No field is touched before the title button, so the config carries the screen's
		// defaults: alpha 50 and font size 24.
		VcOsmConfig cfg = (VcOsmConfig) resultIntent(a).getSerializableExtra("oOsmConfig");
		assertEquals(50, cfg.iAlpha);
		assertEquals(24, cfg.iFontSize);
	}

	@Test
	public void fileSelectChangesItsListOnTheMainThread() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "up");
		File sub = new File(dir, "in");
		// mkdirs returns true only if it created the folders, which also proves they did not exist
		// before.
		assertTrue(sub.mkdirs());
		Files.write(new File(dir, "outer.csv").toPath(), utf8("a"));
		Files.write(new File(sub, "inner.csv").toPath(), utf8("b"));
		Bundle b = new Bundle();
		b.putStringArray("strPatten", new String[] {"csv"});
		b.putString("strDirPath", sub.getAbsolutePath());
		FileSelectActivity a = open(FileSelectActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		String shown = names(list);
		assertTrue(shown, shown.contains("inner.csv"));
		// The button press moves the list from "in" to its parent "up", where outer.csv lies.
		a.findViewById(R.id.btn_toolbarMiddle3).performClick();
		Thread.sleep(300);
		// After 300 ms the list is unchanged, because the new contents only take effect on the
		// main thread.
		assertEquals(shown, names(list));
		ShadowLooper.idleMainLooper();
		// Once the main looper runs, the parent folder's file is listed.
		assertTrue(names(list).contains("outer.csv"));
	}

	@Test
	public void fileSelectListsEmptyFilesWhenZeroSizesAreNotIgnored() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "marks");
		assertTrue(dir.mkdirs());
		// The zero-byte file must be listed beside the one-byte file.
		Files.write(new File(dir, "empty.csv").toPath(), new byte[0]);
		Files.write(new File(dir, "full.csv").toPath(), utf8("a"));
		Bundle b = new Bundle();
		b.putStringArray("strPatten", new String[] {"csv"});
		b.putString("strDirPath", dir.getAbsolutePath());
		FileSelectActivity a = open(FileSelectActivity.class, b);
		String shown = names(a.findViewById(R.id.listView_l));
		assertTrue(shown, shown.contains("full.csv"));
		assertTrue(shown, shown.contains("empty.csv"));
	}

	@Test
	public void exportSavesToTheExportFolderAndSharesFromTheCache() {
		Bundle b = new Bundle();
		b.putLong("lpObjItem", 5);
		b.putInt("iObjType", 7);
		MapObjExportOptActivity a = open(MapObjExportOptActivity.class, b);
		click(a, R.id.btn_saveFile);
		type("route");
		// The name typed becomes the file name under the export folder; the extension follows the
		// dot.
		assertTrue(a.exportPath, a.exportPath.startsWith(oFun.getFullPath("export") + "/route."));
		// The same bundle, with the share flag added, moves the output to the app's cache folder.
		b.putBoolean("bShareToThreePart", true);
		MapObjExportOptActivity share = open(MapObjExportOptActivity.class, b);
		click(share, R.id.btn_saveFile);
		type("route");
		assertTrue(share.exportPath, share.exportPath.startsWith(RuntimeEnvironment.getApplication().getCacheDir() + "/route."));
	}

	static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		// Joins each item's name with a trailing "|", for example "empty.csv|full.csv|", for
		// contains checks and failure messages.
		for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(((ListItem) list.getAdapter().getItem(i)).name).append('|');
		return b.toString();
	}

	@Test
	public void calcSimpParamGetsTheChosenRelatePoint() {
		VcCadCoordAdj p = new VcCadCoordAdj();
		p.strName = utf8("Gate");
		p.latAldador = 30.5;
		p.lngAldador = 114.25;
		// A single relate point, so position 0 in the manager's list is "Gate" at 30.5, 114.25.
		JNIOMapSrv.SetOvRelatePtListInfo(new VcCadCoordAdj[] {p});
		CalcSimpParamActivity a = open(CalcSimpParamActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		// The button inside the relate point row, not the row itself, opens the manager.
		click(row(list, pos(list, StringRes.translate("关联点"))).findViewById(R.id.item_button));
		Intent started = next(a);
		RelatePtMgrActivity mgr = openStarted(RelatePtMgrActivity.class, started);
		tapAt(mgr.listView, 0);
		click(mgr.applyButton);
		giveBack(a, started, mgr);
		String lat = texts(row(list, pos(list, "Lat")));
		// The latitude row shows the chosen point's 30.5 once the manager's result is handed back.
		assertTrue(lat, lat.contains("30.5"));
	}
}
