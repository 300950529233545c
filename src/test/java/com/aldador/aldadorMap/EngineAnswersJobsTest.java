/*
 * Covers three flows: a coin transfer, a new birth date sent with security questions, and a split
 * view map pick. transferToBob builds the shared transfer state. It signs in, feeds the property
 * reply with a balance, opens the transfer screen, picks a friend and answers the lookup of that
 * friend. It then types an amount of 100 and hands the ready screen to the two transfer tests.
 * Each step waits on the reply before it, so the replies are fed in the order the screens ask for
 * them.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.AccountPaymentScreensTest.sent;
import static com.aldador.aldadorMap.AccountPaymentScreensTest.signIn;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.aldador.aldadorLib.StringRes;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs that stopped on natives the engine's stand-in did not answer. */
@RunWith(RobolectricTestRunner.class)
public class EngineAnswersJobsTest {

	/** Alice signs in with "secret", opens the transfer from her property (250 coins) and picks her friend bob (200002), whom the server finds by his id. */
	static ObTransferActivity transferToBob() {
		ServerRepliesTest.logInAsAlice();
		signIn(100001L, "alice"); // the account the server delivered
		MyPropertyActivity p = open(MyPropertyActivity.class, null); // as UserInfoSettingActivity:154 opens it
		MyProperty mine = new MyProperty();
		mine.iMyOb = 250;
		// Answers request 218 with the balance of 250 before the transfer button is pressed, so
		// the transfer screen opens after it.
		replyObj(218, 0, mine);
		click(p.transferButton);
		ObTransferActivity a = openStarted(ObTransferActivity.class, next(p));
		// The reply value packs 15 into the low 16 bits and 20 from bit 16 upward.
		reply(262, 15 | 20 << 16);
		FriendsChatScreensTest.friendTree(FriendsChatScreensTest.friend(200002, "bob")); // the friends the server delivered
		click(a.selectFriendButton);
		Intent asked = next(a);
		FndSelectActivity pick = openStarted(FndSelectActivity.class, asked);
		clickRow(pick.friendListView, 0);
		clickRow(pick.friendListView, 1);
		click(pick.topBar.okButton);
		SettingsToolsScreensTest.giveBack(a, asked, pick); // the picked friend is looked up by his id
		FndInfo bob = new FndInfo();
		bob.iUserID = 200002;
		bob.strUserName = utf8("bob");
		// Answers the request waiting on command 18 with a one-element FndInfo array wrapped in a
		// memory handle. Only the friend's id and name are filled in.
		OmCmdCallback.SendMsgCommandBuf(waiting(18), 18, 1, 0, ShadowJNIOConvObj.newHandle("Mem:", new FndInfo[] { bob }), 1);
		// The name is set by work posted to the main looper, so it must run before the label is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("bob", a.userNameValue.getText().toString());
		a.amountEdit.setText("100");
		return a;
	}

	@Test
	public void aTransferGoesOnWithTheSignInPasswordAndIsRefusedAnother() {
		ObTransferActivity a = transferToBob();
		// A password other than the one used to sign in is refused with a message. The button
		// stays enabled so the user can try again.
		a.pwdEdit.setText("other");
		click(a.titleRightButton);
		assertEquals(StringRes.translate("密码错误"), message());
		assertTrue(a.titleRightButton.isEnabled());
		a.pwdEdit.setText("secret");
		click(a.titleRightButton);
		assertFalse("the request is sent and its reply awaited", a.titleRightButton.isEnabled());
	}

	@Test
	public void theTransferReplyWithTheCoinOrderIsConfirmedThenShowsTheResult() {
		ObTransferActivity a = transferToBob();
		a.pwdEdit.setText("secret");
		click(a.titleRightButton);
		ObTransferReq order = new ObTransferReq();
		order.iType = JNIODef.PROPERTY_TYPE_OB();
		order.idUser = 200002;
		order.strUser = utf8("bob");
		order.ob = 100;
		order.nTax = 2;
		// The first reply, with stage 0, carries the order back for confirmation. The message
		// names the friend with his id in brackets and ends with the confirmation question.
		replyObj(260, 0, order);
		assertTrue(message(), message().contains("bob[200002]") && message().endsWith(StringRes.translate("确定要转账吗？")));
		// After confirming, the button stays disabled while the second reply is awaited.
		ok();
		assertFalse(a.titleRightButton.isEnabled());
		// The second reply, with stage 1, reports success. The message then holds the amount 100
		// as ": 100, ".
		replyObj(260, 1, order);
		assertTrue(message(), message().startsWith(StringRes.translate("操作成功")) && message().contains(": 100, "));
		assertEquals(217, sent("SendCmd")[0]); // the balance is asked for again
	}

