/*
 * Drives the shape and area screens under Robolectric. Each test opens an activity with the extras
 * its caller would pass, then types into fields and clicks buttons through the shared ScreenTests
 * helpers. It then checks toasts, message dialogs, started intents, returned result bundles, or
 * the values left in EngineStore and read back through JNIOMapSrv. The local helpers choose,
 * result and next read state from Robolectric shadows, and points builds track point arrays from
 * lng/lat pairs. Tests that seed EngineStore or static fields such as SrhMapSignActivity.shapeAttr
 * do so before opening the screen, because the values asserted on first display come from that
 * state.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shapes and areas screens: each opened as its caller opens it, then used. */
@RunWith(RobolectricTestRunner.class)
public class ShapeAreaScreensTest {

	// ---- helpers ----

	/** Picks row i of the latest choice dialog. */
	static void choose(int i) {
		// getLatestAlertDialog returns the newest dialog shown, so the click must come right after
		// the button that opened the list.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("choice dialog", d);
		// Idling the main looper runs work the item click posted, so the label or visibility
		// checks that follow see the updated view.
		shadowOf(d).clickOnItem(i);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Asserts the screen finished with RESULT_OK and returns its extras. With no result intent or
	 * no extras it returns an empty Bundle, so getters yield defaults (0, false, null) instead of
	 * throwing a NullPointerException.
	 */
	static Bundle result(Activity a) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		Intent r = shadowOf(a).getResultIntent();
		return r == null || r.getExtras() == null ? new Bundle() : r.getExtras();
	}

	static Intent next(Activity a, Class<?> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so two next calls on
		// the same activity check two separate launches in order.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("a screen is started", i);
		// Compares full class names, so a launch of a same-named class in another package fails.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Builds one point per lng/lat pair: points(0,0, 0.001,0) gives two points, (0,0) and
	 * (0.001,0). An odd count drops the last value through integer division.
	 */
	static VcMapTrackPoint[] points(double... lngLat) {
		VcMapTrackPoint[] pts = new VcMapTrackPoint[lngLat.length / 2];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new VcMapTrackPoint();
			pts[i].mp = new VcMapPoint();
			pts[i].mp.lng = lngLat[2 * i];
			pts[i].mp.lat = lngLat[2 * i + 1];
		}
		return pts;
	}

	// ---- area range ----

