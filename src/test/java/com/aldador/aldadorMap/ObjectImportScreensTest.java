/*
 * Builds small object trees in EngineStore and ShadowJNIOMapSrv, then drives the object search,
 * import, export, backup and attribute search screens through the chains of activities that use
 * them. A parent screen starts a child for result; the test builds the child from the recorded
 * intent with openStarted, acts on it, and hands its result back with receiveResult, as the system
 * would. Assertions then read list rows, result bundles or the engine store to see what the chain
 * produced.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The object search, sync, import, export, backup, download, order and model screens, each opened by its caller. */
@RunWith(RobolectricTestRunner.class)
public class ObjectImportScreensTest {

	/** An item of the engine's tree under parent (its handles are its id). */
	static void putItem(int id, int parent, int type) {
		// One id fills idObj, lpThis and lpObjBuf, so lookups by id or by handle find the same
		// item; it is stored under ObjItem:id and also linked as a child of parent in the shadow
		// service.
		VcObjItem item = new VcObjItem();
		item.idObj = id;
		item.lpThis = id;
		item.lpObjBuf = id;
		item.idParent = parent;
		item.iType = type;
		EngineStore.put("ObjItem:" + id, item);
		ShadowJNIOMapSrv.putInFolder(id, parent);
	}

	static void putFolder(int id, int parent, String name) {
		// A folder is a type 30 item with a VcObjGroup under ObjGroup:id holding the UTF-8 name;
		// the tests give the root folder an empty name.
		putItem(id, parent, 30);
		VcObjGroup g = new VcObjGroup();
		g.strName = utf8(name);
		EngineStore.put("ObjGroup:" + id, g);
	}

	static void putMark(int id, int parent, String name) {
		// A mark is a type 7 item with a VcMapSign under MapSign:id.
		putItem(id, parent, 7);
		VcMapSign sign = new VcMapSign();
		sign.idObj = id;
		sign.strName = utf8(name);
		EngineStore.put("MapSign:" + id, sign);
	}

	@Test
	public void srhSelFindsTheFolderAndGroupSelReturnsIt() {
		putFolder(1, 0, "");
		putFolder(2, 1, "Hill camp");
		putMark(3, 2, "Hill top");
		putFolder(4, 1, "River");
		MapGroupSelActivity caller = open(MapGroupSelActivity.class, bundle("idGroupSel", 0));
		// The search button asks for VIP, which the stand-in refuses: started as it starts it.
		caller.startActivityForResult(new Intent(caller, SrhSelMapSignActivity.class)
				.putExtras(bundle("bSingle", true, "iObjType", 30, "iCompFav", 0, "bShrGroup", false)), 21115);
		// The recorded request carries the extras the search screen is built from.
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		SrhSelMapSignActivity a = openStarted(SrhSelMapSignActivity.class, asked.intent);
		type(a, R.id.edit_srhTxtR, "Hill");
		click(a, R.id.btn_srh);
		ListView list = a.findViewById(R.id.listView);
		// Only the folder is listed: the search asks for type 30 objects, so the mark Hill top is
		// left out though its name matches, and River lacks the keyword.
		assertEquals("0:Hill camp|\n", rows(list));
		clickRow(list, 0);
		// In single-select mode, clicking the one row returns idList holding only folder id 2.
		assertArrayEquals(new int[] { 2 }, result(a).getIntArray("idList"));
		shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		// Handing that result back makes the group selector return idGroupSel 2.
		assertEquals(2, result(caller).getInt("idGroupSel"));
	}

