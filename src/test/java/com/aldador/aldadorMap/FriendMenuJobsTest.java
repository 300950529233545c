/*
 * Exercises the friend list's long-press menus against a hand-built user tree: making, renaming
 * and filling a friend group, toggling follow mode, searching for and requesting a user, and
 * creating a group that waits on reply 542. signedInWithAnn seeds the login, friend 22 and a
 * four-node tree through entry, then opens the list. After each change the tests open
 * FndListTabActivity again and check what the new screen shows. names flattens a list's rows into
 * one string, so a whole visible order can be compared at once.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.FriendGroupMapJobsTest.menu;
import static com.aldador.aldadorMap.FriendsChatScreensTest.friend;
import static com.aldador.aldadorMap.FriendsChatScreensTest.login;
import static com.aldador.aldadorMap.FriendsChatScreensTest.sent;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.content.Intent;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The friend list's menus: friend groups, following a friend, adding a found user and creating a group, each from the friend list. */
@RunWith(RobolectricTestRunner.class)
public class FriendMenuJobsTest {

	/** Signed in as "me" (9), the server has delivered the friend Ann (22, her position updated by itself) and the user tree:
	 *  the friend groups' root 我的好友 (id 0) with Ann in it, then the groups' folder 群; the friend list is open. */
	static FndListTabActivity signedInWithAnn() {
		main();
		login(9, "me");
		FndList ann = friend(22, "Ann");
		ann.bAutoGetSta = 1;
		// The same FndList object is stored under Fnd:22 and inside FndList, so both lookups see
		// the bAutoGetSta flag set above.
		EngineStore.put("Fnd:22", ann);
		EngineStore.put("FndList", new FndList[] { ann });
		// Handle 1 is a root whose child is 2. Node 2, the friend group root, holds Ann at 3 and
		// links on to the group folder at 4, while nodes 3 and 4 end their chains with 0.
		entry(1, 0, 0, "", 2, 0);
		entry(2, ErrorCodes.TYPE_FND_GROUP_ROOT, 0, "我的好友", 3, 4);
		entry(3, ErrorCodes.TYPE_FND, 22, "Ann", 0, 0);
		entry(4, ErrorCodes.TYPE_QUN_GROUP, 0, "群", 0, 0);
		return open(FndListTabActivity.class, null);
	}

	/**
	 * Builds one tree node under UserTree:handle. Only TYPE_FND rows are leaves; every other type
	 * gets bGroup 1. strNameBak shares the same byte array as strName.
	 */
	static void entry(long handle, int type, int id, String name, long child, long next) {
		VcCompUserItemData e = new VcCompUserItemData();
		e.iType = type;
		e.idUser = id;
		e.strName = e.strNameBak = utf8(name);
		e.bGroup = type == ErrorCodes.TYPE_FND ? 0 : 1;
		e.lpChild = child;
		e.lpNext = next;
		EngineStore.put("UserTree:" + handle, e);
	}

