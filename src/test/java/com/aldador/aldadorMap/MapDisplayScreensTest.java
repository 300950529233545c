/*
 * Opens the map, layer, custom-map and location-display settings screens the way the app starts
 * them, then drives them as a user would. Small helpers find rows by their shown text, tap or flip
 * them, answer SingleCheckActivity choosers and list dialogs, and hand a finished screen's result
 * back to its caller through giveBack. Results are then read from the static settings, from values
 * handed to the engine, or from the result Bundle.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Map, layer and map display screens: each opened as the program opens it and used as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MapDisplayScreensTest {

	// ---- helpers: open, read the rows, tap, answer a chooser, type into a dialog

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView_l);
	}

	/** The position of the last row titled text (headers come before their rows), else of the last row showing it. */
	static int pos(ListView lv, String text) {
		// texts joins a row's texts with |, so a title match is the text followed by |. For
		// example, with rows URL|x and Proxy URL|y and the text URL, found is 1 and exact is 0, so
		// 0 is returned; in each case the last matching row wins.
		Adapter a = lv.getAdapter();
		int found = -1, exact = -1;
		for (int i = 0; i < a.getCount(); i++) {
			String t = texts(row(lv, i));
			if (t.contains(text)) found = i;
			if (t.startsWith(text + "|")) exact = i;
		}
		// The failure message lists every row's text, to show what the screen held.
		if (found < 0) throw new AssertionError("no row \"" + text + "\" in " + rows(lv));
		return exact >= 0 ? exact : found;
	}

	/** Flips the switch of the row showing text. */
	static void flip(ListView lv, String text) {
		// Taps the switch view kept in the row's SettingItem tag.
		SettingItem it = (SettingItem) row(lv, pos(lv, text)).getTag();
		click(it.switchView);
	}

	static void tap(ListView lv, String text) {
		tapAt(lv, pos(lv, text));
	}

	/** Answers the SingleCheckActivity that a started with the option showing text. */
	static void choose(Activity a, String text) {
		// The chooser is opened from the Intent that a started, the option is tapped, and the
		// chooser's result is handed back to a.
		Intent started = next(a);
		SingleCheckActivity pick = openStarted(SingleCheckActivity.class, started);
		tap(pick.listView, text);
		giveBack(a, started, pick);
	}

	/** Hands the result a finished screen set to the screen that started it for a result. */
	static void giveBack(Activity caller, Intent started, Activity done) {
		// The chooser must finish itself when an option is picked. receiveResult then delivers its
		// code and data to the caller's onActivityResult, and idling runs anything that result
		// posts.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Picks item i of the list dialog shown last. */
	static void pick(int i) {
		ListView lv = dialog().getListView();
		// Passes the row view if the list has laid it out, else null; the position and the id are
		// both i.
		lv.performItemClick(lv.getChildCount() > i ? lv.getChildAt(i) : null, i, i);
		ShadowLooper.idleMainLooper();
	}

	static ChooseMapPadActivity mapMenu() {
		// The main screen is built first, since the app opens this menu from it.
		main();
		return open(ChooseMapPadActivity.class, null);
	}

	// ---- the map menu and what it opens

	@Test
	public void mapMenuScaleRowAppliesThePickedScale() {
		ChooseMapPadActivity menu = mapMenu();
		tap(menu.listView, StringRes.translate("显示比例"));
		ChooseMapScalePadActivity s = openStarted(ChooseMapScalePadActivity.class, next(menu));
		// This is the third offered scale, and its row reads as a whole percent, so 1.5, for
		// example, is found as 150%. Reopening shows that row checked, so the pick is kept in
		// settings.
		double wanted = s.scales2d[2];
		tap(s.listView, (int) (wanted * 100) + "%");
		assertEquals(wanted, AppSettings.mapScale, 1e-9);
		assertTrue(s.isFinishing());
		ChooseMapScalePadActivity again = open(ChooseMapScalePadActivity.class, null);
		assertTrue(again.items.get(pos(again.listView, (int) (wanted * 100) + "%")).checked);
	}

	@Test
	public void mapMenuQuickSwitchIsForVipOnly() {
		ChooseMapPadActivity menu = mapMenu();
		tap(menu.listView, StringRes.translate("快速切换地图设置"));
		// For a non-VIP user this row starts nothing and only shows a message that names the
		// feature.
		assertNull(next(menu));
		assertTrue(message().contains(StringRes.translate("快速切换地图设置")));
	}

	@Test
	public void quickSwitchDeleteNeedsASelectionAndDoneCloses() {
		main();
		QuickMapSwitchActivity q = open(QuickMapSwitchActivity.class, null);
		// Delete with nothing checked only warns; OK then closes the screen.
		click(q.bottomBar.rightButton);
		assertEquals(StringRes.get("您没有选择任何条目"), message());
		click(q.toolBar.okButton);
		assertTrue(q.isFinishing());
	}

	@Test
	public void layerChosenForASystemMapIsHandedToTheEngine() {
		// Custom map 7 is the layer on offer, and a layer entry for map type 6 gives the manager
		// its one row.
		VcCustomMap overlay = new VcCustomMap(); // a custom map of the same projection can be laid over it
		overlay.idMap = 7;
		overlay.strName = utf8("Roads");
		JNIOMapSrv.SetCustomMapCfg(overlay, true);
		JNIOMapSrv.SetSysmapLayerCfg(6, 0, 0xFFFFFFFF, 0);
		ChooseMapPadActivity menu = mapMenu();
		tap(menu.listView, StringRes.translate("叠加层设置"));
		SysmapLayerMgrActivity mgr = openStarted(SysmapLayerMgrActivity.class, next(menu));
		assertEquals(1, mgr.items.size());
		mgr.listView.performItemClick(row(mgr.listView, 0), 0, 0);
		Intent started = next(mgr);
		SysmapLayerSetActivity set = openStarted(SysmapLayerSetActivity.class, started);
		tap(set.listView, StringRes.get("叠加层"));
		// Options read id[name], so map 7 named Roads is 7[Roads]. Saving returns to the manager,
		// and the engine then holds layer 7 while map type 6 is kept.
		choose(set, "7[Roads]");
		click(set.titleBar.rightButton);
		giveBack(mgr, started, set);
		assertEquals(7, JNIOMapSrv.GetSysmapLayerCfgByIndex(0).iLayerID);
		assertEquals(6, JNIOMapSrv.GetSysmapLayerCfgByIndex(0).iMapType);
	}

	@Test
	public void mapMenuOpensTheCustomMapMenuEditor() {
		ChooseMapPadActivity menu = mapMenu();
		tap(menu.listView, StringRes.translate("定制地图菜单"));
		Intent started = next(menu);
		CusMapMenuActivity m = openStarted(CusMapMenuActivity.class, started);
		// With nothing checked, delete shows a toast here rather than a dialog.
		click(m.toolBar.deleteButton);
		assertEquals(StringRes.translate("您没有选择任何条目"), ShadowToast.getTextOfLatestToast());
		click(m.titleBar.doneButton);
		Bundle r = result(m);
		assertArrayEquals(new int[0], r.getIntArray("iarrayCusMapMenu")); // a list equal to the default menu comes back empty (CusMapMenuActivity:419)
		assertTrue(AppSettings.prefs(m).getBoolean("cusMapChanged", false));
	}

	@Test
	public void customMapMenuDeletesTheCheckedRowWhenAHiddenGeeMapComesFirst() {
		main();
		int[] ids = new int[2];
		for (int i = 0; i < 2; i++) {
			VcCustomMap map = new VcCustomMap();
			map.idMap = JNIOMapSrv.GetCustomMapNewId();
			map.strName = utf8(i == 0 ? "Trails" : "Roads");
			JNIOMapSrv.SetCustomMapCfg(map, true);
			ids[i] = MapMenuUtil.makeMenuId(MapMenuDef.MENU_CUSTOM_MAP, map.idMap);
		}
		// Because this hidden entry comes first, list rows and stored positions differ by one: the
		// two shown rows are stored at 1 and 2. Deleting Roads on row 1 must remove ids[1] and
		// leave ids[0].
		int gee = MapMenuUtil.makeMenuId(MapMenuDef.MENU_GEE_MAP, 9); // not shown while GEE is not allowed
		AppUtil.saveCusMapMenuIds(new int[] { gee, ids[0], ids[1] }); // the user's map menu, as the map menu keeps it
		ChooseMapPadActivity menu = open(ChooseMapPadActivity.class, null);
		tap(menu.listView, StringRes.translate("定制地图菜单"));
		CusMapMenuActivity m = openStarted(CusMapMenuActivity.class, next(menu));
		assertEquals(2, m.listView.getAdapter().getCount());
		tap(m.listView, "Roads");
		click(m.toolBar.deleteButton);
		ok();
		click(m.titleBar.doneButton);
		assertArrayEquals(new int[] { ids[0] }, result(m).getIntArray("iarrayCusMapMenu"));
	}

	@Test
	public void customMapUrlTypedInTheEditorStaysInItsRow() {
		main();
		VcCustomMap map = new VcCustomMap();
		map.idMap = 7;
		map.strName = utf8("Tiles");
		JNIOMapSrv.SetCustomMapCfg(map, true);
		CusMapMgrActivity mgr = open(CusMapMgrActivity.class, null);
		// Clicking row 0 checks map 7, and the first bottom button opens the editor for the
		// checked map.
		mgr.listView.performItemClick(row(mgr.listView, 0), 0, 0);
		click(mgr.bottomBar.btnFirst);
		CusMapSetActivity set = openStarted(CusMapSetActivity.class, next(mgr));
		tap(set.listView, "URL");
		Intent asked = next(set);
		TextInfoActivity t = openStarted(TextInfoActivity.class, asked);
		type(t, R.id.editText_info, "/tiles/{$z}/{$x}/{$y}.png");
		click(t, R.id.btn_titleRight);
		giveBack(set, asked, t);
		// The assertion message lists all rows in case the URL row lacks the typed pattern.
		assertTrue(rows(set.listView), texts(row(set.listView, pos(set.listView, "URL"))).contains("/tiles/{$z}/{$x}/{$y}.png"));
	}

	/** The custom map editor started by that Intent, with the map's name typed and OK pressed. */
	static CusMapSetActivity nameMap(Intent started, String name) {
		// type enters the name into the input dialog that the name row opens, and the title's
		// right button saves.
		CusMapSetActivity set = openStarted(CusMapSetActivity.class, started);
		tap(set.listView, StringRes.get("地图名称"));
		type(name);
		click(set.titleRightButton);
		return set;
	}

	@Test
	public void customMapRenamedInTheEditorIsStoredAndListed() {
		main();
		VcCustomMap map = new VcCustomMap();
		map.idMap = 7;
		map.strName = utf8("Old");
		JNIOMapSrv.SetCustomMapCfg(map, true);
		CusMapMgrActivity mgr = open(CusMapMgrActivity.class, null);
		assertEquals(1, mgr.items.size());
		mgr.listView.performItemClick(row(mgr.listView, 0), 0, 0);
		click(mgr.bottomBar.btnFirst);
		Intent started = next(mgr);
		CusMapSetActivity set = nameMap(started, "Hills");
		// This is checked before giveBack: the editor stores the name in the engine when it saves,
		// not when the manager gets the result.
		assertEquals("Hills", StringUtil.bytesToString(JNIOMapSrv.GetCustomMapCfg(7).strName));
		giveBack(mgr, started, set);
		assertTrue(texts(row(mgr.listView, 0)).contains("Hills"));
	}

	@Test
	public void customMapDeleteAsksThenRemovesTheCheckedMap() {
		main();
		for (int id = 1; id <= 2; id++) {
			VcCustomMap map = new VcCustomMap();
			map.idMap = id;
			map.strName = utf8("M" + id);
			JNIOMapSrv.SetCustomMapCfg(map, true);
		}
		CusMapMgrActivity mgr = open(CusMapMgrActivity.class, null);
		// Row 0 is checked, so only map 1 is deleted once the question is accepted, leaving one
		// row.
		mgr.listView.performItemClick(row(mgr.listView, 0), 0, 0);
		click(mgr.bottomBar.btnSecond);
		assertEquals(StringRes.get("确定要删除所有选择的条目吗？"), message());
		ok();
		assertNull(JNIOMapSrv.GetCustomMapCfg(1));
		assertNotNull(JNIOMapSrv.GetCustomMapCfg(2));
		assertEquals(1, mgr.items.size());
	}

	@Test
	public void customMapLayerReturnsTheChosenTransparency() {
		Bundle b = new Bundle(); // as the custom map editor passes it
		b.putInt("idMap", 7);
		b.putInt("idLayerSmall", 0);
		b.putInt("idLayerBig", 0);
		b.putInt("iLayerSmallFlag", 0);
		b.putInt("iLayerBigFlag", 0);
		b.putInt("iCoordType", 0);
		CusMapLayerActivity a = open(CusMapLayerActivity.class, b);
		a.listView.performItemClick(row(a.listView, 3), 3, 3); // the small font transparency
		choose(a, "30%");
		click(a.rightButton);
		Bundle r = result(a);
		assertEquals(7, r.getInt("idMap"));
		// The top byte is alpha: 255 - 77 = 178. The low 24 bits come back all set.
		assertEquals(0xff - 77, (r.getInt("iLayerSmallFlag") >>> 24) & 0xff); // 30% of 255, rounded
		assertEquals(0xffffff, r.getInt("iLayerSmallFlag") & 0xffffff);
		// The big layer was left alone and comes back with alpha 0xff, though it was passed as 0.
		assertEquals(0xff, (r.getInt("iLayerBigFlag") >>> 24) & 0xff);
	}

	@Test
	public void historyTimeRejectsTooManyMonthsAndReturnsThePeriod() {
		VcCustomMap map = new VcCustomMap();
		map.idMap = 7;
		Bundle b = new Bundle();
		b.putSerializable("CusMap", map);
		CusMapHistimeSetActivity a = open(CusMapHistimeSetActivity.class, b);
		// The end option stays disabled until a period is chosen.
		assertFalse(a.checkSetEnd.isEnabled());
		click(a.btnTimePeriod);
		pick(1); // a year
		assertTrue(a.checkSetEnd.isEnabled());
		a.checkSetEnd.setChecked(true);
		// 13 months is refused with a message and the screen stays open. 0 months with timeStart 0
		// is accepted, and the result carries period type 1 and end 0.
		a.editMons.setText("13");
		a.editDays.setText("0");
		click(a.titleBar.rightButton);
		assertEquals(StringRes.get("终止前置月份需小于12个月"), message());
		assertFalse(a.isFinishing());
		a.editMons.setText("0");
		a.timeStart = 0;
		click(a.titleBar.rightButton);
		VcCustomMap back = (VcCustomMap) result(a).getSerializable("CusMap");
		assertEquals(1, back.bHistoryTimeType);
		assertEquals(0, back.dwHistoryEnd);
	}

	@Test
	public void customMapSelectionOpensTheManager() {
		main();
		CusMapSelActivity a = open(CusMapSelActivity.class, null);
		tap(a.listView, StringRes.translate("自定义地图管理"));
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CusMapMgrActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(10, r.requestCode);
	}

	@Test
	public void mapMenuCustomMapRowOpensThePadSelectionAndItsManager() {
		ChooseMapPadActivity menu = mapMenu();
		tap(menu.listView, StringRes.translate("自定义地图"));
		CusMapSelPadActivity a = openStarted(CusMapSelPadActivity.class, next(menu));
		tap(a.listView, StringRes.getString("自定义地图管理"));
		assertEquals(CusMapMgrActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void customMapGroupScreensShowTheGroupPassed() {
		main();
		Bundle b = new Bundle(); // as the selection screens pass a group
		// The keys are spelled as the selection screens write them. Both the phone screen and the
		// pad screen must show the passed title among their view texts.
		b.putLong("lVaue_data1", 0);
		b.putInt("iVaue_data1", 0);
		b.putString("strTitle", "Topo");
		CusMapSelChildActivity c = open(CusMapSelChildActivity.class, b);
		assertTrue(texts(c.getWindow().getDecorView()).contains("Topo"));
		CusMapSelChildPadActivity p = open(CusMapSelChildPadActivity.class, b);
		assertTrue(texts(p.getWindow().getDecorView()).contains("Topo"));
	}

	@Test
	public void myLocationWindowRowHidesTheCoordinatesOnTheMap() {
		aldadorMapActivity m = main();
		SetCompassActivity compass = open(SetCompassActivity.class, null);
		tap(compass.listView, StringRes.getString("定制我的位置窗口信息"));
		CutomMyLocWndActivity a = openStarted(CutomMyLocWndActivity.class, next(compass));
		tap(a.listView, StringRes.getString("显示经纬度"));
		// Bit 3 (value 8) of the hide flags is set and the main screen's coordinate view is gone.
		// A newly opened screen shows the row unchecked.
		assertTrue((AppSettings.myLocWndHideFlags & (1 << 3)) != 0);
		assertEquals(View.GONE, m.coordView.getVisibility());
		CutomMyLocWndActivity again = open(CutomMyLocWndActivity.class, null);
		assertFalse(again.items.get(pos(again.listView, StringRes.getString("显示经纬度"))).checked);
	}

	@Test
	public void compassDeclinationOutOfRangeIsRefusedAndValidOneStored() {
		main();
		SetCompassActivity a = open(SetCompassActivity.class, null);
		tap(a.listView, StringRes.getString("磁偏角"));
		type("150");
		// 150 is outside the accepted range, and the message names -100. 5.5 is kept and shown as
		// the row's subtitle.
		assertTrue(message().contains("-100"));
		tap(a.listView, StringRes.getString("磁偏角"));
		type("5.5");
		assertEquals(5.5, AppSettings.declination, 1e-9);
		assertEquals("5.5", a.items.get(pos(a.listView, StringRes.getString("磁偏角"))).subtitle);
	}

	@Test
	public void geovisLoginKeepsTheServicesTokenAndRefusesAWrongPassword() throws Exception {
		try (GeoVisAuthServer server = new GeoVisAuthServer("ann", "s3cret")) {
			// The local server's address is stored before the main screen opens. A wrong password
			// shows a failure message and stores no token; the right one stores the server's token
			// once OK is pressed.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("geoVisAuthUrl", server.url()).commit();
			main();
			GeovisSetActivity a = open(GeovisSetActivity.class, null);
			a.usernameEdit.setText("ann");
			a.passwordEdit.setText("wrong");
			logIn(a);
			assertEquals(StringRes.localize("认证失败"), message());
			assertFalse(EngineStore.has("GeoVisToken"));
			a.passwordEdit.setText("s3cret");
			logIn(a);
			ok();
			assertEquals(server.token, EngineStore.get("GeoVisToken"));
		}
	}

	/** Presses login and waits for the service's answer: the wait dialog it shows must then be gone. */
	static void logIn(GeovisSetActivity a) throws InterruptedException {
		assertTrue(a.saveButton.performClick()); // not click(): a quick answer would show over the wait dialog before it is read
		android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof com.aldador.aldadorLib.DataProgressDlg);
		// Polls until the wait dialog closes, since the answer comes from the local server rather
		// than from the looper.
		TrackScreensTest.waitFor(() -> !wait.isShowing());
		assertFalse(wait.isShowing());
	}

	@Test
	public void historyImagerySettingsReturnTheChosenPlayback() {
		main();
		VcGeHisSet set = new VcGeHisSet();
		Bundle b = new Bundle();
		b.putSerializable("oMyGeHisSet", set);
		GoogleHisSetActivity a = open(GoogleHisSetActivity.class, b);
		tap(a.listView, StringRes.translate("动画设置"));
		choose(a, StringRes.translate("按时间播放"));
		tap(a.listView, StringRes.translate("播放间隔"));
		choose(a, StringRes.translate("一个月"));
		click(a.titleBar.btnOk);
		VcGeHisSet back = (VcGeHisSet) result(a).getSerializable("oMyGeHisSet");
		// By-time playback comes back as iDhType 2 and a month interval as Const.INTERVAL_MONTH.
		assertEquals(2, back.iDhType);
		assertEquals(Const.INTERVAL_MONTH, back.iDhInterval);
	}

	@Test
	public void tiandituKeyTypedIsHandedToTheEngineAndShownAgain() {
		main();
		SelTiandituApiKeyActivity a = open(SelTiandituApiKeyActivity.class, null);
		// A 32-character key: OK closes the screen and hands the key to the engine, and a new
		// screen shows it again in the field.
		a.keyEdit.setText("0123456789abcdef0123456789abcdef");
		click(a.okButton);
		assertTrue(a.isFinishing());
		assertEquals("0123456789abcdef0123456789abcdef", JNIOMapSrv.GetTiandituApiKeyTxt());
		SelTiandituApiKeyActivity again = open(SelTiandituApiKeyActivity.class, null);
		assertEquals("0123456789abcdef0123456789abcdef", again.keyEdit.getText().toString());
	}

	@Test
	public void beeline3dViewLocksTheAngleAndRefusesOneAbove90() {
		main();
		SetBeeline3DViewActivity a = open(SetBeeline3DViewActivity.class, null);
		// The lock switch is flipped directly. 100 is refused with a message naming the 90 limit,
		// while 30 is stored and shown as 30.0°.
		flip(a.listView, StringRes.getString("锁定仰角"));
		assertTrue(AppSettings.lockAngle);
		tap(a.listView, StringRes.getString("仰角"));
		type("100");
		assertTrue(message().contains("90"));
		tap(a.listView, StringRes.getString("仰角"));
		type("30");
		assertEquals(30, AppSettings.angle, 1e-9);
		assertEquals("30.0°", a.items.get(pos(a.listView, StringRes.getString("仰角"))).valueText);
	}

	@Test
	public void locationSettingsOpenBeelineDestinationWhereATypedPointBecomesTheDestination() {
		ChooseMapPadActivity menu = mapMenu();
		tap(menu.listView, StringRes.translate("定位设置"));
		SetGpsInfoActivity gps = openStarted(SetGpsInfoActivity.class, next(menu));
		tap(gps.listView, StringRes.get("目的地直线导航"));
		SetBeelineDestActivity a = openStarted(SetBeelineDestActivity.class, next(gps));
		tap(a.listView, StringRes.get("设置单目的地"));
		pick(1); // type a latitude and longitude
		Intent started = next(a);
		assertEquals(GetLatLngActivity.class.getName(), started.getComponent().getClassName());
		// The coordinate screen's result is delivered directly with lat 30.25, lng 120.15 and
		// bOffset true. The engine then holds one beeline point and the first row shows : 1.
		Intent data = new Intent().putExtra("lat", 30.25).putExtra("lng", 120.15).putExtra("bOffset", true);
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
		assertEquals(1, JNIOMapSrv.GetBeeLinePointCnt());
		assertTrue(texts(row(a.listView, 0)).contains(": 1"));
		tap(a.listView, StringRes.get("3D视图设置"));
		assertEquals(SetBeeline3DViewActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void locationSwitchNeedsThePermission() {
		main();
		SetGpsInfoActivity a = open(SetGpsInfoActivity.class, null);
		// Location is switched off and the rows are rebuilt so the row shows it off. Without the
		// fine-location permission a tap leaves it off and shows a dialog; after the permission is
		// granted, a tap turns it on.
		AppSettings.setLocationEnabled(false);
		a.buildItems();
		tap(a.listView, StringRes.get("打开定位服务"));
		assertFalse(AppSettings.locationEnabled);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		tap(a.listView, StringRes.get("打开定位服务"));
		assertTrue(AppSettings.locationEnabled);
	}

	@Test
	public void gpsArrowSizeChosenIsHandedToTheEngine() {
		main();
		SetGpsArrowIconActivity a = open(SetGpsArrowIconActivity.class, null);
		// Row 0 opens the size chooser and option 2 is picked. The size the screen then holds is
		// what saving must hand to the engine and what a new screen must read back.
		a.listView.performItemClick(row(a.listView, 0), 0, 0);
		Intent started = next(a);
		SingleCheckActivity pick = openStarted(SingleCheckActivity.class, started);
		pick.listView.performItemClick(row(pick.listView, 2), 2, 2);
		giveBack(a, started, pick);
		int size = a.arrowSize;
		click(a.titleBar.rightButton);
		assertTrue(a.isFinishing());
		assertEquals(size, JNIOMapSrv.GetGpsArrowSize());
		assertEquals(size, open(SetGpsArrowIconActivity.class, null).arrowSize);
	}

	@Test
	public void gpsWindowSplitShowsItemCountsAndRefusesOneAbove18() {
		main();
		SetGpsInfoPositionActivity a = open(SetGpsInfoPositionActivity.class, null);
		// Turning the split window on adds the portrait-split row. 20 items is refused with a
		// message naming 18, while 6 is stored and shown.
		tap(a.listView, StringRes.translate("拆分窗口"));
		assertTrue(AppSettings.splitWindow);
		assertTrue(rows(a.listView).contains(StringRes.translate("竖屏显示拆分窗口")));
		tap(a.listView, StringRes.translate("窗口1显示条目"));
		type("20");
		assertTrue(message().contains("18"));
		tap(a.listView, StringRes.translate("窗口1显示条目"));
		type("6");
		assertEquals(6, AppSettings.window1ItemCount);
		assertEquals("6", a.items.get(pos(a.listView, StringRes.translate("窗口1显示条目"))).detail);
		tap(a.listView, StringRes.translate("拆分窗口"));
		assertFalse(AppSettings.splitWindow);
		click(a.rightButton);
		assertTrue(a.isFinishing());
	}

	@Test
	public void mapDatabaseTypePickedIsHandedToTheEngine() {
		main();
		SetMapDbTypeActivity a = open(SetMapDbTypeActivity.class, null);
		assertEquals(5, a.items.size()); // three types, a gap and the new database settings
		a.listView.performItemClick(row(a.listView, 1), 1, 1);
		assertEquals(1, JNIOMapSrv.GetMapDbEngineType());
		// After type 1 is picked, the engine reports it and the list is rebuilt with three items.
		assertEquals(3, a.items.size());
	}

	@Test
	public void followMyPositionSwitchIsStoredAndShownAgain() {
		main();
		SetReturnFollowActivity a = open(SetReturnFollowActivity.class, null);
		// The switch is compared with its value before the tap, because the static setting's
		// starting value can vary. The 60s option is stored as 600, and a new screen shows both at
		// items 1 and 2.
		boolean before = AppSettings.followMyPosition;
		tap(a.listView, StringRes.get("跟随我的位置"));
		assertEquals(!before, AppSettings.followMyPosition);
		tap(a.listView, StringRes.get("自动返回时间"));
		choose(a, "60s");
		assertEquals(600, AppSettings.autoReturnTime);
		SetReturnFollowActivity again = open(SetReturnFollowActivity.class, null);
		assertEquals(!before, again.items.get(1).slipOn);
		assertEquals("60s", again.items.get(2).getSelectedText());
	}

	@Test
	public void splitViewForNonVipAsksThenSplitsLeftRight() {
		main();
		SplitViewSetActivity a = open(SplitViewSetActivity.class, null);
		// For a non-VIP user the left-right split first shows a VIP message. OK applies split type
		// 1 and closes the screen, and a new screen shows that row checked.
		tap(a.listView, StringRes.get("左右分屏"));
		assertTrue(message().contains("VIP"));
		ok();
		assertEquals(1, AppSettings.splitViewSet.iType);
		assertTrue(a.isFinishing());
		SplitViewSetActivity again = open(SplitViewSetActivity.class, null);
		assertTrue(again.m_data.get(pos(again.listView, StringRes.get("左右分屏"))).checked);
	}

	@Test
	public void splitViewCompareSettingsApplyTheSplitAfterTheVipPrompt() {
		main();
		SplitViewSetActivity set = open(SplitViewSetActivity.class, null);
		tap(set.listView, StringRes.get("分屏对比设置"));
		SplitViewMgrActivity a = openStarted(SplitViewMgrActivity.class, next(set));
		click(a.titleRight);
		assertTrue(message().contains("VIP"));
		ok();
		assertTrue(a.isFinishing());
		// The applied type is the chosen split index plus one.
		assertEquals(a.splitIndex + 1, AppSettings.splitViewSet.iType);
	}

	@Test
	public void thirdPartyMapScreenListsTheEnginesMapsAndCloses() {
		main();
		ThreePartMapActivity a = open(ThreePartMapActivity.class, null);
		assertEquals(0, a.menuItems.size()); // the engine offers no third-party map
		click(a.titleBar.leftButton);
		assertTrue(a.isFinishing());
	}

	@Test
	public void tileManagerNeedsAFileToDeleteAndATileShapeToDownload() {
		main();
		Bundle b = new Bundle();
		b.putInt("xindex", 3);
		b.putInt("yindex", 4);
		b.putInt("iLevel", 5);
		b.putInt("iMapType", 0);
		// Tile 3,4 at level 5. The third middle button with no file selected asks for one, and the
		// first fails with an unknown-error message and starts nothing.
		TileMgrActivity a = open(TileMgrActivity.class, b);
		click(a.btnToolbarMiddle3);
		assertEquals(StringRes.localize("请至少选择一个文件"), message());
		click(a.btnToolbarMiddle1);
		assertEquals(StringRes.localize("未知错误"), message());
		assertNull(next(a));
	}
}
