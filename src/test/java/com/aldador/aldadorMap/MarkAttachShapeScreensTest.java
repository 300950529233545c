/*
 * Tests screens that another screen starts for a result. Each test opens the caller, triggers the
 * launch, and checks the started Intent's class with asked. It then opens the started screen from
 * that Intent with openStarted, uses it, and passes its finishing result back with answer. Before
 * a screen opens, its data is put into EngineStore under keys such as "ObjItem:", "MapSign:",
 * "MapShape:" and "Points:", or saved through JNIOMapSrv. Files a user would pick are written into
 * the application's cache directory. Helpers such as open, click, type and result come unqualified
 * from the static import of ScreenTests.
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
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The mark, attachment, icon, fill and shape screens: each opened by its caller, used, and its result read back there. */
@RunWith(RobolectricTestRunner.class)
public class MarkAttachShapeScreensTest {

	// ---- helpers

	/** The screen a started for a result, which must be of class c. */
	static IntentForResult asked(Activity a, Class<?> c) {
		// getNextStartedActivityForResult takes the next pending start off the queue, so
		// successive calls return successive launches, and null means the click launched nothing
		// for a result.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("nothing started", r);
		// Only the component class is checked; callers check the extras themselves where they
		// matter.
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	/** Hands caller the result that screen finished with, for the Intent it started. */
	static void answer(Activity caller, IntentForResult asked, Activity screen) {
		// The screen must already have called finish, so the result code and Intent it set are
		// final when they are handed on.
		assertTrue(screen.isFinishing());
		// receiveResult routes to the caller's onActivityResult with the request code recorded
		// when asked.intent was started.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Idling runs whatever the result handler posted to the main looper, so the next assertion
		// sees the updated caller.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands caller an OK result with these extras (what a picker returns). */
	static void answer(Activity caller, IntentForResult asked, Bundle extras) {
		// The result code is always RESULT_OK, and the extras travel in a fresh Intent, so the
		// caller sees exactly the keys given, for example "strPath".
		shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A file of this name holding data, as a user picks one. */
	static String file(String name, byte[] data) throws Exception {
		// The file is overwritten if it already exists, so reusing a name within one test replaces
		// its data.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), data);
		return f.getAbsolutePath();
	}

	/** Saves a file as an attachment, as the app's photo and attachment screens do; its id. */
	static long attach(String name, byte[] data) throws Exception {
		long[] id = new long[1];
		// The path goes in as UTF-8 bytes and the new attachment id comes back through the
		// one-element array; the assertion requires a return of 0.
		assertEquals(0, JNIOCommon.NamedSaveMapSaBuf(utf8(file(name, data)), id, 1, 0));
		return id[0];
	}

	/** A mark of the favorites in the engine's tree (its handles are its id). */
	static VcMapSign putMark(int id, String name) {
		// The item and the sign share idObj and lpThis equal to id, so a lookup by object id or by
		// handle finds the same mark; idParent 1 hangs it under object 1, which a later test lists
		// in "ObjChildren:1".
		VcObjItem item = new VcObjItem();
		item.idObj = id;
		item.iType = 7;
		item.lpThis = id;
		item.idParent = 1;
		EngineStore.put("ObjItem:" + id, item);
		VcMapSign sign = new VcMapSign();
		sign.idObj = id;
		sign.lpThis = id;
		sign.strName = utf8(name);
		sign.mp = new VcMapPoint();
		sign.pic = new VcSignPic();
		sign.mse = new VcMapSignEvent();
		sign.ei = new VcMapSignExtInfo();
		sign.iOverlayIdx = 1;
		EngineStore.put("MapSign:" + id, sign);
		return sign;
	}

	/** A shape of the favorites with these points (its handles are its id). */
	static void putShape(int id, String name, double... latLng) {
		// The point count is latLng.length / 2, so the call putShape(41, "Arc", 30.0, 114.0, 30.5,
		// 114.25) gives nMtp 2, and an odd trailing value would be dropped.
		VcMapShape shape = ShapeAreaScreensTest.putShape(id, name, latLng.length / 2);
		// Setting pMtp to the id ties the shape to the "Points:" + id entry stored below.
		shape.pMtp = id;
		EngineStore.put("MapShape:" + id, shape);
		VcMapTrackPoint[] pts = new VcMapTrackPoint[shape.nMtp];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new VcMapTrackPoint();
			pts[i].mp = new VcMapPoint();
			pts[i].mp.lat = latLng[2 * i];
			// Values are read in pairs: point i takes latLng[2i] as lat and latLng[2i+1] as lng,
			// so pts[1] of the example above is 30.5, 114.25.
			pts[i].mp.lng = latLng[2 * i + 1];
		}
		EngineStore.put("Points:" + id, pts);
	}

	static byte[] png() {
		// A small 8 by 8 PNG stands in wherever a picture file or picture attachment is needed.
		return ShadowJNIOMapSrvFunc.plainPng(8, 8);
	}

	// ---- marks and attachments

	@Test
	public void signAttachSetAttachesAFileAndTheMarkShowsItsName() throws Exception {
		main();
		putMark(5, "Gate");
		// The mark must be stored before opening, because the screen looks up idObj 5 when it
		// starts.
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 5));
		click(a.attachEdit);
		IntentForResult r = asked(a, SignAttachSetActivity.class);
		SignAttachSetActivity s = openStarted(SignAttachSetActivity.class, r.intent);
		click(s, R.id.btn_titleRight);
		// The file picker is answered directly with the path of a file written to the cache, and
		// the attachment list then shows just its file name.
		answer(s, asked(s, FileSelectActivity.class), bundle("strPath", file("photo.jpg", png())));
		assertEquals("photo.jpg", s.items.get(0).text);
		click(s, R.id.btn_titleLeft);
		answer(a, r, s);
		// idleFor advances the clock by 200 ms so delayed posts also run before the attachment
		// field is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("photo.jpg", a.attachEdit.getText().toString());
	}