	@Test
	public void areaScopeSetReturnsInwardRangeAndRefusesZero() {
		// bShape true makes the inward check box visible. A range of zero is refused with a toast
		// and the screen stays open.
		MapAreaScopeSetActivity a = open(MapAreaScopeSetActivity.class, bundle("bShape", true));
		assertEquals(View.VISIBLE, a.findViewById(R.id.check_inner).getVisibility());
		type(a, R.id.edit_scope, "0");
		click(a, R.id.btn_rOk);
		assertEquals("区域范围不能为0", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// Choosing row 1 switches the strategy button to the rounded label, and checking inward
		// resets it to the sharp label, which is why iStrategy comes back as 0.
		click(a, R.id.btn_strategy);
		choose(1);
		assertEquals("圆角", ((TextView) a.findViewById(R.id.btn_strategy)).getText().toString());
		((CheckBox) a.findViewById(R.id.check_inner)).setChecked(true);
		assertEquals("锐角", ((TextView) a.findViewById(R.id.btn_strategy)).getText().toString());
		type(a, R.id.edit_scope, "500");
		click(a, R.id.btn_rOk);
		Bundle r = result(a);
		// An inward range is returned negated: typed 500 with inward checked gives fScope -500.0.
		assertEquals(-500.0, r.getDouble("fScope"), 1e-9);
		assertEquals(0, r.getInt("iStrategy"));
	}

	// ---- shape menu ----

	@Test
	public void shapeAdvanceOpensDetailAndAreaGeneration() {
		// The advance menu passes its idObj and strObjName through unchanged to the detail screen,
		// and the area row opens the range screen with bShape set.
		MapShapeAdvanceActivity a = open(MapShapeAdvanceActivity.class, bundle("idObj", 21, "strObjName", "Field"));
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "详细信息"));
		Intent detail = next(a, MapShapeDetailActivity.class);
		assertEquals(21, detail.getIntExtra("idObj", 0));
		assertEquals("Field", detail.getStringExtra("strObjName"));
		clickRow(list, rowTitled(list, "生成下载区域"));
		assertTrue(next(a, MapAreaScopeSetActivity.class).getBooleanExtra("bShape", false));
	}

	@Test
	public void shapeDetailShowsCountsAndAreaAndCsvNeedsVip() {
		// pMtp is set to the same number as the Points key. The four points form a 0.001-degree
		// square at the origin, which the detail screen reports as four vertices, one region, 1.23
		// hectares and 18.46 mu.
		VcMapShape shape = putShape(21, "Field", 4);
		shape.pMtp = 21;
		EngineStore.put("MapShape:21", shape);
		EngineStore.put("Points:21", points(0, 0, 0.001, 0, 0.001, 0.001, 0, 0.001));
		MapShapeDetailActivity a = open(MapShapeDetailActivity.class, bundle("idObj", 21, "strObjName", "Field"));
		String shown = ((TextView) a.findViewById(R.id.textView_detailInfo)).getText().toString();
		assertTrue(shown, shown.contains("顶点个数: 4"));
		assertTrue(shown, shown.contains("区域个数: 1"));
		assertTrue(shown, shown.contains("公顷: 1.23"));
		assertTrue(shown, shown.contains("亩: 18.46"));
		// Without VIP, the CSV button shows a message instead of exporting.
		click(a, R.id.btn_out_put_csv);
		assertTrue(message().contains("只有VIP用户才支持输出CSV"));
	}

	// ---- shape tools ----

	@Test
	public void convShapeGenMarkSelectsShapesAndNeedsVipToGenerate() {
		// The left button asks the picker for objects of type 13 with multi-select and shape ids
		// on. Without VIP, the centre button only shows a message naming the feature.
		ConvShapeGenMarkActivity a = open(ConvShapeGenMarkActivity.class, null);
		click(a.bottomBar.leftButton);
		Intent sel = next(a, MapObjSelActivity.class);
		assertEquals(13, sel.getIntExtra("idObjType", 0));
		assertTrue(sel.getBooleanExtra("bSelMore", false));
		assertTrue(sel.getBooleanExtra("bGetShapeId", false));
		click(a.bottomBar.centerButton);
		assertTrue(message().contains("图形生成标签"));
	}

	@Test
	public void topologyDifferenceOffersSwapAndNeedsVip() {
		// The swap button stays hidden until row 2 of the calculation type is chosen. The group
		// field opens the group picker with iCompFav 2.
		ShapeTopologyActiviity a = open(ShapeTopologyActiviity.class, null);
		assertEquals(View.GONE, a.findViewById(R.id.btn_swap).getVisibility());
		click(a, R.id.btn_shape_cal_type);
		choose(2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_swap).getVisibility());
		click(a, R.id.btn_shape_cal);
		assertTrue(message().contains("图形组合"));
		click(a, R.id.edit_group);
		assertEquals(2, next(a, MapGroupSelActivity.class).getIntExtra("iCompFav", 0));
	}

	// ---- grids ----

	@Test
	public void customGridIsHandedToTheEngine() {
		// Resets the engine's grid setting first, so the values read back at the end come from
		// this screen.
		JNIOMapSrv.SetCustomGridSet(new VcCustomGridSet());
		SetCustomGridActivity a = open(SetCustomGridActivity.class, null);
		// A negative segment count shows a message and keeps the screen open. Valid values are
		// written to the engine, and the screen finishes without a checked result.
		type(a, R.id.edit_UnitCnt, "-1");
		click(a, R.id.btn_titleRight);
		assertEquals("网格段数不能小于0", message());
		assertFalse(a.isFinishing());
		type(a, R.id.edit_UnitCnt, "8");
		type(a, R.id.edit_UnitLen, "250");
		click(a, R.id.btn_titleRight);
		assertTrue(a.isFinishing());
		VcCustomGridSet got = JNIOMapSrv.GetCustomGridSet();
		assertEquals(8, got.nUnit);
		assertEquals(250.0, got.dUnitLen, 1e-9);
	}

	@Test
	public void topographicSheetsAreMadeForTheChosenScaleInTheView() {
		// Builds and sets up the main map activity before the sheet screen is opened.
		Robolectric.buildActivity(aldadorMapActivity.class).setup();
		MakeTgSegGridObjActivity a = open(MakeTgSegGridObjActivity.class, null);
		click(a, R.id.btn_type);
		choose(5);
		assertEquals("1:50000", ((TextView) a.findViewById(R.id.btn_type)).getText().toString());
		click(a, R.id.btn_titleRight);
		result(a);
		// The engine records the request as an array. Element 0 is the chosen scale, and elements
		// 1-2 and 3-4 are each checked only to be in non-decreasing order.
		double[] asked = EngineStore.get("TopographicSegGridObj");
		assertEquals(50000, asked[0], 0);
		assertTrue(asked[1] <= asked[2]);
		assertTrue(asked[3] <= asked[4]);
	}

	// ---- areas ----

	@Test
	public void areaScopeReturnsTheChosenRangeAndNodeCount() {
		MapAreaScopeActivity a = open(MapAreaScopeActivity.class, null);
		// The range row opens SingleCheckActivity. Answering with nSelect 2 sets the range to 500,
		// shown through AppContext.formatDistance, and the returned bundle carries fScope 500.0
		// and nPt 4095.
		click(a, R.id.linearLayout_scope);
		Intent pick = next(a, SingleCheckActivity.class);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("nSelect", 2));
		assertEquals(AppContext.formatDistance(500), ((TextView) a.findViewById(R.id.textView_scope)).getText().toString());
		click(a, R.id.btn_titleRight);
		Bundle r = result(a);
		assertEquals(500.0, r.getDouble("fScope"), 0);
		assertEquals(4095, r.getInt("nPt"));
	}

	@Test
	public void areaSetSavesNameAndShowFlagAndShowsThemAgain() {
		// Seeds area 2 in the engine with the name Farm, which the screen loads on open. After
		// saving, a second instance shows the new name and the cleared flag, so the save reached
		// the engine and not only the view.
		JNIOMapSrv.SetMapAreaInfo(2, "Farm".getBytes(), "".getBytes(), "".getBytes(), true, false, false, true);
		MapAreaSetActivity a = open(MapAreaSetActivity.class, bundle("index", 2));
		assertEquals("Farm", ((TextView) a.findViewById(R.id.edit_name)).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.check_showArea)).isChecked());
		type(a, R.id.edit_name, "Farm B");
		((CheckBox) a.findViewById(R.id.check_showArea)).setChecked(false);
		click(a, R.id.btn_finish);
		result(a);
		MapAreaSetActivity again = open(MapAreaSetActivity.class, bundle("index", 2));
		assertEquals("Farm B", ((TextView) again.findViewById(R.id.edit_name)).getText().toString());
		assertFalse(((CheckBox) again.findViewById(R.id.check_showArea)).isChecked());
	}

	// ---- shapes ----

	@Test
	public void simplifyRefusesOutOfRangeTargetAndHandsTheTargetToTheEngine() {
		// Only nMtp is set. A 40-point shape proposes 25, refuses 40 with a message giving the 4 -
		// 40 range, and accepts 12, which becomes the stored shape's point count.
		VcMapShape shape = new VcMapShape();
		shape.nMtp = 40;
		EngineStore.put("MapShape:21", shape);
		ShapeSimplityActivity a = open(ShapeSimplityActivity.class, bundle("idObj", 21));
		assertEquals("25", ((TextView) a.findViewById(R.id.edit_sim_pt)).getText().toString());
		type(a, R.id.edit_sim_pt, "40");
		click(a, R.id.btn_titleRight);
		assertTrue(message().contains("4 - 40"));
		assertFalse(a.isFinishing());
		type(a, R.id.edit_sim_pt, "12");
		click(a, R.id.btn_titleRight);
		result(a);
		assertEquals(12, JNIOMapSrv.GetObjMapShape(21, false, null, false).nMtp);
	}

	@Test
	public void simplifyTakesItsDefaultTargetForAShapeOf50Points() {
		// For 50 points the proposed target is also 25, which is accepted without typing.
		VcMapShape shape = new VcMapShape();
		shape.nMtp = 50;
		EngineStore.put("MapShape:22", shape);
		ShapeSimplityActivity a = open(ShapeSimplityActivity.class, bundle("idObj", 22));
		click(a, R.id.btn_titleRight);
		result(a);
		assertEquals(25, JNIOMapSrv.GetObjMapShape(22, false, null, false).nMtp);
	}

	@Test
	public void designShapeReturnsTheNamedShapeAndRefusesTooLongName() {
		DesignShapeSetActivity a = open(DesignShapeSetActivity.class, bundle("idGroup", 3, "iHotKeyValue", 5));
		// A 64-character name is refused and the screen stays open. A valid name and width are
		// then saved into the static DesignToolbarActivity.designShape, while idGroup and
		// iHotKeyValue are echoed back in the result.
		type(a, R.id.edit_name, "n".repeat(64));
		click(a, R.id.btn_rOk);
		assertFalse(a.isFinishing());
		type(a, R.id.edit_name, "Pond");
		type(a, R.id.edit_lineWidth, "3");
		click(a, R.id.btn_rOk);
		Bundle r = result(a);
		assertEquals(3, r.getInt("idGroup"));
		assertEquals(5, r.getInt("iHotKeyValue"));
		// trim removes any chars up to space, NUL included, left around the name in the byte
		// array.
		assertEquals("Pond", new String(DesignToolbarActivity.designShape.strName).trim());
		assertEquals(3, DesignToolbarActivity.designShape.iLineWidth);
	}

	@Test
	public void designShapeStaysOpenOnALineWidthAbove50() {
		DesignShapeSetActivity a = open(DesignShapeSetActivity.class, bundle("idGroup", 3, "iHotKeyValue", 5));
		type(a, R.id.edit_name, "Pond");
		type(a, R.id.edit_lineWidth, "60");
		click(a, R.id.btn_rOk);
		// The expected toast is built from the same format string with bounds 0 and 50, so the
		// test follows the string resource rather than a literal.
		assertEquals(StringRes.formatIndexed(StringRes.get("线条宽度为%1-%2像素"), 0, 50), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** A shape of the favorites (folder 1) in the engine's tree, as the engine holds it. */
	static VcMapShape putShape(int id, String name, int points) {
		VcMapShape shape = EngineStore.newEmpty(VcMapShape.class, 3);
		shape.strName = name.getBytes();
		shape.nMtp = points;
		shape.iOverlayIdx = 1;
		EngineStore.put("MapShape:" + id, shape);
		VcObjItem item = new VcObjItem();
		item.idObj = id;
		item.lpThis = id;
		item.idParent = 1;
		item.iType = 13;
		EngineStore.put("ObjItem:" + id, item);
		return shape;
	}

	@Test
	public void shapeSettingsSaveTheNameAndShowItAgain() {
		putShape(31, "Lake", 5);
		// The attribute button passes idGroup 1, the overlay index set by putShape. Saving writes
		// the name to the engine, and reopening the screen shows it.
		MapShapeSetPadActivity a = open(MapShapeSetPadActivity.class, bundle("idObj", 31));
		assertEquals("Lake", ((TextView) a.findViewById(R.id.edit_name)).getText().toString());
		click(a, R.id.btn_setShapeAttr);
		Intent attr = next(a, SetShapeAttrActivity.class);
		assertEquals(1, attr.getIntExtra("idGroup", 0));
		type(a, R.id.edit_name, "Lake 2");
		click(a, R.id.btn_rOk);
		assertEquals("Lake 2", new String(JNIOMapSrv.GetObjMapShape(31, false, null, false).strName));
		MapShapeSetPadActivity again = open(MapShapeSetPadActivity.class, bundle("idObj", 31));
		assertEquals("Lake 2", ((TextView) again.findViewById(R.id.edit_name)).getText().toString());
	}

	@Test
	public void shapeAttrReturnsTheLineWidthAndRefusesOver50() {
		VcMapShape shape = EngineStore.newEmpty(VcMapShape.class, 3);
		shape.iLineWidth = 2;
		// The shape is handed over as the oMapShape extra. A width of 51 is refused with a
		// message, and 6 comes back in the oMapShape result.
		SetShapeAttrActivity a = open(SetShapeAttrActivity.class, bundle("oMapShape", shape, "idGroup", 1));
		assertEquals("2", ((TextView) a.findViewById(R.id.edit_lineWidth)).getText().toString());
		type(a, R.id.edit_lineWidth, "51");
		click(a, R.id.title_right);
		assertEquals("线条宽度为0-50像素", message());
		assertFalse(a.isFinishing());
		type(a, R.id.edit_lineWidth, "6");
		click(a, R.id.title_right);
		assertEquals(6, ((VcMapShape) result(a).getSerializable("oMapShape")).iLineWidth);
	}

	@Test
	public void shapeShowSchemeNeedsANewNameAndReturnsTheScheme() {
		VcShapeShowProj red = new VcShapeShowProj();
		red.strName = "Red".getBytes();
		Bundle b = bundle("idGroup", 1, "bAdd", true);
		// The existing schemes are passed as a serialized array. The new name is checked first for
		// emptiness, then against those names, and only a distinct name returns the scheme with
		// bAdd echoed.
		com.aldador.aldadorLib.OvSerializableArray.putSerializableArray(b, "oShapeShowProjList", new VcShapeShowProj[] { red });
		ShapeShowProjSetActivity a = open(ShapeShowProjSetActivity.class, b);
		type(a, R.id.edit_lineWidth, "4");
		click(a, R.id.title_right);
		assertEquals("方案名称不能为空", message());
		type(a, R.id.edit_proj_name, "Red");
		click(a, R.id.title_right);
		assertEquals("已存在相同名称的方案", message());
		type(a, R.id.edit_proj_name, "Blue");
		click(a, R.id.title_right);
		Bundle r = result(a);
		VcShapeShowProj got = (VcShapeShowProj) r.getSerializable("oShapeShowProj");
		assertEquals("Blue", new String(got.strName).trim());
		assertEquals(4, got.iLineWidth);
		assertTrue(r.getBoolean("bAdd"));
	}

	@Test
	public void searchShapeAttrKeepsWidthAndItsUseFlag() {
		SrhShapeAttrActivity a = open(SrhShapeAttrActivity.class, null);
		((CheckBox) a.findViewById(R.id.check_lineWidth)).setChecked(true);
		type(a, R.id.edit_lineWidth, "-1");
		click(a, R.id.title_right);
		assertEquals("线条宽度为0-50像素", message());
		type(a, R.id.edit_lineWidth, "7");
		click(a, R.id.title_right);
		assertEquals(7, SrhMapSignActivity.shapeAttr.iLineWidth);
		assertEquals(1, SrhMapSignActivity.shapeAttr.bLineWidth);
	}

	@Test
	public void searchShapeAttrCopiesAShapeOfRandomFillColours() throws InterruptedException {
		// Resets the static search attribute and seeds folder 1 and shape 6 with fill type 4. The
		// test then picks the shape through MapObjSelActivity and answers the waiting request.
		SrhMapSignActivity.shapeAttr = new VcSrhShapeItemAttr();
		ObjectImportScreensTest.putFolder(1, 0, "");
		VcMapShape field = putShape(6, "Field", 0);
		field.iFillType = 4;
		EngineStore.put("MapShape:6", field);
		ObjectImportScreensTest.putItem(6, 1, 13);
		SrhShapeAttrActivity a = open(SrhShapeAttrActivity.class, new Bundle());
		click(a, R.id.btn_sel_shape);
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = MarkAttachShapeScreensTest.asked(a, MapObjSelActivity.class);
		MapObjSelActivity pick = openStarted(MapObjSelActivity.class, asked.intent);
		// The picker loads its rows asynchronously, so the test waits until two rows are present
		// before tapping.
		TrackScreensTest.waitFor(() -> pick.items.size() == 2);
		tapAt(pick.listView, EngineKeepsObjectsTest.rowNamed(pick.listView, "Field"));
		click(pick.confirmButton);
		MarkAttachShapeScreensTest.answer(a, asked, pick);
		click(a, R.id.title_right);
		assertEquals(4, SrhMapSignActivity.shapeAttr.iFillType);
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchShapeAttrFillPickerStartsFromTheFillColour() {
		// Answers the fill colour picker with 4 and the line colour picker with 1, then confirms
		// the fill button's dialog. The stored area colour must equal 0xFF00FF00.
		SrhMapSignActivity.shapeAttr = new VcSrhShapeItemAttr();
		SrhShapeAttrActivity a = open(SrhShapeAttrActivity.class, new Bundle());
		click(a, R.id.btn_fillColor);
		MarkAttachShapeScreensTest.answer(a, MarkAttachShapeScreensTest.asked(a, SingleColorCheckActivity.class), bundle("nSelect", 4));
		click(a, R.id.btn_lineColor);
		MarkAttachShapeScreensTest.answer(a, MarkAttachShapeScreensTest.asked(a, SingleColorCheckActivity.class), bundle("nSelect", 1));
		click(a, R.id.imgbtn_fillColor1);
		ok();
		assertEquals(0xFF00FF00, SrhMapSignActivity.shapeAttr.dwAreaClr);
	}

	@Test
	public void shapePointEditNeedsVipFromTheMenuAndSavesTheEditedLatitude() {
		VcMapShape shape = putShape(41, "Plot", 3);
		shape.pMtp = 41;
		EngineStore.put("MapShape:41", shape);
		EngineStore.put("Points:41", points(116.0, 39.0, 116.1, 39.0, 116.1, 39.1));
		MapShapeAdvanceActivity menu = open(MapShapeAdvanceActivity.class, bundle("idObj", 41, "strObjName", "Plot"));
		ListView list = menu.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "图形点编辑"));
		// Without VIP the menu row shows a message and starts no screen, so the point screen is
		// opened directly.
		assertTrue(message().contains("只有VIP用户才支持'图形点编辑'功能"));
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		MapShapePointActivity a = open(MapShapePointActivity.class, bundle("idObj", 41));
		ListView rows = a.findViewById(R.id.listView_l);
		// Editing the latitude row changes the first point's latitude. The saved array keeps three
		// points and that point's longitude.
		clickRow(rows, rowTitled(rows, "纬度"));
		type("39.05");
		click(a, R.id.btn_titleRight);
		assertEquals("保存成功", message());
		VcMapShape saved = JNIOMapSrv.GetObjMapShape(41, false, null, false);
		VcMapTrackPoint[] got = JNIOConvObj.MyGetLatLngPointArray(saved.pMtp, saved.nMtp);
		assertEquals(3, got.length);
		assertEquals(39.05, got[0].mp.lat, 1e-9);
		assertEquals(116.0, got[0].mp.lng, 1e-9);
	}

	@Test
	public void pointBatchEditRefusesOneFieldAndReturnsTheEditedPoint() {
		// Points are passed through the static sharedPoints, with iNmtp giving the count. As the
		// result shows, row 2 edits the second point here.
		PointBatchEditActivity2.sharedPoints = points(116.0, 39.0, 116.1, 39.1);
		PointBatchEditActivity2 a = open(PointBatchEditActivity2.class, bundle("bRealLl", false, "iNmtp", 2));
		ListView rows = a.findViewById(R.id.listView_l);
		clickRow(rows, 2);
		// A single value is refused with a format message. A lng,lat pair then replaces the second
		// point and leaves the first unchanged.
		type("116.5");
		assertEquals("输入的数据格式有误", message());
		clickRow(rows, 2);
		type("116.25,39.75");
		click(a, R.id.btn_titleRight);
		Bundle r = result(a);
		VcMapTrackPoint[] got = (VcMapTrackPoint[]) r.getSerializable("oTrackPoints");
		assertEquals(2, r.getInt("iNmtp"));
		assertEquals(116.25, got[1].mp.lng, 1e-9);
		assertEquals(39.75, got[1].mp.lat, 1e-9);
		assertEquals(116.0, got[0].mp.lng, 1e-9);
	}

	@Test
	public void pointBatchEditKeepsThePointWhoseAltitudeIsRefused() {
		VcMapTrackPoint[] pts = points(116.0, 39.0, 116.1, 39.1);
		pts[0].iAltitude = 100;
		PointBatchEditActivity2.sharedPoints = pts;
		PointBatchEditActivity2 a = open(PointBatchEditActivity2.class, bundle("bRealLl", false, "iNmtp", 2));
		clickRow(a.findViewById(R.id.listView_l), 2);
		// An altitude of 31000 is outside -11000 to 30000, so the whole entry is refused and the
		// second point keeps 116.1, 39.1.
		type("116.5,39.5,31000");
		assertEquals("海拔范围必须在(-11000 - 30000)之间", message());
		click(a, R.id.btn_titleRight);
		VcMapTrackPoint[] got = (VcMapTrackPoint[]) result(a).getSerializable("oTrackPoints");
		assertEquals(116.1, got[1].mp.lng, 1e-9);
		assertEquals(39.1, got[1].mp.lat, 1e-9);
	}
}
