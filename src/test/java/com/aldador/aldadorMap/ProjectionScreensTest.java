package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.ScreenTests.*;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The projection screens, the relate projection screens and the checks of phone numbers and mail addresses (issues 28 and 32). */
@RunWith(RobolectricTestRunner.class)
public class ProjectionScreensTest {

	// ---- checks that refused good input

	@Test
	public void phoneBindingAsksACodeForAGoodNumberAndRefusesLetters() {
		UserTelBindActivity a = open(UserTelBindActivity.class, null);
		a.phoneEdit.setText("1380013800a");
		click(a.verifyCodeButton);
		assertEquals(StringRes.translate("手机号非法或者长度不对"), ShadowToast.getTextOfLatestToast());
		a.phoneEdit.setText("+8613800138000");
		click(a.verifyCodeButton);
		assertFalse(a.verifyCodeButton.isEnabled());
		reply(444, 0);
		assertTrue(message().startsWith(StringRes.translate("服务器已将验证码发到您的手机上")));
	}

	@Test
	public void rescueMailIsSentToAGoodAddressOnly() {
		AnsSecMailActivity a = open(AnsSecMailActivity.class, AccountPaymentScreensTest.bundle("FgPwdObj", AccountPaymentScreensTest.fgPwdObj(0)));
		a.emailAddrEdit.setText("alice@example");
		click(a.getAuthBtn);
		assertEquals(StringRes.get("请输入一个有效的救援电子邮件地址"), message());
		a.emailAddrEdit.setText("alice@example.com");
		click(a.getAuthBtn);
		reply(0xFC, 0);
		assertEquals(StringRes.get("电子邮件已经发出"), message());
	}
}
