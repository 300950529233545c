/*
 * Opens each coordinate, projection, CAD and 3D model screen with the extras its caller would
 * pass, types into or clicks its views, then checks the message shown for bad input, the result
 * Bundle, the started Intent or the state handed to the engine. Where a screen starts a chooser or
 * an editor, the answer is usually fed back with shadowOf(a).receiveResult rather than by running
 * that screen; in a few tests the started screen is opened with openStarted and its result handed
 * back. The local click wraps performClick with checks and a main looper idle, and choose answers
 * a SingleCheckActivity chooser by option text. Some tests build aldadorMapActivity before the
 * screen under test.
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Coordinates, projections and CAD screens: each opened as its caller opens it, then used. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateCadScreensTest {

	// ---- helpers ----

	static void click(Activity a, int id) {
		// findViewById gives null when the id is not in this screen's layout; the message names
		// the resource entry so a failure says which view was missing.
		View v = a.findViewById(id);
		assertNotNull(a.getResources().getResourceEntryName(id), v);
		// performClick returns false when the view has no click listener, so a view that ignores
		// taps fails here.
		assertTrue(v.performClick());
		// Runs work posted to the main thread, such as dialogs, toasts and results, before the
		// test looks at them.
		ShadowLooper.idleMainLooper();
	}

	// ---- CAD ----

	@Test
	public void cadOffsetReturnsDistanceDirectionAndCorner() {
		Bundle b = new Bundle();
		b.putInt("idObj", 7);
		SetCadOffsetActivity a = open(SetCadOffsetActivity.class, b);
		type(a, R.id.edit_pos, "0");
		click(a, R.id.btn_titleRight);
		// An offset of 0 is refused and the screen stays open.
		assertTrue(message().contains("偏移量必须大于0"));
		assertFalse(a.isFinishing());

		click(a, R.id.btn_dir_flag_type);
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the direction dialog comes back as iVaue_data1 = 1 below.
		shadowOf(pick).clickOnItem(1);
		type(a, R.id.edit_pos, "25.5");
		click(a, R.id.btn_titleRight);
		Bundle r = result(a);
		assertEquals(25.5, r.getDouble("dMiter"), 1e-9);
		assertEquals(1, r.getInt("iVaue_data1"));
		assertEquals(0, r.getInt("iVaue_data2"));
	}

	@Test
	public void cadToolFavDeleteWithNothingCheckedWarns() {
		CadToolFavActivity a = open(CadToolFavActivity.class, null);
		// The right tool button makes the left one visible; pressing that with no row checked
		// gives the toast.
		click(a, R.id.btn_toolRight);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_toolLeft).getVisibility());
		click(a, R.id.btn_toolLeft);
		assertEquals("您没有选择任何对象", ShadowToast.getTextOfLatestToast());
	}

	// ---- projections ----

	@Test
	public void prjDetailsOpensWktScreenWithTheSystemName() {
		Bundle b = new Bundle();
		b.putString("mProjSysName", "CGCS2000 / 3-degree GK CM 117E");
		PrjDetailsActivity a = open(PrjDetailsActivity.class, b);
		SlipButton slip = a.findViewById(ResourceIds.slipButton_hideEmpty);
		// Turning the slip button off clears useParam.
		slip.performClick();
		assertFalse(a.useParam);
		click(a, ResourceIds.btn_showWkt);
		// Takes the intent that the WKT button started; the system name is passed on unchanged.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PrjShowWktActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("CGCS2000 / 3-degree GK CM 117E", next.getStringExtra("mProjSysName"));
	}

	@Test
	public void prjShowWktCopiesTheWkt() {
		Bundle b = new Bundle();
		b.putString("mProjSysName", "WGS 84");
		b.putString("mProjWkt", "GEOGCS[\"WGS 84\"]");
		PrjShowWktActivity a = open(PrjShowWktActivity.class, b);
		assertEquals("GEOGCS[\"WGS 84\"]", ((TextView) a.findViewById(ResourceIds.wktEditId)).getText().toString());
		// Copy puts the shown WKT on the clipboard and toasts.
		click(a, ResourceIds.copyButtonId);
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GEOGCS[\"WGS 84\"]", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制完成", ShadowToast.getTextOfLatestToast());
	}

	// ---- 3D models ----

	@Test
	public void collisionSettingsAreHandedToTheEngine() {
		Set3dCollisionActivity a = open(Set3dCollisionActivity.class, null);
		((CheckBox) a.findViewById(R.id.check_collision)).setChecked(true);
		type(a, R.id.edit_gravity_value, "9.8");
		// A box x size of 0 is refused: the screen stays open and nothing reaches the engine, so
		// GetModelCollisionInfo stays null.
		type(a, R.id.edit_box_size_x, "0");
		type(a, R.id.edit_box_size_y, "1");
		type(a, R.id.edit_box_size_z, "1.8");
		type(a, R.id.edit_auto_up_height, "0.3");
		click(a, R.id.btn_titleRight);
		assertFalse(a.isFinishing());
		assertEquals(null, JNIOm3d.GetModelCollisionInfo());

		// With x at 0.5 the settings are accepted, handed to the engine and the screen closes.
		type(a, R.id.edit_box_size_x, "0.5");
		click(a, R.id.btn_titleRight);
		assertTrue(a.isFinishing());
		VcModelCollisionInfo got = JNIOm3d.GetModelCollisionInfo();
		assertTrue(got.bCollisionCheck);
		assertEquals(9.8, got.dGravityValue, 1e-6);
		assertEquals(0.5, got.rvCheckBoxSize.x, 1e-6);
		assertEquals(1.8, got.rvCheckBoxSize.z, 1e-6);
		assertEquals(0.3, got.dSkipCollisionHeight, 1e-6);
		// The message prints the box size with two decimals: 0.5, 1 and 1.8 give "0.50 * 1.00 *
		// 1.80".
		assertTrue(message().contains("0.50 * 1.00 * 1.80"));
	}

	@Test
	public void modelDetailReturnsTheModelData() {
		VcMapModelData data = new VcMapModelData();
		// dnRoot 42 goes in through the extras and comes back unchanged in the result.
		data.dnRoot = 42;
		Bundle b = new Bundle();
		b.putSerializable(Set3dModelActivity.KEY_MODEL_DATA, data);
		b.putString(Set3dModelActivity.KEY_MODEL_PATH, "/sdcard/model.dae");
		Set3dModelDetailActivity a = open(Set3dModelDetailActivity.class, b);
		click(a, R.id.btn_titleRight);
		VcMapModelData back = (VcMapModelData) result(a).getSerializable(Set3dModelActivity.KEY_MODEL_DATA);
		assertEquals(42, back.dnRoot);
	}

	@Test
	public void modelNodeOpensTheCommentTemplatePicker() {
		Bundle b = new Bundle();
		b.putDouble(Set3dModelDetailActivity.KEY_MIN_DIST, 12.5);
		b.putDouble(Set3dModelDetailActivity.KEY_MAX_DIST, 80);
		b.putString(Set3dModelDetailActivity.KEY_COMMENT, "door");
		b.putInt(Set3dModelDetailActivity.KEY_NODE_INDEX, 3);
		Set3dModelNodeActivity a = open(Set3dModelNodeActivity.class, b);
		// The minimum distance is shown with six decimals: 12.5 shows as "12.500000".
		assertEquals("12.500000", ((EditText) a.findViewById(R.id.edit_dFrom)).getText().toString());
		assertEquals("door", ((EditText) a.findViewById(R.id.edit_comment)).getText().toString());
		click(a, R.id.img_commentTemp);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentTempMgrActivity.class.getName(), next.getComponent().getClassName());
		// The comment template picker is started with iSelectTemp 1.
		assertEquals(1, next.getIntExtra("iSelectTemp", 0));
	}

	static VcDaeFloat4 rgba(float r, float g, float b, float a) {
		VcDaeFloat4 f = new VcDaeFloat4();
		f.r = r; f.g = g; f.b = b; f.a = a;
		return f;
	}

	/** The material screen as the model detail screen opens it, for a material of that diffuse colour and shininess. */
	static Set3dModelMaterialActivity material(VcDaeFloat4 diffuse, float shininess) {
		VcDaeMaterial m = new VcDaeMaterial();
		m.f4Diffuse = diffuse;
		// Ambient and specular are fixed, so only the diffuse colour and shininess change between
		// tests.
		m.f4Ambient = rgba(0.2f, 0.2f, 0.2f, 1);
		m.f4Specular = rgba(1, 1, 1, 1);
		m.fShininess = shininess;
		Bundle b = new Bundle();
		b.putSerializable(Set3dModelDetailActivity.KEY_DAE_MATERIAL, m);
		b.putSerializable(Set3dModelActivity.KEY_MODEL_DATA, new VcMapModelData());
		return open(Set3dModelMaterialActivity.class, b);
	}

	@Test
	public void modelMaterialChecksAndReturnsTheMaterial() {
		Set3dModelMaterialActivity a = material(rgba(1, 0, 0, 1), 10);
		// An opaque diffuse colour (alpha 1) shows as transparency 0.
		assertEquals("0.000000", ((EditText) a.findViewById(R.id.editText_transparency)).getText().toString());
		type(a, R.id.editText_transparency, "2");
		click(a, R.id.btn_ok);
		// A transparency of 2 is outside [0, 1] and is refused.
		assertTrue(message().contains("透射率必须在[0-1]之间"));
		type(a, R.id.editText_transparency, "0.25");
		type(a, R.id.editText_shininess, "20");
		click(a, R.id.btn_ok);
		VcDaeMaterial back = (VcDaeMaterial) result(a).getSerializable(Set3dModelDetailActivity.KEY_DAE_MATERIAL);
		// Transparency 0.25 is stored as diffuse alpha 1 - 0.25 = 0.75, while the red channel
		// stays 1.
		assertEquals(0.75f, back.f4Diffuse.a, 1e-6);
		assertEquals(20f, back.fShininess, 1e-6);
		assertEquals(1f, back.f4Diffuse.r, 1e-6);
	}

	@Test
	public void modelMaterialKeepsTheAmbientColourPicked() {
		Set3dModelMaterialActivity a = material(rgba(1, 1, 1, 1), 0);
		click(a, R.id.imgbtn_ambient);
		// find gives the first SeekBar in the colour dialog; its siblings at 2 and 3 are the other
		// bars zeroed, so this leans on the bar order in that dialog's layout.
		android.widget.SeekBar red = find(dialog().getWindow().getDecorView(), android.widget.SeekBar.class);
		android.view.ViewGroup bars = (android.view.ViewGroup) red.getParent();
		red.setProgress(255); // the picked colour is pure red
		((android.widget.SeekBar) bars.getChildAt(2)).setProgress(0);
		((android.widget.SeekBar) bars.getChildAt(3)).setProgress(0);
		ok();
		click(a, R.id.btn_ok);
		VcDaeMaterial back = (VcDaeMaterial) result(a).getSerializable(Set3dModelDetailActivity.KEY_DAE_MATERIAL);
		// The grey 0.2 ambient is replaced by the picked colour: red 1, blue 0.
		assertEquals(1f, back.f4Ambient.r, 1e-6);
		assertEquals(0f, back.f4Ambient.b, 1e-6);
	}

	// ---- coordinates ----

	@Test
	public void addSevenParamReturnsTheTypedPoint() {
		Bundle b = new Bundle();
		// The target coordinate type is passed through and comes back as iCoordType 2.
		b.putInt("iDstCoordType", 2);
		AddSevenParamActivity a = open(AddSevenParamActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "Lng"));
		type("116.5");
		clickRow(list, rowTitled(list, "X"));
		type("3512345.25");
		click(a, R.id.btn_titleRight);
		VcMercatorArgv argv = (VcMercatorArgv) result(a).getSerializable("oMerArgv");
		// The Lng row ends up in fDx and the X row in fRx of the returned argument.
		assertEquals(116.5, argv.fDx, 1e-6);
		assertEquals(3512345.25, argv.fRx, 1e-3);
		assertEquals(2, argv.iCoordType);
	}

	@Test
	public void calcSevenParamNeedsThreePoints() {
		Bundle b = new Bundle();
		b.putInt("iDstCoordType", 2);
		CalcSevenParamActivity a = open(CalcSevenParamActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "中央经线"));
		type("120");
		// Typing into the meridian row sets the screen's meridian field to 120.
		assertEquals(120, a.meridian, 1e-9);
		// the row buttons "添加" and "计算", as the list hands their clicks to the screen
		a.onRowAction(a.adapter, 0, null, a.itemList.get(rowTitled(list, "添加")), null);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddSevenParamActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(2, add.getIntExtra("iDstCoordType", 0));
		VcMercatorArgv p = new VcMercatorArgv();
		p.fDx = 120.1; p.fDy = 30.2;
		Bundle r = new Bundle();
		r.putSerializable("oMerArgv", p);
		// Plays AddSevenParamActivity returning one point, so argvList grows to one entry.
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent().putExtras(r));
		assertEquals(1, a.argvList.size());
		a.onRowAction(a.adapter, 0, null, a.itemList.get(rowTitled(list, "计算")), null);
		// With one point the computation is refused, since it needs at least three.
		assertTrue(message().contains("至少需要3个点"));
	}

	@Test
	public void calcSimpParamReportsAFailedComputation() {
		CalcSimpParamActivity a = open(CalcSimpParamActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "Lng"));
		type("117.2");
		clickRow(list, rowTitled(list, "Lat"));
		type("31.8");
		// The Lng and Lat rows write straight into coordAdj.
		assertEquals(117.2, a.coordAdj.lngAldador, 1e-6);
		assertEquals(31.8, a.coordAdj.latAldador, 1e-6);
		// a Y without its zone number before it
		clickRow(list, rowTitled(list, "Y"));
		type("512345.6");
		// The save shows a failure message rather than returning a result.
		click(a, R.id.btn_titleRight);
		assertTrue(message().contains("计算失败"));
	}

	@Test
	public void ellipsoidSetReturnsTheEditedAxis() {
		Bundle b = new Bundle();
		b.putDouble("fLongHalfAxis", 6378137);
		b.putDouble("fOblatenessInv", 298.257223563);
		b.putDouble("fElev", 0);
		MerEllipsoidSetActivity a = open(MerEllipsoidSetActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "椭球体长半轴"));
		type("-5");
		// A negative axis is refused with a message; the row is then typed again.
		assertTrue(message().contains("长半轴必须大于0"));
		clickRow(list, rowTitled(list, "椭球体长半轴"));
		type("6378245");
		click(a, R.id.btn_titleRight);
		Bundle r = result(a);
		assertEquals(6378245, r.getDouble("fLongHalfAxis"), 1e-6);
		// The flattening inverse was not edited and comes back as passed in.
		assertEquals(298.257223563, r.getDouble("fOblatenessInv"), 1e-6);
	}

	@Test
	public void selCoordSysSetsTheShownCoordinateSystem() {
		Bundle b = new Bundle();
		b.putStringArrayList("strContentList", new ArrayList<>(Arrays.asList("奥维平面坐标", "UTM坐标", "经纬度", "关联点转换坐标", "横轴墨卡托投影坐标", "工程坐标系")));
		b.putIntegerArrayList("iValueList", new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5)));
		b.putInt("nSelect", 2);
		// The show flag starts at 2, matching nSelect; tapping row 0 sets it to 0 in the engine.
		JNIOMapSrv.SetMapCoordShowFlag(2);
		SelCoordSysActivity a = open(SelCoordSysActivity.class, b);
		ListView list = a.findViewById(R.id.lvSel);
		clickRow(list, 0);
		assertEquals(0, JNIOMapSrv.GetMapCoordShowFlag());
		// The row with a leading space is the sub-row for the coordinate centre.
		clickRow(list, rowTitled(list, " 奥维坐标中心点"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OvCoordCenterActivity.class.getName(), next.getComponent().getClassName());
		VcOvCoordCenter c = new VcOvCoordCenter();
		c.cLng = 116.4; c.cLat = 39.9; c.fUnit = 1;
		Bundle r = new Bundle();
		r.putSerializable("oOvCoordCenter", c);
		// The centre returned by OvCoordCenterActivity is set in the engine at once.
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtras(r));
		assertEquals(116.4, JNIOMapSrv.GetAldadorCoordCenter().cLng, 1e-9);
	}

	@Test
	public void ovCoordCenterReturnsTheTypedCenter() {
		OvCoordCenterActivity a = open(OvCoordCenterActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "坐标单位(m)"));
		type("0");
		// A coordinate unit of 0 is refused.
		assertTrue(message().contains("坐标单位必须大于0"));
		clickRow(list, rowTitled(list, "经度"));
		type("116.4");
		clickRow(list, rowTitled(list, "原点坐标 X"));
		type("500");
		click(a, R.id.btn_titleRight);
		VcOvCoordCenter c = (VcOvCoordCenter) result(a).getSerializable("oOvCoordCenter");
		assertEquals(116.4, c.cLng, 1e-9);
		// The X origin row is returned as the whole number iOffX 500.
		assertEquals(500, c.iOffX);
	}

	@Test
	public void getLatLngReturnsTheTypedPosition() {
		GetLatLngActivity a = open(GetLatLngActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "经度"));
		type("200");
		// A longitude of 200 is out of range and refused.
		assertTrue(message().contains("经纬度超出范围"));
		clickRow(list, rowTitled(list, "经度"));
		type("116.5");
		clickRow(list, rowTitled(list, "纬度"));
		type("39.9");
		click(a, R.id.btn_titleRight);
		Bundle r = result(a);
		assertEquals(116.5, r.getDouble("lng"), 1e-9);
		assertEquals(39.9, r.getDouble("lat"), 1e-9);
		assertFalse(r.getBoolean("bOffset"));
		// the last position is kept and shown again
		GetLatLngActivity again = open(GetLatLngActivity.class, null);
		assertEquals(116.5, again.lng, 1e-9);
	}

	@Test
	public void prjSetParamReturnsTheTypedParameters() {
		Bundle b = new Bundle();
		// The seven-parameter set of a new VcSysCrs is the starting value.
		b.putSerializable("oCrsSevenParam", new VcSysCrs().param);
		PrjSetParamActivity a = open(PrjSetParamActivity.class, b);
		type(a, ResourceIds.sevenDxEditId, "-120.5");
		type(a, ResourceIds.sevenRxEditId, "40");
		click(a, R.id.btn_titleRight);
		// A rotation of 40 is over the limit, so a warning appears and the screen stays open.
		assertTrue(message().contains("七参数的旋转角值超出30秒"));
		assertFalse(a.isFinishing());
		// "否" (do not cancel) keeps the values
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// dSevenParam[0] holds the typed dx and [3] the typed rx; dFourParam[3] is 1 although
		// nothing was typed for it.
		VcCrsSevenParam p = (VcCrsSevenParam) result(a).getSerializable("oCrsSevenParam");
		assertEquals(-120.5, p.dSevenParam[0], 1e-9);
		assertEquals(40, p.dSevenParam[3], 1e-9);
		assertEquals(1, p.dFourParam[3], 1e-9);
	}

	@Test
	public void prjNewCoordSavesANamedSystem() {
		VcSysCrs crs = new VcSysCrs();
		// The eWkt source type makes the screen take the typed text as WKT.
		crs.iType = PrjSysSetActivity.eProjSrcType.eWkt.ordinal();
		Bundle b = new Bundle();
		b.putSerializable("oSysCrs", crs);
		b.putSerializable("oCrsNode", null);
		b.putBoolean("bCreatePrj", true);
		PrjNewCoordActivity a = open(PrjNewCoordActivity.class, b);
		String wkt = "GEOGCS[\"Local\", DATUM[\"D\", SPHEROID[\"S\", 6378137, 298.257223563]]]"; // a system proj4j takes
		type(a, ResourceIds.edit_projText, wkt);
		click(a, ResourceIds.btn_save);
		// Saving without a name is refused even with a valid WKT.
		assertTrue(message().contains("坐标系名称不能为空"));
		type(a, ResourceIds.edit_crsName, "Site grid");
		click(a, ResourceIds.btn_save);
		Bundle r = result(a);
		assertEquals("Site grid", r.getString("mProjSysName"));
		VcSysCrs back = (VcSysCrs) r.getSerializable("oSysCrs");
		assertEquals(wkt, back.strProj);
		// bCreatePrj passed in is handed back in the result.
		assertTrue(r.getBoolean("bCreatePrj"));
	}

	@Test
	public void prjSysSetLoadsTheProjectionTree() {
		Bundle b = new Bundle();
		b.putSerializable("oSysCrs", JNIOMapLib.GetSysProjStr());
		PrjSysSetActivity a = open(PrjSysSetActivity.class, b);
		// Loading the engine's projection string raises no alert, leaves the screen open and puts
		// the geographic systems group first.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(a.isFinishing());
		assertEquals("地理坐标系", ((SettingItem) a.displayList.get(0)).name);
	}

	@Test
	public void mercatorCoordReturnsTheTypedMeridian() {
		Bundle b = new Bundle();
		b.putSerializable("oMerArgv", JNIOMapSrv.GetMercatorArgv());
		MercatorCoordActivity a = open(MercatorCoordActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "中央经线[°]"));
		type("117");
		click(a, R.id.btn_titleRight);
		VcMercatorArgv argv = (VcMercatorArgv) result(a).getSerializable("oMerArgv");
		// The typed meridian replaces the engine's Mercator argument in the result.
		assertEquals(117, argv.fMeridian, 1e-9);
	}

	@Test
	public void merCusOptReturnsTheProjectionArguments() {
		Bundle b = new Bundle();
		b.putInt("iIntData", 4);
		b.putBoolean("bIgnorWsg", true);
		b.putBoolean("bShowType", true);
		MerCusOptActivity a = open(MerCusOptActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "椭球体长半轴"));
		type("-1");
		// Here the refusal of a negative axis is a toast, not a dialog.
		assertEquals("长半轴必须大于0", ShadowToast.getTextOfLatestToast());
		clickRow(list, rowTitled(list, "椭球体长半轴"));
		type("6378245");
		clickRow(list, rowTitled(list, "椭球体扁率"));
		type("298.3");
		click(a, R.id.btn_titleRight);
		VcMercatorArgv argv = (VcMercatorArgv) result(a).getSerializable("oMerArgv");
		assertEquals(6378245, argv.fLongHalfAxis, 1e-6);
		assertEquals(298.3, argv.fOblatenessInverse, 1e-6);
	}

	@Test
	public void planeCoordSetTakesTheSystemUtmSetting() {
		// With the system set to UTM the screen returns coordinate type 5 and hands iValueList
		// back unchanged.
		JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_UTM);
		Bundle b = new Bundle();
		b.putIntArray("iValueList", new int[] {CoordConst.ITEM_POINT_PLANE_COORD});
		PlaneCoordSetActivity a = open(PlaneCoordSetActivity.class, b);
		click(a, ResourceIds.btn_ok);
		Bundle r = result(a);
		assertEquals(5, ((VcPlaneCoordCfg) r.getSerializable("oPlaneCoordSet")).iCoordType);
		assertEquals(CoordConst.ITEM_POINT_PLANE_COORD, r.getIntArray("iValueList")[0]);
	}

	@Test
	public void cadArgWarnsOfAWideExport() {
		Bundle b = new Bundle();
		b.putBoolean("bExportOut", true);
		b.putSerializable("oCenterLl", new VcLatLngExt());
		// The extent spans longitudes 100 to 110, 10 degrees, over the 6 degree limit, so the
		// export warns.
		b.putSerializable("dLngMin", 100.0);
		b.putSerializable("dLngMax", 110.0);
		b.putSerializable("dLatMax", 40.0);
		b.putSerializable("dLatMin", 30.0);
		CadArgActivity a = open(CadArgActivity.class, b);
		click(a, ResourceIds.btn_action);
		assertTrue(message().contains("导出数据的经度范围超过6度"));
	}

	@Test
	public void cadToolOpensTheFilePickerForCadFiles() {
		Bundle b = new Bundle();
		b.putInt("iDxfBgClrModel", 0);
		b.putLong("lLongData", 0);
		b.putBoolean("bNoUseCadTool", false);
		b.putString("strPath", "/sdcard/plan.dxf");
		CadToolActivity a = open(CadToolActivity.class, b);
		// The open button starts the file picker limited to the dxf, ovcad and dwg endings.
		a.viewBtn.openButton.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FileSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Arrays.asList("dxf", "ovcad", "dwg"), Arrays.asList(next.getStringArrayExtra("strPatten")));
	}

	@Test
	public void cadArgImportPicksTheCoordinateType() {
		Bundle b = new Bundle();
		b.putInt("iSrcWidth", 800);
		b.putInt("iSrcHeight", 600);
		b.putBoolean("bNoUseCadTool", false);
		CadArgImportActivity a = open(CadArgImportActivity.class, b);
		ListView list = a.findViewById(ResourceIds.listViewItems);
		clickRow(list, rowTitled(list, "坐标设置"));
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleCheckActivity.class.getName(), pick.getComponent().getClassName());
		// The Mercator option is looked up by text rather than by a fixed index; picking it sets
		// iCadCoordType to 6.
		int merc = pick.getStringArrayListExtra("strContentList").indexOf("横轴墨卡托投影坐标");
		assertTrue(merc >= 0);
		Bundle r = new Bundle();
		r.putInt("nSelect", merc);
		// The chooser's iData goes back unchanged in the answer.
		r.putInt("iData", pick.getIntExtra("iData", -1));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(r));
		assertEquals(6, a.cadArgv.iCadCoordType);
	}

	/** Picks option in the chooser that the row titled title opens, as SingleCheckActivity answers. */
	static void choose(Activity a, ListView list, String title, String option) {
		clickRow(list, rowTitled(list, title));
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleCheckActivity.class.getName(), pick.getComponent().getClassName());
		Bundle r = new Bundle();
		// indexOf gives -1 for an option the list lacks, and that -1 is sent as nSelect.
		r.putInt("nSelect", pick.getStringArrayListExtra("strContentList").indexOf(option));
		r.putInt("iData", pick.getIntExtra("iData", -1));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(r));
	}

	@Test
	public void cadArgImportKeepsTheSmartSettingsThroughClassicMode() {
		Bundle b = new Bundle();
		b.putInt("iSrcWidth", 800);
		b.putInt("iSrcHeight", 600);
		b.putBoolean("bNoUseCadTool", false);
		CadArgImportActivity a = open(CadArgImportActivity.class, b);
		ListView list = a.findViewById(ResourceIds.listViewItems);
		choose(a, list, "坐标设置", "横轴墨卡托投影坐标");
		// The button in the settings row starts the Mercator screen for the chosen type.
		assertTrue(find(row(list, rowTitled(list, "设置")), Button.class).performClick());
		Intent toMerc = shadowOf(a).getNextStartedActivity();
		MercatorCoordActivity merc = openStarted(MercatorCoordActivity.class, toMerc);
		ListView mercList = merc.findViewById(R.id.listView_l);
		clickRow(mercList, rowTitled(mercList, "中央经线[°]"));
		type("117");
		click(merc, R.id.btn_titleRight);
		// The Mercator screen's own result, meridian 117, is handed back to the import screen.
		shadowOf(a).receiveResult(toMerc, Activity.RESULT_OK, resultIntent(merc));

		// Switches to classic mode and back to smart mode, then picks Mercator again.
		choose(a, list, "导入模式", "经典转换");
		choose(a, list, "导入模式", "智能转换");
		choose(a, list, "坐标设置", "横轴墨卡托投影坐标");
		assertTrue(find(row(list, rowTitled(list, "设置")), Button.class).performClick());
		VcMercatorArgv shown = (VcMercatorArgv) shadowOf(a).getNextStartedActivity().getSerializableExtra("oMerArgv");
		// The meridian typed before the mode change is still the one passed to the Mercator
		// screen.
		assertEquals(117, shown.fMeridian, 1e-9);
	}

	@Test
	public void modelNetListAsksForASelection() {
		Bundle b = new Bundle();
		b.putString(Set3dModelActivity.KEY_RELATE_PATH, "");
		b.putBoolean("bNetModel", true);
		b.putBoolean("bCreateModel", false);
		ModelNetListActivity a = open(ModelNetListActivity.class, b);
		// Confirming with no entry chosen disables the button and asks for a selection; the
		// dialog's OK enables it again.
		a.views.rightButton.performClick();
		assertFalse(a.views.rightButton.isEnabled());
		assertTrue(message().contains("请选择一个条目"));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.views.rightButton.isEnabled());
	}

	@Test
	public void choose3dPadSets2dFontSize() {
		Robolectric.buildActivity(aldadorMapActivity.class).setup();
		Choose3dPadActivity a = open(Choose3dPadActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		int pos = rowTitled(list, "2D字体大小");
		clickRow(list, pos);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleCheckPadActivity.class.getName(), pick.getComponent().getClassName());
		// Option 8 is "120%", and picking it sets the engine's 2D font scale to 120.
		assertEquals("120%", pick.getStringArrayListExtra("strContentList").get(8));
		Bundle r = new Bundle();
		r.putInt("nSelect", 8);
		r.putInt("iData", pick.getIntExtra("iData", -1));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(r));
		assertEquals(120, JNIOMapSrv.Get2dFontScale());
	}

	@Test
	public void set3dModelOpensTheNetModelList() {
		Robolectric.buildActivity(aldadorMapActivity.class).setup();
		Bundle b = new Bundle();
		b.putBoolean("bCreateModel", true);
		b.putString("strPath", "/sdcard/house.dae");
		Set3dModelActivity a = open(Set3dModelActivity.class, b);
		assertTrue(a.imgSelectModel.performClick());
		// Item 1 of the model source dialog starts ModelNetListActivity with bCreateModel kept
		// true.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ModelNetListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("bCreateModel", false));
	}

	@Test
	public void set3dModelPadRefusesTooLongAName() {
		Robolectric.buildActivity(aldadorMapActivity.class).setup();
		Bundle b = new Bundle();
		b.putInt("idObj", 0);
		Set3dModelPadActivity a = open(Set3dModelPadActivity.class, b);
		StringBuilder name = new StringBuilder();
		// Forty of this character take 3 bytes each in UTF-8, 120 in all, over the limit of 99
		// that the message shows.
		for (int i = 0; i < 40; i++) name.append("楼");
		type(a, R.id.edit_name, name.toString());
		click(a, R.id.btn_ok);
		assertEquals("名称: 120 > 99", message());
		assertFalse(a.isFinishing());
	}

	@Test
	public void getLatLngAltiMovesTheMark() {
		VcMapSign sign = new VcMapSign();
		sign.mp = new VcMapPoint();
		sign.mp.lat = 48.8584;
		sign.mp.lng = 2.2945;
		// Mark 7 is stored at latitude 48.8584, longitude 2.2945.
		EngineStore.put("MapSign:7", sign);
		Bundle b = new Bundle();
		b.putInt("idObj", 7);
		GetLatLngAltiActivity a = open(GetLatLngAltiActivity.class, b);
		click(a, R.id.linearLayout_lat);
		type("95");
		// A latitude of 95 is out of range and refused.
		assertTrue(message().contains("经纬度超出范围"));
		click(a, R.id.linearLayout_lng);
		type("2.3376");
		click(a, R.id.title_right);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// The mark read back has the new longitude and its unchanged latitude.
		VcMapSign moved = JNIOMapSrv.GetObjMapSign(7, true);
		assertEquals(2.3376, moved.mp.lng, 1e-9);
		assertEquals(48.8584, moved.mp.lat, 1e-9);
	}
}
