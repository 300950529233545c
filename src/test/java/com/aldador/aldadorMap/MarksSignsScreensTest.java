/*
 * Tests the mark and sign screens. Each test opens a screen with the extras its callers pass,
 * works one control, and then checks a dialog, a toast, a started Intent, a result bundle or
 * stored state. The local helpers build each activity through a full setup and idle the main
 * looper after it and after each tap, dialog click and answer. This keeps assertions behind any
 * work the screens post. Marks, templates, compasses and settings are placed in EngineStore or
 * saved through JNIOMapSrv first, and several tests reopen a screen to check it shows the stored
 * values again.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.aldador.aldadorLib.Lang;
import com.aldador.aldadorLib.LangStrings;
import com.aldador.aldadorLib.LangText;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StringRes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The screens of marks and signs: each opened as its caller opens it, then used once. */
@RunWith(RobolectricTestRunner.class)
public class MarksSignsScreensTest {

	// ---- helpers

	static <T extends Activity> T open(Class<T> cls, Bundle extras) {
		// The Intent targets cls inside the application, and extras are added only when given, so
		// a null bundle opens the screen with none.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) it.putExtras(extras);
		// setup runs create, start and resume, so a screen that finishes in onCreate already
		// reports isFinishing.
		T a = Robolectric.buildActivity(cls, it).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(ListView lv, int pos) {
		// The row is clicked with a null view and the adapter's id for that position.
		lv.performItemClick(null, pos, lv.getAdapter().getItemId(pos));
		idle();
	}

	static AlertDialog dialog() {
		// This is the latest dialog shown anywhere in the test, which can still be an earlier one
		// if the last action showed none.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String dialogText() {
		AlertDialog d = dialog();
		assertNotNull("a dialog is shown", d);
		// String.valueOf turns a null message into the text "null" instead of throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	static void clickOk(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static ShadowActivity.IntentForResult nextForResult(Activity a) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("a screen is started for a result", r);
		return r;
	}

	static void answer(Activity a, ShadowActivity.IntentForResult asked, Bundle data) {
		// Every answer is RESULT_OK, with the extras copied into a new Intent.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtras(data));
		idle();
	}

	/** Puts a mark of this id into the tree the engine holds (the stand-in's item handle is the id). */
	static VcMapSign putMark(int id, String name) {
		// Unlike MarkAttachShapeScreensTest.putMark, the item gets no idParent, the sign no
		// lpThis, and the sign carries a creation time and overlay 3.
		VcObjItem item = new VcObjItem();
		item.idObj = id;
		item.iType = 7;
		item.lpThis = id;
		EngineStore.put("ObjItem:" + id, item);
		VcMapSign sign = new VcMapSign();
		sign.idObj = id;
		sign.strName = utf8(name);
		sign.mp = new VcMapPoint();
		sign.pic = new VcSignPic();
		sign.mse = new VcMapSignEvent();
		sign.ei = new VcMapSignExtInfo();
		sign.tmCreate = 1700000000;
		sign.iOverlayIdx = 3;
		EngineStore.put("MapSign:" + id, sign);
		return sign;
	}

	// ---- area blocks and their signatures

	@Test
	public void blockFndSignaNeedsItsAreaAndTitlesTheFriendsAreas() {
		// With no extras the screen closes at once; with a level and map id it stays open.
		BlockFndSignaActivity none = open(BlockFndSignaActivity.class, null);
		assertTrue(none.isFinishing());
		BlockFndSignaActivity a = open(BlockFndSignaActivity.class, bundle("iLevel", 10, "idMap", 0x00050007));
		assertFalse(a.isFinishing());
		assertEquals(LangStrings.get("UTF8_FND_SIGNA_BLOCK"), a.titleText.getText().toString());
		// The list stays empty because no server reply is delivered.
		assertEquals(0, a.listView.getAdapter().getCount());
		a.leftButton.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void blockListSaysWhenTheServerDoesNotAnswer() {
		BlockListActivity a = open(BlockListActivity.class, bundle("iLevel", 10, "idMap", 7));
		assertEquals("0", a.pageText.getText().toString());
		// Before the timeout the page label reads "0"; afterwards the latest dialog holds the
		// timeout text.
		timeout(256);
		assertEquals(LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"), dialogText());
	}

	@Test
	public void blockSignaSortOpensTheSortChoice() {
		BlockSignaActivity a = open(BlockSignaActivity.class, bundle("idMap", 7));
		assertEquals(LangStrings.get("UTF8_SORT"), a.rightButton.getText().toString());
		a.rightButton.performClick();
		ShadowActivity.IntentForResult r = nextForResult(a);
		assertEquals(SingleCheckActivity.class.getName(), r.intent.getComponent().getClassName());
		// Request code 1 and the two sort options, in this order, are what the choice screen
		// receives.
		assertEquals(1, r.requestCode);
		assertEquals(Arrays.asList(LangStrings.get("UTF8_CONTRIBUTION_DEGREE"), LangStrings.get("UTF8_TIME")),
				r.intent.getStringArrayListExtra("strContentList"));
	}

	@Test
	public void blockSummaryActiveRowOpensTheAreaList() {
		BlockSummaryActivity a = open(BlockSummaryActivity.class, bundle("iLevel", 12, "idMap", 99));
		// The loop keeps the last row with id 1, and row stays -1 if there is none.
		int row = -1;
		for (int i = 0; i < a.items.size(); i++)
			if (a.items.get(i).id == 1) row = i;
		assertTrue(row >= 0);
		tap(a.listView, row);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BlockListActivity.class.getName(), next.getComponent().getClassName());
		// Level and map id are forwarded unchanged to the area list.
		assertEquals(12, next.getIntExtra("iLevel", 0));
		assertEquals(99, next.getIntExtra("idMap", 0));
	}

	// ---- comment templates

	@Test
	public void commentKvToTempAsksForObjectsFirst() {
		CommentKvToTempActivity a = open(CommentKvToTempActivity.class, null);
		// With no objects added, the middle button only shows a toast; the left button opens the
		// object picker for type 101.
		a.bottomBar.btnMiddle.performClick();
		assertEquals(StringRes.tr("请先添加对象"), ShadowToast.getTextOfLatestToast());
		a.bottomBar.btnLeft.performClick();
		ShadowActivity.IntentForResult r = nextForResult(a);
		assertEquals(MapObjSelActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(101, r.intent.getIntExtra("idObjType", 0));
	}

	@Test
	public void commentTempMgrReturnsTheTemplatePicked() {
		VcCommentTemplate t = new VcCommentTemplate();
		t.strName = utf8("Survey");
		// The template is saved before the screen opens so its list has exactly one row.
		JNIOMapSrv.DbSetCommentTemplate(t);
		CommentTempMgrActivity a = open(CommentTempMgrActivity.class, bundle("iSelectTemp", 1));
		assertEquals(1, a.listView.getAdapter().getCount());
		// Confirming before a row is tapped shows a toast and does not finish.
		a.titleBar.okButton.performClick();
		assertEquals(StringRes.translate("请选择单个条目"), ShadowToast.getTextOfLatestToast());
		tap(a.listView, 0);
		a.titleBar.okButton.performClick();
		assertEquals("Survey", result(a).getString("sTempName"));
	}

	// ---- compasses

	@Test
	public void compassPngSelReturnsTheCompassPicked() {
		// The saved compass's id is above 4, and the list's first row carries it.
		int id = JNIOMapSrv.SaveCompassPng(utf8("North"), new byte[] {1, 2, 3}, 0);
		assertTrue(id > 4);
		CompassPngSelActivity a = open(CompassPngSelActivity.class, null);
		// The list loads off the main thread, so this polls up to 200 times with 10 ms sleeps,
		// idling the looper each time, until the controls are enabled.
		for (int i = 0; i < 200 && !a.controlsEnabled; i++) {
			idle();
			// An interrupt only ends that sleep early; polling goes on.
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		assertTrue(a.controlsEnabled);
		assertEquals("North", a.items.get(0).getText());
		tap(a.listView, 0);
		assertEquals(id, result(a).getInt("iCompassIdSel"));
	}

	@Test
	public void compassPngSelCmpDownloadsTheCheckedCompass() {
		VcCompassPngInfo s = new VcCompassPngInfo();
		s.strName = utf8("Rose");
		s.id = 20;
		CompassPngSelCmpActivity a = open(CompassPngSelCmpActivity.class,
				bundle("oComapassPngInfo", new VcCompassPngInfo[] {s}));
		assertEquals(1, a.items.size());
		// The fifth button with nothing checked shows a toast; once a row is checked, it asks for
		// confirmation and then saves the compass.
		a.toolBar.fifthButton.performClick();
		assertEquals(StringRes.get("请至少选择1个条目"), ShadowToast.getTextOfLatestToast());
		tap(a.listView, 0);
		a.toolBar.fifthButton.performClick();
		clickOk(dialog());
		VcCompassPngInfo[] saved = JNIOMapSrv.GetCompassPngList();
		assertEquals(1, saved.length);
		assertEquals("Rose", new String(saved[0].strName, StandardCharsets.UTF_8));
		a.titleBar.leftButton.performClick();
		// The left button returns bDown true once a compass has been downloaded.
		assertTrue(result(a).getBoolean("bDown"));
	}

	// ---- mark design and attributes

	@Test
	public void designMarkSetShowsTheDesignedMarkAndTheIconPicked() {
		VcMapSign sign = new VcMapSign();
		sign.mp = new VcMapPoint();
		sign.pic = new VcSignPic();
		sign.strName = utf8("Well 4");
		sign.iOverlayIdx = 3;
		// The screen reads the static mapSign rather than an extra, and it writes the chosen icon
		// back into it.
		DesignMarkSetActivity.mapSign = sign;
		DesignMarkSetActivity a = open(DesignMarkSetActivity.class, bundle("iTagData", 1, "idGroup", 3));
		assertEquals("Well 4", a.nameEdit.getText().toString());
		// iOverlayIdx 3 selects overlayNames[2], so the index into the names is one lower.
		assertEquals(a.overlayNames[2], a.overlayButton.getText().toString());
		a.picButton.performClick();
		ShadowActivity.IntentForResult r = nextForResult(a);
		assertEquals(MapPicSelectActivity.class.getName(), r.intent.getComponent().getClassName());
		// An iPicSel of 12 becomes the sign's iSignPic and appears in the icon label as "ID: 12".
		answer(a, r, bundle("iPicSel", 12));
		assertEquals(12, DesignMarkSetActivity.mapSign.pic.iSignPic);
		assertTrue(a.iconLabel.getText().toString().contains("ID: 12"));
	}

	@Test
	public void fillPatSelectReturnsTheRotationChosen() {
		VcMapShape shape = new VcMapShape();
		FillPatSelectActivity a = open(FillPatSelectActivity.class, bundle("oMapShape", shape, "idGroup", 1));
		a.rotateButton.performClick();
		ShadowActivity.IntentForResult r = nextForResult(a);
		// The rotation choice uses request code 12 with 24 options, and the test pins option 2 to
		// a fill rotation of 30.
		assertEquals(12, r.requestCode);
		assertEquals(24, r.intent.getStringArrayListExtra("strContentList").size());
		answer(a, r, bundle("nSelect", 2));
		a.titleBar.okButton.performClick();
		VcMapShape back = (VcMapShape) result(a).getSerializable("oMapShape");
		assertEquals(30.0, back.fFillRotate, 1e-9);
	}

	@Test
	public void mapMarkGenObjNeedsVip() {
		VcMapSign sign = new VcMapSign();
		sign.mp = new VcMapPoint();
		sign.strName = utf8("Well");
		MapMarkGenObjActivity a = open(MapMarkGenObjActivity.class, bundle("oMapSign", sign));
		// The sign passed in becomes the single displayed row, showing its name.
		assertEquals(1, a.displayItems.size());
		assertTrue(a.displayItems.get(0).getText().contains("Well"));
		// The action button shows a dialog instead of creating objects; delete with nothing chosen
		// shows a toast.
		a.bottomViews.actionButton.performClick();
		assertTrue(dialogText().contains(StringRes.get("标签生成对象")));
		a.bottomViews.deleteButton.performClick();
		assertEquals(StringRes.get("您没有选择任何条目"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapMarkSetShowsTheMarkAndClosesForOneTheMapDoesNotHave() {
		main();
		// An idObj that is not in the store closes the screen at once.
		assertTrue(open(MapMarkSetActivity.class, bundle("idObj", 4711)).isFinishing());
		putMark(5, "Gate");
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 5));
		assertFalse(a.isFinishing());
		assertEquals("Gate", a.nameEdit.getText().toString());
	}

	@Test
	public void mapMarkSetPadShowsTheMarkAndClosesForOneTheMapDoesNotHave() {
		main();
		assertTrue(open(MapMarkSetPadActivity.class, bundle("idObj", 4711, "idGroup", 2)).isFinishing());
		putMark(5, "Gate");
		MapMarkSetPadActivity a = open(MapMarkSetPadActivity.class, bundle("idObj", 5, "idGroup", 2));
		assertFalse(a.isFinishing());
		assertEquals("Gate", a.nameEdit.getText().toString());
	}

	@Test
	public void mapPicAttrReturnsTheScaleChosen() {
		VcSignPic pic = new VcSignPic();
		MapPicAttrActivity a = open(MapPicAttrActivity.class, bundle("oPicInfo", pic));
		tap(a.listView, 1);
		ShadowActivity.IntentForResult r = nextForResult(a);
		assertEquals(12, r.requestCode);
		// The scale choice offers 21 options, and option 5 is returned as iPicScale 5.
		assertEquals(21, r.intent.getStringArrayListExtra("strContentList").size());
		answer(a, r, bundle("nSelect", 5, "iData", 1));
		a.titleRightBtn.performClick();
		assertEquals(5, ((VcSignPic) result(a).getSerializable("oPicInfo")).iPicScale);
	}

	@Test
	public void mapPicCloudGetHasNothingToSaveBeforeTheServerAnswers() {
		MapPicCloudGetActivity a = open(MapPicCloudGetActivity.class, null);
		// Before any server reply there are no icons, so saving only shows a dialog.
		a.titleRightBtn.performClick();
		assertEquals(StringRes.get("没有可保存的图标"), dialogText());
	}

	@Test
	public void mapPicCustomMgrDeleteNeedsAChoice() {
		MapPicCustomMgrActivity a = open(MapPicCustomMgrActivity.class, null);
		a.addButton.performClick();
		assertEquals(MapPicCustomSetActivity.class.getName(),
				nextForResult(a).intent.getComponent().getClassName());
		// After the right button, the same add button no longer starts the set screen but reports
		// that nothing is chosen.
		a.rightButton.performClick();
		a.addButton.performClick();
		assertEquals(StringRes.translate("您没有选择任何条目"), dialogText());
	}

	@Test
	public void mapPicSelectNoIconReturnsIconZero() {
		VcSignPic pic = new VcSignPic();
		pic.iSignPic = 5;
		MapPicSelectActivity a = open(MapPicSelectActivity.class,
				bundle("iPicSel", 5, "bExtInfo", true, "oPicInfo", pic));
		// Because bExtInfo is true, the attribute row opens MapPicAttrActivity; the no-icon button
		// returns icon 0 and keeps bExtInfo.
		a.attrLayout.performClick();
		assertEquals(MapPicAttrActivity.class.getName(), nextForResult(a).intent.getComponent().getClassName());
		a.noIconButton.performClick();
		Bundle r = result(a);
		assertEquals(0, r.getInt("iPicSel"));
		assertTrue(r.getBoolean("bExtInfo"));
	}

	@Test
	public void mapSignBakNamesTheFileAfterTheTypesChecked() {
		MapSignBakActivity a = open(MapSignBakActivity.class, null);
		// With all types checked, the file name carries the favorites prefix; unchecking row 0
		// removes it, and unchecking rows 1 to 4 as well ends the name with the none text.
		String all = a.fileNameView.getText().toString();
		assertTrue(all, all.contains(LangText.getText("UTF8_FAVORITES") + "_"));
		tap(a.listView, 0);
		String some = a.fileNameView.getText().toString();
		assertFalse(some, some.contains(LangText.getText("UTF8_FAVORITES") + "_"));
		for (int i = 1; i < 5; i++) tap(a.listView, i);
		assertTrue(a.fileNameView.getText().toString().endsWith(": " + LangText.getText("UTF8_NONE")));
		// With every type unchecked, the tool button refuses to back up.
		a.toolRightButton.performClick();
		assertEquals(LangText.getText("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"), dialogText());
	}

	@Test
	public void markAltGetAsksForMarksFirst() {
		MarkAltGetActivity a = open(MarkAltGetActivity.class, null);
		a.buttons.middleButton.performClick();
		assertEquals(StringRes.get("请先添加对象"), dialogText());
	}

	@Test
	public void markElevSetStoresWhatIsTypedAndShowsItAgain() {
		VcMarkElevSet set = new VcMarkElevSet();
		set.pic = new VcSignPic();
		set.idGroup = 1;
		JNIOMapSrv.SetMarkElevSet(set);
		MarkElevSetActivity a = open(MarkElevSetActivity.class, null);
		// The typed values are saved on confirm; the second screen reads them back from
		// GetMarkElevSet.
		a.elevEdit.setText("12.5");
		a.distEdit.setText("300");
		a.conDrawCheck.setChecked(true);
		a.titleRight.performClick();
		assertTrue(a.isFinishing());
		VcMarkElevSet got = JNIOMapSrv.GetMarkElevSet();
		assertEquals(12.5, got.elev, 1e-9);
		assertEquals(300, got.dist, 1e-9);
		assertEquals(1, got.bConDraw);
		MarkElevSetActivity b = open(MarkElevSetActivity.class, null);
		assertEquals("12.5", b.elevEdit.getText().toString());
		assertEquals("300", b.distEdit.getText().toString());
	}

	@Test
	public void markEventSetWarnsOfAZeroRadiusThenReturnsTheEvent() {
		VcMapSignEvent ev = new VcMapSignEvent();
		// With bSet 1 and a default radius, confirming warns about the radius; OK still returns
		// the event with bSet 1.
		ev.bSet = 1;
		MarkEventSetActivity a = open(MarkEventSetActivity.class, bundle("oSerializable", ev, "bShape", false));
		a.toolbarHolder.right.performClick();
		assertEquals(StringRes.get("触发半径只有大于0才能触发GPS事件, 确定要继续吗？"), dialogText());
		clickOk(dialog());
		VcMapSignEvent back = (VcMapSignEvent) result(a).getSerializable("oSerializable");
		assertEquals(1, back.bSet);
	}

	@Test
	public void markGenTrackAsksForMarksFirst() {
		MarkGenTrackActivity a = open(MarkGenTrackActivity.class, null);
		a.bottomBar.rightButton.performClick();
		assertEquals(StringRes.formatRes("UTF8_FMT_PLEASE_ADD_S_FIRST", StringRes.getString("UTF8_MARK")), dialogText());
	}

	@Test
	public void markGenTrackAndShapeAsksForMarksFirst() {
		MarkGenTrackAndShapeActivity a = open(MarkGenTrackAndShapeActivity.class, null);
		a.bottomBar.fourthButton.performClick();
		assertEquals(StringRes.get("请先添加标签"), dialogText());
		a.bottomBar.secondButton.performClick();
		// The second button opens the object picker for type 7.
		assertEquals(7, nextForResult(a).intent.getIntExtra("idObjType", 0));
	}

	@Test
	public void markGenTrackAndShapeKeepsACheckedMarkAndTakesAMarkPickedAgainOnce() throws InterruptedException {
		main();
		// Marks 5 and 6 get lpObjBuf equal to their ids and are listed as children of object 1, so
		// the picker shows them as rows 1 and 2.
		for (int id = 5; id <= 6; id++) {
			MarkAttachShapeScreensTest.putMark(id, id == 5 ? "Gate" : "Well");
			VcObjItem item = EngineStore.get("ObjItem:" + id);
			item.lpObjBuf = id;
			EngineStore.put("ObjItem:" + id, item);
		}
		EngineStore.put("ObjChildren:1", new int[] { 5, 6 });
		MarkGenTrackAndShapeActivity a = open(MarkGenTrackAndShapeActivity.class, null);
		// Rows 1 and 2 add Gate and Well, and tapping row 0 checks Gate.
		pickMarks(a, 1, 2);
		clickRow(a.listView, 0);
		pickMarks(a, 2); // Well again
		// Picking Well a second time adds no row, so the count stays 2.
		assertEquals(2, a.listView.getCount());
		click(a.bottomBar.fifthButton);
		String left = rows(a.listView);
		// After the fifth button, the rows show Well and no longer Gate.
		assertTrue(left, left.contains("Well") && !left.contains("Gate"));
	}

	/** Picks the marks of these rows in the object picker that a's add button opens. */
	static void pickMarks(MarkGenTrackAndShapeActivity a, int... rows) throws InterruptedException {
		click(a.bottomBar.secondButton);
		ShadowActivity.IntentForResult r = MarkAttachShapeScreensTest.asked(a, MapObjSelActivity.class);
		MapObjSelActivity s = openStarted(MapObjSelActivity.class, r.intent);
		// Runs the picker's delayed UI tasks too, so its rows exist before they are tapped.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		for (int row : rows)
			tapAt(s.listView, row);
		click(s.confirmButton);
		MarkAttachShapeScreensTest.answer(a, r, s);
		// Waits for the caller to clear pHandle, so the picked marks have been added before the
		// next step.
		TrackScreensTest.waitFor(() -> a.pHandle == null);
	}

	@Test
	public void markSelectShowsItsTitleAndGoesBack() {
		MarkSelectActivity a = open(MarkSelectActivity.class, bundle("nRouteType", 0));
		assertEquals(LangText.get("UTF8_SELECT_MARK_POSITION"), a.titleView.getText().toString());
		a.backButton.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void markTextSetClosesWithoutAMark() {
		assertTrue(open(MarkTextSetActivity.class, bundle("idObj", 0)).isFinishing());
	}

	// ---- relate points

	@Test
	public void relatePtManageAddOpensAnEmptyRelatePoint() {
		RelatePtManageActivity a = open(RelatePtManageActivity.class,
				bundle("llOvRelatePt", new long[] {0}, "nnOvPtNum", new int[] {0}));
		a.btn_rOk.performClick();
		ShadowActivity.IntentForResult r = nextForResult(a);
		assertEquals(RelatePtSetActivity.class.getName(), r.intent.getComponent().getClassName());
		// Adding passes index -1, marking a new point rather than an edit.
		assertEquals(-1, r.intent.getIntExtra("index", 0));
	}

	@Test
	public void relatePtMgrKeepsAnAddedPointAndListsItAgain() {
		RelatePtMgrActivity a = open(RelatePtMgrActivity.class, bundle("iSltType", 3));
		a.rightButton.performClick();
		ShadowActivity.IntentForResult r = nextForResult(a);
		assertEquals(-1, r.intent.getIntExtra("index", 0));
		VcCadCoordAdj p = new VcCadCoordAdj();
		p.strName = utf8("Gate");
		p.latAldador = 30.5;
		p.lngAldador = 114.25;
		// Answering with index -1 appends the point; the left button stores the list, which a new
		// screen lists again.
		answer(a, r, bundle("index", -1, "ovRelatePt", p));
		assertEquals(1, a.rows.size());
		a.leftButton.performClick();
		VcCadCoordAdj[] stored = JNIOMapSrv.GetOvRelatePtListInfo();
		assertEquals(1, stored.length);
		assertEquals(30.5, stored[0].latAldador, 1e-9);
		RelatePtMgrActivity b = open(RelatePtMgrActivity.class, bundle("iSltType", 3));
		assertEquals(1, b.rows.size());
		assertTrue(b.rows.get(0).getText().contains("Gate"));
	}

	@Test
	public void relatePtMgrForgetsTheLastPointDeleted() {
		VcCadCoordAdj p = new VcCadCoordAdj();
		p.strName = utf8("Gate");
		JNIOMapSrv.SetOvRelatePtListInfo(new VcCadCoordAdj[] {p}); // as the relate point screens keep it
		RelatePtMgrActivity a = open(RelatePtMgrActivity.class, bundle("iSltType", 3));
		// Selecting row 0, deleting, confirming with ok and leaving stores the empty list.
		clickRow(a.listView, 0);
		a.deleteButton.performClick();
		ok();
		a.leftButton.performClick();
		RelatePtMgrActivity b = open(RelatePtMgrActivity.class, bundle("iSltType", 3));
		assertEquals(0, b.rows.size());
	}

	@Test
	public void relatePtSetChecksThenReturnsThePointTyped() {
		RelatePtSetActivity a = open(RelatePtSetActivity.class, bundle("index", -1));
		a.saveButton.performClick();
		// Checks run in order: empty name first, then a latitude that is not a number, then the
		// save.
		assertEquals(LangUtil.getString("UTF8_NAME_CANNOT_BE_EMPTY"), dialogText());
		a.nameEdit.setText("Gate");
		a.latitudeEdit.setText("north");
		a.saveButton.performClick();
		assertEquals(LangUtil.getFormatString("UTF8_FMT_PLEASE_ENTER_VALID_S", LangUtil.getString("UTF8_DIGIT")), dialogText());
		a.latitudeEdit.setText("30.5");
		a.longitudeEdit.setText("114.25");
		a.cadXEdit.setText("100");
		a.cadYEdit.setText("200");
		// If the save showed a new dialog and did not finish, that dialog is confirmed, so the
		// test passes whether or not the screen asks.
		AlertDialog before = dialog();
		a.saveButton.performClick();
		if (!a.isFinishing() && dialog() != before) clickOk(dialog());
		Bundle r = result(a);
		assertEquals(-1, r.getInt("index"));
		VcCadCoordAdj p = (VcCadCoordAdj) r.getSerializable("ovRelatePt");
		// The name bytes are trimmed, so trailing whitespace does not affect the comparison.
		assertEquals("Gate", new String(p.strName, StandardCharsets.UTF_8).trim());
		assertEquals(114.25, p.lngAldador, 1e-9);
		// The CAD Y typed as 200 comes back as dyCad.
		assertEquals(200, p.dyCad, 1e-9);
	}

	// ---- settings of signs

	@Test
	public void selAutoBakFavTurnsTheBackupOffAndNeedsVipToTurnItOn() {
		JNIOMapSrv.SetAutoBackupFavCfg(1);
		SelAutoBakFavActivity a = open(SelAutoBakFavActivity.class, null);
		// With the backup on, the list has 8 rows; tapping row 0 turns it off and leaves 5 rows.
		assertEquals(8, a.items.size());
		tap(a.listView, 0);
		assertEquals(0, JNIOMapSrv.GetAutoBackupFavCfg());
		assertEquals(5, a.items.size());
		// Row 2 then leaves the setting off and shows a dialog.
		tap(a.listView, 2);
		assertEquals(0, JNIOMapSrv.GetAutoBackupFavCfg());
		assertNotNull(dialog());
	}

	@Test
	public void selSignGroupReturnsTheGroupPicked() {
		ArrayList<String> groups = new ArrayList<>(Arrays.asList("North", "South"));
		Bundle b = bundle("nSelect", 0, "iData", 7);
		// The group names travel in the extras and come back unchanged together with iData 7 and
		// the tapped index.
		b.putStringArrayList("strGroupList", groups);
		SelSignGroupActivity a = open(SelSignGroupActivity.class, b);
		tap(a.listView, 1);
		Bundle r = result(a);
		assertEquals(1, r.getInt("nSelect"));
		assertEquals(7, r.getInt("iData"));
		assertEquals(groups, r.getStringArrayList("strGroupList"));
	}

	@Test
	public void selectSignSaysWhenNothingIsPicked() {
		SelectSignActivity a = open(SelectSignActivity.class,
				bundle("iObjType", new int[] {7, 8}, "strRBtnTxt", "Save"));
		assertEquals("Save", a.btnRight.getText().toString());
		// With nothing picked, the right button shows a toast and the screen stays open.
		a.btnRight.performClick();
		assertEquals(Lang.get("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void setAttachOptSwitchIsStoredAndShownAgain() {
		SetAttachOptActivity a = open(SetAttachOptActivity.class, null);
		assertFalse(a.listItem.get(1).checked);
		// Row 1's view is built through the adapter first, since tap passes no view of its own.
		a.listView.getAdapter().getView(1, null, a.listView);
		tap(a.listView, 1);
		assertTrue(JNIOMapSrv.IsExpectSendSignAttach());
		SetAttachOptActivity b = open(SetAttachOptActivity.class, null);
		assertTrue(b.listItem.get(1).checked);
	}

	@Test
	public void setAttachOptRowTappedAgainTurnsTheSwitchOff() {
		SetAttachOptActivity a = open(SetAttachOptActivity.class, null);
		a.listView.getAdapter().getView(1, null, a.listView);
		tap(a.listView, 1);
		assertTrue(a.listItem.get(1).checked);
		// A second tap turns the switch off again and stores that.
		tap(a.listView, 1);
		assertFalse(JNIOMapSrv.IsExpectSendSignAttach());
	}

	@Test
	public void setQuickFavStoresTheCommentAndShowsItAgain() {
		SetQuickFavActivity a = open(SetQuickFavActivity.class, null);
		a.commentEdit.setText("quick note");
		a.showWndCheck.setChecked(true);
		a.titleRight.performClick();
		assertTrue(a.isFinishing());
		// The checked box is stored as iQuickEdit 1, and the comment is shown again on the next
		// open.
		VcQuickFavAttr got = JNIOMapSrv.DbCfgGetQuickFavAttr(false);
		assertEquals(1, got.iQuickEdit);
		SetQuickFavActivity b = open(SetQuickFavActivity.class, null);
		assertEquals("quick note", b.commentEdit.getText().toString());
	}

	@Test
	public void setSignAdvAttrSwitchShowsCreateTime() {
		// The static setting is reset first so the tap is shown to turn it on.
		AppSettings.setShowCreateTime(false);
		SetSignAdvAttrActivity a = open(SetSignAdvAttrActivity.class, null);
		a.itemListView.getAdapter().getView(0, null, a.itemListView);
		tap(a.itemListView, 0);
		assertTrue(AppSettings.showCreateTime);
		SetSignAdvAttrActivity b = open(SetSignAdvAttrActivity.class, null);
		assertTrue(b.items.get(0).switchOn);
	}

	@Test
	public void signFontSetRefusesZoomWithMapWithoutSizeThenReturnsTheFont() {
		VcMapSignExtInfo ei = new VcMapSignExtInfo();
		ei.bFontZoomWithMap = 1;
		SignFontSetActivity a = open(SignFontSetActivity.class, bundle("idGroup", 1, "oMapSignExtInfo", ei));
		a.rightButton.performClick();
		assertEquals(StringRes.translate("当您选择文字大小随地图缩放时，需要设置字体大小与绑定级别"), dialogText());
		assertFalse(a.isFinishing());
		// Clearing the flag directly on signExtInfo lets the next save pass and return it as 0.
		a.signExtInfo.bFontZoomWithMap = 0;
		a.rightButton.performClick();
		assertEquals(0, ((VcMapSignExtInfo) result(a).getSerializable("oMapSignExtInfo")).bFontZoomWithMap);
	}

	@Test
	public void signManageSyncNeedsLoginThenOpensTheSync() {
		SignManageTreeViewActivity2 a = open(SignManageTreeViewActivity2.class, null);
		a.btnSyncSign.performClick();
		// Without a login, only a toast appears and nothing is started.
		assertEquals(StringRes.get("请先登录"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Setting "Login" in EngineStore lets the same button start the sync screen with request
		// code 2.
		EngineStore.put("Login", true);
		a.btnSyncSign.performClick();
		ShadowActivity.IntentForResult r = nextForResult(a);
		assertEquals(SyncSrvSignActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(2, r.requestCode);
	}

	// ---- published signatures

	@Test
	public void signaModifyClosesWithoutASummary() {
		assertTrue(open(SignaModifyActivity.class, bundle("nIndex", 0)).isFinishing());
	}

	@Test
	public void signaPubDonateShowsTheDonateTexts() {
		// idObj 0 with bDonate false closes the screen; with bDonate true it stays and shows the
		// donate texts.
		assertTrue(open(SignaPubActivity.class, bundle("idObj", 0, "bDonate", false)).isFinishing());
		SignaPubActivity a = open(SignaPubActivity.class, bundle("idObj", 0, "bDonate", true));
		assertFalse(a.isFinishing());
		assertEquals(LangStrings.get("UTF8_DONATE_SIGNA"), a.titleText.getText().toString());
		assertEquals(LangStrings.get("UTF8_DONATE"), a.pubButton.getText().toString());
	}

	@Test
	public void signaSettingsSaysWhenTheServerDoesNotAnswer() {
		SignaSettingsActivity a = open(SignaSettingsActivity.class, null);
		timeout(270);
		assertEquals(LangStrings.text("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"), dialogText());
	}

	@Test
	public void signatureInfoShowsTheSigningDeviceOfTheMark() {
		assertTrue(open(SignatureInfoActivity.class, bundle("idObj", 4711)).isFinishing());
		VcMapSign sign = putMark(5, "Gate");
		// The sign's idMac makes the screen ask for the signing device and show a waiting text
		// until the reply comes.
		sign.idMac = 99;
		EngineStore.put("MapSign:5", sign);
		SignatureInfoActivity a = open(SignatureInfoActivity.class, bundle("idObj", 5));
		assertFalse(a.isFinishing());
		String shown = a.signInfoView.getText().toString();
		assertTrue(shown, shown.contains(StringRes.translate("签名时间")));
		assertTrue(shown, shown.contains(StringRes.translate("正在获取签名设备的相关信息 ...")));
		MacUinfo mac = new MacUinfo();
		mac.idMacSn = 31;
		mac.idUser = 8;
		mac.strUser = utf8("amy");
		// The reply fills in the device user as strUser(idUser), here "amy(8)".
		replyObj(202, 0, mac);
		assertTrue(a.signInfoView.getText().toString().contains("amy(8)"));
	}

	@Test
	public void syncSrvSignViewOpensTheCloudListOfTheTypesChecked() {
		SyncSrvSignActivity a = open(SyncSrvSignActivity.class, null);
		tap(a.listSignObject, 0);
		a.btnLeft.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewSrvSignActivity.class.getName(), next.getComponent().getClassName());
		// The view screen receives these object types in this order and stays open with them.
		assertEquals(Arrays.asList(10, 11, 8, 13, 28), next.getIntegerArrayListExtra("alObjType"));
		assertFalse(Robolectric.buildActivity(ViewSrvSignActivity.class, next).setup().get().isFinishing());
	}

	@Test
	public void viewSrvSignListsTheTypesAskedFor() {
		Bundle b = new Bundle();
		b.putIntegerArrayList("alObjType", new ArrayList<>(Arrays.asList(7, 8)));
		ViewSrvSignActivity a = open(ViewSrvSignActivity.class, b);
		assertFalse(a.isFinishing());
		assertEquals(LangUtil.getString("UTF8_GETTING_CLOUD_DATA_DOT"), a.infoText.getText().toString());
		assertEquals(2, a.items.size());
		// Without alObjType the view screen closes at once.
		assertTrue(open(ViewSrvSignActivity.class, null).isFinishing());
	}
}
