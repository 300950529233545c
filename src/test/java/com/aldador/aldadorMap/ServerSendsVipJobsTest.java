/*
 * Tests that follow the requests screens send to the server and the replies that drive them on,
 * plus one VIP-gated setting. The mark-sync tests step a sync through its chain of sends and
 * replies, checking each sent argument array with sent. The publish test loads a mark into
 * EngineStore and feeds the text and requirement replies before pressing publish. The backup test
 * toggles the VIP level through ShadowJNIOMapSrv to show the same tap being refused and then
 * accepted.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.AccountPaymentScreensTest.sent;
import static com.aldador.aldadorMap.AccountPaymentScreensTest.signIn;
import static com.aldador.aldadorMap.ScreenTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.aldador.aldadorLib.LangStrings;
import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.TextRes;
import com.aldador.aldadorLib.WaitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Server requests that the screens read as sent, and a VIP job behind its check. */
@RunWith(RobolectricTestRunner.class)
public class ServerSendsVipJobsTest {

	@Test
	public void markSyncFromTheMarkManagerSendsEachChosenTypeAndEndsOnTheServersReplies() {
		// A sync needs a signed-in user, so the test signs in before opening the mark manager.
		signIn(100001L, "alice");
		SignManageTreeViewActivity2 m = open(SignManageTreeViewActivity2.class, null);
		click(m.btnSyncSign);
		SyncSrvSignActivity s = openStarted(SyncSrvSignActivity.class, next(m));
		// every type starts checked: uncheck all but marks (row 0, type 7) and tracks (row 3, type 8)
		for (int row : new int[] {1, 2, 4, 5}) clickRow(s.listSignObject, row);
		click(s.btnRight);
		// The sync starts with an MD5 request for the first chosen type, 7.
		assertArrayEquals(new Object[] {7, 0}, sent("SendSyncSignMd5"));
		// The id list in reply 126 is sent one id at a time. Here 41 goes out right away, 42 goes
		// out after reply 128, and reply 130 moves the sync on to the MD5 request for type 8.
		replyObj(126, 0, new int[] {41, 42});
		assertArrayEquals(new Object[] {7, 0, 41}, sent("SendSyncSign"));
		reply(128, 0);
		assertArrayEquals(new Object[] {7, 0, 42}, sent("SendSyncSign"));
		reply(130, 0);
		assertArrayEquals(new Object[] {8, 0}, sent("SendSyncSignMd5"));
		replyObj(126, 0, new int[] {51});
		assertArrayEquals(new Object[] {8, 0, 51}, sent("SendSyncSign"));
		// The start button stays disabled while type 8 is still running, so a second sync cannot
		// be started during the first.
		assertFalse(s.btnRight.isEnabled());
		reply(128, 0);
		// Reply 128 to the last id of the last type ends the sync: the completion toast appears
		// and the button is enabled again.
		assertEquals(TextRes.getText("UTF8_SYNCHRONIZATION_COMPLETED"), ShadowToast.getTextOfLatestToast());
		assertTrue(s.btnRight.isEnabled());
		click(s.btnBack);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
	}

	@Test
	public void markSyncEndsWhenTheIdListReplyComesWithoutAList() {
		signIn(100001L, "alice");
		SignManageTreeViewActivity2 m = open(SignManageTreeViewActivity2.class, null);
		click(m.btnSyncSign);
		SyncSrvSignActivity s = openStarted(SyncSrvSignActivity.class, next(m));
		click(s.btnRight);
		assertFalse(s.btnRight.isEnabled());
		// A timed-out id-list request brings no list, so the sync stops and both title buttons are
		// enabled again.
		timeout(126);
		assertTrue(s.btnRight.isEnabled());
		assertTrue(s.btnLeft.isEnabled());
	}

	@Test
	public void publishingASignedMarkWaitsForTheServersReply210() {
		signIn(100001L, "alice");
		VcMapSign sign = MarksSignsScreensTest.putMark(5, "Gate");
		// A non-zero idMac marks the sign as made on a device; the sign is then stored under its
		// key so that the screen can find it by idObj 5.
		sign.idMac = 99; // signed on a device
		EngineStore.put("MapSign:5", sign);
		// the extras SignaPubActivity.start gives for a publish (no screen of the app starts one)
		SignaPubActivity a = open(SignaPubActivity.class, bundle("idObj", 5, "bDonate", false));
		PubSignTxt txt = new PubSignTxt();
		txt.idTxt = 3;
		txt.strTxt = utf8("Here");
		// The text list (reply 216) and the requirements (reply 212) both arrive before publish is
		// pressed, so the screen has every value it builds the request from.
		replyObj(216, 0, new PubSignTxt[] {txt});
		PubSignNeedInfo need = new PubSignNeedInfo();
		need.nMinLevel = 1;
		need.nMaxLevel = 2;
		need.nMyScore = 500;
		need.iObScore = 10;
		replyObj(212, 0, need);
		click(a.pubButton);
		ok();
		// The text id 3 from reply 216 is among the arguments sent.
		assertArrayEquals(new Object[] {0L, 3, 2, 3, 0}, sent("SendPubSign"));
		// A wait dialog stays up from the send until reply 210 arrives and dismisses it.
		assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
		replyObj(210, 0, new PubSignReply());
		assertFalse(ShadowDialog.getLatestDialog() instanceof WaitDialog);
		assertEquals(LangStrings.get("UTF8_PUBLISH_SIGNATURE_SUCCESSFULLY"), message());
		ok();
		assertTrue(a.isFinishing());
	}

	@Test
	public void autoBackupOfTheFavoritesBeginsForAVipAndShowsTheVipPromptOtherwise() {
		BackupAndRecoveryActivity b = open(BackupAndRecoveryActivity.class, null);
		clickRow((ListView) b.findViewById(R.id.listView_l), 1);
		SelAutoBakFavActivity a = openStarted(SelAutoBakFavActivity.class, next(b));
		clickRow(a.listView, 2);
		// Without VIP, tapping the row shows the VIP-only message and leaves the stored setting at
		// 0.
		assertEquals(StrUtil.formatIndexed(StrUtil.translate("只有VIP用户才支持%1"), StrUtil.translate("自动备份收藏夹")), message());
		assertEquals(0, JNIOMapSrv.GetAutoBackupFavCfg());
		AlertDialog prompt = dialog();
		ShadowJNIOMapSrv.setVipLevel(1);
		clickRow(a.listView, 2);
		// After the VIP level is raised, the same tap shows no new dialog, stores 2 and leaves the
		// list at 8 items.
		assertSame(prompt, dialog());
		assertEquals(2, JNIOMapSrv.GetAutoBackupFavCfg());
		assertEquals(8, a.items.size());
	}
}
