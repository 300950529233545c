/*
 * Drives the object screens under Robolectric: each test builds the launch Bundle a screen reads,
 * opens the activity through the statically imported ScreenTests helpers, works its views, list
 * rows or dialogs, and checks the resulting message, toast, started Intent or result Intent.
 * Several tests seed shared static state before opening, namely EngineStore entries,
 * MapObjExportOptNewActivity.selectedMacIds and PtpObjSyncActivity.srhItemList, and some read back
 * what a screen stored under EngineStore "Sent:" keys. The local helpers layout, enterInDialog,
 * pickInOvobj and rowOf lay rows out, answer input dialogs, return SingleCheckActivity picks and
 * find rows by content.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The object screens (manage, search, import, export), each opened as the program opens it and used once. */
@RunWith(RobolectricTestRunner.class)
public class ObjectManageScreensTest {

	/**
	 * Opened with no extras, the box must start unchecked; ticking it and confirming must store 1
	 * through JNIOCommon and finish. A second, fresh instance must then show the box checked, so
	 * the setting is read back from the store rather than from the first instance.
	 */
	@Test
	public void importConfigStoresTolerantModeAndShowsItAgain() {
		ImportConfigTestActivity a = open(ImportConfigTestActivity.class, null);
		CheckBox box = a.findViewById(R.id.check_openImportConfig);
		assertFalse(box.isChecked());
		box.performClick();
		click(a, R.id.btn_titleRight);
		assertEquals(1, JNIOCommon.GetIImportObj());
		assertTrue(a.isFinishing());
		CheckBox again = open(ImportConfigTestActivity.class, null).findViewById(R.id.check_openImportConfig);
		assertTrue(again.isChecked());
	}