	@Test
	public void aPickedBirthDateIsKeptAndSentWithTheNewQuestions() {
		signIn(100001L, "alice");
		FgPwdObj o = new FgPwdObj(); // as LoginActivity:1098-1108 makes it for a user whose questions are set
		o.bSetSec = true;
		o.bSecOk = true;
		o.iMethod = 1;
		o.userSecInfo = AccountPaymentScreensTest.fgPwdObj(1).userSecInfo;
		// The birthday is stored as yyyymmdd, so 19850102 shows as 1985-01-02 on the next screen.
		o.userSecInfo.iBirthDay = 19850102;
		AnsSecQuestActivity ans = open(AnsSecQuestActivity.class, bundle("FgPwdObj", o));
		ans.ans1Edit.setText("red");
		ans.ans2Edit.setText("blue");
		click(ans.titleRightBtn);
		// Command 0xF0 answered with 0 lets the answer screen start the question setting screen.
		reply(0xF0, 0);
		SecQuestSetActivity a = openStarted(SecQuestSetActivity.class, next(ans));
		assertEquals("1985-01-02", a.birthLabel.getText().toString());
		click(a.birthLayout);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months in DatePickerDialog count from zero, so month 4 is May. The label then reads
		// 1990-05-07, and the kept value is 19900507.
		d.updateDate(1990, 4, 7);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1990-05-07", a.birthLabel.getText().toString());
		Map<String, String> answers = Map.of("Q one", "red", "Q two", "blue", "Q three", "gold");
		EditText[] q = { a.quest1Edit, a.quest2Edit, a.quest3Edit }, r = { a.answer1, a.answer2, a.answer3 };
		// Each answer is looked up by the question text shown in its row. This keeps the test
		// independent of which question sits in which field.
		for (int i = 0; i < 3; i++) r[i].setText(answers.get(q[i].getText().toString()));
		click(a.rightBtn);
		for (int i = 0; i < 3; i++) r[i].setText(answers.get(q[i].getText().toString())); // again, in the order shown
		click(a.confirmBtn);
		// Confirming copies the picked date, not the earlier 19850102, into the object that is
		// sent.
		assertEquals(19900507, a.pwdObj.iNewBirth);
	}

	@Test
	public void theSplitViewOffersTheMapsOfTheUsersMapMenu() {
		main();
		VcCustomMap map = new VcCustomMap();
		// The id comes from the engine rather than being fixed, so the last assertion compares
		// against whatever id it handed out.
		map.idMap = JNIOMapSrv.GetCustomMapNewId();
		map.strName = utf8("Hills");
		JNIOMapSrv.SetCustomMapCfg(map, true);
		ChooseMapPadActivity menu = open(ChooseMapPadActivity.class, null);
		MapDisplayScreensTest.tap(menu.listView, StringRes.translate("定制地图菜单"));
		Intent asked = next(menu);
		CusMapMenuActivity m = openStarted(CusMapMenuActivity.class, asked);
		click(m.toolBar.addButton);
		// The map chosen here is added to the user's map menu. The done button returns that menu
		// to the map menu screen.
		FriendGroupMapJobsTest.pick("Hills");
		click(m.titleBar.doneButton);
		SettingsToolsScreensTest.giveBack(menu, asked, m); // the map menu keeps the user's menu
		SplitViewSetActivity set = open(SplitViewSetActivity.class, null);
		MapDisplayScreensTest.tap(set.listView, StringRes.get("分屏对比设置"));
		SplitViewMgrActivity a = openStarted(SplitViewMgrActivity.class, next(set));
		click(a.btnMapType);
		FriendGroupMapJobsTest.pick("Hills");
		assertEquals("Hills", a.btnMapType.getText().toString());
		// The selected value of the map type item is the map's id, not the name shown on the
		// button.
		assertEquals("the map the split view would show", map.idMap, a.mapTypeItem.getSelectedValue());
	}
}
