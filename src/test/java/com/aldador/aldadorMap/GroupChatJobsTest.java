/*
 * Tests the chat screen opened from the friend list's menu for a group and for a team, against
 * data put in the engine store beforehand. The logged-in user is 9, so message 502 from user 9
 * should be drawn on the right and message 501 from user 7 on the left. One test then sends a
 * text, offers a file over the size limit, and opens the team chat's menu. Friend list rows 0 and
 * 1 are the group 1001 and the team 1002, in the order the pairs are passed to friendList.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static com.aldador.aldadorMap.FriendGroupMapJobsTest.friendList;
import static com.aldador.aldadorMap.FriendGroupMapJobsTest.menu;
import static com.aldador.aldadorMap.FriendGroupMapJobsTest.pick;
import static com.aldador.aldadorMap.FriendsChatScreensTest.group;
import static com.aldador.aldadorMap.FriendsChatScreensTest.login;
import static com.aldador.aldadorMap.FriendsChatScreensTest.member;
import static com.aldador.aldadorMap.FriendsChatScreensTest.sent;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.answer;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.asked;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.file;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.view.View;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Group and team chats opened from the friend list: the kept messages and who sent them, a send, the team menu and the size limit. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {

	/** The text of row p of the chat, and whether it is drawn as mine (in the right-hand view). */
	static String shown(ChatActivity chat, int p, boolean mine) {
		// The row at position p of the chat's message list; the adapter's order matches the order
		// the messages were delivered.
		View row = row(chat.lvMsg, p);
		TextView v = row.findViewById(mine ? ResourceIds.txtMsgRight : ResourceIds.txtMsgLeft);
		// The asserted view must be visible, so a message drawn on the other side fails here
		// rather than returning stale text.
		assertEquals(View.VISIBLE, v.getVisibility());
		return v.getText().toString();
	}

	@Test
	public void aGroupChatFromTheFriendListShowsItsMessagesSendsAndRefusesAFileOverTheLimit() throws Exception {
		login(9, "me");
		group(1001, "骑行群", 7, member(1001, 9, "me"), member(1001, 7, "Ann"));
		VcUserQunDetail team = group(1002, "徒步队", 9, member(1002, 9, "me"));
		// The team flag is set on the returned detail, and that detail is stored again under
		// "Qun:1002" so the store's entry for 1002 has it set.
		team.uqi.bTeam = 1;
		EngineStore.put("Qun:1002", team);
		// Both messages carry the server time minus 60 seconds; the first is from Ann (7), the
		// second from the logged-in user (9).
		ConversationsSystemMsgJobsTest.delivered(1001, 501, 7, "Ann", 0, "周六骑行", JNIOmClient.GetSrvTime() - 60, null);
		ConversationsSystemMsgJobsTest.delivered(1001, 502, 9, "me", 0, "我报名", JNIOmClient.GetSrvTime() - 60, null);
		FndListTabActivity list = friendList(ErrorCodes.TYPE_QUN, 1001, "骑行群", ErrorCodes.TYPE_TEAM, 1002, "徒步队");

		menu(list, 0, StringRes.get("发送消息"));
		ChatActivity chat = openStarted(ChatActivity.class, next(list));
		assertEquals("骑行群", chat.txtTitle.getText().toString());
		// One row for each of the two delivered messages.
		assertEquals(2, chat.lvMsg.getAdapter().getCount());
		assertEquals("周六骑行", shown(chat, 0, false));
		assertEquals("我报名", shown(chat, 1, true));

		chat.etInput.setText("明早八点集合");
		click(chat.btnSend);
		// The send is answered before the recorded request and the list are checked.
		reply(652, 0);
		// The first argument recorded for SendFndMsg is the group id, 1001.
		assertEquals(1001L, sent("SendFndMsg")[0]);
		assertEquals(3, chat.lvMsg.getAdapter().getCount());
		assertEquals("明早八点集合", shown(chat, 2, true));

		click(chat.btnAddBtn);
		pick(StrUtil.tr("文件"));
		// 11 << 20 is 11 × 1,048,576 = 11,534,336 bytes, above the 10.00MB named in the expected
		// toast.
		answer(chat, asked(chat, FileSelectActivity.class), bundle("strPath", file("big.bin", new byte[11 << 20]), "strName", "big.bin"));
		// Polls up to 500 times, 10 ms apart (about 5 seconds), running the main looper each
		// round, and stops at the first toast.
		for (int n = 0; n < 500 && ShadowToast.shownToastCount() == 0; n++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(StrUtil.fillArgs(StrUtil.tr("不能超过%1"), "10.00MB"), ShadowToast.getTextOfLatestToast());
		// Still three rows: the refused file adds no message.
		assertEquals(3, chat.lvMsg.getAdapter().getCount());

		menu(list, 1, StringRes.get("发送消息"));
		ChatActivity teamChat = openStarted(ChatActivity.class, next(list));
		// Only the team chat is driven to its menu; the history entry must start
		// TeamGpsHistoryActivity.
		click(teamChat.txtRight);
		pick(StrUtil.tr("查看历史位置"));
		assertEquals(TeamGpsHistoryActivity.class.getName(), next(teamChat).getComponent().getClassName());
	}
}
