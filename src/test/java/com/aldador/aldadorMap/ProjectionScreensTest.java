/*
 * Tests the input checks for phone numbers and rescue mail, the coordinate system picker with its
 * EPSG tree, details and WKT, a user system verified through Proj4j, and the relate projection
 * manager. Screens started for a result are taken from their caller with asked and fed back with
 * answer or receiveResult, so each caller sees what the child screen finished with. Server replies
 * are faked with reply after the screen sends its request.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;

import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The projection screens, the relate projection screens and the checks of phone numbers and mail addresses. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionScreensTest {

	// ---- checks that refused good input

	@Test
	public void phoneBindingAsksACodeForAGoodNumberAndRefusesLetters() {
		UserTelBindActivity a = open(UserTelBindActivity.class, null);
		// A letter in the number must be refused with a toast before any request goes out.
		a.phoneEdit.setText("1380013800a");
		click(a.verifyCodeButton);
		assertEquals(StringRes.translate("手机号非法或者长度不对"), ShadowToast.getTextOfLatestToast());
		// A leading + with a country code is accepted: the button disables itself while waiting,
		// and the faked reply 444 brings the code-sent message.
		a.phoneEdit.setText("+8613800138000");
		click(a.verifyCodeButton);
		assertFalse(a.verifyCodeButton.isEnabled());
		reply(444, 0);
		assertTrue(message().startsWith(StringRes.translate("服务器已将验证码发到您的手机上")));
	}

	@Test
	public void rescueMailIsSentToAGoodAddressOnly() {
		AnsSecMailActivity a = open(AnsSecMailActivity.class, AccountPaymentScreensTest.bundle("FgPwdObj", AccountPaymentScreensTest.fgPwdObj(0)));
		// An address whose domain has no dot is refused; with one the request is sent and the
		// faked reply 0xFC confirms it.
		a.emailAddrEdit.setText("alice@example");
		click(a.getAuthBtn);
		assertEquals(StringRes.get("请输入一个有效的救援电子邮件地址"), message());
		a.emailAddrEdit.setText("alice@example.com");
		click(a.getAuthBtn);
		reply(0xFC, 0);
		assertEquals(StringRes.get("电子邮件已经发出"), message());
	}

	// ---- the projection tree, a system's details and WKT, a user's own system

	static final String CM120 = "CGCS2000 / 3-degree Gauss-Kruger CM 120E";

	@Test
	public void projectionTreeListsTheEpsgRegistryAndShowsASystemsDetailsAndWkt() {
		VcSysCrs crs = new VcSysCrs(); // as the CAD and plane coordinate screens pass their system
		crs.iType = PrjSysSetActivity.eProjSrcType.eEpsg.ordinal();
		// The system is passed as EPSG code 4549, set in both the wkid and proj fields.
		crs.strWkid = crs.strProj = "4549";
		PrjSysSetActivity a = open(PrjSysSetActivity.class, bundle("oSysCrs", crs));
		assertEquals(CM120, a.mTextProjName.getText().toString());
		SettingItem sel = null;
		// The checked item in the flattened display list is the one the screen selected for the
		// passed code; if several were checked, the last would win.
		for (Object o : a.displayList) if (((SettingItem) o).checked) sel = (SettingItem) o;
		assertEquals(CM120, sel.name); // shown, its group opened
		assertEquals("投影坐标系", sel.parent.name);
		click(a.mBtDetail);
		PrjDetailsActivity d = openStarted(PrjDetailsActivity.class, next(a));
		// Details are read by parameter name: central meridian 120 and false easting 500000.
		assertEquals("120", ((SettingItem) d.items.get(rowTitled(d.listView, "lon_0"))).valueText);
		assertEquals("500000", ((SettingItem) d.items.get(rowTitled(d.listView, "x_0"))).valueText);
		click(d.wktButton);
		PrjShowWktActivity w = openStarted(PrjShowWktActivity.class, next(d));
		assertTrue(w.wktEdit.getText().toString().startsWith("PROJCS[\"" + CM120 + "\""));
		// The row just before the selected one is code 4548, the 117E zone; clicking it changes
		// the name, and OK returns that code.
		int p = a.displayList.indexOf(sel) - 1; // the registry's code before, 4548
		a.mListView.performItemClick(null, p, p);
		assertEquals("CGCS2000 / 3-degree Gauss-Kruger CM 117E", a.mTextProjName.getText().toString());
		click(a.mTitle.okButton);
		assertEquals("4548", ((VcSysCrs) result(a).getSerializable("oSysCrs")).strWkid);
	}

	@Test
	public void newSystemIsCheckedWithProj4jAndJoinsTheTree() {
		PrjSysSetActivity a = open(PrjSysSetActivity.class, bundle("oSysCrs", new VcSysCrs()));
		click(a.mBtCustom);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		PrjNewCoordActivity n = openStarted(PrjNewCoordActivity.class, asked.intent);
		String geog = "GEOGCS[\"G\", DATUM[\"D\", SPHEROID[\"CGCS2000\", 6378137, 298.257222101]], PRIMEM[\"Greenwich\", 0], UNIT[\"degree\", 0.0174532925199433]]";
		// A projection name the library does not know must fail verification.
		n.wktEdit.setText("PROJCS[\"Site\", " + geog + ", PROJECTION[\"Nonesuch\"]]");
		click(n.verifyButton);
		assertTrue(message().startsWith(StrUtil.translate("验证不通过!")));
		// A Transverse Mercator with a meridian and false easting verifies and is typed as a plane
		// system.
		n.wktEdit.setText("PROJCS[\"Site\", " + geog + ", PROJECTION[\"Transverse_Mercator\"], PARAMETER[\"central_meridian\", 117],"
				+ " PARAMETER[\"false_easting\", 500000], UNIT[\"metre\", 1]]");
		click(n.verifyButton);
		assertEquals(StrUtil.translate("验证成功!"), message());
		assertEquals(PrjSysSetActivity.eProjCrsType.eCrsPlane.ordinal(), n.crsType);
		n.nameEdit.setText("Site grid");
		click(n.saveButton);
		// The new system is handed back to the picker, which then shows a user systems group at
		// display position 2 with the new one as its first child.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, resultIntent(n));
		ShadowLooper.idleMainLooper();
		SettingItem user = (SettingItem) a.displayList.get(2);
		assertEquals("自定义坐标系", user.name);
		assertEquals("Site grid", user.children.get(0).name);
	}

	// ---- relate projections

	/** Hands caller the result that screen finished with, for the Intent it started. */
	static void answer(Activity caller, IntentForResult asked, Activity screen) {
		// The child's own result code and intent are passed on, so a cancelled screen reaches the
		// caller as cancelled; idling then runs the caller's handling.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	static IntentForResult asked(Activity a) {
		// Each call takes the next started-for-result intent off the queue, so successive calls
		// see successive requests.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void relateProjectionIsMadeOfPickedPointsAndReturnedForSharing() {
		VcCadCoordAdj[] pts = {new VcCadCoordAdj(), new VcCadCoordAdj(), new VcCadCoordAdj()};
		for (int i = 0; i < pts.length; i++) pts[i].strName = utf8("P" + i);
		// Three points named P0 to P2 are put where the point picker reads them.
		JNIOMapSrv.SetOvRelatePtListInfo(pts); // as the relate point screens keep them
		RelateProjMgrActivity mgr = open(RelateProjMgrActivity.class, bundle("iSltType", 2, "bCompany", false)); // as CompOsGroupSet asks
		click(mgr.rightButton);
		IntentForResult add = asked(mgr);
		RelateProjSetActivity set = openStarted(RelateProjSetActivity.class, add.intent);
		set.nameEdit.setText("Site");
		click(set.pointsButton);
		IntentForResult pick = asked(set);
		RelatePtMgrActivity pm = openStarted(RelatePtMgrActivity.class, pick.intent);
		// Points 0 and 2 are picked, so the saved projection counts 2 points and its row reads
		// Site (2).
		pm.listView.performItemClick(null, 0, 0);
		pm.listView.performItemClick(null, 2, 2);
		click(pm.applyButton);
		answer(set, pick, pm);
		click(set.rightButton);
		assertTrue(result(set).getBoolean("bSave"));
		answer(mgr, add, set);
		assertEquals("Site (2)", mgr.rows.get(0).getText());
		click(mgr.rightButton); // the same name again is refused
		RelateProjSetActivity again = openStarted(RelateProjSetActivity.class, asked(mgr).intent);
		again.nameEdit.setText("Site");
		click(again.rightButton);
		// Saving a second projection with the same name must be refused with a message.
		assertEquals(StringRes.localize("该名称已存在，请重新输入"), message());
		// Selecting row 0 and applying returns the chosen projections as a serialized array under
		// ovProjSel, which is cast back to read its name and point count.
		mgr.listView.performItemClick(null, 0, 0);
		click(mgr.applyButton);
		VcOvRelateProj[] sel = StringUtil.castTo( // as CompOsGroupSet and Chat read it
				com.aldador.aldadorLib.OvSerializableArray.gettSerializableArray(result(mgr), "ovProjSel"), VcOvRelateProj[].class);
		assertEquals("Site", StringUtil.toStr(sel[0].strName));
		assertEquals(2, sel[0].nPoint);
	}
}