	/** The names of the rows the list shows, in order. */
	static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		// Each name is followed by '|', so rows A, B and C give "A|B|C|", and an empty list gives
		// an empty string.
		for (int i = 0; i < list.getCount(); i++) b.append(((ListItem) list.getItemAtPosition(i)).name).append('|');
		return b.toString();
	}

	@Test
	public void aFriendGroupMadeRenamedAndGivenAFriendIsReadBackFromTheTree() {
		FndListTabActivity a = signedInWithAnn();
		// Row 0 is the friend group root. The new group's name comes from type().
		menu(a, 0, StringRes.get("新建分组"));
		type("同事");
		FndListTabActivity b = open(FndListTabActivity.class, null);
		// Clicking row 0 expands the root, which then lists Ann, the new group, and after them the
		// group folder.
		clickRow(b.friendListView, 0);
		assertEquals("我的好友|Ann|同事|群|", names(b.friendListView));
		// Row 2 is the new group, and the rename is typed into the dialog the entry opens.
		menu(b, 2, StringRes.get("修改分组名称"));
		type("老同事");
		// Row 1 is Ann. Moving her asks SelUserGroupActivity, which lists only the friend groups
		// and not the group folder.
		menu(b, 1, StringRes.get("更改所在分组"));
		Intent asked = next(b);
		SelUserGroupActivity pick = openStarted(SelUserGroupActivity.class, asked);
		assertEquals("我的好友|老同事|", names(pick.listView));
		// Picking row 1 chooses the renamed group, and giveBack hands the picker's result to the
		// friend list under the Intent that started it.
		clickRow(pick.listView, 1);
		click(pick.titleBar.btnOk);
		SettingsToolsScreensTest.giveBack(b, asked, pick);
		FndListTabActivity c = open(FndListTabActivity.class, null);
		// After the move, the expanded root shows the renamed group but no longer Ann. Expanding
		// that group at row 1 shows her inside it.
		clickRow(c.friendListView, 0);
		assertEquals("我的好友|老同事|群|", names(c.friendListView));
		clickRow(c.friendListView, 1);
		assertEquals("我的好友|老同事|Ann|群|", names(c.friendListView));
		menu(c, 2, StringRes.get("更改所在分组"));
		SelUserGroupActivity again = openStarted(SelUserGroupActivity.class, next(c));
		// A picker opened again for Ann marks her current group checked and leaves the root
		// unchecked.
		assertFalse(((ListItem) again.listView.getItemAtPosition(0)).checked);
		assertTrue("Ann's group is the one picked", ((ListItem) again.listView.getItemAtPosition(1)).checked);
	}

	@Test
	public void followingAFriendShowsAsOnWhenTheMenuOpensAgain() {
		FndListTabActivity a = signedInWithAnn();
		clickRow(a.friendListView, 0);
		// Once row 0 is expanded, row 1 is Ann. The same entry toggles following: the first use
		// switches it on and closes the list, and the second use only switches it off.
		menu(a, 1, StringRes.get("立刻跟随"));
		assertTrue(AppContext.bFollowFnd);
		assertTrue("off before, so the map is shown", a.isFinishing());
		FndListTabActivity b = open(FndListTabActivity.class, null);
		clickRow(b.friendListView, 0);
		menu(b, 1, StringRes.get("立刻跟随"));
		assertFalse(AppContext.bFollowFnd);
		assertFalse("on before, so it is only switched off", b.isFinishing());
	}

	@Test
	public void aFoundUserBelowTheFriendLimitIsAskedFor() {
		FndListTabActivity a = signedInWithAnn();
		// The title's right button opens the user search, and next(a) takes the Intent it started.
		click(a.titleRightButton);
		SrhFndActivity s = openStarted(SrhFndActivity.class, next(a));
		type(s, R.id.edit_fndName, "bob_smith");
		click(s, R.id.btn_srhFnd);
		FndInfo bob = new FndInfo();
		bob.iUserID = 30;
		bob.strUserName = utf8("bob_smith");
		bob.strNick = utf8("Bob");
		// Reply 18 answers the pending command that waiting(18) returns, and delivers one FndInfo
		// through a memory handle. Idling the looper shows the result before the add image is
		// clicked.
		OmCmdCallback.SendMsgCommandBuf(waiting(18), 18, 1, 0, ShadowJNIOConvObj.newHandle("Mem:", new FndInfo[] { bob }), 1);
		ShadowLooper.idleMainLooper();
		click(s.addFndImage);
		assertFalse("the request is sent and its reply awaited", s.addFndImage.isEnabled());
		// The add button stays disabled until reply 20 arrives; a 0 result then shows the success
		// toast.
		reply(20, 0);
		assertEquals(StringRes.translate("发送添加请求成功"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGroupCreatedEndsItsWaitOnReply542() {
		FndListTabActivity a = signedInWithAnn();
		// VIP level 2 is set before the menu is used, and the SendQunUpgrade request later carries
		// 2 as its first argument.
		ShadowJNIOMapSrv.setVipLevel(2);
		menu(a, 1, StringRes.get("创建群"));
		QunInfoActivity q = openStarted(QunInfoActivity.class, next(a));
		// Row 2 opens the text editor for the name. giveBack returns the typed name to the group
		// screen under the Intent that started the editor.
		clickRow(q.listView, 2);
		Intent asked = next(q);
		TextInfoActivity t = openStarted(TextInfoActivity.class, asked);
		type(t, R.id.editText_info, "登山群");
		click(t, R.id.btn_titleRight);
		SettingsToolsScreensTest.giveBack(q, asked, t);
		click(q.titleBar.btnRight);
		assertEquals(2, sent("SendQunUpgrade")[0]);
		assertEquals("登山群", sent("SendQunUpgrade")[2]);
		// After sending, the right button stays disabled while the group screen waits for the
		// creation reply.
		assertFalse(q.titleBar.btnRight.isEnabled());
		VcUserQunInfo made = new VcUserQunInfo();
		made.idQun = 1001;
		made.strName = utf8("登山群");
		// Reply 542 carries the new group through a memory handle. Idling shows the success
		// dialog, and ok() confirms it, which closes the group screen.
		OmCmdCallback.SendMsgCommandBuf(waiting(542), 542, 2, 0, ShadowJNIOConvObj.newHandle("Mem:", made), 1);
		ShadowLooper.idleMainLooper();
		assertEquals(StringRes.getText("创建成功"), message());
		ok();
		assertTrue(q.isFinishing());
	}
}