	@Test
	public void objImportMergesTheParsedTreeIntoTheChosenFolder() {
		putFolder(1, 0, "");
		// The parsed tree is a group item, as its callers make it: its objects are in its item 0.
		long parsed = JNIOmShare.NewGroupItem(0);
		putMark(501, JNIOMapSrv.GetObjItemObjItem(parsed, 0).idObj, "Well");
		MapObjImportActivity a = open(MapObjImportActivity.class,
				bundle("lpObjItem", parsed, "bShowMerTip", false, "bDeleteFile", false, "bParsetCad", true));
		assertEquals("0:Well|\n", rows(a.findViewById(R.id.listView_l)));
		click(a, R.id.btn_titleRight);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		MapObjImportOptActivity opt = openStarted(MapObjImportOptActivity.class, asked.intent);
		// The options screen is confirmed with its defaults, and its result intent is passed back
		// to the import screen.
		click(opt, R.id.btn_titleRight);
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, resultIntent(opt));
		assertTrue(a.isFinishing());
		// The import moves the mark under root folder 1 and the import screen finishes.
		assertEquals(1, ((VcObjItem) EngineStore.get("ObjItem:501")).idParent);
	}

	@Test
	public void kmlExportOpensTheExportAndImportsThePickedFile() {
		KmlExportActivity a = open(KmlExportActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		// Row 1 starts the export screen directly; row 0 starts a file picker for result.
		clickRow(list, 1);
		assertEquals(MapObjExportActivity.class.getName(), next(a).getComponent().getClassName());
		clickRow(list, 0);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FileSelectActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The picker result carries only strPath, naming a file that does not exist.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("strPath", "/sdcard/a.ovobj"));
		// The stand-in's engine decodes no file: nothing to import.
		assertEquals(StringRes.get("操作失败"), message());
	}

	@Test
	public void backupRestoreReturnsThePickedBackup() throws Exception {
		main();
		// A one-byte file in a cache subdirectory registered as the auto backup favourites
		// directory, so the backup picker can list it.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bak");
		dir.mkdirs();
		File bak = new File(dir, "fav.ovobj");
		Files.write(bak.toPath(), new byte[] { 1 });
		JNIOMapSrv.SetAutoBackupFavDir(1, utf8(dir.getAbsolutePath()));
		BackupAndRecoveryActivity a = open(BackupAndRecoveryActivity.class, null);
		// Row 2 of the backup screen opens the backup picker for result.
		clickRow(a.findViewById(R.id.listView_l), 2);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		ImportBackupActivity pick = openStarted(ImportBackupActivity.class, asked.intent);
		ListView list = pick.findViewById(R.id.listView_l);
		// The picker's last row is clicked, and the returned strFilePath must be the test file's
		// path.
		clickRow(list, list.getAdapter().getCount() - 1);
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, resultIntent(pick));
		assertEquals(bak.getAbsolutePath(), result(a).getString("strFilePath"));
	}

	static void putTrack(int id, int parent, String name, int width) {
		putItem(id, parent, 8);
		// A track is a type 8 item; only the name and the line width iLineWidth of its record are
		// set.
		VcMapTrack t = EngineStore.newEmpty(VcMapTrack.class, 3);
		t.strName = utf8(name);
		t.mtd.iLineWidth = width;
		EngineStore.put("MapTrack:" + id, t);
	}

	@Test
	public void srhMapSignMatchesTheTrackWidthSetInTrackAttr() {
		putFolder(1, 0, "");
		putTrack(2, 1, "Trail A", 3);
		putTrack(3, 1, "Trail B", 5);
		putMark(4, 1, "Trail head");
		putMark(5, 1, "Lake");
		SrhMapSignActivity a = open(SrhMapSignActivity.class,
				bundle("idParent", 1, "idGroupSel", 1, "iFavType", 1, "bCompany", false));
		click(a, R.id.btn_trackAttr);
		SrhTrackAttrActivity attr = openStarted(SrhTrackAttrActivity.class, next(a));
		((android.widget.CheckBox) attr.findViewById(R.id.check_lineWidth)).setChecked(true);
		// The line width filter is enabled and set to 5, then confirmed on the attribute screen.
		type(attr, R.id.edit_lineWidth, "5");
		click(attr, R.id.title_right);
		type(a, R.id.edit_srhTxtR, "Trail");
		click(a, R.id.btn_srh);
		ListView list = a.findViewById(R.id.listView);
		// The search for Trail lists two rows: Trail A is dropped by its width 3, Trail B is kept,
		// the mark Trail head is kept though it has no track width, and Lake lacks the keyword.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(rows(list).startsWith("0:Trail B|"));
		assertTrue(rows(list).contains("1:Trail head|"));
		// Row 0 is Trail B, a track, so its edit button opens the track settings screen.
		click(row(list, 0).findViewById(R.id.btn_edit));
		assertEquals(MapTrackSetPadActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void srhMapSignFromAShapeListsOnlyTheMarksInIt() {
		putFolder(1, 0, "");
		ShapeAreaScreensTest.putShape(6, "Field", 0);
		VcMapTrackPoint[] square = new VcMapTrackPoint[4];
		// i/2 and (i+1)/2%2 give the corners (0,0), (0,1), (1,1), (1,0) for i from 0 to 3, a unit
		// square traced in order.
		for (int i = 0; i < 4; i++) {
			square[i] = new VcMapTrackPoint();
			square[i].mp = new VcMapPoint();
			square[i].mp.lat = i / 2;
			square[i].mp.lng = (i + 1) / 2 % 2;
		}
		JNIOMapSrv.SetObjMapShapePointExt3(6, square, 4, false, false, true);
		putMark(7, 1, "Well");
		// Well's coordinates 0.5,0.5 lie inside the square; Barn has 2 as its first coordinate,
		// outside the range 0 to 1.
		JNIOMapSrv.SetObjMapSignLl(7, 0.5, 0.5, 0);
		putMark(8, 1, "Barn");
		JNIOMapSrv.SetObjMapSignLl(8, 2, 0.5, 0);
		MapShapeSetPadActivity shapeSet = open(MapShapeSetPadActivity.class, bundle("idObj", 6));
		click(shapeSet, R.id.btn_srhObj);
		SrhMapSignActivity a = openStarted(SrhMapSignActivity.class, next(shapeSet));
		// The search runs with no keyword, so only the shape's area limits the result, leaving
		// Well alone.
		click(a, R.id.btn_srh);
		ListView list = a.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rows(list).startsWith("0:Well|"));
	}
}
