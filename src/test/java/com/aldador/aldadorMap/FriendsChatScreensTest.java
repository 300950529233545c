/*
 * Opens the friends, chat, forum, group, team, location-share and weather-city screens the way
 * their callers do, with extras in a Bundle or an Intent. It checks the text each screen shows,
 * the requests recorded in EngineStore, and what the screens return or store. The helpers at the
 * top seed EngineStore: login marks a user signed in, friend, group and member build server
 * records, friendTree links a user tree, and sent reads back the last request of a name.
 * pickInChooser and receiveResult answer child screens, so a round trip runs without the child
 * activity. The other test files import these helpers statically.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Friends, chat, groups and forum: each screen opened as its caller opens it, then used as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FriendsChatScreensTest {

	// ---- helpers

	/** The last request of this name the server stand-in received, with its arguments. */
	static Object[] sent(String name) {
		// Gives null when no request of that name was recorded, which the chat and search tests
		// assert before their first valid send.
		return EngineStore.get("Sent:" + name);
	}

	/**
	 * Each call takes the next Intent started from the application off Robolectric's queue, so two
	 * calls in a row return two different starts.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The server has logged this user in. */
	static void login(long id, String nick) {
		UserInfo u = new UserInfo();
		u.id = id;
		u.strNick = utf8(nick);
		EngineStore.put("UserInfo", u);
		// Calling login in the middle of a test switches a screen already open from its signed-out
		// path to its signed-in one, as the chat test shows.
		EngineStore.put("Login", true);
	}

	/** The server has delivered this friend. */
	static FndList friend(long id, String nick) {
		FndList f = new FndList();
		f.idFnd = id;
		f.strNick = utf8(nick);
		// A flag of 1 keeps the record among the friends. The folded-group test sets it to 0 to
		// place a record among the strangers instead.
		f.flag = 1;
		EngineStore.put("Fnd:" + id, f);
		return f;
	}

	static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so the assertion fails
		// on a button that does nothing.
		assertTrue(a.findViewById(id).performClick());
	}

	static void clickRow(ListView list, int position) {
		// The view argument is null, so the list's item-click listener must work from the position
		// alone.
		list.performItemClick(null, position, position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String latestDialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A missing dialog fails here with an assertion instead of a NullPointerException inside
		// shadowOf.
		assertNotNull(d);
		return shadowOf(d).getMessage().toString();
	}

	/** The server has delivered this group (or team), with its members. */
	static VcUserQunDetail group(long id, String name, int owner, VcQunMemberInfo... members) {
		VcUserQunInfo q = new VcUserQunInfo();
		q.idQun = id;
		q.strName = utf8(name);
		q.strBulletin = utf8("");
		q.idOwner = owner;
		q.nLimitCnt = 100;
		q.nLimitMb = 512;
		VcUserQunDetail d = new VcUserQunDetail();
		d.uqi = q;
		// The member array is stored on its own under QunMembers:id, and lpQmi holds the group id
		// as the handle to it.
		d.nQmi = members.length;
		d.lpQmi = id;
		EngineStore.put("Qun:" + id, d);
		EngineStore.put("QunMembers:" + id, members);
		// QunIds grows by one entry per call, in call order: the first call makes [id], and a
		// second makes [first, second]. Duplicates are kept.
		long[] ids = EngineStore.get("QunIds");
		ids = ids == null ? new long[1] : java.util.Arrays.copyOf(ids, ids.length + 1);
		ids[ids.length - 1] = id;
		EngineStore.put("QunIds", ids);
		return d;
	}

	static VcQunMemberInfo member(long qun, int user, String nick) {
		VcQunMemberInfo m = new VcQunMemberInfo();
		// The group id is narrowed to int, so an id above Integer.MAX_VALUE would wrap.
		m.idQun = (int) qun;
		m.idUser = user;
		m.strName = utf8(nick);
		m.iStaFlag = 1;
		return m;
	}

	static Bundle qunExtras(long id) {
		Bundle b = new Bundle();
		// Every group and team screen opened in this file takes its group id through this key,
		// spelled as it stands here.
		b.putLong("lValud_idQun", id);
		return b;
	}

	/** Answers the screen's SingleCheckActivity with the row picked there. */
	static void pickInChooser(Activity a, int listPosition, int choice) {
		// iData tells the screen which setting row asked, and nSelect is the option picked. For
		// example, pickInChooser(a, 1, 0) answers row 1 with its first option, and the group
		// settings test then stores iMsgFlag 2.
		Intent chooser = nextStarted();
		assertEquals(SingleCheckActivity.class.getName(), chooser.getComponent().getClassName());
		Intent data = new Intent();
		data.putExtra("nSelect", choice);
		data.putExtra("iData", listPosition);
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, data);
	}

	/** The server has delivered the user tree: a root, the folder "我的好友", and these friends in it. */
	static void friendTree(FndList... friends) {
		// Handle 1 is the root, handle 2 is the folder, and the friends start at handle 3. With
		// two friends, handle 3 links to 4, and handle 4 ends the chain with 0.
		VcCompUserItemData root = new VcCompUserItemData();
		root.iType = CoordConst.ITEM_TYPE_ROOT_DIR;
		root.lpChild = 2;
		VcCompUserItemData folder = new VcCompUserItemData();
		folder.iType = CoordConst.ITEM_TYPE_FRIEND_DIR;
		folder.strName = utf8("我的好友");
		folder.lpChild = 3;
		EngineStore.put("UserTree:1", root);
		EngineStore.put("UserTree:2", folder);
		for (int i = 0; i < friends.length; i++) {
			VcCompUserItemData u = new VcCompUserItemData();
			u.iType = CoordConst.ITEM_TYPE_FRIEND;
			u.idUser = (int) friends[i].idFnd;
			// The tree row shares the friend's nick byte array itself rather than a copy.
			u.strName = friends[i].strNick;
			u.lpNext = i + 1 < friends.length ? 4 + i : 0;
			EngineStore.put("UserTree:" + (3 + i), u);
		}
		// The same array becomes the FndList, so the tree rows and the friend records match by id.
		EngineStore.put("FndList", friends);
	}

	// ---- feedback and friends menu

	@Test
	public void feedbackHandsTheTypedAdviceToTheEngine() {
		FeedbackActivity a = open(FeedbackActivity.class, null);
		type(a, R.id.edit_freeback, "地图很好用");
		click(a, R.id.btn_submit);
		assertEquals("地图很好用", EngineStore.get("Advise"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void friendsMenuShowsItsTitleAndClosesOnBack() {
		MoreFndActivity a = open(MoreFndActivity.class, null);
		assertEquals("好友", text(a, R.id.textView_tTitle));
		// Nothing is seeded for this menu, so its list adapter holds no items.
		assertEquals(0, ((ListView) a.findViewById(R.id.listView_l)).getAdapter().getCount());
		click(a, R.id.btn_titleLeft);
		assertTrue(a.isFinishing());
	}

	// ---- forum

	@Test
	public void forumAsksTheServerForTheTreeAndOpensABoardOrMyScore() {
		main();
		login(9, "me");
		BbsTree board = new BbsTree();
		board.id = 3;
		board.strTitle = utf8("公告");
		board.type = 1;
		EngineStore.put("BbsTree", new BbsTree[] { board });
		ForumActivity a = open(ForumActivity.class, null);
		// Opening the forum sends SendGetBbsTree with the signed-in id 9 as the first argument.
		assertEquals(9, sent("SendGetBbsTree")[0]);
		clickRow((ListView) a.findViewById(R.id.listView_l), 0);
		Intent it = nextStarted();
		assertEquals(BbsTitleActivity.class.getName(), it.getComponent().getClassName());
		// The picked board reaches BbsTitleActivity as a Serializable extra, and its id 3 survives
		// the trip.
		assertEquals(3, ((BbsTree) it.getSerializableExtra("bbsTree")).id);
		click(a, R.id.btn_toolLeft);
		it = nextStarted();
		assertEquals(UserBbsInfoActivity.class.getName(), it.getComponent().getClassName());
		// The score screen gets the signed-in id as a long under the key lVaue_idUser, spelled as
		// it stands here.
		assertEquals(9L, it.getLongExtra("lVaue_idUser", 0));
	}

	@Test
	public void userScoreInfoAsksForTheUserAndShowsTheReply() {
		login(9, "me");
		Bundle b = new Bundle();
		b.putLong("lVaue_idUser", 77);
		UserBbsInfoActivity a = open(UserBbsInfoActivity.class, b);
		Object[] req = sent("SendCmdByte");
		// Command 121 carries user 77 as the bytes produced by longToBytes(77).
		assertEquals(121, req[0]);
		assertArrayEquals(AppContext.longToBytes(77), (byte[]) req[2]);
		UserScoreInfo info = new UserScoreInfo();
		info.idUser = 77;
		info.strUser = utf8("Tom");
		info.uscore = 120;
		info.uscoreidx = 5;
		info.bbstitle = 3;
		info.bbsreply = 8;
		// Reply 122 delivers the score object. The total, rank and reply count appear as text, and
		// the available-score row is hidden.
		replyObj(122, 1, info);
		assertEquals("120", text(a, R.id.textView_totalScoreI));
		assertEquals("5", text(a, R.id.textView_scoreRankI));
		assertEquals("8", text(a, R.id.textView_replyNumI));
		assertEquals(View.GONE, a.findViewById(R.id.linearLayout_availableScore).getVisibility());
	}

	@Test
	public void boardTitlesAreRequestedAndPostingNeedsALogin() {
		BbsTree board = new BbsTree();
		board.id = 3;
		board.strTitle = utf8("公告");
		board.type = 1;
		Bundle b = new Bundle();
		b.putSerializable("bbsTree", board);
		BbsTitleActivity a = open(BbsTitleActivity.class, b);
		// For board 3, the first request is {3, 0, 10, 0L}, and the page label starts at page 1.
		assertArrayEquals(new Object[] { 3, 0, 10, 0L }, sent("SendGetBbsTitle"));
		assertEquals("第1页", text(a, R.id.textView_pageInfo));
		a.titleBar.rightButton.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postContentPagesToTheLastPage() {
		BbsTitle title = new BbsTitle();
		title.bid = 42;
		title.replycnt = 25;
		title.strTitle = utf8("路线");
		Bundle b = new Bundle();
		b.putSerializable("bbsTitle", title);
		BbsContentActivity a = open(BbsContentActivity.class, b);
		assertEquals("1/3", ((TextView) a.pageInfoView).getText().toString());
		a.lastPageButton.performClick();
		assertEquals("3/3", ((TextView) a.pageInfoView).getText().toString());
		// With 25 replies the pager shows 3 pages. Jumping to page 3 asks post 42 for 10 items
		// starting at index (3 - 1) * 10 = 20.
		assertArrayEquals(new Object[] { 42L, 20, 10 }, sent("SendGetBbsContent"));
	}

	@Test
	public void newPostNeedsATitleThenGoesToTheWordFilter() {
		Bundle b = new Bundle();
		b.putInt("idTitle", 3);
		b.putInt("iCmdReply", 112);
		BbsNewTitleActivity a = open(BbsNewTitleActivity.class, b);
		type(a, R.id.edit_content, "内容");
		a.titleBar.rightButton.performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_title, "标题");
		a.titleBar.rightButton.performClick();
		// Without a title the send stops at the toast. With one, the word filter gets the title
		// immediately followed by the content, as 标题内容.
		assertTrue(((String) sent("SendWordFilterCheck")[0]).contains("标题内容"));
	}

	// ---- chat and friends

	@Test
	public void chatSendsTheTypedTextOnlyWhenOnline() {
		// Tom is a seeded friend, but no login has happened yet, so the first send is refused and
		// records no filter request.
		friend(12345, "Tom");
		Bundle b = new Bundle();
		b.putLong("lValud_idFnd", 12345);
		b.putString("strUserName", "Tom");
		ChatActivity a = open(ChatActivity.class, b);
		assertEquals("Tom", a.txtTitle.getText().toString());
		a.etInput.setText("hello");
		a.btnSend.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, sent("SendWordFilterCheck"));
		login(9, "me");
		a.btnSend.performClick();
		assertTrue(((String) sent("SendWordFilterCheck")[0]).contains("hello"));
	}

	@Test
	public void chatHistoryPagedBackStillStampsItsHourlyMessages() {
		// History mode opens with bHistory set. Paging forward and then back returns to page 0,
		// and the first message there still carries a time stamp.
		TextTrackScriptScreensTest.keepChatHistory(45, -1);
		ChatActivity a = open(ChatActivity.class, bundle("lValud_idFnd", 12345L, "bHistory", true));
		a.btnNext.performClick();
		a.btnPrev.performClick();
		assertEquals(0, a.pageCur);
		assertFalse(a.msgList.get(0).sTime.isEmpty());
	}

	@Test
	public void directSendConnectsToTheFriend() {
		main();
		login(9, "me");
		friend(12345, "Tom");
		Bundle b = new Bundle();
		b.putLong("lValud_idFnd", 12345);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FndDirectSendActivity.class).putExtras(b);
		// ActivityController lets the test drive pause, stop and destroy. AppConfig.blocked is
		// true while the screen is up and false after it is torn down.
		org.robolectric.android.controller.ActivityController<FndDirectSendActivity> c = Robolectric.buildActivity(FndDirectSendActivity.class, it).setup();
		assertEquals(12345L, sent("ReqToFnd")[0]);
		// The name label shows the friend as "[id - nick]".
		assertEquals("[12345 - Tom]", c.get().nameText.getText().toString());
		assertTrue(AppConfig.blocked);
		c.pause().stop().destroy();
		assertFalse(AppConfig.blocked);
	}

	@Test
	public void friendListSwitchesTabsAndOpensTheSearch() {
		main();
		FndListTabActivity a = open(FndListTabActivity.class, null);
		// The session tab shows the session list and hides the friend list. The title's right
		// button then starts the friend search.
		a.sessionRadio.performClick();
		assertEquals(View.VISIBLE, a.sessionListView.getVisibility());
		assertEquals(View.GONE, a.friendListView.getVisibility());
		a.titleRightButton.performClick();
		assertEquals(SrhFndActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void friendSelectReturnsThePickedFriend() {
		FndList tom = friend(11, "Tom");
		FndList ann = friend(22, "Ann");
		EngineStore.put("FndList", new FndList[] { tom, ann });
		Bundle b = new Bundle();
		b.putInt("nFriendListUse", FriendSelectActivity.FRIEND_LIST_USER_SINGLE);
		FriendSelectActivity a = open(FriendSelectActivity.class, b);
		// Row 0 is the friends folder, row 1 is Tom and row 2 is Ann. In single mode the result
		// holds the picked id as a long under idUser.
		clickRow(a.listView_friendSelect, 2);
		a.btn_finish.performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(22L, shadowOf(a).getResultIntent().getExtras().getLong("idUser"));
	}

	@Test
	public void singleFriendSelectReturnsTheLastPickWhenTheFirstOnesGroupIsFolded() {
		FndList tom = friend(11, "Tom");
		FndList ann = friend(22, "Ann");
		ann.flag = 0; // a stranger
		EngineStore.put("FndList", new FndList[] { tom, ann });
		FriendSelectActivity a = open(FriendSelectActivity.class, bundle("nFriendListUse", FriendSelectActivity.FRIEND_LIST_USER_SINGLE));
		clickRow(a.listView_friendSelect, 1); // Tom
		clickRow(a.listView_friendSelect, 0); // my friends folded
		clickRow(a.listView_friendSelect, 2); // Ann, under the strangers
		a.btn_finish.performClick();
		assertEquals(22L, shadowOf(a).getResultIntent().getExtras().getLong("idUser"));
	}

	@Test
	public void friendPickerSharesMyPositionWithTheCheckedFriend() {
		login(9, "me");
		friendTree(friend(22, "Ann"));
		Bundle b = new Bundle();
		// nFriendListUse 2 gives the share title. Expanding row 0 shows two children, and row 1 is
		// then Ann.
		b.putInt("nFriendListUse", 2);
		FndSelectActivity a = open(FndSelectActivity.class, b);
		assertEquals("好友分享", a.topBar.titleView.getText().toString());
		clickRow(a.friendListView, 0);
		assertEquals(2, a.rootNode.children.size());
		clickRow(a.friendListView, 1);
		a.topBar.okButton.performClick();
		assertTrue(a.isFinishing());
		// Confirming sets Ann's staflag to 1, and a picker opened again shows her child checked.
		assertEquals(1, JNIOMapLib.GetFndList()[0].staflag);
		FndSelectActivity again = open(FndSelectActivity.class, b);
		clickRow(again.friendListView, 0);
		assertTrue(again.rootNode.children.get(1).checked);
	}

	@Test
	public void searchFriendSendsTheName() {
		SearchFriendActivity a = open(SearchFriendActivity.class, null);
		type(a, R.id.edit_serchFriend, "zhangsan");
		click(a, R.id.btn_searchFriend);
		assertEquals("zhangsan", sent("SendSrhFnd")[0]);
	}

	@Test
	public void findFriendRejectsATooShortName() {
		SrhFndActivity a = open(SrhFndActivity.class, null);
		type(a, R.id.edit_fndName, "abc");
		click(a, R.id.btn_srhFnd);
		// "abc" is refused with the too-short toast and sends nothing, while "zhangsan" goes out
		// as the search name.
		assertEquals("搜索内容长度太短", ShadowToast.getTextOfLatestToast());
		assertEquals(null, sent("SendSrhFnd"));
		type(a, R.id.edit_fndName, "zhangsan");
		click(a, R.id.btn_srhFnd);
		assertEquals("zhangsan", sent("SendSrhFnd")[0]);
	}

	@Test
	public void findGroupWithoutInputSaysItIsEmpty() {
		SrhQunActivity a = open(SrhQunActivity.class, null);
		a.titleBar.rightButton.performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findTeamFromAScannedIdAsksTheServer() {
		Bundle b = new Bundle();
		b.putLong("iQrSrhQunId", 123456);
		SrhTeamActivity a = open(SrhTeamActivity.class, b);
		// A scanned id sends command 539 with the id as a long when the screen opens, and the
		// right button is disabled at that point.
		assertArrayEquals(new Object[] { 539, 0, 123456L }, sent("SendCmdLong"));
		assertFalse(a.m_titleBar.rightButton.isEnabled());
	}

	// ---- location share

	@Test
	public void locationShareModeIsSavedAndShownAgain() {
		SelLocShareActivity a = open(SelLocShareActivity.class, null);
		clickRow(a.listView, 1);
		a.rightButton.performClick();
		// The share mode lives in the two low bits of iStaFlag: row 1 here stores 1, and row 2 on
		// the pad screen stores 2.
		assertEquals(1, JNIOmClient.GetUserInfo(false).iStaFlag & 3);
		SelLocShareActivity again = open(SelLocShareActivity.class, null);
		assertTrue(again.items.get(1).checked);
		assertFalse(again.items.get(0).checked);
	}

	@Test
	public void locationSharePadOffersTheFriendPickerForChosenFriends() {
		main();
		SelLocSharePadActivity a = open(SelLocSharePadActivity.class, null);
		clickRow(a.listView, 2);
		// After row 2 is picked, the pad list holds 5 items, and saving stores mode 2.
		assertEquals(5, a.items.size());
		a.rightButton.performClick();
		assertEquals(2, JNIOmClient.GetUserInfo(false).iStaFlag & 3);
	}

	@Test
	public void hereIMessageCarriesMyPosition() {
		aldadorMapActivity main = main();
		// The position 39.9, 116.4 reaches the SMS body after its first line, written with two
		// decimals as 39.90 and 116.40.
		main.updateGpsInfo(39.9, 116.4, 50, 0);
		HereIActivity a = open(HereIActivity.class, null);
		clickRow(a.listView, 4);
		Intent it = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, it.getAction());
		String body = it.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("我在这\n39.90") && body.contains(",116.40"));
	}

	@Test
	public void sendMailNeedsANameThenOpensTheObjectPicker() {
		SendMailActivity a = open(SendMailActivity.class, null);
		// With mail type 1 and no name, the send shows a dialog. Once a name is typed, the object
		// picker opens with types 7 and 8.
		a.spinner_mailType.setSelection(1);
		click(a, R.id.btn_sendSign);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		type(a, R.id.edit_name, "route");
		click(a, R.id.btn_sendSign);
		Intent it = nextStarted();
		assertEquals(SelectSignActivity.class.getName(), it.getComponent().getClassName());
		assertArrayEquals(new int[] { 7, 8 }, it.getIntArrayExtra("iObjType"));
	}

	@Test
	public void rankingListAsksForUsersAndOffersTheSortChoice() {
		Bundle b = new Bundle();
		b.putInt("iCmdReply", 234);
		b.putInt("iLevel", 12);
		RankingListActivity a = open(RankingListActivity.class, b);
		// Opening sends the ranking request {1, 0, 10}. The title's right button starts the sort
		// chooser.
		assertArrayEquals(new Object[] { 1, 0, 10 }, sent("SendGetRankingUser"));
		click(a, R.id.btn_titleRight);
		assertEquals(SingleCheckActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void systemMessageRefusedIsMarkedAndClosed() {
		SystemMsgListActivity list = open(SystemMsgListActivity.class, null);
		VcSrvMessage m = new VcSrvMessage();
		m.idLog = 5;
		m.idFrom = 77;
		m.type = 2;
		m.sTitle = "好友请求";
		m.sContent = "Tom 请求添加您为好友";
		list.messages.add(m);
		// SystemMsgActivity opens without extras and shows the content of the message set as
		// selectedMsg on the list screen.
		list.selectedMsg = m;
		SystemMsgActivity a = open(SystemMsgActivity.class, null);
		assertEquals("Tom 请求添加您为好友", text(a, R.id.textView_systemInfo));
		click(a, R.id.btn_refuse);
		assertTrue(a.isFinishing());
	}

	// ---- groups and teams

	@Test
	public void groupSettingsKeepMyMessageModeAndShowItAgain() {
		login(9, "me");
		VcQunMemberInfo me = member(1001, 9, "me");
		group(1001, "户外群", 5, me);
		QunCfgActivity a = open(QunCfgActivity.class, qunExtras(1001));
		reply(546, 0); // the server's answer to the members request
		clickRow(a.listView, 1);
		// Row 1 with option 0 stores iMsgFlag 2 for member 9. A settings screen opened again reads
		// 2 back into its item.
		pickInChooser(a, 1, 0);
		a.titleBar.rightButton.performClick();
		assertEquals(2, JNIOmClient.GetQunMemberInfo(false, true, 1001, 9).iMsgFlag);
		QunCfgActivity again = open(QunCfgActivity.class, qunExtras(1001));
		reply(546, 0);
		assertEquals(2, again.msgSettingItem.getSelectedIntValue());
	}

	@Test
	public void groupInfoSendsTheRenamedGroup() {
		main();
		login(9, "me");
		group(1001, "户外群", 9, member(1001, 9, "me"));
		QunInfoActivity a = open(QunInfoActivity.class, qunExtras(1001));
		clickRow(a.listView, 2);
		Intent edit = nextStarted();
		assertEquals(TextInfoActivity.class.getName(), edit.getComponent().getClassName());
		Intent data = new Intent();
		data.putExtra("strTxtInfo", "登山群");
		// The editor's result is fed back with receiveResult, so TextInfoActivity itself never
		// runs.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, data);
		a.titleBar.btnRight.performClick();
		Object[] req = sent("SendQunUpgrade");
		// A rename sends 0 as the first argument, then the group id as a long and the new name;
		// the create flow in FriendMenuJobsTest sends 2 there instead.
		assertEquals(0, req[0]);
		assertEquals(1001L, req[1]);
		assertEquals("登山群", req[2]);
	}

	@Test
	public void groupMembersDeletedByTheOwnerLeaveTheList() {
		main();
		login(9, "me");
		group(1001, "户外群", 9, member(1001, 9, "me"), member(1001, 22, "Ann"));
		QunMemMgrActivity a = open(QunMemMgrActivity.class, qunExtras(1001));
		assertEquals(2, a.memberItems.size());
		// Row 1 is Ann. After the owner confirms, the delete request carries [22], and a manager
		// opened again lists only the owner.
		clickRow(a.listView, 1);
		a.bottomBar.deleteButton.performClick();
		ok();
		assertArrayEquals(new long[] { 22 }, (long[]) sent("SendDelQunMember")[1]);
		QunMemMgrActivity again = open(QunMemMgrActivity.class, qunExtras(1001));
		assertEquals(1, again.memberItems.size());
	}

	@Test
	public void groupObjectsOfTheRootFolderAreAskedFor() {
		login(9, "me");
		group(1001, "户外群", 9, member(1001, 9, "me"));
		QunObjMgrActivity a = open(QunObjMgrActivity.class, qunExtras(1001));
		assertEquals("户外群", a.titleBar.titleView.getText().toString());
		// Opening the object manager asks for group 1001 with 0L, 0 and 100, and leaves the right
		// button disabled.
		assertArrayEquals(new Object[] { 1001L, 0L, 0, 100 }, sent("SendGetQunObjList"));
		assertFalse(a.titleBar.rightButton.isEnabled());
	}

	@Test
	public void groupUpgradeWaitsForTheBalanceFromTheServer() {
		login(9, "me");
		group(1001, "户外群", 9, member(1001, 9, "me"));
		QunUpgradeActivity a = open(QunUpgradeActivity.class, qunExtras(1001));
		// Command 217 is sent as the screen opens, and OK is already disabled afterwards.
		assertEquals(217, sent("SendCmd")[0]);
		assertFalse(a.titleBar.btnOk.isEnabled());
	}

	@Test
	public void followedGroupFriendsOpenForEditing() {
		main();
		VcQunStaShow f = new VcQunStaShow();
		f.idQun = 1001;
		f.idFnd = 22;
		f.strNick = utf8("Ann");
		EngineStore.put("QunStaShow", new VcQunStaShow[] { f });
		QunFndStaMgrActivity a = open(QunFndStaMgrActivity.class, null);
		assertEquals(1, a.items.size());
		a.toolBar.btnThird.performClick();
		// With no row selected, the edit button only toasts. After row 0 is selected, it starts
		// the info screen with that row's record as a Serializable extra.
		assertEquals("请选择单个条目", ShadowToast.getTextOfLatestToast());
		clickRow(a.listView, 0);
		a.toolBar.btnThird.performClick();
		Intent it = nextStarted();
		assertEquals(QunFndStaInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(22, ((VcQunStaShow) it.getSerializableExtra("oQunStaShow")).idFnd);
	}

	@Test
	public void followedGroupFriendSettingsAreSentPacked() {
		VcQunStaShow f = new VcQunStaShow();
		f.idQun = 1001;
		f.idFnd = 22;
		f.strNick = utf8("Ann");
		f.iShowFlag = 1;
		f.iShowAlpha = 80;
		// Each colour packs a value into bits 24-31 above an RGB value, so (3 << 24) | 0xFF0000
		// holds 3 over red. Saving must keep the packed fill and the alpha of 80 unchanged.
		f.dwClrFill = (3 << 24) | 0xFF0000;
		f.dwClrCircle = (5 << 24) | 0x00FF00;
		EngineStore.put("QunStaShow", new VcQunStaShow[] { f });
		Bundle b = new Bundle();
		b.putSerializable("oQunStaShow", f);
		QunFndStaInfoActivity a = open(QunFndStaInfoActivity.class, b);
		a.titleBar.btnRight.performClick();
		VcQunStaShow saved = JNIOmClient.GetQunStaShowByIndex(false, false, 0);
		assertEquals(80, saved.iShowAlpha);
		assertEquals((3 << 24) | 0xFF0000, saved.dwClrFill);
	}

	@Test
	public void addFollowedGroupFriendsListsMyGroups() {
		login(9, "me");
		group(1001, "户外群", 5, member(1001, 9, "me"));
		QunFndStaAddActivity a = open(QunFndStaAddActivity.class, null);
		// Each of my groups appears as id/name, here 1001/户外群, and the right button is disabled
		// when the screen opens.
		assertEquals("1001/户外群", a.qunRootItem.choiceTexts().get(0));
		assertFalse(a.titleBar.rightButton.isEnabled());
	}

	@Test
	public void teamCaptainOpensAMemberForEditing() {
		main();
		login(9, "me");
		// User 9 owns team 2001. Row 1 is Ann, and the modify button passes her record under
		// oQunMemerInfo.
		group(2001, "巡山队", 9, member(2001, 9, "me"), member(2001, 22, "Ann"));
		TeamMemMgrActivity a = open(TeamMemMgrActivity.class, qunExtras(2001));
		clickRow(a.listView, 1);
		a.toolBar.modifyButton.performClick();
		Intent it = nextStarted();
		assertEquals(TeamMemberSetActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(22, ((VcQunMemberInfo) it.getSerializableExtra("oQunMemerInfo")).idUser);
	}

	@Test
	public void teamMemberSettingsNeedANickAndReturnTheEditedMember() {
		VcQunMemberInfo m = member(2001, 22, "Ann");
		m.dwClrLine = (3 << 24) | 0xFF0000;
		m.dwClrCircle = (5 << 24) | 0x00FF00;
		m.bShowAlpha = 80;
		Bundle b = new Bundle();
		b.putSerializable("oQunMemerInfo", m);
		TeamMemberSetActivity a = open(TeamMemberSetActivity.class, b);
		// An empty nick stops at the dialog. With "Annie" the result carries the edited member,
		// and trim() drops any NUL or space padding after the name bytes.
		a.nickEdit.setText("");
		a.titleRightButton.performClick();
		assertEquals("昵称不能为空", latestDialogMessage());
		a.nickEdit.setText("Annie");
		a.titleRightButton.performClick();
		VcQunMemberInfo out = (VcQunMemberInfo) shadowOf(a).getResultIntent().getSerializableExtra("oQunMemerInfo");
		assertEquals("Annie", new String(out.strName, StandardCharsets.UTF_8).trim());
	}

	@Test
	public void teamMemberSettingsKeepTheStoredDotColorOnSave() {
		VcQunMemberInfo m = member(2001, 22, "Ann");
		// Saving without touching the colour must return dwClrCircle bit for bit, top byte
		// included.
		m.dwClrCircle = (5 << 24) | 0x0000FF;
		Bundle b = new Bundle();
		b.putSerializable("oQunMemerInfo", m);
		TeamMemberSetActivity a = open(TeamMemberSetActivity.class, b);
		a.titleRightButton.performClick();
		VcQunMemberInfo out = (VcQunMemberInfo) shadowOf(a).getResultIntent().getSerializableExtra("oQunMemerInfo");
		assertEquals((5 << 24) | 0x0000FF, out.dwClrCircle);
	}

	// ---- two-pane forum

	@Test
	public void twoPaneForumOpensAPickedBoardOnTheRight() {
		main();
		BbsTree board = new BbsTree();
		board.id = 3;
		board.strTitle = utf8("公告");
		board.type = 1;
		EngineStore.put("BbsTree", new BbsTree[] { board });
		FragmentForumActivity a = open(FragmentForumActivity.class, null);
		// leftListView is static. Idling the looper lets the fragment transaction run before the
		// right pane's arguments are read.
		FragmentForumActivity.leftListView.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(3, ((BbsTree) a.detailFragment.getArguments().getSerializable("bbsTree")).id);
	}

	@Test
	public void twoPaneForumOpensBeforeTheMapScreenIsUp() {
		// leave(main()) takes the map screen away first, and the forum must still open without
		// finishing.
		leave(main());
		FragmentForumActivity a = open(FragmentForumActivity.class, null);
		assertFalse(a.isFinishing());
	}

	@Test
	public void twoPaneForumWithNoBoardsTakesTheServersTreeReply() {
		main();
		FragmentForumActivity a = open(FragmentForumActivity.class, null);
		// Reply 102 with 0 and no boards seeded leaves the left pane empty without closing the
		// screen.
		reply(102, 0);
		assertEquals(0, a.leftFragment.trees.size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void forumLeftPaneClearsTheCacheOnConfirm() {
		main();
		BbsTree board = new BbsTree();
		board.id = 3;
		board.strTitle = utf8("公告");
		EngineStore.put("BbsTree", new BbsTree[] { board });
		FragmentForumActivity a = open(FragmentForumActivity.class, null);
		assertEquals(1, a.leftFragment.trees.size());
		// The left pane's right tool button asks to clear the cache. After ok(), the BbsTree entry
		// is gone from the store.
		a.leftFragment.toolRightButton.performClick();
		ok();
		assertEquals(null, EngineStore.get("BbsTree"));
	}

	@Test
	public void postDetailPaneShowsThePostAndReplyNeedsALogin() {
		main();
		FragmentForumActivity a = open(FragmentForumActivity.class, null);
		BbsTitle title = new BbsTitle();
		title.bid = 42;
		title.replycnt = 5;
		title.strTitle = utf8("路线");
		Bundle b = new Bundle();
		b.putSerializable("bbsTitle", title);
		BbsDetailFragment f = BbsDetailFragment.newInstance(b);
		// The fragment is added by hand, and idling runs the commit so its views exist before they
		// are read.
		a.getFragmentManager().beginTransaction().add(R.id.fragment_right, f).commit();
		ShadowLooper.idleMainLooper();
		assertEquals("路线", f.titleView.getText().toString());
		f.replyButton.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weatherCityIsAddedOnceFromThePickedSuggestion() {
		// The map config is replaced with one of type 2 before the screen opens.
		MapGlobal.mapConfig = new MapGlobal.MapConfig();
		MapGlobal.mapConfig.mapType = 2;
		// Two rounds add the same city. The first round finishes the screen, while the second
		// stays open with the duplicate-name toast, and the stored list keeps the id once.
		for (int i = 0; i < 2; i++) {
			CutomizeSharesActivity a = open(CutomizeSharesActivity.class, null);
			assertEquals("选择天气城市", a.titleView.getText().toString());
			assertFalse(a.addButton.isEnabled());
			android.database.MatrixCursor city = new android.database.MatrixCursor(a.suggestColumns);
			city.addRow(new Object[] { 101010100, "北京" });
			ListView dropDown = new ListView(a);
			// The suggestion comes from a one-row MatrixCursor built on the screen's own columns,
			// and it is clicked through a ListView the test makes for that purpose.
			dropDown.setAdapter(new SuggestAdapter(a, a, city, 0));
			a.suggestInput.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
			a.addButton.performClick();
			assertEquals(i == 0, a.isFinishing());
		}
		assertEquals("已存在相同名称的城市", ShadowToast.getTextOfLatestToast());
		assertEquals(java.util.List.of(101010100), EngineStore.get("WeatherCities"));
	}
}