	@Test
	public void signAttachMgrGivesTheGpsEventTheSoundPicked() throws Exception {
		main();
		// A picture and a sound are both saved, yet the manager below lists one row, so only the
		// sound is offered for the GPS event.
		attach("photo.jpg", png());
		long beep = attach("beep.mp3", new byte[] { 1, 2, 3 });
		MarkEventSetActivity e = open(MarkEventSetActivity.class, bundle("oSerializable", new VcMapSignEvent(), "bShape", false));
		// The last row of the event list is the one that opens the attachment manager.
		clickRow(e.listView, e.items.size() - 1);
		IntentForResult r = asked(e, SignAttachMgrActivity.class);
		SignAttachMgrActivity m = openStarted(SignAttachMgrActivity.class, r.intent);
		assertEquals(1, m.items.size());
		clickRow(m.listView, 0);
		Bundle got = result(m);
		assertEquals(beep, got.getLong("idData"));
		// The path returned must hold the same bytes that were saved as the attachment.
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(got.getString("strPath")).toPath())));
		answer(e, r, m);
		click(e.toolbarHolder.right);
		VcMapSignEvent event = (VcMapSignEvent) result(e).getSerializable("oSerializable");
		// MAKEUINT64 joins the low and high halves the event keeps back into the 64-bit attachment
		// id.
		assertEquals(beep, JNIODef.MAKEUINT64(event.idSoundAlert, event.idAttaSoundAlertHigh));
	}

	@Test
	public void aSoundPickedFromTheAttachmentsTurnsOnTheGpsEventLoopRow() throws Exception {
		main();
		attach("beep.mp3", new byte[] { 1, 2, 3 });
		MarkEventSetActivity e = open(MarkEventSetActivity.class, bundle("oSerializable", new VcMapSignEvent(), "bShape", false));
		String loop = com.aldador.aldadorLib.StringRes.get("循环播放");
		// The loop row is located by its title rather than by position, and it stays disabled
		// until a sound has been chosen.
		assertFalse(row(e.listView, rowTitled(e.listView, loop)).isEnabled());
		clickRow(e.listView, e.items.size() - 1);
		IntentForResult r = asked(e, SignAttachMgrActivity.class);
		SignAttachMgrActivity m = openStarted(SignAttachMgrActivity.class, r.intent);
		clickRow(m.listView, 0);
		answer(e, r, m);
		assertTrue(row(e.listView, rowTitled(e.listView, loop)).isEnabled());
	}

	@Test
	public void signAttaIconMgrListsThePictureAttachmentsAndDeletesOne() throws Exception {
		long pin = attach("pin.png", png());
		attach("note.txt", utf8("text"));
		SetSignAdvAttrActivity a = open(SetSignAdvAttrActivity.class, null);
		// Row 2 of the advanced attributes opens the icon manager, and next gives the Intent it
		// started.
		clickRow(a.itemListView, 2);
		SignAttaIconMgrActivity m = openStarted(SignAttaIconMgrActivity.class, next(a));
		assertEquals(1, m.items.size());
		assertEquals("pin.png", m.items.get(0).text);
		// The row's bitmap comes from the PNG data, while the text attachment is left out of the
		// list.
		assertNotNull(m.items.get(0).bitmap);
		clickRow(m.listView, 0);
		// ok confirms the delete dialog; afterwards both the list and the stored attachment are
		// gone.
		ok();
		assertEquals(0, m.items.size());
		assertNull(JNIOMapSrv.DbGetMapSaInfo(pin));
	}

	@Test
	public void compassSetReturnsTheRotationAndTheMarkKeepsIt() {
		main();
		VcMapSign sign = putMark(6, "North");
		// Giving the mark a compass id makes its attachment row open the compass screen instead of
		// the attachment screens.
		sign.ei.idExt = JNIOMapSrv.SaveCompassPng(utf8("Rose"), new byte[] { 1, 2, 3 }, 0); // a compass mark, as the engine delivers it
		EngineStore.put("MapSign:6", sign);
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 6));
		click(a.attachEdit); // the attachment row of a compass mark
		IntentForResult r = asked(a, CompassSetActivity.class);
		CompassSetActivity c = openStarted(CompassSetActivity.class, r.intent);
		clickRow(c.listView, 0);
		clickRow(c.listView, 3);
		// The typed 30.5 goes into row 3; the assertions below read the mark back through
		// GetObjMapSign after the round trip.
		type("30.5");
		click(c, R.id.btn_titleRight);
		answer(a, r, c);
		VcMapSignExtInfo ei = JNIOMapSrv.GetObjMapSign(6, true).ei;
		assertEquals(30.5, ei.fMapRotateAngle, 1e-6);
		assertEquals(1, ei.bNoHotMapEvent);
	}

	// ---- icons

	@Test
	public void mapPicCustomSetAddsAnIconTheManagerLists() throws Exception {
		MapPicCustomMgrActivity m = open(MapPicCustomMgrActivity.class, null);
		m.addButton.performClick();
		IntentForResult r = asked(m, MapPicCustomSetActivity.class);
		MapPicCustomSetActivity s = openStarted(MapPicCustomSetActivity.class, r.intent);
		click(s, R.id.btn_titleRight);
		// Saving with no name shows this message and leaves the screen open.
		assertEquals("名称不能为空", message());
		clickRow(s.listView, 0);
		type("Flag");
		clickRow(s.listView, 1);
		// Row 1 opens the file picker, which is answered with an 8 by 8 PNG.
		answer(s, asked(s, FileSelectActivity.class), bundle("strPath", file("flag.png", png())));
		click(s, R.id.btn_titleRight);
		Bundle got = result(s);
		// An iOpType of 1 reports an added icon, and iSignIdx gives the id the manager's new row
		// carries.
		assertEquals(1, got.getInt("iOpType"));
		answer(m, r, s);
		assertEquals(1, m.items.size());
		assertEquals(got.getInt("iSignIdx"), m.items.get(0).id);
		assertTrue(m.items.get(0).text.contains("Flag"));
	}

	@Test
	public void mapPicNumReturnsTheNumberSizeAndOffset() {
		MapPicAttrActivity a = open(MapPicAttrActivity.class, bundle("oPicInfo", new VcSignPic()));
		// the number row's own button (MapPicAttrActivity.onItemAction, row 15) launches it so
		MapPicNumActivity.launch(a, 1001, a.signPic);
		IntentForResult r = asked(a, MapPicNumActivity.class);
		MapPicNumActivity n = openStarted(MapPicNumActivity.class, r.intent);
		clickRow(n.listView, 1);
		type("14");
		clickRow(n.listView, 2);
		type("-3");
		click(n, R.id.btn_titleRight);
		answer(a, r, n);
		// The right title button finishes the attribute screen with its edited picture, whose size
		// and offset come from the number screen.
		a.titleRightBtn.performClick();
		VcSignPic pic = (VcSignPic) result(a).getSerializable("oPicInfo");
		assertEquals(14, pic.iSignPicNumSize);
		assertEquals(-3, pic.iSignPicNumOffx);
	}

	// ---- fills and shapes

	@Test
	public void fillPatMgrListsThePatternsAndReturnsTheChosenOnes() {
		VcShapeFillInfo bricks = new VcShapeFillInfo();
		bricks.strName = utf8("Bricks");
		TreeMap<Integer, Object> pats = new TreeMap<>();
		pats.put(7, bricks);
		// The patterns are keyed by id, so "Bricks" is pattern 7.
		EngineStore.put("FillPattern", pats);
		VcMapShape shape = new VcMapShape();
		shape.iFillType = 2;
		FillPatSelectActivity a = open(FillPatSelectActivity.class, bundle("oMapShape", shape, "idGroup", 1));
		a.patternBar.rightButton.performClick();
		FillPatMgrActivity m = openStarted(FillPatMgrActivity.class, asked(a, FillPatMgrActivity.class).intent);
		assertEquals("Bricks", m.items.get(0).text);
		// as CompOsGroupSetActivity.pickImagePattern picks patterns to send
		FillPatMgrActivity sel = open(FillPatMgrActivity.class, bundle("iSltType", 2, "bCadPattern", false, "bCompany", true));
		clickRow(sel.listView, 0);
		click(sel, R.id.btn_titleRight);
		Bundle got = result(sel);
		// The chosen pattern ids come back as a list, here [7], and bCompany is passed through
		// unchanged.
		assertEquals(new ArrayList<>(Arrays.asList(7)), got.getIntegerArrayList("IntArrayListIdPat"));
		assertTrue(got.getBoolean("bCompany"));
		assertEquals("Bricks", new String(JNIOMapSrv.FindShapeFillPatternInfo(7).strName));
	}

	@Test
	public void colorGradientReturnsTheRotationToTheShapeAttributes() {
		VcMapShape shape = EngineStore.newEmpty(VcMapShape.class, 3);
		shape.iFillType = 1;
		shape.iLineWidth = 2;
		SetShapeAttrActivity a = open(SetShapeAttrActivity.class, bundle("oMapShape", shape, "idGroup", 1));
		click(a, R.id.imgbtn_fillColor);
		IntentForResult r = asked(a, ColorGradientActivity.class);
		ColorGradientActivity g = openStarted(ColorGradientActivity.class, r.intent);
		// Row 2 takes the rotation; after the round trip the shape's fill rotation is 45 and its
		// fill type is still 1.
		clickRow(g.listView, 2);
		type("45");
		click(g, R.id.btn_titleRight);
		answer(a, r, g);
		click(a, R.id.title_right);
		VcMapShape back = (VcMapShape) result(a).getSerializable("oMapShape");
		assertEquals(45.0, back.fFillRotate, 1e-9);
		assertEquals(1, back.iFillType);
	}

	@Test
	public void shapeAttrValueShowsTheSecondPointAndTheShapeSavesTheNewOne() {
		putShape(41, "Arc", 30.0, 114.0, 30.5, 114.25);
		MapShapeSetPadActivity a = open(MapShapeSetPadActivity.class, bundle("idObj", 41));
		click(a, R.id.btn_shapeAttrSet);
		IntentForResult r = asked(a, ShapeAttrValueActivity.class);
		ShapeAttrValueActivity v = openStarted(ShapeAttrValueActivity.class, r.intent);
		// The edit fields start from the shape's second point, pts[1], which putShape set to 30.5,
		// 114.25.
		assertEquals("30.5", v.latEdit.getText().toString());
		assertEquals("114.25", v.lngEdit.getText().toString());
		type(v, R.id.edit_angleStart, "10");
		type(v, R.id.edit_angleEnd, "80");
		// Only the latitude is changed, so the saved point keeps lng 114.25.
		type(v, R.id.edit_lat, "31");
		click(v, R.id.btn_titleRight);
		answer(a, r, v);
		assertEquals(10.0, a.angleStart, 1e-9);
		assertEquals(80.0, a.angleEnd, 1e-9);
		// btn_rOk writes the edited point back into "Points:41", which is why pts[1] is read from
		// the store.
		click(a, R.id.btn_rOk);
		VcMapTrackPoint[] pts = EngineStore.get("Points:41");
		assertEquals(31.0, pts[1].mp.lat, 1e-9);
		assertEquals(114.25, pts[1].mp.lng, 1e-9);
	}

	@Test
	public void shapeShowProjMgrSavesANewSchemeTheShapeCanChoose() {
		putShape(42, "Lake", 30.0, 114.0, 30.5, 114.25, 30.2, 114.5);
		MapShapeSetPadActivity a = open(MapShapeSetPadActivity.class, bundle("idObj", 42));
		click(a, R.id.btn_shape_show_prj_mgr);
		IntentForResult r = asked(a, ShapeShowProjMgrActivity.class);
		ShapeShowProjMgrActivity m = openStarted(ShapeShowProjMgrActivity.class, r.intent);
		// The right title button of the manager adds a new scheme through the set screen.
		click(m, R.id.btn_titleRight);
		IntentForResult add = asked(m, ShapeShowProjSetActivity.class);
		ShapeShowProjSetActivity s = openStarted(ShapeShowProjSetActivity.class, add.intent);
		type(s, R.id.edit_proj_name, "Red");
		click(s, R.id.title_right);
		answer(m, add, s);
		assertEquals("Red", m.items.get(0).text);
		click(m, R.id.btn_titleLeft);
		// Leaving with the left button reports bHasSave, and after the answer the pad's scheme
		// names include the new one.
		assertTrue(result(m).getBoolean("bHasSave"));
		answer(a, r, m);
		assertTrue(Arrays.asList(a.schemeNames).contains("Red"));
	}

	@Test
	public void designToolbarKeepsTheTrackDesignedAndOpensItAgain() {
		main();
		CustomInterfaceActivity c = open(CustomInterfaceActivity.class, null);
		// The row is found by its id 604, so reordering the list does not break the test.
		clickRow(c.listView, c.items.indexOf(ListItem.findById(c.items, 604)));
		DesignToolbarActivity t = openStarted(DesignToolbarActivity.class, next(c));
		click(t.trackButton);
		IntentForResult r = asked(t, DesignTrackSetActivity.class);
		DesignTrackSetActivity d = openStarted(DesignTrackSetActivity.class, r.intent);
		d.nameEdit.setText("Road");
		d.widthEdit.setText("3");
		click(d.saveButton);
		answer(t, r, d);
		ListItem row = t.items.get(t.items.size() - 1);
		assertTrue(row.text.contains("Road"));
		clickRow(t.listView, t.items.size() - 1);
		IntentForResult again = asked(t, DesignTrackSetActivity.class);
		// Reopening a saved design passes a positive iTagData, and the screen then loads the saved
		// name and width.
		assertTrue(again.intent.getIntExtra("iTagData", 0) > 0);
		DesignTrackSetActivity d2 = openStarted(DesignTrackSetActivity.class, again.intent);
		assertEquals("Road", d2.nameEdit.getText().toString());
		assertEquals("3", d2.widthEdit.getText().toString());
	}

	// ---- backup folder and font

	@Test
	public void bakPathSetKeepsTheFolderPicked() throws Exception {
		JNIOMapSrv.SetAutoBackupFavCfg(1);
		SelAutoBakFavActivity a = open(SelAutoBakFavActivity.class, null);
		// The loop stops at the row whose id is itemTypeBakPath; if no row had it, get would throw
		// IndexOutOfBoundsException.
		int row = 0;
		while (((SettingItem) a.items.get(row)).id != a.itemTypeBakPath) row++;
		clickRow(a.listView, row);
		BakPathSetActivity b = openStarted(BakPathSetActivity.class, next(a));
		clickRow(b.listView, 1);
		IntentForResult pick = asked(b, FileSelectActivity.class);
		// The picker is asked for folders rather than files.
		assertTrue(pick.intent.getBooleanExtra("bDirPatten", false));
		String dir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
		answer(b, pick, bundle("strPath", dir));
		byte[] got = new byte[1024];
		// The call returns 1 while a folder is set and fills the 1024-byte buffer with its path.
		assertEquals(1, JNIOMapSrv.GetAutoBackupFavDir(got));
		assertEquals(dir, StringUtil.fromBytes(got));
		assertEquals(dir, b.items.get(2).text);
		// Row 0 clears the folder, after which the same call returns 0.
		clickRow(b.listView, 0);
		assertEquals(0, JNIOMapSrv.GetAutoBackupFavDir(got));
	}

	@Test
	public void selFontFileGivesTheFontScreenTheFileItSaves() throws Exception {
		SetFontFileActivity f = open(SetFontFileActivity.class, null);
		File dir = new File(StorageUtil.getFontDir(f));
		// The font folder is created if it is missing; if mkdirs fails, the test stops here.
		assertTrue(dir.isDirectory() || dir.mkdirs());
		File font = new File(dir, "Song.ttf");
		Files.write(font.toPath(), new byte[] { 0, 1, 0, 0 });
		clickRow(f.listView, 1);
		// Row 3 opens the font file list, which shows the file written above.
		clickRow(f.listView, 3);
		IntentForResult r = asked(f, SelFontFileActivity.class);
		SelFontFileActivity s = openStarted(SelFontFileActivity.class, r.intent);
		assertEquals("Song.ttf", s.items.get(0).text);
		clickRow(s.listView, 0);
		answer(f, r, s);
		// Row 3 shows the file name, while saving stores the full path.
		assertEquals("Song.ttf", f.items.get(3).detail);
		click(f, R.id.btn_titleRight);
		assertEquals(font.getAbsolutePath(), JNIOMapSrv.GetOfontPath(true));
	}
}
