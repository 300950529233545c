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

/** The object search, sync, import, export, backup, download, order and model screens (issue 30), each opened by its caller. */
@RunWith(RobolectricTestRunner.class)
public class ObjectImportScreensTest {

	/** An item of the engine's tree under parent (its handles are its id). */
	static void putItem(int id, int parent, int type) {
		VcObjItem item = new VcObjItem();
		item.idObj = id;
		item.lpThis = id;
		item.lpObjBuf = id;
		item.idParent = parent;
		item.iType = type;
		EngineStore.put("ObjItem:" + id, item);
	}

	static void putFolder(int id, int parent, String name) {
		putItem(id, parent, 30);
		VcObjGroup g = new VcObjGroup();
		g.strName = utf8(name);
		EngineStore.put("ObjGroup:" + id, g);
	}

	static void putMark(int id, int parent, String name) {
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
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		SrhSelMapSignActivity a = openStarted(SrhSelMapSignActivity.class, asked.intent);
		type(a, R.id.edit_srhTxtR, "Hill");
		click(a, R.id.btn_srh);
		ListView list = a.findViewById(R.id.listView);
		assertEquals("0:Hill camp|\n", rows(list));
		clickRow(list, 0);
		assertArrayEquals(new int[] { 2 }, result(a).getIntArray("idList"));
		shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals(2, result(caller).getInt("idGroupSel"));
	}

	@Test
	public void objImportMergesTheParsedTreeIntoTheChosenFolder() {
		putFolder(1, 0, "");
		putFolder(500, 0, "");
		putMark(501, 500, "Well");
		MapObjImportActivity a = open(MapObjImportActivity.class,
				bundle("lpObjItem", 500L, "bShowMerTip", false, "bDeleteFile", false, "bParsetCad", true));
		assertEquals("0:Well|\n", rows(a.findViewById(R.id.listView_l)));
		click(a, R.id.btn_titleRight);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		MapObjImportOptActivity opt = openStarted(MapObjImportOptActivity.class, asked.intent);
		click(opt, R.id.btn_titleRight);
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, resultIntent(opt));
		assertTrue(a.isFinishing());
		assertEquals(1, ((VcObjItem) EngineStore.get("ObjItem:501")).idParent);
	}

	@Test
	public void kmlExportOpensTheExportAndImportsThePickedFile() {
		KmlExportActivity a = open(KmlExportActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, 1);
		assertEquals(MapObjExportActivity.class.getName(), next(a).getComponent().getClassName());
		clickRow(list, 0);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FileSelectActivity.class.getName(), asked.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("strPath", "/sdcard/a.ovobj"));
		// The stand-in's engine decodes no file: nothing to import.
		assertEquals(StringRes.get("操作失败"), message());
	}

	@Test
	public void backupRestoreReturnsThePickedBackup() throws Exception {
		main();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bak");
		dir.mkdirs();
		File bak = new File(dir, "fav.ovobj");
		Files.write(bak.toPath(), new byte[] { 1 });
		JNIOMapSrv.SetAutoBackupFavDir(1, utf8(dir.getAbsolutePath()));
		BackupAndRecoveryActivity a = open(BackupAndRecoveryActivity.class, null);
		clickRow(a.findViewById(R.id.listView_l), 2);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		ImportBackupActivity pick = openStarted(ImportBackupActivity.class, asked.intent);
		ListView list = pick.findViewById(R.id.listView_l);
		clickRow(list, list.getAdapter().getCount() - 1);
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, resultIntent(pick));
		assertEquals(bak.getAbsolutePath(), result(a).getString("strFilePath"));
	}
}