	/**
	 * Two entries are passed under "spa", the second with a null second argument, and the adapter
	 * must show both.
	 */
	@Test
	public void subclassingListsEntriesAndOpensThePickedScreen() {
		Bundle b = new Bundle();
		b.putString("strTitle", "Tools");
		ArrayList<SubclassingParcelable> spa = new ArrayList<>();
		spa.add(new SubclassingParcelable(FileShareActivity.class, "Share"));
		spa.add(new SubclassingParcelable(ExplorerActivity.class, null));
		b.putParcelableArrayList("spa", spa);
		SubclassingActivity a = open(SubclassingActivity.class, b);
		assertEquals("Tools", ((TextView) a.findViewById(R.id.textView_tTitle)).getText().toString());
		ListView list = a.findViewById(R.id.listView_l);
		assertEquals(2, list.getAdapter().getCount());
		// getNextStartedActivity removes the intent it returns, so the null here shows that
		// clicking row 1 started nothing before row 0 is tried.
		clickRow(list, 1);
		assertNull(shadowOf(a).getNextStartedActivity());
		clickRow(list, 0);
		assertEquals(FileShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A minimum of 9 with a maximum of 4 means the maximum is below the minimum, so confirming
	 * must show the refusal and leave the screen open.
	 */
	@Test
	public void objShowLevelRefusesMaxBelowMin() {
		Bundle b = new Bundle();
		b.putInt("iLevel", 9);
		b.putInt("iLevelMax", 4);
		MapObjShowLvActivity a = open(MapObjShowLvActivity.class, b);
		click(a, R.id.btn_confirm);
		assertEquals(StringRes.get("最大显示级别不能小于最小显示级别"), message());
		assertFalse(a.isFinishing());
	}

	@Test
	public void explorerRankingEntryOpensTheRanking() {
		// main() runs before the screen opens, as it also does in
		// objItemMgrPadNeedsASelectionToDelete.
		main();
		ExplorerActivity a = open(ExplorerActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		// The list has four rows, and row 1 must start RankingListActivity carrying iCmdReply 234.
		assertEquals(4, list.getAdapter().getCount());
		clickRow(list, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RankingListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(234, next.getIntExtra("iCmdReply", 0));
	}

	@Test
	public void fileShareSendMailOpensFilePicker() {
		// The share screen has two rows, and row 1 must start FileSelectActivity.
		FileShareActivity a = open(FileShareActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		assertEquals(2, list.getAdapter().getCount());
		clickRow(list, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FileSelectActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void mapListSelAsksForAnEntryWhenNoneChecked() {
		// With no extras nothing is checked, so confirming must raise a toast and keep the screen
		// open.
		MapListSelActivity a = open(MapListSelActivity.class, null);
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("请至少选择一个条目"), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void groupPwdChecksTheRepeatAndReturnsTheNewPassword() {
		// The repeat field is compared before any result is set. abc1 against abc2 gives the
		// mismatch message and the screen stays; after p2 is made to match, the result carries
		// abc1 and iCrypt 1.
		MapGroupPwdActivity a = open(MapGroupPwdActivity.class, null);
		CheckBox set = a.findViewById(R.id.check_setPwd);
		set.performClick();
		EditText p1 = a.findViewById(R.id.edit_pwd1);
		EditText p2 = a.findViewById(R.id.edit_pwd2);
		p1.setText("abc1");
		p2.setText("abc2");
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("密码不匹配"), message());
		assertFalse(a.isFinishing());
		p2.setText("abc1");
		click(a, R.id.btn_titleRight);
		Intent r = resultIntent(a);
		assertEquals("abc1", r.getStringExtra("strNewPwd"));
		assertEquals(1, r.getIntExtra("iCrypt", 0));
	}

	@Test
	public void cfgDbCleanShowsSizeAndStartsTheVacuum() {
		// The list shows two rows, and confirming must open an alert whose title is the localized
		// clean-up text.
		CfgDbCleanActivity a = open(CfgDbCleanActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		assertEquals(2, list.getAdapter().getCount());
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.localize("配置数据库整理"), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// once started, the back key is held until the result is shown
		assertTrue(a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void selUserGroupReturnsTheCallersValues() {
		// The result must echo all three passed values, 7, 42 and true, under the same keys they
		// came in with.
		Bundle b = new Bundle();
		b.putLong("lVaue_idSelect", 7);
		b.putLong("lVaue_data1", 42);
		b.putBoolean("bChgGroup", true);
		SelUserGroupActivity a = open(SelUserGroupActivity.class, b);
		click(a, R.id.btn_titleRight);
		Intent r = resultIntent(a);
		assertEquals(7, r.getLongExtra("lVaue_idSelect", 0));
		assertEquals(42, r.getLongExtra("lVaue_data1", 0));
		assertTrue(r.getBooleanExtra("bChgGroup", false));
	}

	@Test
	public void fileBrowseListsTheFolderAndGoesUp() throws Exception {
		// mkdirs returns false when the folders already exist, so this assertion also needs a
		// fresh files directory.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "browse");
		assertTrue(new File(dir, "sub").mkdirs());
		java.nio.file.Files.write(new File(dir, "a.txt").toPath(), new byte[] {1, 2, 3});
		Bundle b = new Bundle();
		b.putString("strTextTitle", dir.getAbsolutePath());
		FileBrowseActivity a = open(FileBrowseActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		// The folder holds one subfolder and one file, yet three rows are expected. toolbarMiddle5
		// must then move currentPath to the folder's parent.
		assertEquals(3, list.getAdapter().getCount());
		click(a, R.id.btn_toolbarMiddle5);
		assertEquals(dir.getParent(), a.currentPath);
	}

	/** Lays the list out so that its rows have views, as on screen. */
	static void layout(ListView list) {
		// Both specs are EXACTLY, so the list takes 480 by 4000 pixels, and the tall height lets
		// rows far down the list be laid out as well. Tests call this before clickRow when the
		// rows they click need views.
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	/** Types text into the latest input dialog and presses OK. */
	static void enterInDialog(String text) {
		// Uses the most recently shown AlertDialog. Its custom view is cast to EditText, so a
		// dialog with another view fails with ClassCastException.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("an input dialog is shown", d);
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive click before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void groupDistRelateRefusesZeroDistance() {
		// Row 2 opens an input dialog; entering 0 must leave distance at exactly 0 (delta 0 in the
		// double comparison). Confirming must then raise the refusal toast and keep the screen
		// open.
		Bundle b = new Bundle();
		b.putInt("idObj", 11);
		MapGroupDistRelateActivity a = open(MapGroupDistRelateActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, 2);
		enterInDialog("0");
		assertEquals(0, a.distance, 0);
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("距离必须大于0"), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void objImportOptRefusesOnlyAttachmentsWithoutTheAttachmentSwitch() {
		// All three flags are true and the list must hold four rows after layout.
		Bundle b = new Bundle();
		b.putInt("idGroup", 5);
		b.putBoolean("bImportAtta", true);
		b.putBoolean("bDisableAttr", true);
		b.putBoolean("bAllAtta", true);
		MapObjImportOptActivity a = open(MapObjImportOptActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		layout(list);
		assertEquals(4, list.getAdapter().getCount());
		// The first click on row 3 turns importAttachments off, so confirming must be refused with
		// a message that contains the nothing-to-import text. The second click turns it back on.
		clickRow(list, 3);
		assertFalse(a.importAttachments);
		click(a, R.id.btn_titleRight);
		assertTrue(message().contains(StringRes.get("没有可导入的对象")));
		assertFalse(a.isFinishing());
		clickRow(list, 3);
		click(a, R.id.btn_titleRight);
		Intent r = resultIntent(a);
		// The accepted result echoes idGroup 5, reports iImportOpt 0 and keeps bImportAtta true.
		assertEquals(5, r.getIntExtra("idGroup", 0));
		assertEquals(0, r.getIntExtra("iImportOpt", -1));
		assertTrue(r.getBooleanExtra("bImportAtta", false));
	}

	@Test
	public void osmImportOptChecksFontSizeAndReturnsTheConfig() {
		// Row 5 starts TextInfoActivity. The same edit intent is reused for both replies because
		// getNextStartedActivity has already removed it.
		Bundle b = new Bundle();
		b.putString("strPath", "/data/a.osm");
		OsmImportOptActivity a = open(OsmImportOptActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, 5);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(TextInfoActivity.class.getName(), edit.getComponent().getClassName());
		Intent typed = new Intent().putExtra("strTxtInfo", "60");
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, typed);
		// A typed size of 60 lies outside the range 12 to 48 that the message names, so the
		// message appears and the screen stays. The second reply of 30 lies inside and is
		// accepted.
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.formatIndexed(StringRes.get("字体大小范围必须在(%1 - %2)之间"), 12, 48), message());
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("strTxtInfo", "30"));
		click(a, R.id.btn_titleRight);
		Intent r = resultIntent(a);
		assertEquals("/data/a.osm", r.getStringExtra("strPath"));
		VcOsmConfig cfg = (VcOsmConfig) r.getSerializableExtra("oOsmConfig");
		// The returned size is 30 only when showText is on; otherwise it must equal the default
		// VcOsmConfig font size, so the typed size counts only while text is shown.
		assertEquals(a.showText ? 30 : new VcOsmConfig().iFontSize, cfg.iFontSize);
	}

	@Test
	public void shpImportOptAsksWhenNoNameFieldIsPickedThenImports() {
		// A user title type with zero name fields makes confirm ask before importing. The screen
		// stays open until the positive button is pressed.
		VcShpSet set = new VcShpSet();
		set.iTitleType = JNIODef.iTitleType_user;
		set.sName = new byte[0][];
		Bundle b = new Bundle();
		b.putString("strPath", "/data/a.shp");
		b.putSerializable("oShpSet", set);
		ShpImportOptActivity a = open(ShpImportOptActivity.class, b);
		click(a, R.id.btn_titleRight);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(StrUtil.localize("您没有选择任何名称属性,是否继续？"), String.valueOf(shadowOf(d).getMessage()));
		assertFalse(a.isFinishing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent r = resultIntent(a);
		assertEquals("/data/a.shp", r.getStringExtra("strPath"));
		// After the positive click and looper idle, the result carries the path and the WGS
		// coordinate type.
		assertEquals(JNIODef.TMER_COORD_TYPE_WGS, r.getIntExtra("iCoordType", -1));
	}

	@Test
	public void objSyncCmpDescribesTheSyncAndStopsIt() {
		// idGroup 3 and sync type 1 are passed. The text of every row is joined so that a failing
		// assertion prints everything the list showed.
		Bundle b = new Bundle();
		b.putInt("idGroup", 3);
		b.putInt("iSyncType", 1);
		MapObjSyncCmpActivity a = open(MapObjSyncCmpActivity.class, b);
		assertFalse(a.isFinishing());
		StringBuilder shown = new StringBuilder();
		ListView list = a.findViewById(R.id.listView_l);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.append(((ListItem) list.getAdapter().getItem(i)).getText()).append('\n');
		assertTrue(shown.toString(), shown.toString().contains(StringRes.get("从云端下载对象覆盖本地：执行覆盖操作后，本地数据将与云端完全一样。")));
		click(a, R.id.btn_titleRight);
		// Confirming on this screen must finish it.
		assertTrue(a.isFinishing());
	}

	@Test
	public void ptpSyncCmpConfirmsTheComparedCommand() {
		// srhItemList is a static field read by the compare screen, so it is set, with an empty
		// item array, before the screen opens.
		Bundle b = new Bundle();
		b.putString("strTitle", "Friend");
		b.putInt("iHashCmd", 4);
		b.putInt("iCmdId", 239);
		b.putInt("iVaue_data1", 9);
		PtpObjSyncActivity.srhItemList = new VcSrhObjItemList();
		PtpObjSyncActivity.srhItemList.pItem = new VcSrhObjItem[0];
		PtpObjSyncCmpActivity a = open(PtpObjSyncCmpActivity.class, b);
		assertEquals("Friend", ((TextView) a.findViewById(R.id.textView_info1)).getText().toString());
		click(a, R.id.btn_titleRight);
		Intent r = resultIntent(a);
		// The result must report bCmpOk true and echo the command values 4, 239 and 9 that were
		// passed in.
		assertTrue(r.getBooleanExtra("bCmpOk", false));
		assertEquals(4, r.getIntExtra("iHashCmd", 0));
		assertEquals(239, r.getIntExtra("iCmdId", 0));
		assertEquals(9, r.getIntExtra("iVaue_data1", 0));
	}

	@Test
	public void batModifyNameNeedsSearchTextForReplace() {
		// A replace rule in self mode with no search text must be refused. Row 2 then takes
		// "Road", and the returned rule's strSearch bytes must decode back to it.
		VcNameRuleModifty rule = new VcNameRuleModifty();
		rule.iCustomRule = CoordConst.H2_REPLACE_RULE;
		rule.iReplaceMode = CoordConst.J2_REPLACE_SELF;
		Bundle b = new Bundle();
		b.putSerializable("oNameRuleModifty", rule);
		BatModifyNameActivity a = open(BatModifyNameActivity.class, b);
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.getText("搜索内容不能为空"), message());
		assertFalse(a.isFinishing());
		clickRow(a.findViewById(R.id.listView_l), 2);
		enterInDialog("Road");
		click(a, R.id.btn_titleRight);
		VcNameRuleModifty back = (VcNameRuleModifty) resultIntent(a).getSerializableExtra("oNameRuleModifty");
		assertEquals("Road", StringUtil.bytesToStr(back.strSearch));
	}

	@Test
	public void batModifyNameReplacementCanBeClearedToNothing() {
		// The rule starts with search "Road" and replacement "St". Entering an empty string on row
		// 3 must be accepted, giving a replacement that decodes to "".
		VcNameRuleModifty rule = new VcNameRuleModifty();
		rule.iCustomRule = CoordConst.H2_REPLACE_RULE;
		rule.iReplaceMode = CoordConst.J2_REPLACE_SELF;
		rule.strSearch = StringUtil.strToBytes("Road");
		rule.strRepalce = StringUtil.strToBytes("St");
		Bundle b = new Bundle();
		b.putSerializable("oNameRuleModifty", rule);
		BatModifyNameActivity a = open(BatModifyNameActivity.class, b);
		clickRow(a.findViewById(R.id.listView_l), 3);
		enterInDialog("");
		click(a, R.id.btn_titleRight);
		VcNameRuleModifty back = (VcNameRuleModifty) resultIntent(a).getSerializableExtra("oNameRuleModifty");
		assertEquals("", StringUtil.bytesToStr(back.strRepalce));
	}

	@Test
	public void importBackupListsSystemBackupsAndAsksBeforeOverwriting() throws Exception {
		// Both path extras point at the same cfg folder. One backup file is placed in a subfolder
		// of sys_backup under it.
		File cfg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cfg");
		File bak = new File(cfg, "sys_backup/20260101");
		assertTrue(bak.mkdirs());
		java.nio.file.Files.write(new File(bak, "oobj.odb").toPath(), new byte[] {1, 2, 3});
		Bundle b = new Bundle();
		b.putString("strCfgPath", cfg.getAbsolutePath());
		b.putString("strMapPath", cfg.getAbsolutePath());
		ImportBackupActivity a = open(ImportBackupActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		// The list must show two rows, with row 1 naming the backup file. Clicking that row must
		// ask with a message that names the file, and the screen must not finish yet.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((ListItem) list.getAdapter().getItem(1)).getText().contains("oobj.odb"));
		clickRow(list, 1);
		String ask = message();
		assertTrue(ask, ask.contains("oobj.odb"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void objExportAsksForObjectsAndNeedsThemBeforeOk() {
		// Opening immediately starts MapObjSelActivity with bRelateSign set. Because that intent
		// has been taken, the later null shows that confirming without selected objects started
		// nothing new; the error toast appears instead.
		MapObjExportActivity a = open(MapObjExportActivity.class, null);
		Intent sel = shadowOf(a).getNextStartedActivity();
		assertEquals(MapObjSelActivity.class.getName(), sel.getComponent().getClassName());
		assertTrue(sel.getBooleanExtra("bRelateSign", false));
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("未知错误"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void exportMacSetLeftWithBackKeepsTheExportsCodes() {
		// The bundle helper pairs keys with values, giving lpObjItem 5L and idObj 8. The
		// device-code button starts the MAC screen, which openStarted opens from that intent.
		MapObjExportOptNewActivity opt = open(MapObjExportOptNewActivity.class, bundle("lpObjItem", 5L, "idObj", 8));
		click(opt, R.id.button_SetDeviceCode);
		MapObjExportMacSetActivity a = openStarted(MapObjExportMacSetActivity.class, next(opt));
		click(a, R.id.btn_toolbarMiddle1);
		enterInDialog("0011-2233-4455-6677");
		// Leaving through the top bar's back button must finish the screen without adding the
		// typed code, so selectedMacIds stays empty.
		click(a.topBar.backButton);
		assertTrue(a.isFinishing());
		assertTrue(MapObjExportOptNewActivity.selectedMacIds.isEmpty());
	}

	@Test
	public void exportMacSetRefusesAnInvalidMachineCode() {
		// selectedMacIds is static and shared between tests, so it is reset to an empty list
		// first.
		MapObjExportOptNewActivity.selectedMacIds = new ArrayList<>();
		MapObjExportMacSetActivity a = open(MapObjExportMacSetActivity.class, null);
		click(a, R.id.btn_toolbarMiddle1);
		// "12-34 XYZ" must be refused with the invalid-code message and nothing added to the list.
		// Confirming afterwards still finishes the screen.
		enterInDialog("12-34 XYZ");
		assertEquals(StrUtil.translate("请输入有效的机器码。"), message());
		assertTrue(MapObjExportOptNewActivity.selectedMacIds.isEmpty());
		click(a, R.id.btn_titleRight);
		assertTrue(a.isFinishing());
	}

	@Test
	public void objShareSetGrantsUploadWithDownload() {
		// Clicking row 5 must turn on allowUpload and also allowDownload.
		Bundle b = new Bundle();
		b.putLong("idObj", 77);
		b.putString("strPath", "/cloud/a");
		CloudObjShareSetActivity a = open(CloudObjShareSetActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		layout(list);
		clickRow(list, 5);
		assertTrue(a.allowUpload);
		assertTrue(a.allowDownload);
		click(a, R.id.btn_toolLeft);
		// The values stored for SendSetObjShare must be 77, 0 and 1|4, which is 5: both bit 1 and
		// bit 4 set.
		Object[] sent = EngineStore.get("Sent:SendSetObjShare");
		assertEquals(77L, sent[0]);
		assertEquals(0L, sent[1]);
		assertEquals(1 | 4, sent[2]);
	}

	@Test
	public void attaShareSetGrantsDeleteWithDownload() {
		// Clicking row 4 and sending must store 0 and 1|8, which is 9, for SendSetAttaShare.
		CloudAttaShareSetActivity a = open(CloudAttaShareSetActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		layout(list);
		clickRow(list, 4);
		click(a, R.id.btn_toolLeft);
		Object[] sent = EngineStore.get("Sent:SendSetAttaShare");
		assertEquals(0L, sent[0]);
		assertEquals(1 | 8, sent[1]);
	}

	@Test
	public void cloudDataMgrRefusesUploadToTheRoot() {
		// performClick returns true only when a click listener is attached. The root-folder
		// refusal must follow, and nothing may start.
		CloudDataMgrActivity a = open(CloudDataMgrActivity.class, null);
		assertTrue(a.toolbarButtons.btnUpload.performClick());
		assertEquals(StringRes.get("根文件夹不允许上传"), message());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void cloudAttaMgrWaitsForTheServerBeforeDeleting() {
		// Confirming right after opening, before any server reply, must show the please-wait
		// message.
		CloudAttaMgrActivity a = open(CloudAttaMgrActivity.class, null);
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("正在从服务器获取信息,请稍候 ..."), message());
	}

	@Test
	public void cloudObjUploadNeedsACheckedObjectAndPicksAFolder() {
		// Confirming with nothing checked must ask for an entry first.
		Bundle b = new Bundle();
		b.putLong("idSrvObj", 12);
		b.putString("strCloudPath", "/root/a");
		CloudObjUploadActivity a = open(CloudObjUploadActivity.class, b);
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.getString("请选择一个条目"), message());
		ListView list = a.findViewById(R.id.listView_l);
		// The loop has no break, so folder ends at the last row of type 102; if no row matches it
		// stays -1.
		int folder = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ListItem) list.getAdapter().getItem(i)).type == 102)
				folder = i;
		clickRow(list, folder);
		assertEquals(MapGroupSelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fileSelectListsMatchingFilesAndReturnsThePicked() throws Exception {
		// One .csv file and one .txt file are written, and only "csv" is passed as the pattern.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "csv");
		assertTrue(dir.mkdirs());
		java.nio.file.Files.write(new File(dir, "macs.csv").toPath(), "a".getBytes());
		java.nio.file.Files.write(new File(dir, "notes.txt").toPath(), "b".getBytes());
		Bundle b = new Bundle();
		b.putStringArray("strPatten", new String[] {"csv"});
		b.putString("strDirPath", dir.getAbsolutePath());
		FileSelectActivity a = open(FileSelectActivity.class, b);
		// Idling the looper and then running delayed UI tasks lets posted and delayed main-thread
		// work finish before the list is read.
		ShadowLooper.idleMainLooper();
		org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		ListView list = a.findViewById(R.id.listView_l);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ListItem it = (ListItem) list.getAdapter().getItem(i);
			// Every row is checked so that notes.txt can never appear, and row keeps the index of
			// macs.csv.
			assertFalse("notes.txt".equals(it.name));
			if ("macs.csv".equals(it.name))
				row = i;
		}
		assertTrue("macs.csv is listed", row >= 0);
		clickRow(list, row);
		Intent r = resultIntent(a);
		assertEquals("macs.csv", r.getStringExtra("strName"));
		// Both sides pass through getAbsolutePath, so the path comparison does not depend on how
		// the returned path is written.
		assertEquals(new File(dir, "macs.csv").getAbsolutePath(), new File(r.getStringExtra("strPath")).getAbsolutePath());
	}

	@Test
	public void groupSelAsksForAFolder() {
		// An object item with idObj 1 and iType 30 is stored under "ObjItem:1" before the screen
		// opens with idGroupSel 0. Confirming must raise the pick-a-folder toast and keep the
		// screen open.
		VcObjItem favorites = new VcObjItem();
		favorites.idObj = 1;
		favorites.iType = 30;
		EngineStore.put("ObjItem:1", favorites);
		Bundle b = new Bundle();
		b.putInt("idGroupSel", 0);
		MapGroupSelActivity a = open(MapGroupSelActivity.class, b);
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.getInContext("奥维对象", "请选择一个文件夹"), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void objSelNeedsAnObjectAndSearchNeedsVip() {
		// Confirming with no object chosen must show the refusal. The search button must show a
		// message containing the search-object text and start nothing.
		Bundle b = new Bundle();
		b.putBoolean("bRelateSign", true);
		b.putBoolean("bcheckUnload", true);
		MapObjSelActivity a = open(MapObjSelActivity.class, b);
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("您没有选择任何对象"), message());
		assertFalse(a.isFinishing());
		click(a, R.id.btn_toolMiddle);
		assertTrue(message().contains(StringRes.get("搜索对象")));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void srhOvobjByUserChecksTheNameThenAsksTheServer() {
		// The method picker's value list must begin with 0, and the reply picks index 0 with that
		// same list.
		SrhOvobjActivity a = open(SrhOvobjActivity.class, null);
		click(a, R.id.linearLayout_srhMethod);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleCheckActivity.class.getName(), pick.getComponent().getClassName());
		int[] methods = pick.getIntArrayExtra("iValueList");
		assertEquals(0, methods[0]);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("nSelect", 0).putExtra("iValueList", methods));
		EditText text = a.findViewById(R.id.edit_srhTxtR);
		text.setText("Hill");
		// The four-letter "Hill" is refused with the too-short message and nothing is stored under
		// SendSrhFnd. The seven-letter "HillTop" is then sent as the first value.
		click(a, R.id.btn_srh);
		assertTrue(message().endsWith(com.aldador.aldadorLib.LangStrings.getTail("UTF8_IS_TOO_SHORT")));
		assertNull(EngineStore.get("Sent:SendSrhFnd"));
		text.setText("HillTop");
		click(a, R.id.btn_srh);
		Object[] sent = EngineStore.get("Sent:SendSrhFnd");
		assertEquals("HillTop", sent[0]);
	}

	/** Picks the entry at position p of the list that the SingleCheckActivity just started by a offers. */
	static void pickInOvobj(SrhOvobjActivity a, int p) {
		// Takes the oldest unread started intent, so it must be called right after the click that
		// opened the picker. The reply returns p with the screen's own iValueList.
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("nSelect", p).putExtra("iValueList", pick.getIntArrayExtra("iValueList")));
	}

	@Test
	public void srhOvobjByUserCancelledBeforeTheNameReplyStaysQuiet() {
		// The search is started and its dialog cancelled before the reply arrives.
		SrhOvobjActivity a = open(SrhOvobjActivity.class, null);
		click(a, R.id.linearLayout_srhMethod);
		pickInOvobj(a, 0);
		((EditText) a.findViewById(R.id.edit_srhTxtR)).setText("HillTop");
		click(a, R.id.btn_srh);
		dialog().cancel();
		ShadowLooper.idleMainLooper();
		FndInfo hill = new FndInfo();
		hill.iUserID = 30;
		// A reply carrying one FndInfo with user id 30 is delivered after the cancel. The screen
		// must stay open.
		OmCmdCallback.SendMsgCommandBuf(waiting(18), 18, 1, 0, ShadowJNIOConvObj.newHandle("Mem:", new FndInfo[] { hill }), 1);
		ShadowLooper.idleMainLooper();
		assertFalse(a.isFinishing());
	}

	@Test
	public void srhOvobjSwitchedToMarksFromAKeywordSearchStillSearches() {
		// Method 4 is picked first and then object type 0; the search must still send "HillTop".
		SrhOvobjActivity a = open(SrhOvobjActivity.class, null);
		click(a, R.id.linearLayout_srhMethod);
		pickInOvobj(a, 4);
		click(a, R.id.linearLayout_objType);
		pickInOvobj(a, 0);
		((EditText) a.findViewById(R.id.edit_srhTxtR)).setText("HillTop");
		click(a, R.id.btn_srh);
		assertEquals("HillTop", ((Object[]) EngineStore.get("Sent:SendSrhFnd"))[0]);
	}

	@Test
	public void ovobjResultStopsAtTheLastPage() {
		// nPageItem 10 and iCmdReply 214 are passed. The title must be the signature text, and
		// toolRight must report that this is already the last page.
		SrhSign srh = new SrhSign();
		srh.nPageItem = 10;
		Bundle b = new Bundle();
		b.putInt("iCmdReply", 214);
		b.putSerializable("srhSign", srh);
		OvobjResultActivity a = open(OvobjResultActivity.class, b);
		assertEquals(com.aldador.aldadorLib.LangStrings.get("UTF8_SIGNATURE"), ((TextView) a.findViewById(R.id.textView_tTitle)).getText().toString());
		click(a, R.id.btn_toolRight);
		assertEquals(com.aldador.aldadorLib.LangStrings.get("UTF8_ALREADY_LAST_PAGE"), message());
	}

	@Test
	public void ovobjDigestDonationNeedsALogin() {
		// Without the Login flag, donating must raise the login toast and start nothing.
		Bundle b = new Bundle();
		b.putInt("iCmdReply", 214);
		b.putInt("nIndex", 3);
		OvobjDigestActivity a = open(OvobjDigestActivity.class, b);
		click(a, R.id.btn_donateSigna);
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// With Login set, SignaPubActivity must start with idObj 3, taken from nIndex 3, and
		// bDonate true.
		EngineStore.put("Login", true);
		click(a, R.id.btn_donateSigna);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SignaPubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("idObj", 0));
		assertTrue(next.getBooleanExtra("bDonate", false));
	}

	/**
	 * Returns the first row whose ListItem satisfies p. When none matches it throws
	 * AssertionError, so a missing row fails the test instead of reaching clickRow.
	 */
	static int rowOf(ListView list, java.util.function.Predicate<ListItem> p) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (p.test((ListItem) list.getAdapter().getItem(i)))
				return i;
		throw new AssertionError("no such row");
	}

	@Test
	public void setExportItemAllowsOneCommentColumn() {
		// The boolean passed to dataObjectWithIb sets which items start checked, as the final
		// result shows: Name and Comment KV on, Comment off.
		com.aldador.aldadorLib.sDataObject name = com.aldador.aldadorLib.sDataObject.dataObjectWithIb(1, true);
		name.sData = "Name";
		com.aldador.aldadorLib.sDataObject comment = com.aldador.aldadorLib.sDataObject.dataObjectWithIb(CoordConst.ITEM_COMMENT, false);
		comment.sData = "Comment";
		com.aldador.aldadorLib.sDataObject kv = com.aldador.aldadorLib.sDataObject.dataObjectWithIb(CoordConst.ITEM_COMMENT_KV, true);
		kv.sData = "Comment KV";
		Bundle b = new Bundle();
		com.aldador.aldadorLib.OvSerializableArray.putSerializableArray(b, "saExportItem",
				new com.aldador.aldadorLib.sDataObject[] {name, comment, kv});
		b.putBoolean("bGetLlFmt", true);
		b.putBoolean("bGetLlType", false);
		SetExportItemActivity a = open(SetExportItemActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		// Checking Comment gives two comment columns at once, so confirming is refused. Unchecking
		// Comment KV leaves columns 1 and ITEM_COMMENT.
		clickRow(list, rowOf(list, it -> "Comment".equals(it.getText())));
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("最多只能选择一种备注条目"), message());
		assertFalse(a.isFinishing());
		clickRow(list, rowOf(list, it -> "Comment KV".equals(it.getText())));
		click(a, R.id.btn_titleRight);
		int[] cols = resultIntent(a).getIntArrayExtra("iValueList");
		assertEquals(2, cols.length);
		assertEquals(1, cols[0]);
		assertEquals(CoordConst.ITEM_COMMENT, cols[1]);
	}

	@Test
	public void preLoadDxfStartsParsingTheChosenFile() throws Exception {
		// The file holds only a minimal "0\nEOF\n" body, and the title must be the read-dxf text.
		File dxf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.dxf");
		java.nio.file.Files.write(dxf.toPath(), "0\nEOF\n".getBytes());
		Bundle b = new Bundle();
		b.putString("strPath", dxf.getAbsolutePath());
		b.putBoolean("bDxf", true);
		b.putBoolean("bOpenForCadTool", true);
		PreLoadDxfActivity a = open(PreLoadDxfActivity.class, b);
		assertEquals(StringRes.translate("读取dxf文件"), ((TextView) a.findViewById(R.id.textView_tTitle)).getText().toString());
		click(a, R.id.btn_titleRight);
		// Confirming must record the file name and disable clicks while parsing runs.
		assertEquals("plan.dxf", a.fileName);
		assertFalse(a.clickEnabled);
		// Waits at most 100 times 20 ms, about 2 s, while parseState is 0 or 2. Then 600 ms of
		// looper time lets the dialog posted afterwards appear.
		for (int i = 0; i < 100 && (a.parseState == 0 || a.parseState == 2); i++)
			Thread.sleep(20);
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exportOptChecksTheRepeatedPassword() {
		// Encryption is on with passwords k1 and k2, so saving must raise the mismatch toast.
		Bundle b = new Bundle();
		b.putLong("lpObjItem", 5);
		b.putInt("iObjType", 7);
		MapObjExportOptActivity a = open(MapObjExportOptActivity.class, b);
		((CheckBox) a.findViewById(R.id.check_encrypt)).setChecked(true);
		((EditText) a.findViewById(R.id.edit_pwd)).setText("k1");
		((EditText) a.findViewById(R.id.edit_confirm_pwd)).setText("k2");
		click(a, R.id.btn_saveFile);
		assertEquals(StrUtil.translate("两次密码输入不一致"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportOptNewNeedsALoginThenMatchingPasswords() {
		// The login check comes before the password check. The first save shows the login toast,
		// and only after Login is set does the k1/k2 mismatch toast appear.
		Bundle b = new Bundle();
		b.putLong("lpObjItem", 5);
		b.putInt("idObj", 8);
		MapObjExportOptNewActivity a = open(MapObjExportOptNewActivity.class, b);
		((CheckBox) a.findViewById(R.id.checkBox_Encrypt)).setChecked(true);
		((EditText) a.findViewById(R.id.editText_Pwd)).setText("k1");
		((EditText) a.findViewById(R.id.editText_PwdConfirm)).setText("k2");
		click(a, R.id.btn_Save);
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
		EngineStore.put("Login", true);
		click(a, R.id.btn_Save);
		assertEquals(StrUtil.tr("两次密码输入不一致"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void objItemMgrPadNeedsASelectionToDelete() {
		// With idObj 0 and nothing selected, toolbarMiddle4 must raise the no-entry toast.
		main();
		Bundle b = new Bundle();
		b.putInt("idObj", 0);
		ObjItemMgrPadActivity a = open(ObjItemMgrPadActivity.class, b);
		click(a, R.id.btn_toolbarMiddle4);
		assertEquals(StringRes.get("您没有选择任何条目"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batModifyCfgNeedsAnAttributeAndATargetFolderToMove() {
		// Attribute info for object type 7 is stored with two entries, iData 1 and 2, and the
		// modification carries two zero attribute bytes for ids 31 and 32.
		VcMixDataInt1Txt2 name = new VcMixDataInt1Txt2();
		name.iData = 1;
		name.strData1 = "名称";
		name.strData2 = "奥维对象";
		VcMixDataInt1Txt2 folder = new VcMixDataInt1Txt2();
		folder.iData = 2;
		folder.strData1 = "文件夹";
		folder.strData2 = "奥维对象";
		EngineStore.put("BatModifyResBmpInfo:7", new VcMixDataInt1Txt2[] {name, folder});
		VcMapObjModifty mod = new VcMapObjModifty();
		mod.iObjType = 7;
		mod.iAttrCnt = 2;
		mod.baAttr = new byte[2];
		mod.nrm = new VcNameRuleModifty();
		Bundle b = new Bundle();
		b.putSerializable("oMapObjModify", mod);
		b.putIntArray("idList", new int[] {31, 32});
		BatModifyCfgActivity a = open(BatModifyCfgActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		layout(list);
		// Confirming with nothing chosen must be refused. After the row with index 1 and type 2 is
		// clicked, confirming must give the move-to-folder refusal and keep the screen open.
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.translate("您必须至少选中一项修改内容"), message());
		clickRow(list, rowOf(list, it -> it.index == 1 && it.type == 2));
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.translateWithContext("奥维对象", "无法批量移动到目标文件夹"), message());
		assertFalse(a.isFinishing());
	}
}
