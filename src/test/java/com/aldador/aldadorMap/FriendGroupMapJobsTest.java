/*
 * Drives friend-list long-press menus, unit event screens, friend-request replies, custom-map
 * sharing and menu editing, track cutting, object picking, text marks and the map layer toggle
 * under Robolectric. Each test checks both the requests recorded under their names and what the
 * engine getters return afterwards. A test seeds state through EngineStore and the login, group,
 * member and friend helpers, opens a screen with open or openStarted, acts through click, menu,
 * pick, type, ok or reply, then asserts. friendList turns flat triples into a linked user tree,
 * and menu followed by pick drives the long-press dialog, so most friend-list tests share that
 * pair.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.FriendsChatScreensTest.friend;
import static com.aldador.aldadorMap.FriendsChatScreensTest.group;
import static com.aldador.aldadorMap.FriendsChatScreensTest.login;
import static com.aldador.aldadorMap.FriendsChatScreensTest.member;
import static com.aldador.aldadorMap.FriendsChatScreensTest.sent;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Friend, group, unit, map and track jobs that ended in placeholders, and what the engine keeps for them. */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupMapJobsTest {

	/** The server has delivered the user tree with these rows at its top (type, id, name). */
	static FndListTabActivity friendList(Object... rows) {
		main();
		// Handle 1 is the root, and its lpChild of 2 points at the first row, so every row hangs
		// under the root as one sibling chain.
		VcCompUserItemData root = new VcCompUserItemData();
		root.lpChild = 2;
		EngineStore.put("UserTree:1", root);
		// Rows must come in whole triples of type, id and name; a partial triple at the end makes
		// rows[i + 1] or rows[i + 2] throw.
		for (int i = 0; i < rows.length; i += 3) {
			VcCompUserItemData u = new VcCompUserItemData();
			u.iType = (Integer) rows[i];
			u.idUser = (Integer) rows[i + 1];
			u.strName = utf8((String) rows[i + 2]);
			// Each row links to the next handle, and the last row's lpNext is 0, which ends the
			// chain. With two rows (six values), i=0 gives lpNext 3, and at i=3 the test 6 < 6
			// fails, so that row gets 0.
			u.lpNext = i + 3 < rows.length ? 3 + i / 3 : 0;
			// Handles start at 2 and rise by one per triple (i / 3), which matches the lpNext
			// values computed just above.
			EngineStore.put("UserTree:" + (2 + i / 3), u);
		}
		return open(FndListTabActivity.class, null);
	}

	/** Long-presses row p of the friend list and picks the menu entry shown last of that text. */
	static void menu(FndListTabActivity a, int p, String entry) {
		// The listener is called directly with a null view and the row index as both position and
		// id; the entry it offers must then sit in a list dialog for pick to find.
		a.friendListView.getOnItemLongClickListener().onItemLongClick(a.friendListView, null, p, p);
		pick(entry);
	}

	/**
	 * Scans the latest dialog's list for the first item whose string form equals entry and clicks
	 * it. An entry that matches no item fails the test with an AssertionError naming it.
	 */
	static void pick(String entry) {
		ListView items = dialog().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (entry.equals(String.valueOf(items.getItemAtPosition(i)))) {
				shadowOf(dialog()).clickOnItem(i);
				// Draining the main looper runs the work the click posts before the caller asserts
				// on its effects.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	// ---- groups, teams and friends

	@Test
	public void teamOwnerDissolvesTheTeamOnceTheServerAcceptsThePassword() {
		// User 9 is both the signed-in user and the team's owner, and type() supplies the password
		// that the menu entry asks for.
		login(9, "me");
		group(1001, "徒步队", 9, member(1001, 9, "me"));
		FndListTabActivity a = friendList(ErrorCodes.TYPE_TEAM, 1001, "徒步队");
		menu(a, 0, StringRes.get("解散该队伍"));
		type("secret");
		// The password goes out as command 158. After a -1 reply the message shows the
		// wrong-password text, and only the later 0 reply leads to a SendCmdLong of 543 carrying
		// the team id as a long.
		assertEquals(158, sent("SendCmdByte")[0]);
		reply(158, -1);
		assertEquals(StringRes.get("密码错误"), message());
		reply(158, 0);
		assertArrayEquals(new Object[] { 543, 0, 1001L }, sent("SendCmdLong"));
	}

	@Test
	public void memberQuitsTheGroupAfterConfirming() {
		// The group is owned by user 5, while 9 is a plain member; after the confirmation, member
		// 9's record for group 1002 can no longer be found.
		login(9, "me");
		group(1002, "户外群", 5, member(1002, 5, "owner"), member(1002, 9, "me"));
		FndListTabActivity a = friendList(ErrorCodes.TYPE_QUN, 1002, "户外群");
		menu(a, 0, StringRes.get("退出该群"));
		ok();
		assertNull(JNIOmClient.GetQunMemberInfo(false, true, 1002, 9));
	}

	@Test
	public void friendMenuDeletesTheFriendAfterConfirming() {
		login(9, "me");
		// The friend is seeded both on its own through friend() and as the whole FndList array, so
		// the deletion has to clear the single lookup and shrink the list to zero.
		EngineStore.put("FndList", new FndList[] { friend(22, "Ann") });
		FndListTabActivity a = friendList(ErrorCodes.TYPE_FND, 22, "Ann");
		menu(a, 0, StringRes.get("删除好友"));
		ok();
		assertNull(JNIOmClient.GetFndListItem(true, false, 22));
		assertEquals(0, JNIOmClient.GetFndList(false, false).length);
	}

	// ---- units and friend requests

	/** The event screen of unit 7 ("van"), opened from its row's menu in the friend list. */
	static SrhSrvGpsDevEventActivity vanEvents() {
		// The unit list and the TYPE_UNIT row in the user tree carry the same id 7, so the row's
		// menu and the unit list refer to the same unit.
		VcUnitList van = new VcUnitList();
		van.idUnit = 7;
		van.strUname = utf8("van");
		EngineStore.put("UnitList", new VcUnitList[] { van });
		FndListTabActivity a = friendList(ErrorCodes.TYPE_UNIT, 7, "van");
		menu(a, 0, StringRes.get("查看设备事件"));
		// The menu choice starts the events screen through an Intent; next(a) takes that Intent,
		// and openStarted launches the screen from it.
		return openStarted(SrhSrvGpsDevEventActivity.class, next(a));
	}

	@Test
	public void unitMenuHoldsItsUnitForTheUnitScreensAndListsItsEvents() {
		SrhSrvGpsDevEventActivity events = vanEvents();
		assertTrue(texts(row(events.m_listView, 1)).contains("van"));
		// UnitRailActivity opened without extras stays open, and selectedUnit still holds unit 7,
		// so the menu choice left the unit in a static field where later unit screens can read it.
		assertFalse(open(UnitRailActivity.class, null).isFinishing());
		assertEquals(7, FndListTabActivity.selectedUnit.idUnit);
	}

	@Test
	public void unitEventsSayWhenTheReplyIsCutAtTheLimit() {
		// The title bar's right button sends the query. Reply 622 with a count of 1000 must then
		// raise the toast whose text names that same limit.
		click(vanEvents().m_titleBar.rightButton);
		reply(622, 1000);
		assertEquals(StringRes.get("每次查询最多只返回1000条"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agreedFriendRequestSendsTheReplyWithTheRequestsParts() {
		// The stored request parts are keyed by Arrays.toString of the same bytes that later go
		// into m.pInfo, so the two byte arrays must hold identical content.
		byte[] info = utf8("req-77");
		EngineStore.put("AddFndInfo:" + java.util.Arrays.toString(info), new byte[][] { utf8("me"), utf8("Tom"), utf8("9"), utf8("") });
		SystemMsgListActivity list = open(SystemMsgListActivity.class, null);
		VcSrvMessage m = new VcSrvMessage();
		m.idFrom = 77;
		m.type = 1;
		m.iiAuth = 5;
		m.pInfo = info;
		list.messages.add(m);
		// The message list is the first child of the content view; clicking row 0 starts
		// SystemMsgActivity, which openStarted launches from the started Intent.
		clickRow((ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0), 0);
		SystemMsgActivity a = openStarted(SystemMsgActivity.class, next(list));
		click(a, R.id.btn_agreeAdd);
		// The reply carries the sender 77 as a long, the first and third stored parts ("me" and
		// "9"), the auth value 5 as a long, and 3.
		assertArrayEquals(new Object[] { 77L, "me", "9", 5L, 3 }, sent("AddFndReply"));
	}

	// ---- sharing, maps and tracks

	/** The custom map manager with the user's map "Hills" (id 7) selected. */
	static CusMapMgrActivity hillsSelected() {
		main();
		VcCustomMap map = new VcCustomMap();
		map.idMap = 7;
		map.strName = utf8("Hills");
		// The map is saved to the custom map config before the manager opens, so row 0 of its list
		// is Hills, and the click below selects that row.
		JNIOMapSrv.SetCustomMapCfg(map, true);
		CusMapMgrActivity mgr = open(CusMapMgrActivity.class, null);
		// performItemClick gets the real row view here, where clickRow elsewhere passes null.
		mgr.listView.performItemClick(row(mgr.listView, 0), 0, 0);
		return mgr;
	}

	@Test
	public void customMapsAreSharedWithFriendsOnlyWhenOnline() {
		CusMapMgrActivity mgr = hillsSelected();
		// Before login, the share entry only raises the login toast. After login(), the same two
		// steps start FndSelectActivity.
		click(mgr.bottomBar.btnThird);
		pick(StringRes.get("分享给好友"));
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
		login(9, "me");
		click(mgr.bottomBar.btnThird);
		pick(StringRes.get("分享给好友"));
		assertEquals(FndSelectActivity.class.getName(), next(mgr).getComponent().getClassName());
	}

	@Test
	public void trackAdvanceCutsAShapeOnTheMap() {
		aldadorMapActivity main = main();
		// The bundle names object 21. Choosing the cut entry sets the main title bar type to
		// SHAPE_CUT, stores 21 as the main screen's edit object, and closes this screen.
		MapTrackAdvanceActivity a = open(MapTrackAdvanceActivity.class, bundle("idObj", 21));
		MapDisplayScreensTest.tap(a.listView, StringRes.get("切割图形"));
		assertEquals(CoordConst.SHAPE_CUT, MyStaMem.nMainTitlebarType);
		assertEquals(21, main.editObjId);
		assertTrue(a.isFinishing());
	}

	@Test
	public void objectPickerListsTheStoredMarksAndTracksAndTheSignManagerCountsThem() {
		MarkAttachShapeScreensTest.putMark(5, "Gate");
		ObjectImportScreensTest.putTrack(6, 1, "Trail", 3);
		SelectSignActivity a = open(SelectSignActivity.class, bundle("iObjType", new int[] { 7, 8 })); // as SendMailActivity:359-367 opens it
		// Both names are checked only after rows 1 and 0 have been tapped; the failure message
		// prints the rows that were shown.
		tapAt(a.listView, 1);
		tapAt(a.listView, 0);
		assertTrue(rows(a.listView), rows(a.listView).contains("Gate") && rows(a.listView).contains("Trail"));
		assertTrue(open(SignManageTreeViewActivity2.class, null).titleView.getText().toString().endsWith("(1)"));
	}

	@Test
	public void textMarkIsSavedWithTheTextTyped() {
		main();
		MarkAttachShapeScreensTest.putMark(5, "Gate");
		MarkTextSetActivity a = open(MarkTextSetActivity.class, bundle("idObj", 5, "idGroup", 1));
		a.commentEdit.setText("North gate");
		click(a.saveButton);
		assertTrue(a.isFinishing());
		// The mark's name is read back through GetObjMapSign and decoded from UTF-8, so saving has
		// to write the typed text into strName.
		assertEquals("North gate", EngineStore.utf8(JNIOMapSrv.GetObjMapSign(5, true).strName));
	}

	@Test
	public void mapMenuEditorAddsACustomMapFromThePickList() {
		main();
		VcCustomMap map = new VcCustomMap();
		// The id taken from GetCustomMapNewId is reused below to build the expected menu id for
		// the added map.
		map.idMap = JNIOMapSrv.GetCustomMapNewId();
		map.strName = utf8("Hills");
		JNIOMapSrv.SetCustomMapCfg(map, true);
		ChooseMapPadActivity menu = open(ChooseMapPadActivity.class, null);
		MapDisplayScreensTest.tap(menu.listView, StringRes.translate("定制地图菜单"));
		CusMapMenuActivity m = openStarted(CusMapMenuActivity.class, next(menu));
		click(m.toolBar.addButton);
		pick("Hills");
		click(m.titleBar.doneButton);
		// Each display-mode entry ORs its mode into the low bits below the shifted MENU_MODE,
		// while makeMenuId encodes the custom map with its id.
		int mode = MapMenuDef.MENU_MODE << 16; // the default menu (a separator, the display modes), then the map added
		assertArrayEquals(new int[] { MapMenuDef.MENU_SEPARATOR, mode | MapMenuDef.MODE_WHITE_BG, mode | MapMenuDef.MODE_GRAY_BG, mode | MapMenuDef.MODE_INVERT,
				MapMenuUtil.makeMenuId(MapMenuDef.MENU_CUSTOM_MAP, map.idMap) }, result(m).getIntArray("iarrayCusMapMenu"));
	}

	@Test
	public void mapMenuTogglesTheLayerOfAMapTypeThatHasOne() {
		main();
		// The setting is read before the tap, so the check after the tap can expect the opposite
		// value whichever state the test starts in.
		boolean shown = AppSettings.showLayer;
		// Setting a layer config for the current map type gives that type a layer, and the
		// assertions then expect the layer row to be enabled.
		JNIOMapSrv.SetSysmapLayerCfg(AppData.mapActivity.getMapType(), 7, 0xFFFFFFFF, 0);
		ChooseMapPadActivity menu = open(ChooseMapPadActivity.class, null);
		MapDisplayScreensTest.tap(menu.listView, StringRes.translate("显示路网或叠加层"));
		assertTrue(menu.isFinishing());
		// A second menu screen is opened to read the rebuilt row 140, because the first one is
		// already finishing after the tap.
		MenuListItem row = open(ChooseMapPadActivity.class, null).menuItems.stream().filter(r -> r.itemId == 140).findFirst().get();
		assertTrue(row.enabled);
		assertEquals(!shown, row.checked);
	}
}
