package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.FriendMenuJobsTest.entry;
import static com.aldador.aldadorMap.FriendMenuJobsTest.names;
import static com.aldador.aldadorMap.ScreenTests.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The company user list (CompUserListTabActivity): a user's row and its menu button open the chat with that user. */
@RunWith(RobolectricTestRunner.class)
public class CompanyUserListJobsTest {

	/** The user whose chat the screen started (the chat's own id extra). */
	static long chatAsked(Activity a) {
		Intent chat = next(a);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		return chat.getLongExtra("lValud_idFnd", 0);
	}

	@Test
	public void aUserTappedOrSentAMessageFromHisMenuButtonIsChattedWith() {
		AccountPaymentScreensTest.signIn(100001L, "alice");
		// the company's user tree as the server delivered it: the department Survey team (Li, Wang), then Zhao
		entry(1, 0, 0, "", 2, 0);
		entry(2, CoordConst.COMP_USER_TYPE_GROUP, 30, "Survey team", 3, 5);
		entry(3, CoordConst.COMP_USER_TYPE_USER, 31, "Li", 0, 4);
		entry(4, CoordConst.COMP_USER_TYPE_USER, 32, "Wang", 0, 0);
		entry(5, CoordConst.COMP_USER_TYPE_USER, 33, "Zhao", 0, 0);
		CompUserListTabActivity a = open(CompUserListTabActivity.class, null); // in the manifest; nothing starts it with extras
		clickRow(a.friendListView, 0); // the department opens
		assertEquals("Survey team|Li|Wang|Zhao|", names(a.friendListView));
		clickRow(a.friendListView, 2); // Wang
		assertEquals(32, chatAsked(a));
		click(row(a.friendListView, 3).findViewById(R.id.item_right_icon)); // Zhao's menu button
		FriendGroupMapJobsTest.pick(StringRes.getString("发送消息"));
		assertEquals(33, chatAsked(a));
	}
}
