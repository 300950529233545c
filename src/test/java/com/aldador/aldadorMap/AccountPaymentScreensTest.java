/*
 * Drives the account, password-recovery, settings, coin, payment and VIP screens through
 * Robolectric, opening each with the extras it reads and checking what its buttons and list rows
 * do. The helpers here build Bundle and FgPwdObj extras, put a signed-in UserInfo and the Login
 * flag into EngineStore, and read back the argument arrays that requests leave in EngineStore
 * under "Sent:" plus the request name. Where a test checks both a refusal and what follows, it
 * taps before calling signIn and again after it, so the order of signIn and the clicks decides
 * which message each tap produces. open, message, next, click, tapAt and openStarted come from the
 * static import of ScreenTests.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.aldador.aldadorLib.StrRes;
import com.aldador.aldadorLib.StrUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The account, membership and payment screens, each opened as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountPaymentScreensTest {

	/**
	 * Wraps one Serializable under one key, the form in which these screens take FgPwdObj,
	 * MyProperty, order and VIP info objects as extras.
	 */
	static Bundle bundle(String key, java.io.Serializable value) {
		Bundle b = new Bundle();
		b.putSerializable(key, value);
		return b;
	}

	/**
	 * Recovery state for one user with three set questions; tests pass method 1 for the question,
	 * birth, reset and setup screens and 0 for the mail screen.
	 */
	static FgPwdObj fgPwdObj(int method) {
		FgPwdObj o = new FgPwdObj();
		o.iMethod = method;
		o.strUserName = "alice";
		// Three zero answer ids; the birth-date test replaces them with 11, 22 and 33 to see them
		// sent.
		o.idOldAns = new long[3];
		o.userSecInfo = new GetUserSecInfo();
		// Questions are stored as UTF-8 bytes; the setup screen shows "Q one" back in its first
		// field, so the screen decodes them as UTF-8 text.
		o.userSecInfo.bSetSecQuestion = 1;
		o.userSecInfo.strQuestion1 = "Q one".getBytes(StandardCharsets.UTF_8);
		o.userSecInfo.strQuestion2 = "Q two".getBytes(StandardCharsets.UTF_8);
		o.userSecInfo.strQuestion3 = "Q three".getBytes(StandardCharsets.UTF_8);
		o.userSecInfo.strEmail = new byte[0];
		return o;
	}

	/** The account the server signed in (what the engine keeps after a sign-in). */
	static void signIn(long id, String user) {
		// The account and nick are UTF-8 bytes; the settings screen shows them back as "alice" and
		// "Nick".
		UserInfo u = new UserInfo();
		u.id = id;
		u.strUser = user.getBytes(StandardCharsets.UTF_8);
		u.strNick = "Nick".getBytes(StandardCharsets.UTF_8);
		// Tests that see a sign-in refusal before this call and no refusal after it depend on both
		// entries being present.
		EngineStore.put("UserInfo", u);
		EngineStore.put("Login", true);
	}

	/** The arguments of the last request of that name sent to the server stand-in. */
	static Object[] sent(String name) {
		// A null entry means no request of that name was recorded; the assertion message then
		// names the missing request.
		Object[] a = EngineStore.get("Sent:" + name);
		assertNotNull("not sent: " + name, a);
		return a;
	}

	static void type(android.widget.TextView v, String s) {
		v.setText(s);
	}

	// ---- sign-in and registration

	@Test
	public void loginAsksForTheUserNameThenThePassword() {
		// Built first; its context is later passed to AppSettings to clear the privacy flag.
		aldadorMapActivity main = Robolectric.buildActivity(aldadorMapActivity.class).setup().get();
		// The first start shows the privacy screen; its agreement clears the flag.
		LoginActivity first = open(LoginActivity.class, null);
		// While bShowPrivacy is still set, the login screen finishes at once and starts
		// PermPrivacyActivity instead.
		assertTrue(first.isFinishing());
		assertEquals(PermPrivacyActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// Clearing the flag plays the agreement, so the second login screen stays open.
		AppSettings.putBoolean(main, "bShowPrivacy", false);

		LoginActivity login = open(LoginActivity.class, null);
		assertFalse(login.isFinishing());
		// With no user name the refusal comes as a dialog read by message(); the missing password
		// at the next tap comes as a toast.
		login.loginButton.performClick();
		assertEquals(StrUtil.translate("请输入ID, 用户名或者手机号"), message());
		type(login.userNameInput, "alice");
		login.loginButton.performClick();
		assertEquals(StrUtil.translate("请输入密码"), ShadowToast.getTextOfLatestToast());
		type(login.passwordInput, "secret");
		login.loginButton.performClick();
		assertNotNull("the sign-in waits for the engine's answer", login.progressDialog);
		// The request carries the user name, the password and 0 as its third argument.
		assertArrayEquals(new Object[] {"alice", "secret", 0}, sent("Login"));
		login.forgotPwdLink.performClick();
		assertEquals(FgPwdMethodActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerRefusesAShortPhoneNumber() {
		// A three-digit number is refused before any code request, and the code button stays
		// enabled for another try.
		RegisterActivity reg = open(RegisterActivity.class, null);
		type(reg.phoneEdit, "123");
		reg.verifyCodeButton.performClick();
		assertEquals(StringRes.translate("手机号非法或者长度不对"), ShadowToast.getTextOfLatestToast());
		assertTrue(reg.verifyCodeButton.isEnabled());
		type(reg.usernameEdit, "bob2024");
		// The OK tap sends the user name as the first argument of the word-filter check even after
		// the number was refused.
		reg.okButton.performClick();
		assertEquals("bob2024", sent("SendWordFilterCheck")[0]);
	}

	@Test
	public void qrLoginShowsTheRequestAndAllowsIt() {
		// The info text is shown as given, and allowing the login finishes the screen and sends
		// the URL as the request's first argument.
		Bundle b = new Bundle();
		b.putString("strQrLoginUrl", "http://127.0.0.1/qr/abc");
		b.putString("strQrLoginInfo", "PC login from Firefox");
		QrLoginActivity qr = open(QrLoginActivity.class, b);
		assertEquals("PC login from Firefox", qr.infoView.getText().toString());
		qr.loginButton.performClick();
		assertTrue(qr.isFinishing());
		assertEquals("http://127.0.0.1/qr/abc", sent("SendQrLoginCodeAllow")[0]);
	}

	// ---- password recovery and security questions

	@Test
	public void forgotPasswordNeedsAPhoneNumber() {
		// The field prompts for a phone number; the title's right button with the field empty
		// gives the empty-number toast.
		FgPwdMethodActivity m = open(FgPwdMethodActivity.class, null);
		assertEquals(StringRes.localize("请输入手机号"), m.enterNameText.getText().toString());
		m.titleRightButton.performClick();
		assertEquals(StringRes.localize("手机号不能为空"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void securityQuestionAnswersMayNotBeEmpty() {
		// Method 1 makes the screen show one of the three questions, whose text begins "Q ".
		AnsSecQuestActivity a = open(AnsSecQuestActivity.class, bundle("FgPwdObj", fgPwdObj(1)));
		String q1 = a.quest1Edit.getText().toString();
		assertTrue(q1.startsWith("Q "));
		// With no answers typed, the message names the question that is still unanswered.
		a.titleRightBtn.performClick();
		assertTrue(message().contains(q1));
		// Changing the question replaces the text in the first field.
		a.changeQuestText.performClick();
		assertFalse(q1.equals(a.quest1Edit.getText().toString()));
	}

	@Test
	public void rescueMailNeedsAnAddress() {
		// Method 0 opens the mail check, whose title is the email-verification text; the auth tap
		// with no rescue address gives a message.
		AnsSecMailActivity a = open(AnsSecMailActivity.class, bundle("FgPwdObj", fgPwdObj(0)));
		assertEquals(StringRes.get("电子邮件验证"), a.titleText.getText().toString());
		a.getAuthBtn.performClick();
		assertEquals(StringRes.get("救援电子邮件地址不能为空"), message());
	}

	@Test
	public void birthDateStepSendsTheAnswersAndTheDate() {
		FgPwdObj o = fgPwdObj(1);
		// These answer ids come back as the second to fourth arguments, widened to long.
		o.idOldAns = new long[] {11, 22, 33};
		FgPwdBirthActivity a = open(FgPwdBirthActivity.class, bundle("FgPwdObj", o));
		// The date label starts at the day of the server time, formatted as four-digit year,
		// two-digit month and two-digit day.
		int[] day = JNIOCommon.GetTimeDateInfo(JNIOmClient.GetSrvTime());
		assertEquals(String.format("%04d-%02d-%02d", day[0], day[1], day[2]), a.birthLabelView.getText().toString());
		a.rightButton.performClick();
		// The date is sent as one int, year*10000 + month*100 + day, so month 3 and day 5 add 305
		// to the year part.
		int yyyymmdd = day[0] * 10000 + day[1] * 100 + day[2];
		assertArrayEquals(new Object[] {"alice", 11L, 22L, 33L, yyyymmdd}, sent("SendVerifySecQuestion"));
		// The screen also keeps the sent date in the FgPwdObj it was given.
		assertEquals(yyyymmdd, a.pwdObj.iNewBirth);
		// Without an FgPwdObj extra the birth screen finishes at once.
		assertTrue(open(FgPwdBirthActivity.class, null).isFinishing());
	}

	@Test
	public void passwordResetChecksBothEntries() {
		// With method 1 the verify-code button is hidden.
		FgPwdResetActivity a = open(FgPwdResetActivity.class, bundle("FgPwdObj", fgPwdObj(1)));
		assertEquals(View.GONE, a.verifyCodeButton.getVisibility());
		type(a.newPwdEdit, "secret1");
		type(a.confirmPwdEdit, "secret2");
		a.titleRightButton.performClick();
		assertEquals(StringRes.localize("两次密码输入不一致"), ShadowToast.getTextOfLatestToast());
		type(a.confirmPwdEdit, "secret1");
		type(a.newPwdEdit, "");
		type(a.confirmPwdEdit, "");
		// With both entries empty they match, so the tap reaches the empty-password check and
		// shows that toast.
		a.titleRightButton.performClick();
		assertEquals(StringRes.localize("密码不能为空"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void securityQuestionSetupNeedsSignInAndAnswers() {
		// The first question field is filled from the FgPwdObj; the first tap, with no account
		// signed in, is refused by toast.
		SecQuestSetActivity a = open(SecQuestSetActivity.class, bundle("FgPwdObj", fgPwdObj(1)));
		assertEquals("Q one", a.quest1Edit.getText().toString());
		a.rightBtn.performClick();
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
		signIn(100001L, "alice");
		a.rightBtn.performClick();
		// Once signed in, the refusal moves to the first empty answer, numbered (1), and step
		// stays 0.
		assertTrue(message().startsWith(StringRes.translate("答案") + "(1)"));
		assertEquals(0, a.step);
	}

	// ---- account settings

	@Test
	public void userInfoSettingsShowTheAccountAndCheckTheNewPassword() {
		signIn(100001L, "alice");
		UserInfoSettingActivity a = open(UserInfoSettingActivity.class, null);
		assertEquals("alice", a.userNameEdit.getText().toString());
		assertEquals("Nick", a.nickEdit.getText().toString());
		// Checking the password box makes the save compare the two new entries; on a mismatch the
		// save button stays enabled.
		a.modifyPwdCheck.setChecked(true);
		type(a.pwdNewEdit, "new1");
		type(a.pwdConfirmEdit, "new2");
		a.titleBar.rightButton.performClick();
		assertEquals(StringRes.localize("两次密码输入不一致"), ShadowToast.getTextOfLatestToast());
		assertTrue(a.titleBar.rightButton.isEnabled());
	}

	@Test
	public void userInfoSettingsOfferTheFriendPickerWhenSharingWithChosenFriends() {
		signIn(100001L, "alice");
		// The signed-in account is read back, given iStaFlag 6 and stored again before the screen
		// opens.
		UserInfo u = JNIOmClient.GetUserInfo(false);
		u.iStaFlag = 4 | 2; // as the server delivers it: a higher bit, and "share with chosen friends"
		EngineStore.put("UserInfo", u);
		UserInfoSettingActivity a = open(UserInfoSettingActivity.class, null);
		// Despite the extra bit 4, the button shows option 2 and the friend picker appears.
		assertEquals(a.positionShareOptions[2], a.positionShareButton.getText().toString());
		assertEquals(View.VISIBLE, a.selectFriendButton.getVisibility());
	}

	@Test
	public void phoneBindingRefusesAShortNumber() {
		UserTelBindActivity a = open(UserTelBindActivity.class, null);
		type(a.phoneEdit, "123");
		type(a.verifyCodeEdit, "123456");
		// The short number is refused and OK stays enabled; the title reads as binding while no
		// number is bound.
		a.titleBar.okButton.performClick();
		assertEquals(StringRes.translate("手机号非法或者长度不对"), ShadowToast.getTextOfLatestToast());
		assertTrue(a.titleBar.okButton.isEnabled());
		assertEquals(StringRes.translate("绑定"), a.titleBar.titleText.getText().toString());
		// After a number is recorded as bound, a reopened screen shows it, locks the field and
		// titles itself for unbinding.
		JNIOmClient.SetUserBindTel("13800138000", true);
		UserTelBindActivity bound = open(UserTelBindActivity.class, null);
		assertEquals("13800138000", bound.phoneEdit.getText().toString());
		assertFalse(bound.phoneEdit.isEnabled());
		assertEquals(StringRes.translate("解绑"), bound.titleBar.titleText.getText().toString());
	}

	@Test
	public void companyPasswordChangeChecksTheOldPassword() {
		CompChgPwdActivity a = open(CompChgPwdActivity.class, null);
		type(a.oldPwdEdit, "old");
		type(a.newPwdEdit, "new1");
		type(a.confirmPwdEdit, "new1");
		// With matching new entries, the old password "old" is still refused as wrong.
		a.titleBar.okButton.performClick();
		assertEquals(StringRes.translate("旧密码错误"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upgradeSaysWhenNoVersionIsKnown() {
		UpgradeActivity a = open(UpgradeActivity.class, null);
		// With no version info known the upgrade tap gives a message; cancel finishes the screen.
		a.upgradeButton.performClick();
		assertEquals(StrRes.get("UTF8_DOESNOT_DETECT_THE_VERSION_INFO"), message());
		a.cancelButton.performClick();
		assertTrue(a.isFinishing());
	}

	// ---- coins and property

	@Test
	public void myPropertyAsksForTheBalanceAndNeedsSignInForHistory() {
		MyPropertyActivity a = open(MyPropertyActivity.class, null);
		assertEquals(StringRes.translate("我的财产"), a.titleText.getText().toString());
		// Opening the screen sends SendCmd with 217 as its first argument to ask for the balance.
		assertEquals(217, sent("SendCmd")[0]);
		// Without sign-in the history tap shows a toast and starts no screen.
		a.historyButton.performClick();
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void accountHistoryAsksForTheLastYearAndNeedsSignInToQuery() {
		ObHistoryActivity a = open(ObHistoryActivity.class, null);
		Object[] q = sent("GetObUseInfo");
		// The query spans 365 days plus 86399 seconds, 31,536,000 + 86,399 = 31,622,399 s between
		// its first two arguments.
		assertEquals(365 * 86400 + 86399, (Integer) q[1] - (Integer) q[0]);
		// The third and fourth arguments are 0 and 10.
		assertEquals(0, q[2]);
		assertEquals(10, q[3]);
		assertFalse(a.queryButton.isEnabled());
		// performClick runs the listener even on a disabled button, so the sign-in check is still
		// reached.
		a.queryButton.performClick();
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeNeedsSignInAndAnEightCharacterPassword() {
		ObRechargeActivity a = open(ObRechargeActivity.class, null);
		a.btnTitleRight.performClick();
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
		signIn(100001L, "alice");
		// Signed in, a 3-character password is refused with the 8-character message.
		type(a.etSn, "123456");
		type(a.etPwd, "abc");
		a.btnTitleRight.performClick();
		assertEquals(StringRes.translate("密码长度必须为8位"), message());
	}

	/** The transfer screen of the signed-in alice, holding ob and iob of the two coin types. */
	static ObTransferActivity transfer(int ob, int iob) {
		signIn(100001L, "alice");
		MyProperty p = new MyProperty();
		p.iMyOb = ob;
		p.iMyIob = iob;
		// The MyProperty extra goes under the key the transfer screen reads.
		return open(ObTransferActivity.class, bundle("myProerty", p));
	}

	@Test
	public void transferRefusesMoreThanTheBalance() {
		ObTransferActivity a = transfer(250, 0);
		assertEquals("250", a.obValue.getText().toString());
		// The id typed equals the signed-in id 100001, so the transfer is refused as one to
		// oneself.
		type(a.userIdEdit, "100001");
		a.titleRightButton.performClick();
		assertEquals(StringRes.translate("不能转账给自己"), message());
		type(a.userIdEdit, "200002");
		// 300 is more than the balance of 250 of the first coin type, so the balance check refuses
		// it.
		type(a.amountEdit, "300");
		a.titleRightButton.performClick();
		assertEquals(StringRes.translate("奥维币不足"), message());
	}

	@Test
	public void transferOfTheSecondCoinTypeIsCheckedAgainstItsOwnBalance() {
		ObTransferActivity a = transfer(50, 500);
		// The coin-type row starts a picker; row 1 is chosen and giveBack hands the choice back to
		// the transfer screen.
		click(a.obTypeLayout);
		Intent started = next(a);
		SingleCheckActivity pick = openStarted(SingleCheckActivity.class, started);
		tapAt(pick.listView, 1);
		MapDisplayScreensTest.giveBack(a, started, pick);
		type(a.userIdEdit, "200002");
		// 300 is within the second type's 500, so the balance no longer refuses it and the tap
		// stops at the user-name check.
		type(a.amountEdit, "300");
		a.titleRightButton.performClick();
		assertEquals(StringRes.translate("用户名不能为空"), message());
	}

	// ---- purchase and payment (billing answers unpaid)

	@Test
	public void buyVipGuideRefusesInAppPurchaseWithoutSignIn() {
		BuyVipGuideActivity a = open(BuyVipGuideActivity.class, null);
		ListView list = a.listView;
		// Two purchase rows; tapping row 0 without sign-in shows a toast and starts nothing.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void appBuyRefusesWithoutSignIn() {
		Bundle b = new Bundle();
		// Buy type 0; the right button without sign-in gives the sign-in message.
		b.putInt("iBuyType", 0);
		AppBuyActivity a = open(AppBuyActivity.class, b);
		a.viewHolder.rightButton.performClick();
		assertEquals(StrUtil.localize("请先登录用户再进行操作"), message());
	}

	@Test
	public void appPayByTransferOpensTheOrderPage() {
		VcBuyObFromAlipay order = new VcBuyObFromAlipay();
		// The order id 4711 shows in the info text and ends the order-page URL of the WebActivity
		// started by pay after transfer is chosen.
		order.idOrder = 4711;
		order.iBuyYuan = 20;
		order.iOb = 2000;
		Bundle b = bundle("oBuyObFromAlipay", order);
		b.putLong("lBuyUser", 100001L);
		AppPayActivity a = open(AppPayActivity.class, b);
		assertTrue(a.infoView.getText().toString().contains("4711"));
		a.transferLayout.performClick();
		a.payButton.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getExtras().getString(WebActivity.KEY_URL).endsWith("orderid=4711"));
	}

	@Test
	public void alipayListsTheCoinOrderAndSendsIt() {
		Bundle b = new Bundle();
		// Alipay buy type 0 lists three items, and the right button leaves a wait dialog open.
		b.putInt("iAlipayBuyType", 0);
		AlipayActivity a = open(AlipayActivity.class, b);
		assertEquals(3, a.items.size());
		a.rightButton.performClick();
		assertNotNull(a.waitDialog);
	}

	@Test
	public void chinaMobileStoreSaysItIsNoLongerSupported() {
		// The store screen lists one row, the not-supported text, and its left button finishes it.
		AppStoreChinaMobileActivity a = open(AppStoreChinaMobileActivity.class, new Bundle());
		assertEquals(1, a.items.size());
		assertEquals(StringRes.translate("该功能不再支持"), a.items.get(0).text);
		a.leftButton.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void cgBuyNeedsSignInAndAQuarter() {
		// Signed out, OK shows a toast; signed in, it asks for the time list and shows that in a
		// message.
		CgBuyActivity a = open(CgBuyActivity.class, null);
		a.okButton.performClick();
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
		signIn(100001L, "alice");
		a.okButton.performClick();
		assertEquals(StringRes.localize("正在请求时间列表信息"), message());
	}

	@Test
	public void cresdaBuyRefusesASmallOrder() {
		Bundle b = new Bundle();
		b.putInt("iCresdaBuyType", 0);
		CresdaBuyActivity a = open(CresdaBuyActivity.class, b);
		// 50 is below the minimum order of 100, which is filled into %1 of the refusal.
		type(a.amountEdit, "50");
		a.amountButton.performClick();
		assertEquals(StringRes.formatIndexed(StringRes.get("订单金额必须大于或等于%1元"), 100), message());
	}

	@Test
	public void cresdaSetShowsTheSignInRowsForAnOwnAccount() {
		// The main activity is set up first; the account rows start hidden and appear when item 1
		// of the account-type dialog is picked.
		Robolectric.buildActivity(aldadorMapActivity.class).setup();
		CresdaSetActivity a = open(CresdaSetActivity.class, null);
		assertEquals(View.GONE, a.usernameRow.getVisibility());
		a.accTypeButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(a.accTypeNames[1], a.accTypeButton.getText().toString());
		assertEquals(View.VISIBLE, a.usernameRow.getVisibility());
		assertEquals(View.VISIBLE, a.passwordRow.getVisibility());
	}

	@Test
	public void cresdaFlowInfoListsTheRecords() {
		// Without CresdaFlowInfo in EngineStore the screen finishes at once.
		assertTrue(open(CresdaFlowInfoActivity.class, null).isFinishing());
		VcCresdaFlowInfo rec = new VcCresdaFlowInfo();
		rec.nCount = 50;
		rec.iStatus = 1;
		EngineStore.put("CresdaFlowInfo", new VcCresdaFlowInfo[] {rec});
		CresdaFlowInfoActivity a = open(CresdaFlowInfoActivity.class, null);
		assertFalse(a.isFinishing());
		// One record gives two items; item 1 is the record, numbered ID 1, showing its count 50
		// and the unused status text for iStatus 1.
		assertEquals(2, a.items.size());
		String row = a.items.get(1).text;
		assertTrue(row, row.startsWith("ID: 1\n") && row.contains(StringRes.get("规格") + ": 50") && row.contains(StringRes.get("未使用")));
	}

	@Test
	public void advertPagesToTheNextMessage() {
		// Messages 7 and 8 are linked: 7 points on to 8, and 8's next id 0 ends the chain.
		for (int id = 7; id <= 8; id++) {
			OSrvAdvertInfoNew m = new OSrvAdvertInfoNew();
			m.idMsg = id;
			m.idPrevMsg = id - 1;
			m.idNextMsg = id == 7 ? 8 : 0;
			m.strTitle = ("Offer " + id).getBytes(StandardCharsets.UTF_8);
			EngineStore.put("OsrvAdvert:" + id, m);
		}
		Bundle b = new Bundle();
		b.putInt("idMsg", 0);
		// An idMsg of 0 finishes the screen at once.
		assertTrue(open(OSrvAdvertActivity.class, b).isFinishing());
		b.putInt("idMsg", 7);
		OSrvAdvertActivity a = open(OSrvAdvertActivity.class, b);
		assertEquals("Offer 7", a.titleView.getText().toString());
		assertTrue(a.navBar.nextButton.isEnabled());
		a.navBar.nextButton.performClick();
		assertEquals("Offer 8", a.titleView.getText().toString());
		// After paging to 8, whose next id is 0, the next button is disabled.
		assertFalse(a.navBar.nextButton.isEnabled());
	}

	// ---- VIP

	@Test
	public void vipAdjustRefusesAnUnchangedLevel() {
		Bundle b = new Bundle();
		// Opening with level 6 and tapping with the level unchanged is refused, and the button
		// stays enabled.
		b.putInt("iVipLevel", 6);
		b.putLong("iVipTime", 2_000_000_000L);
		VipAdjActivity a = open(VipAdjActivity.class, b);
		a.rightButton.performClick();
		assertEquals(StringRes.translate("VIP级别没有变化"), message());
		assertTrue(a.rightButton.isEnabled());
	}

	@Test
	public void vipUpgradeNeedsSignIn() {
		// OK without sign-in shows a toast.
		VipUpgradeActivity a = open(VipUpgradeActivity.class, null);
		a.okButton.performClick();
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vipSerialCheckIsSentAndLocksTheButtons() {
		VipsnUpgradeActivity a = open(VipsnUpgradeActivity.class, null);
		type(a.snInput, "1234 5678");
		a.checkButton.performClick();
		// The space in "1234 5678" is dropped and the serial is sent as the long 12345678 with
		// true; both buttons stay disabled while the check runs.
		assertArrayEquals(new Object[] {12345678L, true}, sent("SendVipsnUpgrade"));
		assertFalse(a.checkButton.isEnabled());
		assertFalse(a.upgradeButton.isEnabled());
	}

	@Test
	public void machineVipUpgradeRefusesADowngrade() {
		VcMacVipInfo info = new VcMacVipInfo();
		// The machine number 42 shows in the info text; level 9 with this remaining time is
		// refused as a downgrade.
		info.iMacSn = 42;
		info.iVipLevel = 9;
		info.iVipTime = 2_000_000_000;
		MacVipUpgradeActivity a = open(MacVipUpgradeActivity.class, bundle("oSelMacVipInfo", info));
		assertTrue(a.infoText.contains("42"));
		a.titleRightButton.performClick();
		assertEquals(StringRes.translate("当前VIP剩余时间大于半个月, 不允许降级操作"), message());
	}

	@Test
	public void vipAuthManagerNeedsOneMachineChosen() {
		VipAuthMgrActivity a = open(VipAuthMgrActivity.class, null);
		// With no machine chosen the upgrade tap asks for a single item.
		a.upgradeButton.performClick();
		assertEquals(StringRes.get("请选择单个条目"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineAuthNeedsAnAuthCode() {
		VipAuthOfflineActivity a = open(VipAuthOfflineActivity.class, null);
		// An empty authorization code is refused by toast.
		a.manageButton.performClick();
		assertEquals(StringRes.get("授权码不能为空"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vipDeviceManagerStatesTheBoundDevices() {
		VcUserVipStatus s = new VcUserVipStatus();
		// The status text holds the plural form of the bound-devices text filled with iBindCnt 3;
		// without the extra the screen finishes.
		s.iVipLevel = 2;
		s.iBindCnt = 3;
		VipDevManageActivity a = open(VipDevManageActivity.class, bundle("vipStatus", s));
		assertTrue(a.statusText, a.statusText.contains(StringRes.fillArgs(StringRes.translatePlural("已绑定%1台设备", 3), 3)));
		assertTrue(open(VipDevManageActivity.class, null).isFinishing());
	}
}
