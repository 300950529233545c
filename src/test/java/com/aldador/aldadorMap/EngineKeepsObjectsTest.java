/*
 * Robolectric tests that seed objects, tracks, models, attributes and custom maps through
 * EngineStore or JNIOMapSrv, drive the screens that edit or list them, and check what reopened
 * screens, lists, toasts and message dialogs show. The helpers names and rowNamed find list rows
 * by their text instead of a fixed position, and pickItem picks a menu entry by its label; other
 * test classes call all three. Several tests run main() first and then open screens with bundles
 * whose keys match the extras those screens read, such as idObj.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** What the object, track, map, licence and password screens hand the engine's stand-in is what they read back. */
@RunWith(RobolectricTestRunner.class)
public class EngineKeepsObjectsTest {

	/** The texts (ListItem.text, else title) of the rows of the list, joined by '|'. */
	static String names(ListView lv) {
		// Each row adds its text when that is non-empty, else its title, followed by '|'. Rows
		// Roads[1] and Canal give "Roads[1]|Canal|", and an empty adapter gives "". Every adapter
		// item is cast to ListItem.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ListItem it = (ListItem) lv.getAdapter().getItem(i);
			b.append(it.text != null && !it.text.isEmpty() ? it.text : it.title).append('|');
		}
		return b.toString();
	}

	/** The position of the row whose text or title is s. */
	static int rowNamed(ListView lv, String s) {
		// split drops the trailing empty piece left by the last '|', so indexes line up with
		// adapter positions; when two rows share a name, the first one wins.
		String[] n = names(lv).split("\\|");
		for (int i = 0; i < n.length; i++) if (n[i].equals(s)) return i;
		// The message includes the whole joined list, so a failure shows which rows were there.
		throw new AssertionError("no row " + s + " in " + names(lv));
	}

	@Test
	public void aFolderMadeInThePickerTakesTheSavedTrackAndTheManagerListsBoth() throws InterruptedException {
		main();
		VcMapTrack t = new VcMapTrack();
		t.strName = utf8("Canal");
		t.pstrComment = new byte[0];
		t.mtd = new VcMapTrackDraw();
		t.iOverlayIdx = 1;
		// Track 6 gets a name, an empty comment and a draw block before it is stored; its item
		// below has type 8 and uses the id for both lpThis and lpObjBuf.
		EngineStore.put("MapTrack:6", t);
		VcObjItem item = new VcObjItem();
		item.idObj = 6;
		item.iType = 8;
		item.lpThis = item.lpObjBuf = 6;
		EngineStore.put("ObjItem:6", item);
		MapTrackSetPadActivity set = open(MapTrackSetPadActivity.class, bundle("idObj", 6));
		click(set, R.id.edit_group);
		IntentForResult asked = shadowOf(set).getNextStartedActivityForResult();
		MapGroupSelActivity sel = openStarted(MapGroupSelActivity.class, asked.intent);
		ListView tree = sel.findViewById(R.id.listView_l);
		// Row 0 of the group tree is tapped before the new folder is made; the new folder is then
		// found by name, because its position depends on the tree.
		tapAt(tree, 0);
		click(sel.groupViews.newButton);
		type("Roads");
		tapAt(tree, rowNamed(tree, "Roads"));
		click(sel, R.id.btn_titleRight);
		// The picker's own result intent is delivered to the track screen as the reply to the
		// request it made.
		shadowOf(set).receiveResult(asked.intent, Activity.RESULT_OK, resultIntent(sel));
		type(set, R.id.edit_name, "Canal 2");
		click(set, R.id.btn_rOk);

		// idObj 0 opens the root, which must hold only the Roads folder, its count [1] being the
		// moved track.
		ObjItemMgrPadActivity mgr = open(ObjItemMgrPadActivity.class, bundle("idObj", 0));
		ListView list = mgr.findViewById(R.id.listView_objItem);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(names(list), names(list).startsWith("Roads[1]"));
		// Tapping the folder opens it, so the list then begins with the renamed track.
		tapAt(list, 0);
		assertTrue(names(list), names(list).startsWith("Canal 2"));
		MapObjSelActivity pick = open(MapObjSelActivity.class, null);
		ListView objs = pick.findViewById(R.id.listView_l);
		// The picker's rows come later, so the test waits until at least two are there before
		// reading names.
		TrackScreensTest.waitFor(() -> objs.getAdapter().getCount() >= 2);
		assertTrue(names(objs), names(objs).endsWith("|Roads[1]|"));
		// Edit mode is picked from the title menu, the track is selected, and toolbar button 4
		// with its confirmation empties the folder; reopened from the root, Roads then counts 0.
		click(mgr, R.id.btn_titleRight);
		pickItem(StringRes.get("编辑"));
		tapAt(list, 0);
		click(mgr, R.id.btn_toolbarMiddle4);
		ok();
		assertEquals(0, list.getAdapter().getCount());
		list = open(ObjItemMgrPadActivity.class, bundle("idObj", 0)).findViewById(R.id.listView_objItem);
		assertTrue(names(list), names(list).startsWith("Roads[0]"));
	}

	/** Picks the entry named s of the menu shown last. */
	static void pickItem(String s) {
		CharSequence[] items = shadowOf(dialog()).getItems();
		for (int i = 0; i < items.length; i++)
			if (s.contentEquals(items[i])) {
				shadowOf(dialog()).clickOnItem(i);
				// The main looper is idled so that work posted by the click runs before the caller
				// goes on.
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no entry " + s);
	}

	@Test
	public void aModelSavedOnItsScreenIsWhatItShowsWhenOpenedAgain() {
		main();
		// The model is given a name, a 3D view and iShowLevel 1, and is stored under MapModel:7
		// together with an item of type 20.
		VcMapModel m = EngineStore.newEmpty(VcMapModel.class, 3);
		m.ms2d.strName = utf8("Tower");
		m.ms2d.mov3d = new VcMapObj3DView();
		m.iShowLevel = 1;
		EngineStore.put("MapModel:7", m);
		VcObjItem item = new VcObjItem();
		item.idObj = 7;
		item.iType = 20;
		item.lpThis = item.lpObjBuf = 7;
		EngineStore.put("ObjItem:7", item);
		Set3dModelPadActivity a = open(Set3dModelPadActivity.class, bundle("idObj", 7));
		assertEquals("Tower", ((EditText) a.findViewById(R.id.edit_name)).getText().toString());
		type(a, R.id.edit_name, "Tower 2");
		((CheckBox) a.findViewById(R.id.check_hide)).setChecked(true);
		click(a, R.id.btn_ok);
		// A new screen opened with the same id must show the saved name and the hide box checked.
		a = open(Set3dModelPadActivity.class, bundle("idObj", 7));
		assertEquals("Tower 2", ((EditText) a.findViewById(R.id.edit_name)).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.check_hide)).isChecked());
	}

	@Test
	public void batchModifyShowsTheCustomNameRuleUnderTheNameRowOnly() {
		VcMixDataInt1Txt2 name = new VcMixDataInt1Txt2();
		name.iData = JNIOCommon.IDC_CK_BMC_NAME();
		name.strData1 = "名称";
		VcMixDataInt1Txt2 width = new VcMixDataInt1Txt2();
		width.iData = JNIOCommon.IDC_CK_BMC_SHAPE_LINE_WIDTH();
		width.strData1 = "线宽";
		// Attribute descriptors for the name and for the line width are kept under the key for
		// type 13, the same value as mod.iObjType.
		EngineStore.put("BatModifyResBmpInfo:13", new VcMixDataInt1Txt2[] {name, width});
		VcMapObjModifty mod = new VcMapObjModifty();
		mod.iObjType = 13;
		mod.iAttrCnt = 2;
		// Both flags in baAttr are 1, matching iAttrCnt 2, so both attribute rows are shown.
		mod.baAttr = new byte[] {1, 1};
		mod.nrm = new VcNameRuleModifty();
		BatModifyCfgActivity a = open(BatModifyCfgActivity.class, bundle("oMapObjModify", mod, "idList", new int[] {31}));
		ListView list = a.findViewById(R.id.listView_l);
		String rule = StringRes.translate("自定义规则");
		// The three rows are name, the custom rule row and line width; the rule row must sit at 1,
		// right under name.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(1, rowNamed(list, rule));
		tapAt(list, 1);
		// Tapping the rule row starts a screen with request code 10001.
		assertEquals(10001, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void theOfflineLicenceRefusesAMadeUpCodeAndHasNothingToRestore() {
		VipAuthOfflineActivity a = open(VipAuthOfflineActivity.class, null);
		// With nothing stored, the restore area is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.linearLayout_restore).getVisibility());
		type(a, R.id.edit_AuthCode, "0011223344556677");
		click(a, R.id.btn_mgr);
		// An invalid code gives a toast on btn_mgr, but gives a message dialog on btn_restore.
		assertEquals(StringRes.get("无效的授权码"), ShadowToast.getTextOfLatestToast());
		click(a, R.id.btn_restore);
		assertEquals(StringRes.get("无效的授权码"), message());
	}

	@Test
	public void theCompanyPasswordChangeTakesThePasswordOfTheSignIn() {
		ServerRepliesTest.logInAsAlice();
		CompChgPwdActivity a = open(CompChgPwdActivity.class, null);
		a.oldPwdEdit.setText("other");
		a.newPwdEdit.setText("new1");
		a.confirmPwdEdit.setText("new1");
		a.titleBar.okButton.performClick();
		// An old password that differs from the one used at sign-in is refused with a toast, and
		// nothing is sent.
		assertEquals(StringRes.translate("旧密码错误"), ShadowToast.getTextOfLatestToast());
		a.oldPwdEdit.setText("secret");
		a.titleBar.okButton.performClick();
		// A nonzero wait on CompCmd:718 shows that the change was sent and its answer is awaited.
		assertTrue("the change is sent and its answer awaited", ShadowJNIOMapLib.waiting("CompCmd:718") != 0);
	}

	@Test
	public void aTypedMachineCodeIsAddedShownAndHandedBackToTheExport() {
		MapObjExportOptNewActivity opt = open(MapObjExportOptNewActivity.class, bundle("lpObjItem", 5L, "idObj", 8));
		click(opt, R.id.button_SetDeviceCode);
		MapObjExportMacSetActivity a = openStarted(MapObjExportMacSetActivity.class, next(opt));
		click(a, R.id.btn_toolbarMiddle1);
		// The typed code with dashes must show in the list and reach selectedMacIds as the long
		// 0x0011223344556677.
		type("0011-2233-4455-6677");
		assertTrue(texts(a.findViewById(ResIdCore.list_mac)).contains("0011-2233-4455-6677"));
		click(a, R.id.btn_titleRight);
		assertEquals(java.util.Arrays.asList(0x0011223344556677L), MapObjExportOptNewActivity.selectedMacIds);
	}

	@Test
	public void stoppingARecordingOfThreePointsOpensItsSaving() {
		main();
		// Location permission is granted before recording starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SetGpsInfoActivity a = open(SetGpsInfoActivity.class, null);
		tapAt(a.listView, rowNamed(a.listView, StringRes.get("开始记录轨迹")));
		VcMapTrack rec = new VcMapTrack();
		rec.nMtp = 3;
		// A track of three points stored under MapTrack:212 is what the stop row finds; it must
		// then start MapTrackSetActivity with idObj 212.
		EngineStore.put("MapTrack:212", rec);
		tapAt(a.listView, rowNamed(a.listView, StringRes.get("停止记录轨迹并保存")));
		Intent save = next(a);
		assertEquals(MapTrackSetActivity.class.getName(), save.getComponent().getClassName());
		assertEquals(212, save.getIntExtra("idObj", 0));
	}

	@Test
	public void theMapMenuAndThePickerListTheCustomMapsKept() {
		main();
		for (String[] m : new String[][] {{"Parcels", "Town"}, {"Roads", "Town"}, {"Sea", ""}}) {
			VcCustomMap c = new VcCustomMap();
			// Each map takes a new id from GetCustomMapNewId; two maps are in the group Town and
			// Sea has no group.
			c.idMap = JNIOMapSrv.GetCustomMapNewId();
			c.strName = utf8(m[0]);
			c.strGroup = utf8(m[1]);
			JNIOMapSrv.SetCustomMapCfg(c, true);
		}
		// The menu ids are built for custom map 3 and for 9, which no SetCustomMapCfg call made,
		// so only Sea can produce a row.
		int sea = MapMenuUtil.makeMenuId(MapMenuDef.MENU_CUSTOM_MAP, 3), gone = MapMenuUtil.makeMenuId(MapMenuDef.MENU_CUSTOM_MAP, 9);
		ChooseMapPadActivity menu = open(ChooseMapPadActivity.class, null);
		int rows0 = menu.listView.getAdapter().getCount();
		tapAt(menu.listView, rowNamed(menu.listView, StringRes.translate("定制地图菜单")));
		IntentForResult asked = shadowOf(menu).getNextStartedActivityForResult();
		shadowOf(menu).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("iarrayCusMapMenu", new int[] {sea, gone}));
		assertTrue(names(menu.listView), names(menu.listView).contains("|Sea|"));
		// With 12 rows before the reply, 12 - 4 + 2 gives 10 rows after it.
		assertEquals("the default's separator and three modes give way to the map's row and the menu's closing separator", rows0 - 4 + 2, menu.listView.getAdapter().getCount());
		CusMapSelActivity sel = open(CusMapSelActivity.class, null);
		// The picker list must end with the Town group row followed by the ungrouped Sea.
		assertTrue(names(sel.listView), names(sel.listView).endsWith("|Town|Sea|"));
	}
}
