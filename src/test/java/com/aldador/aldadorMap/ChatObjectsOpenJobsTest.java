package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.ChatPartsJobsTest.mine;
import static com.aldador.aldadorMap.ChatPartsJobsTest.sendFavourites;
import static com.aldador.aldadorMap.ChatPartsJobsTest.waitForRows;
import static com.aldador.aldadorMap.ChatSendJobsTest.chatWithTom;
import static com.aldador.aldadorMap.FriendGroupMapJobsTest.pick;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.answer;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.asked;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;

import com.aldador.aldadorLib.StrUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Marks and settings inside a chat message open: the marks go into a folder of the favourites, a custom map into the map manager. */
@RunWith(RobolectricTestRunner.class)
public class ChatObjectsOpenJobsTest {

	/** Taps the run of that text in my message at row p of the chat. */
	static void tap(ChatActivity chat, int p, String run) {
		Spanned s = mine(chat, p);
		for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class))
			if (run.contentEquals(s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)))) {
				c.onClick(chat.lvMsg);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no run " + run);
	}

	/** The names of the objects in the folder, as the engine holds them. */
	static String inFolder(int folder) {
		StringBuilder b = new StringBuilder();
		VcObjItem it;
		for (int i = 0; (it = JNIOMapSrv.GetObjItemObjItem(folder, i)) != null; i++)
			b.append(EngineStore.utf8(JNIOMapSrv.GetObjItemObjName(it.lpThis, 0))).append('|');
		return b.toString();
	}

	/** The run of that text in my first message tapped → 收藏所有对象 → the folder of that name picked: the objects saved there. */
	static void saveAll(ChatActivity chat, String run, String folder) throws Exception {
		tap(chat, 0, run);
		pick(StrUtil.tr("收藏所有对象"));
		IntentForResult asked = asked(chat, MapGroupSelActivity.class);
		MapGroupSelActivity sel = openStarted(MapGroupSelActivity.class, asked.intent);
		ListView tree = sel.findViewById(R.id.listView_l);
		tapAt(tree, EngineKeepsObjectsTest.rowNamed(tree, folder));
		click(sel, R.id.btn_titleRight);
		answer(chat, asked, sel);
		TrackScreensTest.waitFor(() -> StrUtil.tr("操作成功").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void marksSentInAMessageGoIntoTheChosenFolderAndACustomMapOpensTheMapManager() throws Exception {
		ChatActivity chat = chatWithTom();
		int trips = JNIOMapSrv.NewGroupToTree(1, 0, "Trips"); // a folder of the favourites
		ObjectImportScreensTest.putMark(5, 1, "Gate");
		ObjectImportScreensTest.putMark(6, 1, "Pier");
		sendFavourites(chat, 4, "Gate", "Pier");
		waitForRows(chat, 1);

		// Pier tapped → 收藏所有对象 → Trips picked: both marks are new objects there
		saveAll(chat, "Pier", "Trips");
		assertEquals("Gate|Pier|", inFolder(trips));
		assertNotEquals(5, JNIOMapSrv.GetObjItemObjItem(trips, 0).idObj);
		assertEquals("Trips|Gate|Pier|", inFolder(1));

		// 配置 → 自定义地图: Hills sent, tapped, opens the map manager asking to import it
		VcCustomMap map = new VcCustomMap();
		map.idMap = 7;
		map.strName = utf8("Hills");
		JNIOMapSrv.SetCustomMapCfg(map, true);
		click(chat.btnAddBtn);
		pick(StrUtil.tr("配置"));
		pick(StrUtil.tr("自定义地图"));
		IntentForResult asked = asked(chat, CusMapMgrActivity.class);
		CusMapMgrActivity maps = openStarted(CusMapMgrActivity.class, asked.intent);
		clickRow(maps.listView, 0);
		click(maps.topBar.btnRight);
		answer(chat, asked, maps);
		waitForRows(chat, 2);
		tap(chat, 1, "Hills");
		openStarted(CusMapMgrActivity.class, next(chat));
		assertTrue(message(), message().startsWith("1. Hills"));
	}
}
