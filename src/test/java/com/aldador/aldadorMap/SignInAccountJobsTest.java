package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.content.Intent;
import android.view.View;

import com.aldador.aldadorLib.StrUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in and account jobs that stopped on natives the engine's stand-in did not answer:
 * a refused sign-in's text and the lock after five, the accounts kept on the device, and the ids
 * of the security answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAccountJobsTest {

	@Test
	public void aWrongPasswordShowsItsTextAndTheFifthLocksTheNameForThirtyMinutes() {
		AppSettings.putBoolean(main(), "bShowPrivacy", false);
		LoginActivity a = open(LoginActivity.class, null); // as MapTrackPubActivity.switchToLogin opens it
		a.userNameInput.setText("dave");
		String tooMany = StrUtil.replaceArg(StrUtil.translateNum("密码连续错误超过%1次", 5L), 5);
		for (int i = 1; i <= 5; i++) {
			a.passwordInput.setText("wrong" + i);
			click(a.loginButton);
			reply(14, ShadowJNIODef.ERR_LOGIN_PWD);
			if (i < 5) {
				assertEquals(View.VISIBLE, a.errorText.getVisibility());
				assertEquals(StrUtil.translate("用户名或密码错误"), a.errorText.getText().toString());
			}
		}
		assertEquals(tooMany + "," + StrUtil.replaceArg(StrUtil.translate("请%1后重试"), StrUtil.translate("30分钟")), message());
		a.passwordInput.setText("right");
		click(a.loginButton);
		assertTrue(message(), message().startsWith(tooMany + "\n")); // locked: no sign-in is sent
	}

	@Test
	public void aKeptAccountIsListedOnTheNextLoginScreenAndSignsInOfflineWithItsPassword() {
		ServerRepliesTest.logInAsAlice();
		SystemSettingsActivity s = open(SystemSettingsActivity.class, null);
		SettingsToolsScreensTest.tap(s.listView, StringRes.get("配置恢复与备份"));
		shadowOf(dialog()).clickOnItem(0); // 云端同步: not signed in, it offers the login screen
		ok();
		Intent started = next(s);
		LoginActivity a = openStarted(LoginActivity.class, started);
		assertEquals(1, a.accountList.getAdapter().getCount());
		assertEquals("alice", a.accountList.getAdapter().getItem(0));
		assertEquals("alice", a.userNameInput.getText().toString());
		a.offlineCheck.performClick(); // offline
		a.passwordInput.setText("nope");
		click(a.loginButton);
		assertFalse(a.isFinishing());
		a.passwordInput.setText("secret");
		click(a.loginButton);
		assertTrue(result(a).getBoolean("bLoginContinue"));
		SettingsToolsScreensTest.giveBack(s, started, a);
		assertEquals(CloudConfigMgrActivity.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void securityAnswersGetDifferentIdsAndAWrongRetypeIsRefused() {
		SecQuestSetActivity a = ReplyValuesTest.confirmedQuestions(); // three answers, retyped right and sent
		assertEquals(3, Arrays.stream(a.pwdObj.idNewAns).filter(id -> id != 0).distinct().count());
		timeout(242);
		a.answer2.setText("answer 7");
		click(a.confirmBtn);
		assertEquals(StringRes.translate("回答不对, 请重新设置"), message());
	}
}
