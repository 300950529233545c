/*
 * Tests that open settings and tools screens the way the program does and use them as a user
 * would, then check what each screen hands to the engine, stores in AppSettings or AppConfig,
 * returns as its result, or shows when it is opened again. Local helpers build activities with
 * Robolectric, find list rows by their text, flip switches, pick items from dialogs and dates from
 * pickers, and pass a finished screen's result back to the screen that started it. Many tests open
 * a fresh copy of the same screen at the end, so they check what was stored and not just the state
 * of the first instance.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableObject;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings and tools screens: each opened as the program opens it and used as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsToolsScreensTest {

	// ---- helpers: open, read the rows, tap, type into a dialog

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume, so its views and list are
		// built before the test touches them.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		// Opens the screen with a plain intent and no extras, the case where its default state is
		// being tested.
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The position of the first row showing text (a row with a text equal to it first). */
	static int pos(ListView lv, String text) {
		// A two-pass search. The first pass wraps the row's joined texts with a leading "|" and
		// looks for the text bounded by "|" on both sides, so a whole label wins over a longer one
		// containing it. For example, "a" matches row "a|" rather than an earlier row "ab|". Only
		// when no whole label matches does the second pass accept any substring. With no match at
		// all it throws an AssertionError that lists the rows.
		Adapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (("|" + texts(row(lv, i))).contains("|" + text + "|")) return i;
		for (int i = 0; i < a.getCount(); i++)
			if (texts(row(lv, i)).contains(text)) return i;
		throw new AssertionError("no row \"" + text + "\" in " + rows(lv));
	}

	static void tap(ListView lv, String text) {
		tapAt(lv, pos(lv, text));
	}

	/** Flips the switch of the row showing text: its switch, or else its right icon, or else a tap on the row. */
	static void flip(ListView lv, String text) {
		// A SlipButton is tried first, then the row's right icon. Either is clicked only if it is
		// visible and has a listener; otherwise the row itself is tapped.
		View r = row(lv, pos(lv, text));
		View sw = find(r, SlipButton.class);
		if (sw == null) sw = r.findViewById(ResourceIds.ITEM_RIGHT_ICON);
		if (sw != null && sw.getVisibility() == View.VISIBLE && sw.hasOnClickListeners()) click(sw);
		else tap(lv, text);
	}

	/** Sets the date picker shown last to the day and presses OK. */
	static void pickDate(int y, int m, int d) {
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so m - 1 turns a calendar month such as 4 into
		// April.
		dlg.updateDate(y, m - 1, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the OK click posted, so the screen has applied the
		// date before the test checks it.
		ShadowLooper.idleMainLooper();
	}

	/** Picks item i of the list dialog shown last. */
	static void pick(int i) {
		ListView lv = dialog().getListView();
		// The index serves as both the position and the id of the clicked item.
		lv.performItemClick(lv, i, i);
		ShadowLooper.idleMainLooper();
	}

	/** Hands the result a finished screen set to the screen that started it for a result. */
	static void giveBack(Activity caller, Intent started, Activity done) {
		// The finished screen's result code and intent are delivered to the caller as its activity
		// result, the way the system would hand them back.
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	// ---- the screens

	@Test
	public void toolboxOpensUnitConversionAndConvertsTypedValue() {
		aldadorMapActivity m = main();
		ToolboxPage toolbox = new ToolboxPage(m);
		// The first toolbox entry opens the tools screen, which starts on the unit conversion
		// page.
		tapAt(toolbox.view, 0);
		AboutTabActivity a = openStarted(AboutTabActivity.class, next(m));
		assertEquals(View.GONE, a.containerLayout.getVisibility());
		TvUnitConv conv = (TvUnitConv) a.currentPage;
		assertNotNull(conv);
		tapAt(conv, 1); // the input row
		type("30.5");
		assertEquals("30.5", conv.items.get(1).value);
		// each unit row shows the typed degrees in its unit: degrees, degrees-minutes, degrees-minutes-seconds
		assertTrue(conv.items.get(3).value, conv.items.get(3).value.startsWith("30.5"));
		// The typed 30.5 degrees is 30 degrees plus 0.5 × 60 = 30 minutes, so the degrees-minutes
		// row starts "30°30" and the degrees-minutes-seconds row adds 0 seconds.
		assertTrue(conv.items.get(4).value, conv.items.get(4).value.startsWith("30°30"));
		assertTrue(conv.items.get(5).value, conv.items.get(5).value.startsWith("30°30'0"));
	}

	@Test
	public void calendarTodayButtonReturnsToCurrentMonth() {
		CalendarActivity a = open(CalendarActivity.class);
		// Spinner positions count years from minYear, so 2000 - minYear selects the year 2000.
		// Month position 1 shows "02" because positions start at zero.
		a.yearSpinner.setSelection(2000 - CalendarActivity.minYear);
		a.monthSpinner.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals("2000", a.yearSpinner.getSelectedItem().toString());
		assertEquals("02", a.monthSpinner.getSelectedItem().toString());
		click(a.btnToday);
		Time now = new Time();
		now.setToNow();
		// Time.month also counts from zero, so it compares directly with the month spinner's
		// position.
		assertEquals(now.year - CalendarActivity.minYear, a.yearSpinner.getSelectedItemPosition());
		assertEquals(now.month, a.monthSpinner.getSelectedItemPosition());
	}

	@Test
	public void nameRuleRefusesZeroStepAndReturnsPrefix() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CusNameRuleActivity.class);
		i.putExtra("oNameRuleModifty", JNIOMapSrv.GetQuickFavSignNrm());
		CusNameRuleActivity a = open(CusNameRuleActivity.class, i);
		tap(a.listView, StringRes.get("名称前缀"));
		type("P-");
		flip(a.listView, StringRes.get("启用自定义序号"));
		assertTrue(rows(a.listView).contains(StringRes.get("增长量")));
		// With custom numbering on, saving is refused and the screen stays open.
		click(a.rightButton);
		assertEquals(StringRes.get("增长量不能为0"), message());
		assertFalse(a.isFinishing());
		// Turning custom numbering off lets the same save go through, and the returned rule has
		// bNumEnable 0 while keeping the typed prefix.
		flip(a.listView, StringRes.get("启用自定义序号"));
		click(a.rightButton);
		VcNameRuleModifty rule = (VcNameRuleModifty) result(a).getSerializable("oNameRuleModifty");
		assertEquals("P-", StringUtil.toText(rule.strPrefix));
		assertEquals(0, rule.bNumEnable);
	}

	@Test
	public void customInterfaceOpensElementEditor() {
		CustomInterfaceActivity a = open(CustomInterfaceActivity.class);
		tap(a.listView, StringRes.get("全屏切换按钮"));
		Intent started = next(a);
		assertEquals(CustomElementActivity.class.getName(), started.getComponent().getClassName());
		// The full-screen button row opens its editor with button id 2 and its own label as the
		// title.
		assertEquals(2, started.getIntExtra("nBtnId", 0));
		assertEquals(StringRes.get("全屏切换按钮"), started.getStringExtra("strTitle"));
	}

	@Test
	public void dragButtonLayoutRefusesNonVipSave() {
		main();
		CustomInterfaceActivity ci = open(CustomInterfaceActivity.class);
		tap(ci.listView, StringRes.get("自定义按钮布局"));
		DragBtnPositionActivity a = openStarted(DragBtnPositionActivity.class, next(ci));
		// The non-VIP warning appears twice, once when the screen opens and again when the user
		// saves; the screen closes only after the second one is confirmed.
		assertEquals(StringRes.get("您不是VIP用户,所做的修改将无法生效"), message());
		ok();
		click(a.saveText);
		assertEquals(StringRes.get("您不是VIP用户,所做的修改将无法生效"), message());
		ok();
		assertTrue(a.isFinishing());
	}

	@Test
	public void toolbarAlphaPickedIsStoredAndShownAgain() {
		main();
		MainToolbarClrActivity a = open(MainToolbarClrActivity.class);
		tap(a.listView, StringRes.get("工具条透明度"));
		Intent started = next(a);
		SingleCheckActivity pick = openStarted(SingleCheckActivity.class, started);
		tap(pick.listView, "30%");
		// The picker's result goes back to the colour screen, which stores the value; the value is
		// then checked again in a newly opened screen.
		giveBack(a, started, pick);
		assertEquals(30, AppSettings.toolbarAlpha);
		MainToolbarClrActivity again = open(MainToolbarClrActivity.class);
		assertEquals("30%", again.items.get(pos(again.listView, StringRes.get("工具条透明度"))).valueText);
	}

	@Test
	public void customBrightToolbarColorIsPickedStoredAndShownAgain() {
		main();
		MainToolbarClrActivity a = open(MainToolbarClrActivity.class);
		flip(a.listView, StringRes.get("自定义颜色"));
		tap(a.listView, StringRes.get("亮色"));
		// The colour dialog's bars are reached through the parent of its first SeekBar, and are
		// then addressed by their child index.
		android.widget.SeekBar red = find(dialog().getWindow().getDecorView(), android.widget.SeekBar.class);
		android.view.ViewGroup bars = (android.view.ViewGroup) red.getParent();
		((android.widget.SeekBar) bars.getChildAt(2)).setProgress(0); // the picked colour is pure red
		((android.widget.SeekBar) bars.getChildAt(3)).setProgress(0);
		ok();
		// Only the title button saves the colour; when the screen is opened again, child 1 reads
		// 255 and child 3 reads 0, the values set before saving.
		click(a.toolbar.rightButton);
		MainToolbarClrActivity again = open(MainToolbarClrActivity.class);
		tap(again.listView, StringRes.get("亮色"));
		bars = (android.view.ViewGroup) find(dialog().getWindow().getDecorView(), android.widget.SeekBar.class).getParent();
		assertEquals(255, ((android.widget.SeekBar) bars.getChildAt(1)).getProgress());
		assertEquals(0, ((android.widget.SeekBar) bars.getChildAt(3)).getProgress());
	}

	@Test
	public void privacyAgreementIsStored() {
		aldadorMapActivity m = main();
		Intent i = new Intent(m, PermPrivacyActivity.class).putExtra("bPermFirstShow", true);
		PermPrivacyActivity a = open(PermPrivacyActivity.class, i);
		click(row(a.listView, pos(a.listView, StringRes.get("同意"))).findViewById(ResourceIds.ITEM_RIGHT_ICON));
		// The default of true means the check fails if the key was never written, so it passes
		// only because the tap stored false.
		assertFalse(AppConfig.getPrefBool(m, "bShowPrivacy", true));
		assertEquals(StringRes.get("您同意了隐私与服务协议，需要重新启动APP才能生效，点确定按钮后将重新启动。"), message());
	}

	@Test
	public void reverseProxySwitchIsReturned() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReverseProxySetActivity.class).putExtra("ReverseProxy", false);
		ReverseProxySetActivity a = open(ReverseProxySetActivity.class, i);
		// The screen opens with the switch off, so one flip makes it return true.
		flip(a.optionList, StringRes.get("使用反向代理"));
		click(a.confirmButton);
		assertTrue(result(a).getBoolean("ReverseProxy"));
	}

	@Test
	public void dnsCacheTypeIsHandedToEngineAndOpensSetup() {
		SelDnsCacheActivity a = open(SelDnsCacheActivity.class);
		// Choosing row 1 hands flag 1 to the engine right away and adds a setup row to the list.
		tapAt(a.listView, 1);
		assertEquals(1, JNIOMapSrv.GetDnsCacheFlag());
		// type 1 adds a row with a setup button
		View setup = row(a.listView, pos(a.listView, StringRes.get("设置")));
		click(find(setup, android.widget.Button.class));
		assertEquals(SetDnsCacheActivity.class.getName(), next(a).getComponent().getClassName());
		SelDnsCacheActivity again = open(SelDnsCacheActivity.class);
		// When the screen is opened again, row 1 is checked and row 0 is not, which matches the
		// stored flag.
		assertTrue(((SettingItem) again.items.get(1)).checked);
		assertFalse(((SettingItem) again.items.get(0)).checked);
	}

	@Test
	public void addDnsEntryChecksInputAndReturnsIt() {
		SetDnsCacheActivity set = open(SetDnsCacheActivity.class);
		click(set.toolLeftButton);
		Intent started = next(set);
		AddDnsCacheActivity a = openStarted(AddDnsCacheActivity.class, started);
		// The checks run in order: an empty domain is reported first, then an IP that is still
		// blank is reported as invalid, and only input that passes both is returned.
		click(a.rightButton);
		assertEquals(StringRes.get("域名不能为空"), message());
		tap(a.listView, StringRes.get("域名"));
		type("map.example.org");
		click(a.rightButton);
		assertEquals(StringRes.get("无效的IP地址"), message());
		tap(a.listView, StringRes.get("IP地址"));
		type("192.168.1.20");
		click(a.rightButton);
		Bundle r = result(a);
		assertEquals("map.example.org", r.getString("strHostName"));
		// The result carries the IP as an int; hiptos turns it back into text to compare with what
		// was typed.
		assertEquals("192.168.1.20", StringUtil.fromBytes(JNIOCommon.hiptos(r.getInt("dwIpAddr"))));
	}

	@Test
	public void userDnsEntryIsSavedToEngineAndShownAgain() {
		SetDnsCacheActivity a = open(SetDnsCacheActivity.class);
		click(a.toolLeftButton);
		Intent started = next(a);
		// This stands in for AddDnsCacheActivity's result: the host name and the IP packed into an
		// int by hstoip.
		Intent data = new Intent().putExtra("strHostName", "map.example.org").putExtra("dwIpAddr", JNIOCommon.hstoip(StringUtil.toBytes("10.0.0.5")));
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
		assertTrue(rows(a.listView).contains("map.example.org"));
		click(a.rightButton);
		VcDnsCache[] saved = JNIOMapSrv.GetDnsCacheUser();
		assertEquals(1, saved.length);
		assertEquals("map.example.org", StringUtil.bytesToString(saved[0].strHost));
		SetDnsCacheActivity again = open(SetDnsCacheActivity.class);
		assertTrue(rows(again.listView).contains("10.0.0.5"));
	}

	@Test
	public void tiandituKeyTypedIsHandedToEngineAndShownAgain() {
		SelKeySetActivity a = open(SelKeySetActivity.class);
		a.keyEdit.setText("0123456789abcdef");
		click(a.okButton);
		// The typed key reaches the engine and the screen closes.
		assertEquals("0123456789abcdef", JNIOMapSrv.GetTiandituApiKeyTxt());
		assertTrue(a.isFinishing());
		SelKeySetActivity again = open(SelKeySetActivity.class);
		click(again.typeButton);
		// Choosing type 0 in the reopened screen shows the stored key in the edit box.
		pick(0);
		assertEquals("0123456789abcdef", again.keyEdit.getText().toString());
	}

	@Test
	public void tiandituKeyStaysWhenOkIsPressedWithoutAChange() {
		SelKeySetActivity a = open(SelKeySetActivity.class);
		a.keyEdit.setText("0123456789abcdef");
		click(a.okButton);
		SelKeySetActivity again = open(SelKeySetActivity.class);
		// Pressing OK with the stored key unchanged leaves the engine's key as it was.
		click(again.okButton);
		assertEquals("0123456789abcdef", JNIOMapSrv.GetTiandituApiKeyTxt());
	}

	@Test
	public void moreSettingsKeysAreSavedAndShownAgain() {
		SelMoreSetActivity a = open(SelMoreSetActivity.class);
		click(a.tiandituKeyTypeButton);
		pick(1);
		// Choosing type 1 opens an input for the user's own key, and the text typed here becomes
		// the key handed to the engine.
		type("my-tianditu-key");
		assertEquals(StringRes.get("自己申请的密钥"), a.tiandituKeyTypeButton.getText().toString());
		a.openCycleKeyEdit.setText("cycle-key");
		click(a.okButton);
		assertEquals("my-tianditu-key", JNIOMapSrv.GetTiandituApiKeyTxt());
		assertEquals("cycle-key", JNIOMapSrv.GetOpenCycleApiKey());
		SelMoreSetActivity again = open(SelMoreSetActivity.class);
		assertEquals("cycle-key", again.openCycleKeyEdit.getText().toString());
	}

	@Test
	public void timeRangePickedIsCheckedAndReturned() {
		Activity host = main();
		int t1 = JNIOCommon.MakeDateTime(2024, 3, 1, 0, 0, 0);
		int t2 = JNIOCommon.MakeDateTime(2024, 3, 31, 0, 0, 0);
		// The range comes in through the screen's own launcher, just as a caller would open it.
		SelTimeActivity.launchForResult(host, 1, t1, t2);
		SelTimeActivity a = openStarted(SelTimeActivity.class, next(host));
		assertEquals("2024-03-01", a.startValue.getText().toString());
		click(a.startLayout);
		pickDate(2024, 4, 2); // after the end
		assertEquals(StringRes.get("起始时间不能大于终止时间"), message());
		// A refused start date leaves the shown start unchanged.
		assertEquals("2024-03-01", a.startValue.getText().toString());
		click(a.startLayout);
		pickDate(2024, 3, 10);
		assertEquals("2024-03-10", a.startValue.getText().toString());
		click(a.rightButton);
		Bundle r = result(a);
		assertEquals(JNIOCommon.MakeDateTime(2024, 3, 10, 0, 0, 0), r.getInt("t1"));
		// The end date was never touched, so it comes back exactly as it was passed in.
		assertEquals(t2, r.getInt("t2"));
	}

	@Test
	public void bluetoothKeysRefuseDuplicatesAndStoreChoice() {
		SetBluetootKeyeventActivity a = open(SetBluetootKeyeventActivity.class);
		// The default button resets the keys first, so the duplicate is checked against the known
		// defaults.
		click(a.defaultButton);
		click(a.volumeUpButton);
		pick(0); // the key the pause button already uses
		click(a.saveButton);
		assertEquals(StringRes.get("请勿重复使用按键事件！"), message());
		click(a.volumeUpButton);
		// Key 10 is not used by any other button, so saving is accepted and the screen closes.
		pick(10);
		click(a.saveButton);
		assertTrue(a.isFinishing());
		assertEquals(10, (int) AppSettings.btKeyVolumeUp);
		SetBluetootKeyeventActivity again = open(SetBluetootKeyeventActivity.class);
		assertEquals(a.keyLabels[10], again.volumeUpButton.getText().toString());
	}

	@Test
	public void cameraSettingsSwitchIsStoredAndShownAgain() {
		main();
		SetCameraAlbumActivity a = open(SetCameraAlbumActivity.class);
		boolean before = AppSettings.nameAttachByLabel;
		flip(a.listView, StringRes.get("以标签名称命名附件"));
		// The switch is written to AppSettings at once, without any save button.
		assertEquals(!before, AppSettings.nameAttachByLabel);
		SetCameraAlbumActivity again = open(SetCameraAlbumActivity.class);
		assertEquals(!before, again.items.get(pos(again.listView, StringRes.get("以标签名称命名附件"))).checked);
	}

	@Test
	public void companyLoginAuthReturnsTickedServers() {
		VcCompLoginAuthUser u1 = new VcCompLoginAuthUser();
		u1.strCompany = StringUtil.toBytes("Alpha");
		u1.strHost = StringUtil.toBytes("alpha.example");
		u1.iPort = 8080;
		VcCompLoginAuthUser u2 = new VcCompLoginAuthUser();
		u2.strCompany = StringUtil.toBytes("Beta");
		u2.strHost = StringUtil.toBytes("beta.example");
		u2.iPort = 9090;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetCompLoginAuthActivity.class);
		i.putExtra("oCompLoginAuth", new VcCompLoginAuthUser[] {u1, u2});
		// The extra name is used as the screen reads it.
		i.putExtra("lVaue_idUser", 77L);
		SetCompLoginAuthActivity a = open(SetCompLoginAuthActivity.class, i);
		tap(a.listView, "Alpha");
		click(a.titleBar.rightButton);
		VcCompLoginAuthUser[] back = (VcCompLoginAuthUser[]) result(a).getSerializable("oCompLoginAuth");
		// The tapped entry comes back with flag 2, the untouched one with flag 1, and each entry
		// carries the user id 77 from the extras.
		assertEquals(2, back[0].iFlag);
		assertEquals(1, back[1].iFlag);
		assertEquals(77L, back[1].idUser);
	}

	@Test
	public void designToolbarIntervalIsCheckedAndStored() {
		main();
		SetDesignToolbarActivity a = open(SetDesignToolbarActivity.class);
		tap(a.listView, StringRes.get("按钮间距"));
		type("60");
		// 60 lies outside the allowed range of 0 to 50, so it is refused with the range message
		// and nothing is stored.
		assertEquals(StringRes.get("间距范围必须在(%1 - %2)之间").replace("%1", "0").replace("%2", "50"), message());
		tap(a.listView, StringRes.get("按钮间距"));
		type("12");
		assertEquals(12, AppConfig.buttonInterval);
		SetDesignToolbarActivity again = open(SetDesignToolbarActivity.class);
		// The stored 12 is shown again with the pixel unit appended.
		assertTrue(rows(again.listView).contains("12" + StringRes.get("像素")));
	}

	@Test
	public void fontFileIsRequiredThenHandedToEngine() {
		SetFontFileActivity a = open(SetFontFileActivity.class);
		tapAt(a.listView, 1); // the custom font option
		click(a.rightButton);
		// Choosing a custom font with no file selected is refused at save.
		assertEquals(StringRes.get("字体文件为空"), message());
		tap(a.listView, StringRes.get("字体文件"));
		Intent started = next(a);
		assertEquals(SelFontFileActivity.class.getName(), started.getComponent().getClassName());
		// This gives the font screen the result SelFontFileActivity would return, a path under
		// strFontPath.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("strFontPath", "/sdcard/fonts/my.ttf"));
		click(a.rightButton);
		assertEquals("/sdcard/fonts/my.ttf", JNIOMapSrv.GetOfontPath(true));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void httpProxyChecksAddressAndSavesIt() {
		SetHttpProxyActivity a = open(SetHttpProxyActivity.class);
		click(a.rightButton);
		// An empty IP is refused before anything is stored.
		assertEquals(StringRes.get("IP地址不能为空"), message());
		tap(a.listView, StringRes.get("IP地址"));
		type("192.168.0.8");
		tap(a.listView, StringRes.get("端口号"));
		type("3128");
		click(a.rightButton);
		assertTrue(a.isFinishing());
		VcHttpAgent got = new VcHttpAgent();
		assertTrue(JNIOMapSrv.GetHttpAgent(got));
		assertEquals("192.168.0.8", StringUtil.toText(got.strIP));
		assertEquals(3128, got.wPort);
		SetHttpProxyActivity again = open(SetHttpProxyActivity.class);
		assertTrue(rows(again.listView).contains("192.168.0.8"));
	}

	@Test
	public void httpProxyKeepsAPortAbove32767AndRefusesOneAbove65535() {
		SetHttpProxyActivity a = open(SetHttpProxyActivity.class);
		tap(a.listView, StringRes.get("端口号"));
		type("70000");
		// 70000 is above 65535 and is refused.
		assertEquals(StringRes.get("服务端口号无效"), message());
		tap(a.listView, StringRes.get("端口号"));
		type("40000");
		assertTrue(rows(a.listView).contains("40000"));
		tap(a.listView, StringRes.get("IP地址"));
		type("192.168.0.8");
		click(a.rightButton);
		assertTrue(a.isFinishing());
		VcHttpAgent got = new VcHttpAgent();
		assertTrue(JNIOMapSrv.GetHttpAgent(got));
		// The mask takes the low 16 bits as unsigned, so the check holds whether wPort keeps 40000
		// as is or as the signed 16-bit value -25536.
		assertEquals(40000, got.wPort & 0xFFFF);
	}

	/** Opens the memory screen on a device with 4 GB. */
	static SetMaxMemActivity openMaxMem() {
		ActivityController<SetMaxMemActivity> c = Robolectric.buildActivity(SetMaxMemActivity.class);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 4096L << 20 is 4096 × 1048576 = 4294967296 bytes; the long literal is needed because
		// that value does not fit in an int.
		mi.totalMem = 4096L << 20;
		// The memory info is set before setup(), so the screen sees 4 GB when it is created.
		shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		return c.setup().get();
	}

	@Test
	public void maxMemoryCacheIsHandedToEngineAndShownAgain() {
		SetMaxMemActivity a = openMaxMem();
		click(a.slipButton);
		assertEquals(View.VISIBLE, a.memInfoLayout.getVisibility());
		a.seekBar.setProgress(a.seekBar.getMax() / 2); // the bar covers 2048 to 4096 MB
		// Halfway across 2048 to 4096 is 2048 + 2048 / 2 = 3072 MB.
		int mb = 3072;
		assertEquals(mb + " M", a.memInfoView.getText().toString());
		click(a.rightButton);
		assertEquals(mb, JNIOMapSrv.GetMapMemCacheSize());
		SetMaxMemActivity again = openMaxMem();
		// When opened again, the switch is on and the stored size is shown.
		assertTrue(again.slipButton.isChecked());
		assertEquals(mb + " M", again.memInfoView.getText().toString());
	}

	@Test
	public void photoWatermarkTitleIsStoredAndShownAgain() {
		SetPhotoWaterMarkActivity a = open(SetPhotoWaterMarkActivity.class);
		// The title is switched on only if it is off, so the test works from either starting
		// state.
		if (!AppSettings.showTitle) flip(a.listView, StringRes.get("标题"));
		tap(a.listView, StringRes.get("设置标题"));
		type("Survey A");
		// Typing the title stores it in AppSettings at once.
		assertEquals("Survey A", AppSettings.titleText);
		SetPhotoWaterMarkActivity again = open(SetPhotoWaterMarkActivity.class);
		assertTrue(rows(again.listView).contains("Survey A"));
	}

	@Test
	public void photoTagAttributesAreHandedToEngineAndShownAgain() {
		main();
		SetCameraAlbumActivity cam = open(SetCameraAlbumActivity.class);
		tap(cam.listView, StringRes.get("照相标签属性设置"));
		SetPhotoMarkAttributeActivity a = openStarted(SetPhotoMarkAttributeActivity.class, next(cam));
		click(a.showLevelBtn);
		// The show level chosen from the dialog is handed to the engine along with the comment
		// when the title button is pressed.
		pick(2);
		a.commentEdit.setText("north gate");
		click(a.titleRightBtn);
		assertTrue(a.isFinishing());
		VcCameraSignAttr attr = JNIOMapSrv.GetCameraSignAttr(false);
		assertEquals(2, attr.iShowLevel);
		assertEquals("north gate", StringUtil.bytesToString(attr.strComment));
		SetPhotoMarkAttributeActivity again = open(SetPhotoMarkAttributeActivity.class);
		assertEquals("north gate", again.commentEdit.getText().toString());
		// The reopened screen shows the stored level by name, using the same name list.
		assertEquals(a.showLevelNames[2], again.showLevelBtn.getText().toString());
	}

	@Test
	public void watermarkTimeFormatSwitchesTurnTimeOff() {
		SetPhotoWaterMarkTimeFormatActivity a = open(SetPhotoWaterMarkTimeFormatActivity.class);
		// Only checked switches are flipped, so date, time and weekday all end off whatever state
		// they started in.
		for (String s : new String[] {"日期", "时间", "星期"}) {
			ListItem li = a.items.get(pos(a.listView, StringRes.get(s)));
			if (li.checked) flip(a.listView, StringRes.get(s));
		}
		assertFalse(AppSettings.showDate);
		assertFalse(AppSettings.showTime);
		flip(a.listView, StringRes.get("星期"));
		assertTrue(AppSettings.showWeekday);
		// Turning the weekday back on also turns the time back on.
		assertTrue(AppSettings.showTime);
	}

	@Test
	public void previewSizeIsCheckedAndStored() {
		SetPreviewHtmlSizeActivity a = open(SetPreviewHtmlSizeActivity.class);
		a.widthEdit.setText("150");
		click(a.rightButton);
		// 150 lies outside the range of 0 to 100, so the screen stays open.
		assertEquals(StringRes.get("宽度高度范围必须在(%1 - %2)之间").replace("%1", "0").replace("%2", "100"), message());
		assertFalse(a.isFinishing());
		a.widthEdit.setText("30");
		a.heightEdit.setText("40");
		click(a.rightButton);
		assertTrue(a.isFinishing());
		SetPreviewHtmlSizeActivity again = open(SetPreviewHtmlSizeActivity.class);
		assertEquals("30", again.widthEdit.getText().toString());
		assertEquals("40", again.heightEdit.getText().toString());
	}

	@Test
	public void interfaceSwitchIsStored() {
		main();
		ShowInterfaceActivity a = open(ShowInterfaceActivity.class);
		boolean before = AppSettings.showScaleBar;
		flip(a.listView, StringRes.get("显示比例尺"));
		// The switch is written to AppSettings as soon as it is flipped.
		assertEquals(!before, AppSettings.showScaleBar);
		ShowInterfaceActivity again = open(ShowInterfaceActivity.class);
		assertEquals(!before, again.items.get(pos(again.listView, StringRes.get("显示比例尺"))).checked);
	}

	@Test
	public void valueListShowsFieldsOfEachRow() {
		Bundle b = new Bundle();
		// Field names and per-row values travel as serialized data under separate keys.
		OvSerializableObject.putSerializableData(b, "osSlistFiled", new String[] {"name", "height"});
		OvSerializableObject.putSerializableData(b, "osSlistValue", new String[][] {{"A", "12"}, {"B", "7"}});
		ShowValueListActivity a = open(ShowValueListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowValueListActivity.class).putExtras(b));
		assertEquals(2, a.listView.getAdapter().getCount());
		// Each row lists every field with its value, one "field: value" pair per line.
		assertTrue(texts(row(a.listView, 1)), texts(row(a.listView, 1)).contains("name: B\nheight: 7"));
	}

	@Test
	public void singleCheckTappingCurrentChoiceClosesWithoutResult() {
		Activity host = main();
		// The current value 20 is the second of the values, so row 1 starts checked.
		SingleCheckActivity.startWithSelection(host, 5, "Pick", new ArrayList<>(Arrays.asList("a", "b", "c")), new int[] {10, 20, 30}, 20, 4);
		SingleCheckActivity a = openStarted(SingleCheckActivity.class, next(host));
		assertTrue(a.items.get(1).checked);
		tap(a.listView, "b");
		assertTrue(a.isFinishing());
		// Tapping the current choice closes the screen without a result, so the caller sees
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void singleCheckHorizontalReturnsPickedRow() {
		Activity host = main();
		SingleCheckHorizontalActivity.start(host, 7, "Pick", new ArrayList<>(Arrays.asList("a", "b", "c")), 0, 3);
		SingleCheckHorizontalActivity a = openStarted(SingleCheckHorizontalActivity.class, next(host));
		tap(a.listView, "c");
		Bundle r = result(a);
		assertEquals(2, r.getInt("nSelect"));
		// The picked row's position comes back as nSelect, and the launcher's last argument comes
		// back unchanged as iData.
		assertEquals(3, r.getInt("iData"));
	}

	@Test
	public void singleCheckPadReturnsPickedRow() {
		Activity host = main();
		SingleCheckPadActivity.launch(host, 8, "Pick", new ArrayList<>(Arrays.asList("x", "y")), 0, 6);
		SingleCheckPadActivity a = openStarted(SingleCheckPadActivity.class, next(host));
		tap(a.listView, "y");
		Bundle r = result(a);
		assertEquals(1, r.getInt("nSelect"));
		// As with the horizontal list: position 1 for "y", and the last launch argument 6 comes
		// back as iData.
		assertEquals(6, r.getInt("iData"));
	}

	@Test
	public void singleColorCheckReturnsPickedColor() {
		Activity host = main();
		SingleColorCheckActivity.start(host, 102, "Color", 0, 0xff0000, 0, true);
		SingleColorCheckActivity a = openStarted(SingleColorCheckActivity.class, next(host));
		// There is one row per name in the colour list, so the row count follows BitmapUtil.
		assertEquals(BitmapUtil.getColorNames(true).size(), a.listView.getAdapter().getCount());
		tapAt(a.listView, 2);
		assertEquals(2, result(a).getInt("nSelect"));
	}

	@Test
	public void systemAreaUnitIsHandedToEngineAndShownAgain() {
		main();
		SystemSettingsActivity a = open(SystemSettingsActivity.class);
		tap(a.listView, StringRes.get("面积显示单位"));
		Intent started = next(a);
		SingleCheckActivity pick = openStarted(SingleCheckActivity.class, started);
		tapAt(pick.listView, 1);
		// The picker's result goes back to the settings screen, which hands the area unit to the
		// engine.
		giveBack(a, started, pick);
		assertEquals(1, JNIOMapSrv.GetShowAreaUnit());
		SystemSettingsActivity again = open(SystemSettingsActivity.class);
		// When opened again, the area unit row shows index 1 selected.
		assertEquals(1, again.items.get(pos(again.listView, StringRes.get("面积显示单位"))).getSelectedIndex());
	}

	@Test
	public void advancedBluetoothSwitchOpensKeySettings() {
		main();
		AdvancedSettingsActivity a = open(AdvancedSettingsActivity.class);
		// The switch is flipped only if it is off, so the key settings row is present either way.
		if (!AppSettings.bluetoothKey) flip(a.listView, StringRes.get("启用蓝牙按键设置"));
		assertTrue(AppSettings.bluetoothKey);
		tap(a.listView, StringRes.get("蓝牙按键设置"));
		assertEquals(SetBluetootKeyeventActivity.class.getName(), next(a).getComponent().getClassName());
		AdvancedSettingsActivity again = open(AdvancedSettingsActivity.class);
		// The label followed by "|" shows that the row exists with that exact label when the
		// screen is opened again.
		assertTrue(rows(again.listView).contains(StringRes.get("蓝牙按键设置") + "|"));
	}

	@Test
	public void textListShowsGivenLines() {
		Activity host = main();
		// The second argument is null; the lines come from the list.
		TextListActivity.startTextList(host, "Donors", null, new ArrayList<>(Arrays.asList("Ann", "Bob")));
		TextListActivity a = openStarted(TextListActivity.class, next(host));
		assertEquals("Donors", a.titleView.getText().toString());
		assertEquals(2, a.listView.getAdapter().getCount());
		assertTrue(texts(row(a.listView, 1)).contains("Bob"));
		click(a.backButton);
		assertTrue(a.isFinishing());
	}

	@Test
	public void textListClosesFromTheCloseButton() {
		Activity host = main();
		TextListActivity.startTextList(host, "Donors", null, new ArrayList<>(Arrays.asList("Ann")));
		TextListActivity a = openStarted(TextListActivity.class, next(host));
		// The close button finishes the screen, just as the back button does in the test above.
		click(a.closeButton);
		assertTrue(a.isFinishing());
	}
}
