/*
 * Builds fake server messages in EngineStore, opens the friend list's conversations tab and its
 * system message screens, and checks what those screens send back. delivered stores each
 * VcSrvMessage under "SrvMsg:<idLog>" and appends its idLog to the "SrvMsgs:<with>" array, so one
 * conversation's messages pile up in delivery order. openRequest finds a system message row by the
 * sender's nick and opens the SystemMsgActivity that the tap starts. The first test answers one
 * friend request and two group join requests, one of which would go over the group's member limit.
 * The second test checks that a conversation whose latest message the user sent is still listed
 * under the friend.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.FriendsChatScreensTest.group;
import static com.aldador.aldadorMap.FriendsChatScreensTest.login;
import static com.aldador.aldadorMap.FriendsChatScreensTest.member;
import static com.aldador.aldadorMap.FriendsChatScreensTest.sent;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.view.ViewGroup;
import android.widget.ListView;

import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friend list's conversations tab and the system messages: friend and group requests answered. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsSystemMsgJobsTest {

	/** The server has delivered a message (with its request info, if any) from a user; it is kept in the conversation with (that user, or a group). */
	static void delivered(long with, int idLog, int from, String nick, int type, String text, int tm, byte[] info) {
		VcSrvMessage m = new VcSrvMessage();
		m.idLog = idLog;
		m.idFrom = from;
		m.strNickFrom = utf8(nick);
		m.type = type;
		m.sContent = text;
		m.iLogTm = tm;
		// This value comes back as the 5L in the AddFndReply arguments checked in the first test.
		m.iiAuth = 5;
		m.pInfo = info;
		EngineStore.put("SrvMsg:" + idLog, m);
		long[] ids = EngineStore.get("SrvMsgs:" + with);
		// The first message for a conversation makes a one-element array, and each later one
		// copies it one longer; after Tom's messages 100 and 101 the list is {100, 101}.
		ids = ids == null ? new long[1] : java.util.Arrays.copyOf(ids, ids.length + 1);
		ids[ids.length - 1] = idLog;
		EngineStore.put("SrvMsgs:" + with, ids);
	}

	/** Opens the system message of that sender from the system message list. */
	static SystemMsgActivity openRequest(SystemMsgListActivity list, String nick) {
		// The list is taken as the first child of the content frame, so this depends on the list
		// screen's layout putting its ListView there.
		ListView lv = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < lv.getCount(); i++) {
			if (nick.equals(EngineStore.utf8(((VcSrvMessage) lv.getItemAtPosition(i)).strNickFrom))) {
				tapAt(lv, i);
				return openStarted(SystemMsgActivity.class, next(list));
			}
		}
		// The failure lists every row shown, so a missing sender can be told apart from an empty
		// list.
		throw new AssertionError("no request from " + nick + "\n" + rows(lv));
	}

	@Test
	public void conversationsShowTheLatestMessagesAndTheRequestsAreAnswered() {
		login(9, "me");
		// Times are set relative to the server clock, so Tom's message at now is newer than the
		// one at now - 60, and the requests are days older.
		int now = JNIOmClient.GetSrvTime();
		delivered(22, 100, 22, "Tom", 0, "are you coming?", now - 60, null);
		delivered(22, 101, 22, "Tom", 0, "see you at the lake", now, null);
		byte[] fndInfo = utf8("req-33");
		// Keyed by the printed form of the request info that message 200 carries; the four values
		// include the "9" that later appears in the AddFndReply arguments.
		EngineStore.put("AddFndInfo:" + java.util.Arrays.toString(fndInfo), new byte[][] { utf8("me"), utf8("Joe"), utf8("9"), utf8("") });
		delivered(33, 200, 33, "Joe", 2, "Joe asks to be your friend", now - 86400 * 2, fndInfo);
		group(1001, "户外群", 9, member(1001, 9, "me"));
		VcUserQunDetail full = group(1002, "徒步群", 9, member(1002, 9, "me"));
		// Group 1002 already holds one member and its limit is set to 1, so adding Bob must go
		// over it; the changed detail is stored again under Qun:1002.
		full.uqi.nLimitCnt = 1;
		EngineStore.put("Qun:1002", full);
		byte[] annInfo = utf8("qun-44"), bobInfo = utf8("qun-55");
		// Each join request's info maps to a requester and a group: 44 to 1001 and 55 to 1002, as
		// the sent arguments below show.
		EngineStore.put("SrvMsgQunInfo:" + java.util.Arrays.toString(annInfo), new long[] { 44, 1001 });
		EngineStore.put("SrvMsgQunInfo:" + java.util.Arrays.toString(bobInfo), new long[] { 55, 1002 });
		delivered(44, 300, 44, "Ann", 111, "Ann asks to join 户外群", now - 86400 * 3, annInfo);
		delivered(55, 400, 55, "Bob", 111, "Bob asks to join 徒步群", now - 86400 * 4, bobInfo);

		FndListTabActivity a = FriendGroupMapJobsTest.friendList(ErrorCodes.TYPE_FND, 22, "Tom");
		click(a.sessionRadio);
		String shown = rows(a.sessionListView);
		// Only the latest message of Tom's conversation is shown, not the one a minute older.
		assertTrue(shown, shown.contains("Tom|") && shown.contains("see you at the lake") && !shown.contains("are you coming?"));
		int sys = -1;
		// The loop stops at the first row whose text starts with the system message label.
		for (int i = 0; i < a.sessionListView.getCount() && sys < 0; i++)
			if (texts(row(a.sessionListView, i)).startsWith(StrUtil.getText("系统消息") + "|")) sys = i;
		assertTrue(shown, sys >= 0);

		tapAt(a.sessionListView, sys);
		SystemMsgListActivity list = openStarted(SystemMsgListActivity.class, next(a));
		SystemMsgActivity joe = openRequest(list, "Joe");
		assertEquals(StringRes.get("同意并添加对方为好友"), ((android.widget.Button) joe.findViewById(R.id.btn_agreeAdd)).getText().toString());
		click(joe, R.id.btn_agreeAdd);
		// Friend 33, my nick "me", the "9" from the stored request info, the auth value 5 set in
		// delivered, and 3.
		assertArrayEquals(new Object[] { 33L, "me", "9", 5L, 3 }, sent("AddFndReply"));

		click(openRequest(list, "Ann"), R.id.btn_agreeOnly);
		// Agreeing adds Ann (44) to group 1001.
		assertArrayEquals(new Object[] { 2, 1001L, new long[] { 44 }, null }, sent("SendAddQunMember"));

		SystemMsgActivity bob = openRequest(list, "Bob");
		click(bob, R.id.btn_agreeOnly);
		assertTrue(message(), message().contains(StringRes.get("将超出人数限制")));
		// The last SendAddQunMember still names group 1001, so agreeing to Bob sent nothing for
		// the full group 1002.
		assertEquals(1001L, sent("SendAddQunMember")[1]);
		click(bob, R.id.btn_refuse);
		// Refusing sends the requester 55 and the group 1002.
		assertArrayEquals(new Object[] { 55, 1002L }, sent("SendDenyAddQunMember"));
	}

	@Test
	public void aConversationWhoseLatestMessageIsMineIsTomsAndOpensHisChat() {
		ChatActivity chat = ChatSendJobsTest.chatWithTom();
		chat.etInput.setText("明早八点出发");
		click(chat.btnSend);
		// Delivers the server's answer to the chat's send, so the message counts as sent.
		reply(652, 0);
		FndListTabActivity a = FriendGroupMapJobsTest.friendList(ErrorCodes.TYPE_FND, 22, "Tom");
		click(a.sessionRadio);
		int row = -1;
		for (int i = 0; i < a.sessionListView.getCount() && row < 0; i++)
			if (texts(row(a.sessionListView, i)).contains("明早八点出发")) row = i;
		// The row holding my own message still starts with Tom's name.
		assertTrue(rows(a.sessionListView), row >= 0 && texts(row(a.sessionListView, row)).startsWith("Tom|"));
		tapAt(a.sessionListView, row);
		// Tapping that row starts the chat with friend 22.
		assertEquals(22L, next(a).getLongExtra("lValud_idFnd", 0));
	}
}
