/*
 * Tests that drive screens through the server's answers to their requests, grouped into sign-in
 * and password recovery, coins and payment, friends and forum, and devices. Each test opens a
 * screen with the extras its caller would give, presses what a user would press, delivers a
 * numbered reply with reply, replyObj or timeout, and checks what the screen shows, starts or
 * returns. The order matters throughout: a test presses the button before it feeds the answer, so
 * the reply arrives after the screen has sent its request. The shared helpers come from
 * ScreenTests, and several fixtures come from the other screen test classes.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldador.aldadorLib.StrUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The server's replies reach the screens that wait for them: each screen opened as its
 * caller opens it, the reply delivered as the engine delivers it (OmCmdCallback.SendMsgCommand* to
 * the id the screen registered), and what the screen then does.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {

	/**
	 * Returns the class name of the next activity the screen started, so a test can check where
	 * the screen moved on to after a reply.
	 */
	static String started(Activity a) {
		return next(a).getComponent().getClassName();
	}

	// ---- sign-in and password recovery

	/** Alice signs in with "secret" at the login screen and the engine answers the sign-in (reply 14, her id 100001). */
	static LoginActivity logInAsAlice() {
		// Written before the login screen is opened, so the value is already stored when the
		// screen is created.
		AppSettings.putBoolean(main(), "bShowPrivacy", false);
		LoginActivity a = open(LoginActivity.class, null);
		a.userNameInput.setText("alice");
		a.passwordInput.setText("secret");
		a.loginButton.performClick();
		// The reply follows the click, so it reaches a login that is already waiting for its
		// answer.
		reply(14, 100001);
		return a;
	}

	@Test
	public void loginClosesOnTheEnginesAnswerToTheSignIn() {
		LoginActivity a = logInAsAlice();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void answeredSecurityQuestionsGoOnToTheBirthDate() {
		AnsSecQuestActivity a = open(AnsSecQuestActivity.class, AccountPaymentScreensTest.bundle("FgPwdObj", AccountPaymentScreensTest.fgPwdObj(1)));
		a.ans1Edit.setText("red");
		a.ans2Edit.setText("blue");
		a.titleRightBtn.performClick();
		// 0xF0 and the 240 used by the birth-date test are the same id written two ways.
		reply(0xF0, 0);
		assertEquals(FgPwdBirthActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void checkedBirthDateGoesOnToTheNewPassword() {
		FgPwdBirthActivity a = open(FgPwdBirthActivity.class, AccountPaymentScreensTest.bundle("FgPwdObj", AccountPaymentScreensTest.fgPwdObj(1)));
		a.rightButton.performClick();
		reply(240, 0);
		assertEquals(FgPwdResetActivity.class.getName(), started(a));
	}

	@Test
	public void passwordResetSaysItIsDone() {
		FgPwdResetActivity a = open(FgPwdResetActivity.class, AccountPaymentScreensTest.bundle("FgPwdObj", AccountPaymentScreensTest.fgPwdObj(1)));
		a.newPwdEdit.setText("secret1");
		a.confirmPwdEdit.setText("secret1");
		a.titleRightButton.performClick();
		reply(246, 0);
		// The expected text is looked up through the same localizer, so the test holds in any
		// language setting.
		assertEquals(StringRes.localize("密码重置成功"), message());
	}

	// ---- coins, VIP and payment

	@Test
	public void myPropertyShowsTheBalanceOfTheReply() {
		MyPropertyActivity a = open(MyPropertyActivity.class, null);
		MyProperty p = new MyProperty();
		p.iMyScore = 7;
		p.iMyOb = 5;
		p.iMyIob = 3;
		// Score 7 is shown as it is, while the second field shows the sum of iMyOb and iMyIob, 5 +
		// 3 = 8.
		replyObj(218, 0, p);
		assertEquals("7", a.scoreRText.getText().toString());
		assertEquals("8", a.ovobRText.getText().toString());
		assertTrue(a.transferButton.isEnabled());
	}

	@Test
	public void accountHistoryListsTheRecordsOfTheReply() {
		ObHistoryActivity a = open(ObHistoryActivity.class, null);
		GetObOpt page = new GetObOpt();
		page.nPageItem = 10;
		// The payload is a pair of the page options and an array of records; the screen lists one
		// item per record, so two records give two items.
		replyObj(170, 0, new Object[] { page, new Object[] { new ObUseInfo(), new ObUseInfo() } });
		assertEquals(2, a.usageItems.size());
		assertTrue(a.queryButton.isEnabled());
	}

	@Test
	public void transferShowsTheRatesOfTheReply() {
		ObTransferActivity a = open(ObTransferActivity.class, AccountPaymentScreensTest.bundle("myProerty", new MyProperty()));
		// Because << binds tighter than |, this packs 20 into the high 16 bits and 15 into the low
		// 16 bits, giving 1310735. The screen shows each half in tenths of a percent with six
		// decimals: 15 becomes 1.500000% and 20 becomes 2.000000%.
		reply(262, 15 | 20 << 16);
		assertEquals("1.500000%", a.normalUserValue.getText().toString());
		assertEquals("2.000000%", a.vipUserValue.getText().toString());
		assertTrue(a.titleRightButton.isEnabled());
	}

	@Test
	public void vipUpgradeTakesTheStatusOfTheReply() {
		VipUpgradeActivity a = open(VipUpgradeActivity.class, null);
		replyObj(144, 0, new UserVipStatus());
		assertTrue(a.okButton.isEnabled());
	}

	@Test
	public void appBuyTakesTheVipLevelOfTheReply() {
		AppBuyActivity a = open(AppBuyActivity.class, bundle("iBuyType", 0));
		VcUserVipStatus s = new VcUserVipStatus();
		s.iVipLevel = 3;
		replyObj(144, 0, s);
		// The VIP level in the reply, 3, is copied into the purchase target.
		assertEquals(3, a.buyTargetStatus.iVipLevel);
	}

	@Test
	public void alipaySaysWhenTheOrderIsNotAnswered() {
		AlipayActivity a = open(AlipayActivity.class, bundle("iAlipayBuyType", 0));
		a.rightButton.performClick();
		// No answer arrives for the order; timeout lets the screen handle the request it is
		// waiting on as timed out.
		timeout(284);
		assertEquals(StringUtil.getLangText("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"), message());
	}

	@Test
	public void vipDeviceUnbindSaysItIsDone() {
		VcUserVipStatus s = new VcUserVipStatus();
		s.iVipLevel = 2;
		FriendsChatScreensTest.login(9, "me");
		VipDevManageActivity a = open(VipDevManageActivity.class, AccountPaymentScreensTest.bundle("vipStatus", s));
		UserVipBind b = new UserVipBind();
		b.iMacSn = 42;
		// A single bound device is listed before the row is clicked, so the list has something to
		// act on.
		replyObj(192, 0, new UserVipBind[] { b });
		a.listView.performItemClick(null, 1, 0);
		Intent chooser = next(a);
		// The chooser's own extras are passed back together with nSelect 0, so the screen gets the
		// same context it sent along with the choice.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtras(chooser.getExtras()).putExtra("nSelect", 0));
		// Confirms the dialog that follows the choice, and the unbind request goes out only after
		// that; reply 194 with 1 then brings the success message.
		ok();
		reply(194, 1);
		assertEquals(StringRes.translate("解除绑定成功"), message());
	}

	@Test
	public void upgradeOffersTheNewerVersionOfTheReply() {
		UpgradeActivity a = open(UpgradeActivity.class, null);
		VersionInfo v = new VersionInfo();
		// One above the running version, so the reply counts as newer and the upgrade button
		// becomes enabled.
		v.iVersion = AppState.appVersion + 1;
		replyObj(52, 0, v);
		assertTrue(a.upgradeButton.isEnabled());
	}

	// ---- friends, groups and forum

	@Test
	public void findFriendSaysWhenNobodyIsFound() {
		SrhFndActivity a = open(SrhFndActivity.class, null);
		type(a, R.id.edit_fndName, "zhangsan");
		click(a, R.id.btn_srhFnd);
		reply(18, 0);
		assertEquals(StringRes.translate("没有找到用户"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceBindingThatTimesOutIsNotReportedAsBound() {
		SrhFndActivity a = open(SrhFndActivity.class, bundle("bAddLocationDevice", true));
		type(a, R.id.edit_devImei, "123456789012345");
		click(a, R.id.btn_addDev);
		// The binding request times out, and the test checks that the screen reports a network
		// timeout instead of a bound device.
		timeout(96);
		assertEquals(StringRes.translate("网络超时"), message());
	}

	@Test
	public void findGroupSaysWhenNoGroupIsFound() {
		SrhQunActivity a = open(SrhQunActivity.class, null);
		reply(540, 0);
		assertEquals(StringRes.translate("没有找到用户群"), ShadowToast.getTextOfLatestToast());
		// The search button is enabled again after the empty result, so the user can search once
		// more.
		assertTrue(a.titleBar.rightButton.isEnabled());
	}

	@Test
	public void newPostSaysWhenTheWordFilterRefusesIt() {
		FriendsChatScreensTest.login(9, "me");
		Bundle b = new Bundle();
		b.putInt("idTitle", 3);
		// iCmdReply names the reply id, 112, that the screen waits for after sending the post; the
		// second new-post test gives the same extras through the bundle helper.
		b.putInt("iCmdReply", 112);
		BbsNewTitleActivity a = open(BbsNewTitleActivity.class, b);
		type(a, R.id.edit_title, "标题");
		type(a, R.id.edit_content, "内容");
		a.titleBar.rightButton.performClick();
		// A word-filter reply of 1 refuses the text, so the post is never sent.
		reply(652, 1);
		assertEquals(StringRes.get("内容含有敏感词不合规"), message());
	}

	@Test
	public void newPostPassingTheWordFilterIsSentAndClosesOnTheServersAnswer() {
		FriendsChatScreensTest.login(9, "me");
		BbsNewTitleActivity a = open(BbsNewTitleActivity.class, bundle("idTitle", 3, "iCmdReply", 112));
		type(a, R.id.edit_title, "标题");
		type(a, R.id.edit_content, "内容");
		a.titleBar.rightButton.performClick();
		reply(652, 0);
		// The content typed by the user is the third argument of the SendBbsTitle call.
		assertEquals("内容", FriendsChatScreensTest.sent("SendBbsTitle")[2]);
		// The screen closes only when this second reply, the one named by iCmdReply, arrives.
		reply(112, 0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void chatSaysWhenTheWordFilterRefusesTheText() {
		FriendsChatScreensTest.friend(12345, "Tom");
		FriendsChatScreensTest.login(9, "me");
		Bundle b = new Bundle();
		b.putLong("lValud_idFnd", 12345);
		b.putString("strUserName", "Tom");
		ChatActivity a = open(ChatActivity.class, b);
		a.etInput.setText("hello");
		a.btnSend.performClick();
		reply(652, 1);
		// The expected text is the escaped string run through StrUtil.tr, which is the same lookup
		// the chat screen's refusal message uses.
		assertEquals(StrUtil.tr("\u60a8\u53d1\u9001\u7684\u6d88\u606f\u542b\u6709\u654f\u611f\u8bcd\u4e0d\u5408\u89c4"), message());
	}

	@Test
	public void groupUpgradeTakesTheBalanceOfTheReply() {
		FriendsChatScreensTest.login(9, "me");
		FriendsChatScreensTest.group(1001, "户外群", 9, FriendsChatScreensTest.member(1001, 9, "me"));
		QunUpgradeActivity a = open(QunUpgradeActivity.class, FriendsChatScreensTest.qunExtras(1001));
		replyObj(218, 0, new MyProperty());
		assertTrue(a.titleBar.btnOk.isEnabled());
	}

	@Test
	public void groupMembersReloadOnTheServersList() {
		main();
		FriendsChatScreensTest.login(9, "me");
		FriendsChatScreensTest.group(1001, "户外群", 9, FriendsChatScreensTest.member(1001, 9, "me"));
		QunMemMgrActivity a = open(QunMemMgrActivity.class, FriendsChatScreensTest.qunExtras(1001));
		// The group is stored again with a second member after the screen has opened, so the two
		// items counted below come from the store as it stands when reply 546 arrives, not when
		// the screen opened.
		FriendsChatScreensTest.group(1001, "户外群", 9, FriendsChatScreensTest.member(1001, 9, "me"), FriendsChatScreensTest.member(1001, 22, "Ann"));
		reply(546, 0);
		assertEquals(2, a.memberItems.size());
	}

	@Test
	public void teamMemberListClosesWhenTheUserIsNoLongerCaptain() {
		main();
		FriendsChatScreensTest.login(9, "me");
		// The group's third argument is 5, not the signed-in id 9, which is the case the test name
		// describes as the user no longer being captain.
		FriendsChatScreensTest.group(2001, "巡山队", 5, FriendsChatScreensTest.member(2001, 9, "me"));
		TeamMemMgrActivity a = open(TeamMemMgrActivity.class, FriendsChatScreensTest.qunExtras(2001));
		reply(550, 0);
		// The screen finishes with bClose in its result, which tells its caller to close as well.
		assertTrue(result(a).getBoolean("bClose"));
	}

	// ---- devices

	@Test
	public void unitFencesComeWithTheServersUpdate() {
		UnitRailMgrActivity a = open(UnitRailMgrActivity.class, bundle("idDev", 4242L));
		reply(82, 0);
		// The right title button becomes enabled once reply 82 arrives.
		assertTrue(a.findViewById(R.id.btn_titleRight).isEnabled());
	}
}
