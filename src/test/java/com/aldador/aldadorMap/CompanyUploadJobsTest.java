package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.AccountPaymentScreensTest.sent;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.answer;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.asked;
import static com.aldador.aldadorMap.ScreenTests.bundle;
import static com.aldador.aldadorMap.ScreenTests.click;
import static com.aldador.aldadorMap.ScreenTests.clickRow;
import static com.aldador.aldadorMap.ScreenTests.open;
import static com.aldador.aldadorMap.ScreenTests.openStarted;
import static com.aldador.aldadorMap.ScreenTests.resultIntent;
import static com.aldador.aldadorMap.ScreenTests.tapAt;
import static com.aldador.aldadorMap.ScreenTests.type;
import static com.aldador.aldadorMap.ScreenTests.utf8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The company cloud's new folder and object upload (CompOsGroupSetActivity): the transfer handle, and the chosen objects encoded into the message. */
@RunWith(RobolectricTestRunner.class)
public class CompanyUploadJobsTest {

	/** Delivers the company server's reply ret to cmd, with its block, as the engine delivers it to the screen that waits (ScreenTests.reply for company commands). */
	static void compReply(int cmd, int ret, long block, int len) {
		long lCls = ShadowJNIOMapLib.waiting("CompCmd:" + cmd);
		assertTrue("nobody waits for company command " + cmd, lCls != 0);
		OmCmdCallback.SendMsgCommandBuf(lCls, cmd, ret, 0, block, len);
		ShadowLooper.idleMainLooper();
	}

	/** Types the name on the name row's text screen, as the user does. */
	static void name(CompOsGroupSetActivity a, String s) {
		clickRow(a.listView, 0);
		IntentForResult r = asked(a, TextInfoActivity.class);
		TextInfoActivity t = openStarted(TextInfoActivity.class, r.intent);
		type(t, R.id.editText_info, s);
		click(t, R.id.btn_titleRight);
		answer(a, r, t);
	}

	@Test
	public void aFolderAndTwoMarksGoToTheCompanyCloudAndTheScreenClosesOnTheServersAnswer() throws Exception {
		AccountPaymentScreensTest.signIn(100001L, "alice");
		ObjectImportScreensTest.putFolder(1, 0, "");
		ObjectImportScreensTest.putMark(11, 1, "Gate");
		ObjectImportScreensTest.putMark(12, 1, "Pier");
		byte[] photo = MarkAttachShapeScreensTest.png();
		long atta = MarkAttachShapeScreensTest.attach("gate.png", photo);
		JNIOMapSrv.AppendObjMapSignSa(11, atta); // as the mark's attachment screen adds it
		CompShareCloudMgrActivity cloud = open(CompShareCloudMgrActivity.class, bundle("bCompany", true)); // as CompUserListTabActivity opens it
		// the server lists the root: a folder the user may write in, which the user opens
		VcOsCloudObjHdr team = new VcOsCloudObjHdr();
		team.idObj = 5;
		team.strName = utf8("Team");
		team.iDataRight = CoordConst.RIGHT_WRITE;
		compReply(748, 1, ShadowJNIOConvObj.newHandle("Mem:", new VcOsCloudObjHdr[] { team }), 1);
		clickRow(cloud.listView, 0);
		assertEquals(5, sent("SendGetOsCloudList")[1]);

		// 更多 → 新建分组: an empty name is refused; 项目资料 is sent and the server's answer closes the screen
		click(cloud.titleBar.menu);
		EngineKeepsObjectsTest.pickItem(StringRes.get("新建分组"));
		IntentForResult toFolder = asked(cloud, CompOsGroupSetActivity.class);
		CompOsGroupSetActivity folder = openStarted(CompOsGroupSetActivity.class, toFolder.intent);
		click(folder.titleBar.rightButton);
		assertEquals(StringRes.get("名称不能为空"), ShadowToast.getTextOfLatestToast());
		name(folder, "项目资料");
		click(folder.titleBar.rightButton);
		Object[] set = sent("SendSetOsCloudGroup");
		assertEquals(5L, set[1]);
		assertEquals("项目资料", set[3]);
		compReply(744, 0, 0, 0);
		resultIntent(folder);
		answer(cloud, toFolder, folder);

		// 上传 → the object row → 收藏夹: both marks picked, Gate's photo offered for upload
		click(cloud.toolBar.newGroup);
		IntentForResult toUpload = asked(cloud, CompOsGroupSetActivity.class);
		CompOsGroupSetActivity upload = openStarted(CompOsGroupSetActivity.class, toUpload.intent);
		clickRow(upload.listView, upload.items.indexOf(ListItem.findById(upload.items, 41)));
		EngineKeepsObjectsTest.pickItem(StringRes.get("收藏夹"));
		IntentForResult toPick = asked(upload, MapObjSelActivity.class);
		MapObjSelActivity pick = openStarted(MapObjSelActivity.class, toPick.intent);
		TrackScreensTest.waitFor(() -> pick.items.size() == 3);
		tapAt(pick.listView, EngineKeepsObjectsTest.rowNamed(pick.listView, "Gate"));
		tapAt(pick.listView, EngineKeepsObjectsTest.rowNamed(pick.listView, "Pier"));
		click(pick.confirmButton);
		answer(upload, toPick, pick);
		IntentForResult toAtta = asked(upload, CompOsObjAttaOptActivity.class);
		assertArrayEquals(new long[] { atta }, toAtta.intent.getLongArrayExtra("laAttaId"));
		assertEquals(photo.length, toAtta.intent.getLongExtra("lAttaLen", 0));
		CompOsObjAttaOptActivity opt = openStarted(CompOsObjAttaOptActivity.class, toAtta.intent);
		click(opt.titleBar.confirmButton);
		answer(upload, toAtta, opt);
		name(upload, "两个标注");
		click(upload.titleBar.rightButton);
		Object[] obj = sent("SendSetOsCloudObj");
		assertEquals("两个标注", obj[3]);
		assertEquals(2, JNIOMapSrv.GetFndMsgCnt((Long) obj[7]));
		assertEquals(JNIOMapSrv.GetSrvMessage((Long) obj[7]).type << 16, obj[6]); // the message's type, as the screen reads it
		// a refusal shows the server's error and leaves OK to try again; the next answer closes the screen
		compReply(744, -3, 0, 0);
		assertNotNull(JNIOMultiLang.GetOsCloudSetErrString(-3));
		assertEquals(JNIOMultiLang.GetOsCloudSetErrString(-3), ShadowToast.getTextOfLatestToast());
		assertTrue(upload.titleBar.rightButton.isEnabled());
		assertFalse(upload.isFinishing());
		click(upload.titleBar.rightButton);
		compReply(744, 0, 0, 0);
		resultIntent(upload);
	}
}
