package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ChatSendJobsTest.chatWithTom;
import static com.aldador.aldadorMap.FriendGroupMapJobsTest.pick;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.answer;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.asked;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.file;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** Pictures, marks and settings sent inside chat messages: each shows in the conversation as what it is. */
@RunWith(RobolectricTestRunner.class)
public class ChatPartsJobsTest {

	/** My message at row p of the chat, as shown. */
	static Spanned mine(ChatActivity chat, int p) {
		return (Spanned) ((TextView) row(chat.lvMsg, p).findViewById(ResourceIds.txtMsgRight)).getText();
	}

	/** The picture that a message shows (its first image), which must be there. */
	static Bitmap picture(Spanned s) {
		ImageSpan[] images = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, images.length);
		return ((BitmapDrawable) images[0].getDrawable()).getBitmap();
	}

	/** The texts of the runs that a tap opens, joined by '|'. */
	static String tappable(Spanned s) {
		StringBuilder b = new StringBuilder();
		for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class))
			b.append(s.subSequence(s.getSpanStart(c), s.getSpanEnd(c))).append('|');
		return b.toString();
	}

	/** Lets the chat's worker (sendObjects) finish and the list take what it posted. */
	static void waitForRows(ChatActivity chat, int n) throws InterruptedException {
		for (int i = 0; i < 200 && chat.lvMsg.getAdapter().getCount() < n; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(n, chat.lvMsg.getAdapter().getCount());
	}

	/** 添加 → 收藏夹: the objects of these names picked in the picker (once it lists n rows) and sent. */
	static void sendFavourites(ChatActivity chat, int n, String... names) throws InterruptedException {
		click(chat.btnAddBtn);
		pick(StrUtil.tr("收藏夹"));
		IntentForResult asked = asked(chat, MapObjSelActivity.class);
		MapObjSelActivity sel = openStarted(MapObjSelActivity.class, asked.intent);
		TrackScreensTest.waitFor(() -> sel.items.size() == n);
		for (String name : names) tapAt(sel.listView, EngineKeepsObjectsTest.rowNamed(sel.listView, name));
		click(sel.confirmButton);
		answer(chat, asked, sel);
	}

	@Test
	public void aPictureAMarkAndACommentTemplateSentToAFriendShowAsWhatTheyAre() throws Exception {
		ChatActivity chat = chatWithTom();
		ObjectImportScreensTest.putFolder(1, 0, ""); // the favourites
		ObjectImportScreensTest.putMark(5, 1, "Gate");
		ObjectImportScreensTest.putMark(6, 1, "Pier");
		VcCommentTemplate t = new VcCommentTemplate();
		t.strName = utf8("Survey");
		JNIOMapSrv.DbSetCommentTemplate(t);

		// 相册: a 12 x 9 picture from the gallery shows as that picture
		click(chat.btnAddBtn);
		pick(StrUtil.tr("相册"));
		IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		assertNotNull(gallery);
		String path = file("view.png", ShadowJNIOMapSrvFunc.plainPng(12, 9));
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		ShadowLooper.idleMainLooper();
		assertEquals(1, chat.lvMsg.getAdapter().getCount());
		Bitmap shown = picture(mine(chat, 0));
		assertEquals(12, shown.getWidth());
		assertEquals(9, shown.getHeight());
		assertEquals(0xff808080, shown.getPixel(6, 4));

		// 收藏夹: the mark shows as its name, a run that a tap opens
		sendFavourites(chat, 3, "Gate");
		waitForRows(chat, 2);
		assertEquals("Gate|", tappable(mine(chat, 1)));

		// 配置 → 备注模板: the template shows with the settings' picture and its name
		click(chat.btnAddBtn);
		pick(StrUtil.tr("配置"));
		pick(StrUtil.tr("备注模板"));
		IntentForResult asked = asked(chat, CommentTempMgrActivity.class);
		CommentTempMgrActivity temps = openStarted(CommentTempMgrActivity.class, asked.intent);
		clickRow(temps.listView, 0);
		click(temps.titleBar.okButton);
		answer(chat, asked, temps);
		assertEquals(3, chat.lvMsg.getAdapter().getCount());
		Spanned cfg = mine(chat, 2);
		assertNotNull(picture(cfg));
		assertEquals("\uFFFC|Survey|", tappable(cfg));
	}
}
