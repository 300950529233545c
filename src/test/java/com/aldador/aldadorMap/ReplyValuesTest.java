/*
 * Drives screens the way the engine answers them: a test clicks a screen so it registers for a
 * command, then reply, replyObj or timeout from ScreenTests looks up that registered id and
 * delivers the answer on the main thread. The outcome is read from the last dialog's message or
 * from the next screen started. confirmedQuestions runs the whole register and login path up to a
 * screen that waits on command 242, so the two security tests share one setup and only differ in
 * the answer they deliver.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.aldador.aldadorLib.LangStrings;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A reply's values read under the names that carry them: each reply delivered as the
 * engine delivers it (OmCmdCallback.SendMsgCommand* to the id the screen registered).
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyValuesTest {

	/** Register (security info now) -> login -> the server's security info opens the question screen; three questions answered, retyped and confirmed. */
	static SecQuestSetActivity confirmedQuestions() {
		// Written through main(), so the main screen is started before the login screen opens.
		AppSettings.putBoolean(main(), "bShowPrivacy", false);
		LoginActivity login = open(LoginActivity.class, null);
		login.registerLink.performClick();
		// Answers the register screen that the link started as if it finished OK with user name,
		// password and bSetSecure true; receiveResult feeds this back to LoginActivity under the
		// request code of that start.
		shadowOf(login).receiveResult(next(login), Activity.RESULT_OK,
				new Intent().putExtras(bundle("strUserName", "alice", "strPassword", "secret", "bSetSecure", true)));
		// Return value 100001 goes to whatever waits on command 14; the same number is then signed
		// in as the user id.
		reply(14, 100001);
		AccountPaymentScreensTest.signIn(100001L, "alice");
		GetUserSecInfo info = new GetUserSecInfo();
		info.iBirthDay = 19900507;
		// The security info is delivered as the reply object with ret 0; this is what starts the
		// question screen read by next(login).
		replyObj(238, 0, info);
		SecQuestSetActivity a = openStarted(SecQuestSetActivity.class, next(login));
		EditText[] quest = {a.quest1Edit, a.quest2Edit, a.quest3Edit}, ans = {a.answer1, a.answer2, a.answer3};
		for (int i = 0; i < 3; i++) {
			quest[i].setText("question " + i);
			ans[i].setText("answer " + i);
		}
		a.rightBtn.performClick();
		// The retyped answers are made from the question texts, so "question 0" becomes "answer 0"
		// and each retyped answer matches the one given on the first pass.
		for (int i = 0; i < 3; i++) ans[i].setText(quest[i].getText().toString().replace("question", "answer"));
		// Confirming sends the request that waits on command 242; callers deliver its reply.
		a.confirmBtn.performClick();
		return a;
	}

	@Test
	public void confirmedSecurityQuestionsAreSetAndGoOnToTheRescueMail() {
		SecQuestSetActivity a = confirmedQuestions();
		// Ret 0 on command 242 counts as success, and the screen goes on to start
		// AnsSecMailActivity.
		reply(242, 0);
		assertEquals(AnsSecMailActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void securityRepliesTellTimeoutFromRefusalAndStay() {
		SecQuestSetActivity a = confirmedQuestions();
		// A timeout carries ret 0 with the timeout flag 1, so the screen must show the timeout
		// text rather than treat ret 0 as success.
		timeout(242);
		assertEquals(StringRes.get("网络超时"), message());
		// Confirmed again so that the screen sends anew before the refusal is delivered.
		a.confirmBtn.performClick();
		reply(242, -2);
		// A refusal shows the failure text followed by its code, here " (-2)", and neither starts
		// a screen nor finishes.
		assertEquals(StringRes.get("验证失败") + " (-2)", message());
		assertNull(next(a));
		assertFalse(a.isFinishing());
		// The forgotten-password birthday screen waits on command 240; its timeout must show the
		// same text and start nothing.
		FgPwdBirthActivity b = open(FgPwdBirthActivity.class, AccountPaymentScreensTest.bundle("FgPwdObj", AccountPaymentScreensTest.fgPwdObj(1)));
		b.rightButton.performClick();
		timeout(240);
		assertEquals(StringRes.get("网络超时"), message());
		assertNull(next(b));
	}

	@Test
	public void refusedTrackPublishShowsItsRefusal() {
		// The track and its object item are stored under id 5 before the screen opens, so it finds
		// both when it reads them.
		EngineStore.put("MapTrack:5", new VcMapTrack());
		VcObjItem item = new VcObjItem();
		item.iType = 8;
		EngineStore.put("ObjItem:5", item);
		MapTrackPubActivity a = open(MapTrackPubActivity.class, TrackScreensTest.track(5));
		click(a, R.id.btn_pub);
		// Ret -3 on command 158 shows the LangStrings text for that key, and the screen stays
		// open.
		reply(158, -3);
		assertEquals(LangStrings.get("UTF8_TRACK_HAS_BEEN_PUBLISHED"), message());
		assertFalse(a.isFinishing());
	}

	@Test
	public void signSearchReplyListsTheMarksOfThePage() {
		SrhSign srh = new SrhSign();
		srh.iPageNo = 1;
		srh.nPageItem = 10;
		// The screen gets the search object and the command number its reply comes on.
		OvobjResultActivity a = open(OvobjResultActivity.class, bundle("srhSign", srh, "iCmdReply", 214));
		SignSummary[] marks = { new SignSummary(), new SignSummary() };
		marks[0].strSignTxt = "Hill top".getBytes(StandardCharsets.UTF_8);
		marks[1].strSignTxt = "River bend".getBytes(StandardCharsets.UTF_8);
		// Clicked before the reply is delivered; the reply goes to whichever id waits on command
		// 214 at that moment.
		click(a, R.id.btn_toolLeft);
		EngineStore.put("SignSummary", marks);
		srh.iPageNo = 0;
		replyObj(214, 0, srh);
		// rows joins every row's visible texts, so both mark names must appear and the count must
		// be exactly the two stored marks.
		String rows = rows(a.listView);
		assertTrue(rows, rows.contains("Hill top") && rows.contains("River bend"));
		assertEquals(2, a.listView.getCount());
	}
}
