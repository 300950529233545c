package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.FriendGroupMapJobsTest.friendList;
import static com.aldador.aldadorMap.FriendsChatScreensTest.friend;
import static com.aldador.aldadorMap.FriendsChatScreensTest.login;
import static com.aldador.aldadorMap.FriendsChatScreensTest.sent;
import static com.aldador.aldadorMap.ScreenTests.*;

import com.aldador.aldadorLib.StrUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages sent from the chat with a friend: they go out through the word filter and show in the conversation. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendJobsTest {

	/** Signed in, the chat with Tom (a friend the server delivered) opened from the friend list. */
	static ChatActivity chatWithTom() {
		login(9, "me");
		friend(22, "Tom");
		FndListTabActivity list = friendList(ErrorCodes.TYPE_FND, 22, "Tom");
		assertEquals("Tom|", texts(row(list.friendListView, 0))); // the friend's row shows his name
		clickRow(list.friendListView, 0);
		return openStarted(ChatActivity.class, next(list));
	}

	@Test
	public void aTextThatPassesTheWordFilterIsSentAndShown() {
		ChatActivity chat = chatWithTom();
		chat.etInput.setText("明早八点出发");
		click(chat.btnSend);
		assertTrue(((String) sent("SendWordFilterCheck")[0]).contains("明早八点出发"));
		reply(652, 0);
		assertEquals("", chat.etInput.getText().toString());
		assertEquals(1, chat.lvMsg.getAdapter().getCount());
		assertTrue(texts(row(chat.lvMsg, 0)).contains("明早八点出发"));
	}

	@Test
	public void aTextRefusedByTheWordFilterIsNotSent() {
		ChatActivity chat = chatWithTom();
		chat.etInput.setText("违禁内容");
		click(chat.btnSend);
		reply(652, 1);
		assertEquals(StrUtil.tr("您发送的消息含有敏感词不合规"), message());
		assertNull(sent("SendFndMsg"));
		assertEquals("违禁内容", chat.etInput.getText().toString());
		assertEquals(0, chat.lvMsg.getAdapter().getCount());
	}
}
