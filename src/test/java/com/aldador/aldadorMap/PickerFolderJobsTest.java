package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static com.aldador.aldadorMap.ChatObjectsOpenJobsTest.inFolder;
import static com.aldador.aldadorMap.ChatPartsJobsTest.mine;
import static com.aldador.aldadorMap.ChatPartsJobsTest.sendFavourites;
import static com.aldador.aldadorMap.ChatPartsJobsTest.tappable;
import static com.aldador.aldadorMap.ChatPartsJobsTest.waitForRows;
import static com.aldador.aldadorMap.ChatSendJobsTest.chatWithTom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The object picker hands on a checked folder once, not again with each object under it. */
@RunWith(RobolectricTestRunner.class)
public class PickerFolderJobsTest {

	@Test
	public void aFolderWhoseMarksAreAllCheckedIsSentAsOnePartAndSavedOnceWithThem() throws Exception {
		ChatActivity chat = chatWithTom();
		int trips = JNIOMapSrv.NewGroupToTree(1, 0, "Trips");
		int inbox = JNIOMapSrv.NewGroupToTree(1, 0, "Inbox");
		ObjectImportScreensTest.putMark(5, trips, "Gate");
		ObjectImportScreensTest.putMark(6, trips, "Pier");
		ObjectImportScreensTest.putMark(7, 1, "Dock");

		// 添加 → 收藏夹: Trips opened, Gate and Pier checked (so Trips is too) → 确定: the message holds Trips alone
		sendFavourites(chat, 4, "Trips[2]", "Gate", "Pier");
		waitForRows(chat, 1);
		assertEquals("Trips|", tappable(mine(chat, 0)));

		// Trips tapped → 收藏所有对象 → Inbox: a Trips folder with its two marks, once
		ChatObjectsOpenJobsTest.saveAll(chat, "Trips", "Inbox");
		assertEquals("Trips|", inFolder(inbox));
		assertEquals("Gate|Pier|", inFolder(JNIOMapSrv.GetObjItemObjItem(inbox, 0).idObj));
	}
}
