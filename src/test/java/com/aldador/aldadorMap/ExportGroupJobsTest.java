package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.ScreenTests.bundle;
import static com.aldador.aldadorMap.ScreenTests.click;
import static com.aldador.aldadorMap.ScreenTests.clickRow;
import static com.aldador.aldadorMap.ScreenTests.dialog;
import static com.aldador.aldadorMap.ScreenTests.message;
import static com.aldador.aldadorMap.ScreenTests.next;
import static com.aldador.aldadorMap.ScreenTests.ok;
import static com.aldador.aldadorMap.ScreenTests.open;
import static com.aldador.aldadorMap.ScreenTests.openStarted;
import static com.aldador.aldadorMap.ScreenTests.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.aldador.aldadorLib.StringRes;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** Exporting chosen objects from 导入/导出: the engine's group item of the picked objects, the export screens' queries on it and the file written. */
@RunWith(RobolectricTestRunner.class)
public class ExportGroupJobsTest {

	/** Signed in, two marks and a track in the favourites, object manager → 导入导出 → 导出, the objects named picked: the export options screen of the list's OK. */
	static MapObjExportOptNewActivity exportOptionsOf(String first, String second) throws InterruptedException {
		ServerRepliesTest.logInAsAlice();
		AccountPaymentScreensTest.signIn(100001L, "alice"); // the account the server delivered
		ObjectImportScreensTest.putFolder(1, 0, "");
		ObjectImportScreensTest.putMark(11, 1, "Gate");
		ObjectImportScreensTest.putMark(12, 1, "Pier");
		ObjectImportScreensTest.putTrack(13, 1, "Trail", 3);
		ObjItemMgrPadActivity mgr = open(ObjItemMgrPadActivity.class, bundle("idObj", 0));
		click(mgr, R.id.btn_titleRight);
		EngineKeepsObjectsTest.pickItem(StringRes.get("导入导出"));
		KmlExportActivity kml = openStarted(KmlExportActivity.class, next(mgr));
		clickRow(kml.findViewById(R.id.listView_l), 1);
		MapObjExportActivity exp = openStarted(MapObjExportActivity.class, next(kml));
		IntentForResult asked = MarkAttachShapeScreensTest.asked(exp, MapObjSelActivity.class);
		MapObjSelActivity pick = openStarted(MapObjSelActivity.class, asked.intent);
		TrackScreensTest.waitFor(() -> pick.items.size() == 4);
		tapAt(pick.listView, EngineKeepsObjectsTest.rowNamed(pick.listView, first));
		tapAt(pick.listView, EngineKeepsObjectsTest.rowNamed(pick.listView, second));
		click(pick.confirmButton);
		MarkAttachShapeScreensTest.answer(exp, asked, pick);
		assertEquals(first + "|" + second + "|", EngineKeepsObjectsTest.names(exp.listView));
		click(exp.rightButton);
		return openStarted(MapObjExportOptNewActivity.class, next(exp));
	}

	/** Picks the file type at that place of MapObjExportOptNewActivity.exportFormatTypes and saves. */
	static void saveAs(MapObjExportOptNewActivity opt, int fileType) {
		click(opt.fileTypeBtn);
		int i = 0;
		while (MapObjExportOptNewActivity.exportFormatTypes[i] != fileType) i++;
		shadowOf(dialog()).clickOnItem(i);
		ShadowLooper.idleMainLooper();
		click(opt.saveBtn);
	}

	@Test
	public void twoPickedMarksExportedAsKmlEndInTheFileNamedAfterTheFirst() throws Exception {
		MapObjExportOptNewActivity opt = exportOptionsOf("Gate", "Pier");
		// the KML that this screen offers, free: ovkml (the multi-file export names its files .ovkml too)
		saveAs(opt, LengthUnitIds.FILE_TYPE_OVKML);
		ok(); // the file name the screen suggests: the first object's
		File f = new File(oFun.getExportPathName("Gate.ovkml"));
		assertEquals(Arrays.asList("7\tGate", "7\tPier"), Files.readAllLines(f.toPath()));
		assertEquals(StrUtil.formatArgs(StrUtil.tr("导出%1成功"), StrUtil.formatArgs(StrUtil.tr("%1格式"), "ovkml")), message());
	}

	@Test
	public void aMarkAndATrackAsDjiKmzAskForVipThenWarnThatTheMarkIsIgnored() throws Exception {
		MapObjExportOptNewActivity opt = exportOptionsOf("Gate", "Trail");
		// The DJI format (tracks only) is not among the free ones: startExport asks for VIP before it counts tracks or checks the types.
		saveAs(opt, LengthUnitIds.FILE_TYPE_DJI_KMZ);
		assertEquals(StrUtil.formatArgs(StrUtil.tr("只有VIP用户才支持%1"), StrUtil.formatArgs(StrUtil.tr("导出%1文件"), "kmz")), message());
		ShadowJNIOMapSrv.setVipLevel(1); // the account's VIP status, as the server holds it
		click(opt.saveBtn);
		ok(); // the file name the screen suggests: the first object's
		String dji = StrUtil.formatArgs(StrUtil.tr("%1格式(%2)"), "kmz", StrUtil.tr("大疆无人机航点飞行专用"));
		assertEquals(StrUtil.formatArgs(StrUtil.tr("%1文件只支持导出[%2]对象, 此次导出[%3]对象将被忽略"), dji, TimeUtil.getObjTypeName(8), TimeUtil.getObjTypeName(7))
				+ "\n" + StrUtil.tr("确定要继续吗？"), message());
		ok(); // go on: the writer makes the file at the path the screen built
		assertTrue(new File(oFun.getExportPathName("Gate.kmz")).exists());
		assertEquals(StrUtil.formatArgs(StrUtil.tr("导出%1成功"), dji), message());
	}
}
