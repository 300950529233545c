/*
 * Robolectric tests that drive the mark screens through their widgets, save, and then read the
 * result back by reopening the screen or by querying JNIOMapSrv and EngineStore. Most tests start
 * from main() and seed marks with putMark. For a child screen, asked returns the request the
 * parent started and answer gives a reply to that same request; the reply is either a bundle or
 * the child activity after it has been run. The order of steps matters: a screen's OK must run
 * before a reopened screen can show the saved values.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.answer;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.asked;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.putMark;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.Manifest;
import android.app.Activity;

import com.aldador.aldadorLib.LangText;
import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** What a mark screen saves in the engine's stand-in is what it shows again. */
@RunWith(RobolectricTestRunner.class)
public class EngineKeepsMarksTest {

	@Test
	public void mapMarkSetSavesTheNameAndIconItShowsAgain() {
		main();
		putMark(5, "Gate");
		// Opening with idObj 5 loads the mark that putMark stored under that id.
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 5));
		a.nameEdit.setText("Gate 2");
		click(a.picButton);
		// The picture picker is never run; its reply is given directly as index 12, which the save
		// must carry into the sign's picture.
		answer(a, asked(a, MapPicSelectActivity.class), bundle("iPicSel", 12));
		click(a.okButton);
		// A freshly opened screen is read rather than a.nameEdit, so the name must have gone
		// through storage and not merely stayed in the widget.
		assertEquals("Gate 2", open(MapMarkSetActivity.class, bundle("idObj", 5)).nameEdit.getText().toString());
		// GetObjMapSign(5, true) reads the stored sign back; iSignPic must equal the 12 given in
		// the picker's reply.
		assertEquals(12, JNIOMapSrv.GetObjMapSign(5, true).pic.iSignPic);
	}

	@Test
	public void mapMarkSetPadKeepsTheFontAndTheName() {
		main();
		putMark(5, "Gate");
		MapMarkSetPadActivity a = open(MapMarkSetPadActivity.class, bundle("idObj", 5, "idGroup", 1));
		click(a.setStyleButton);
		IntentForResult r = asked(a, SignFontSetActivity.class);
		// Unlike the picture picker, the font screen is actually run: its first row is tapped, 20
		// is typed into the prompt and confirmed, and s itself is then given as the reply to
		// request r.
		SignFontSetActivity s = openStarted(SignFontSetActivity.class, r.intent);
		clickRow(s.listView, 0);
		type("20");
		click(s.rightButton);
		answer(a, r, s);
		a.nameEdit.setText("Gate 2");
		click(a.okButton);
		// The 20 typed on the font screen must end up as the sign's font size in ei.
		assertEquals(20, JNIOMapSrv.GetObjMapSign(5, true).ei.iFontSize);
		assertEquals("Gate 2", open(MapMarkSetPadActivity.class, bundle("idObj", 5, "idGroup", 1)).nameEdit.getText().toString());
	}

	@Test
	public void markElevSetOpensBeforeAnythingIsStoredAndKeepsWhatIsSaved() {
		// Neither main() nor putMark runs here, so the screen must stay open with nothing stored,
		// which isFinishing checks.
		MarkElevSetActivity a = open(MarkElevSetActivity.class, null);
		assertFalse(a.isFinishing());
		a.elevEdit.setText("8");
		click(a.titleRight);
		// Only the value saved by titleRight can explain the 8 that a new screen shows.
		assertEquals("8", open(MarkElevSetActivity.class, null).elevEdit.getText().toString());
	}

	@Test
	public void setSignAdvAttrDefaultShowsTheEngineDefaults() {
		// The switch is forced on first, so a reset to an engine default of off has something to
		// change.
		AppSettings.setShowCreateTime(true);
		SetSignAdvAttrActivity a = open(SetSignAdvAttrActivity.class, null);
		click(a.leftToolButton);
		ok();
		// The check compares against the engine's own default rather than a fixed value, so the
		// test holds whichever default the engine gives.
		boolean dflt = JNIOMapSrv.GetMapSignAdvAttr().bShowCreateTm != 0;
		assertEquals(dflt, AppSettings.showCreateTime);
		assertEquals(dflt, a.items.get(0).switchOn);
	}

	@Test
	public void signListsShowTheStoredMarks() {
		putMark(5, "Gate");
		putMark(6, "Well");
		String tree = rows(open(SignManageTreeViewActivity2.class, null).listView);
		assertTrue(tree, tree.contains("Gate") && tree.contains("Well"));
		MarkSelectActivity s = open(MarkSelectActivity.class, bundle("nRouteType", 0));
		// Only the two seeded marks are listed, in the order they were put: Gate at 0 and Well at
		// 1.
		assertEquals(2, s.items.size());
		assertEquals("Well", s.items.get(1).text);
	}

	@Test
	public void mapSignBakGoesOnToTheBackupForTheTypesChecked() {
		MapSignBakActivity a = open(MapSignBakActivity.class, null);
		click(a.toolRightButton);
		// The test passes whenever the shown message differs from the nothing-selected text,
		// meaning the screen went on with the types checked when it opened.
		assertNotEquals(LangText.getText("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"), message());
	}

	@Test
	public void signaSettingsKeepsTheFastPublishSwitch() {
		SignaSettingsActivity a = open(SignaSettingsActivity.class, null);
		// Tapping the right icon of row 0 flips that switch; the reopened screen must show it on.
		click(row(a.listView, 0).findViewById(ResourceIds.ITEM_RIGHT_ICON));
		assertTrue(open(SignaSettingsActivity.class, null).items.get(0).checked);
	}

	@Test
	public void designToolbarDesignsANewMark() {
		DesignToolbarActivity t = open(DesignToolbarActivity.class, null);
		click(t.markButton);
		IntentForResult r = asked(t, DesignMarkSetActivity.class);
		DesignMarkSetActivity d = openStarted(DesignMarkSetActivity.class, r.intent);
		d.nameEdit.setText("Well");
		click(d.okButton);
		answer(t, r, d);
		// The designed mark shows in the toolbar list as the label word, a colon and its name.
		assertTrue(rows(t.listView), rows(t.listView).contains(StringRes.get("标签") + ": Well"));
	}

	@Test
	public void commentTemplateChosenForAMarkOpensWithItsName() {
		main();
		putMark(5, "Gate");
		VcCommentTemplate t = new VcCommentTemplate();
		t.strName = utf8("Survey");
		// The template is stored straight through JNIOMapSrv, so it is the only template the
		// manager lists.
		JNIOMapSrv.DbSetCommentTemplate(t);
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 5));
		a.commentEdit.setText("depth 3 m");
		click(a.commentHtmlImage);
		// The HTML view must show the text typed into the edit box, not a stored comment.
		WebActivity plain = openStarted(WebActivity.class, asked(a, WebActivity.class).intent);
		assertTrue(shadowOf(plain.webView).getLastLoadDataWithBaseURL().data.contains("depth 3 m"));
		click(a.commentTempImage);
		IntentForResult r = asked(a, CommentTempMgrActivity.class);
		CommentTempMgrActivity c = openStarted(CommentTempMgrActivity.class, r.intent);
		clickRow(c.listView, 0);
		click(c.titleBar.okButton);
		answer(a, r, c);
		// Once a template is chosen, the mark screen starts the web screen again and puts the
		// template name in its intent.
		IntentForResult web = asked(a, WebActivity.class);
		assertEquals("Survey", openStarted(WebActivity.class, web.intent).strTmName);
		JNIOMapSrv.DbDelCommentTemplate(new String[] { "Survey" });
		openStarted(WebActivity.class, web.intent);
		// After the template is deleted, reopening with the same intent must show the not-found
		// message formatted with the template's name.
		assertEquals(StringRes.formatRes("UTF8_FMT_ERR_COMMENT_TEMPLATE_FIND", "Survey"), message());
	}

	@Test
	public void aPhotoInsertedInACommentIsKeptAsAnAttachmentAndNamedByIt() throws Exception {
		// the comment of mark 5 in the web editor, in source mode, with storage and camera allowed
		main();
		putMark(5, "Gate");
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 5));
		a.commentEdit.setText("depth 3 m");
		click(a.commentHtmlImage);
		WebActivity w = openStarted(WebActivity.class, asked(a, WebActivity.class).intent);
		w.wrb1.performClick(); // "edit source code"
		// Both permissions are granted before the add-image click, so no permission request comes
		// between the click and the camera start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(w.btn_addLocalImg);
		IntentForResult photo = shadowOf(w).getNextStartedActivityForResult();
		// No camera runs; the file it would leave at oFun.cameraPath is written by hand before the
		// OK result is delivered.
		java.nio.file.Files.write(new java.io.File(oFun.cameraPath).toPath(), utf8("jpeg bytes")); // what the camera took
		shadowOf(w).receiveResult(photo.intent, Activity.RESULT_OK, null);
		// The photo is kept as attachment 1 under the key MapSaData:1, and the source then refers
		// to it as omap_atta1.jpg next to the earlier text.
		assertEquals("jpeg bytes", new String(EngineStore.<byte[]>get("MapSaData:1"), java.nio.charset.StandardCharsets.UTF_8));
		String source = w.editCode.getText().toString();
		assertTrue(source, source.contains("<img src=\"omap_atta1.jpg\"/>") && source.contains("depth 3 m"));
	}

	@Test
	public void marksChosenInMapObjSelReachMarkGenTrack() {
		main();
		for (int id = 5; id <= 6; id++) {
			putMark(id, id == 5 ? "Gate" : "Well");
			// Each mark's object item gets lpObjBuf equal to its own id and is written back under
			// ObjItem:<id>.
			VcObjItem item = EngineStore.get("ObjItem:" + id);
			item.lpObjBuf = id;
			EngineStore.put("ObjItem:" + id, item);
		}
		// Folder 1 is given marks 5 and 6 as its children, which is where the picker finds them.
		EngineStore.put("ObjChildren:1", new int[] { 5, 6 }); // in the favorites folder (the object tree stand-in of branch i29b)
		MarkGenTrackActivity m = open(MarkGenTrackActivity.class, null);
		click(m.bottomBar.leftButton);
		IntentForResult r = asked(m, MapObjSelActivity.class);
		MapObjSelActivity s = openStarted(MapObjSelActivity.class, r.intent);
		// The picker fills its list through queued UI tasks, so these are run before any row is
		// tapped.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		// Rows 1 and 2 are tapped, then confirmed; the track screen's list must then name both
		// marks.
		tapAt(s.listView, 1);
		tapAt(s.listView, 2);
		click(s.confirmButton);
		answer(m, r, s);
		String shown = rows(m.listView);
		assertTrue(shown, shown.contains("Gate") && shown.contains("Well"));
	}
}
