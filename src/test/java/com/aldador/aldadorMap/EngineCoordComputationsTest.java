/*
 * Checks what the coordinate screens compute, using proj4j to build reference point pairs.
 * giveBack hands a finished screen's result to the screen that started it and runs the main
 * looper. press clicks the button of a list row found by its id. pair projects a WGS84 point into
 * a Gauss-Kruger grid whose datum is set by a proj4j parameter string. mercator opens the Mercator
 * screen with a coordinate type, conversion type and meridian. The tests cover seven and three
 * datum parameters, a band code, a GCJ-02 copy, ellipsoid presets, plane coordinates, and saving,
 * loading and selecting Mercator schemes.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableArray;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Datum parameters, zones, ellipsoids and Mercator schemes (MerCoordMgr) that the coordinate screens compute or keep. */
@RunWith(RobolectricTestRunner.class)
public class EngineCoordComputationsTest {

	/** Hands caller what screen finished with, for the Intent it started. */
	static void giveBack(Activity caller, Intent asked, Activity screen) {
		// Robolectric passes the result code and data to the caller's onActivityResult. Idling the
		// looper then runs any work that handler posted before the test checks the caller.
		shadowOf(caller).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Presses the button of the row with that id, as the user does. */
	static void press(ListView lv, List<ListItem> items, int id) {
		// The row is found by its id, not a fixed position, so the test does not depend on how
		// many rows come before it.
		click(row(lv, items.indexOf(withId(items, id))).findViewById(R.id.item_button));
	}

	static ListItem withId(List<ListItem> items, int id) {
		for (ListItem i : items) if (i.id == id) return i;
		// A missing id fails the test with that id in the message, not with an index error.
		throw new AssertionError("no row " + id);
	}

	/** A point pair: a WGS84 point and its Gauss-Kruger X, Y, H at meridian 117 in the datum of target (proj4j's towgs84 shift). */
	static VcMercatorArgv pair(double lng, double lat, double h, String target) {
		CRSFactory f = new CRSFactory();
		ProjCoordinate p = new ProjCoordinate();
		new BasicCoordinateTransform(f.createFromParameters(null, "+proj=longlat +datum=WGS84 +no_defs"),
				f.createFromParameters(null, "+proj=tmerc +lat_0=0 +lon_0=117 +k=1 +x_0=500000 +y_0=0 +units=m +no_defs " + target))
				.transform(new ProjCoordinate(lng, lat, h), p);
		VcMercatorArgv a = new VcMercatorArgv();
		a.fDx = lng;
		a.fDy = lat;
		a.fDz = h;
		// proj4j puts easting in x and northing in y. The pair stores northing as X in fRx and
		// easting as Y in fRy, with the source point in fDx, fDy and fDz.
		a.fRx = p.y;
		a.fRy = p.x;
		a.fRz = p.z;
		// Matches lon_0=117 in the projection above, so the screen reads the pair on the same
		// meridian.
		a.fMeridian = 117;
		return a;
	}

	static MercatorCoordActivity mercator(int coordType, int convType, double meridian) {
		VcMercatorArgv argv = new VcMercatorArgv();
		argv.iCoordType = coordType;
		argv.iConvType = convType;
		argv.fMeridian = meridian;
		return open(MercatorCoordActivity.class, bundle("oMerArgv", argv));
	}

	@Test
	public void sevenParametersFromPointPairsReachTheMercatorScreen() {
		MercatorCoordActivity m = mercator(JniConstants.TMER_CT_XIAN_1980, JniConstants.CONV_TYPE_SEVEN_PARAM, 117);
		press(m.listView, m.items, 41);
		Intent asked = next(m);
		CalcSevenParamActivity c = openStarted(CalcSevenParamActivity.class, asked);
		// Xian 1980 (IAG-75, as IAU76) to WGS84 is +24,-123,-94 m, 0.02,-0.25,-0.13", 1.1 ppm here: WGS84 to Xian 1980 is its inverse
		String xian = "+ellps=IAU76 +towgs84=24,-123,-94,0.02,-0.25,-0.13,1.1";
		// Four points spread about half a degree around meridian 117 at different heights, so both
		// rotations and scale can be solved.
		for (double[] p : new double[][] {{116.5, 31.5, 20}, {117.5, 31.6, 60}, {117, 32.4, 10}, {116.8, 32, 300}}) {
			press(c.listView, c.itemList, 2);
			Intent add = next(c);
			// Each point is handed back as if the add screen had returned it with RESULT_OK.
			shadowOf(c).receiveResult(add, Activity.RESULT_OK, new Intent().putExtras(bundle("oMerArgv", pair(p[0], p[1], p[2], xian))));
		}
		press(c.listView, c.itemList, 3);
		assertTrue(message(), message().startsWith("DX="));
		ok();
		giveBack(m, asked, c);
		VcMercatorArgv r = m.mercatorArgv;
		// The tolerance is 0.5 m for shifts and 0.02 for rotations in arc-seconds and for scale in
		// ppm. The signs are the opposite of towgs84 because the pairs run from WGS84 to Xian
		// 1980.
		assertEquals(-24, r.fDx, 0.5);
		assertEquals(123, r.fDy, 0.5);
		assertEquals(94, r.fDz, 0.5);
		assertEquals(-0.02, r.fRx, 0.02);
		assertEquals(0.25, r.fRy, 0.02);
		assertEquals(0.13, r.fRz, 0.02);
		assertEquals(-1.1, r.fKk, 0.02);
	}

	@Test
	public void threeParametersFromOnePointPairReachTheMercatorScreen() {
		MercatorCoordActivity m = mercator(JniConstants.TMER_CT_CGCS2000, JniConstants.CONV_TYPE_ADD_SEVEN_PARAM, 117);
		press(m.listView, m.items, 41);
		Intent asked = next(m);
		// This conversion type makes the row start its calculation with iParamType 1. The result
		// is handed straight back without opening a calculator screen.
		assertEquals(1, asked.getIntExtra("iParamType", 0));
		VcMercatorArgv p = pair(117.2, 31.8, 30, "+ellps=GRS80 +towgs84=-80,50,120");
		p.iCoordType = JniConstants.TMER_CT_CGCS2000;
		shadowOf(m).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtras(bundle("oMerArgv", p)));
		// With a pure shift of -80, 50, 120 in towgs84, one pair gives back the opposite shifts to
		// within 0.01 m.
		assertEquals(80, m.mercatorArgv.fDx, 0.01);
		assertEquals(-50, m.mercatorArgv.fDy, 0.01);
		assertEquals(-120, m.mercatorArgv.fDz, 0.01);
	}

	@Test
	public void bandCodeComputesTheMeridianZoneAndOffsetOfAPointPair() {
		// Beijing 1954 zone 39 (3 degrees, meridian 117) with Y 35 m off the point's own
		CRSFactory f = new CRSFactory();
		ProjCoordinate xy = new ProjCoordinate();
		// The false easting 39500035 is 39 times 1,000,000 for the band code, plus the usual
		// 500000, plus 35 m.
		new BasicCoordinateTransform(f.createFromParameters(null, "+proj=longlat +ellps=krass +no_defs"),
				f.createFromParameters(null, "+proj=tmerc +lat_0=0 +lon_0=117 +k=1 +x_0=39500035 +y_0=0 +ellps=krass +units=m +no_defs"))
				.transform(new ProjCoordinate(117.2, 31.8), xy);
		// The meridian starts at 0, so the 117 checked at the end must come from the typed pair.
		MercatorCoordActivity m = mercator(JniConstants.TMER_CT_CGCS2000, JniConstants.CONV_TYPE_BAND_CODE, 0);
		press(m.listView, m.items, 41);
		Intent asked = next(m);
		CalcSimpParamActivity a = openStarted(CalcSimpParamActivity.class, asked);
		ListView list = a.findViewById(R.id.listView_l);
		// X is typed as proj4j's northing, xy.y, and Y as its easting, xy.x, matching the pair
		// layout above.
		String[][] typed = {{"Lng", "117.2"}, {"Lat", "31.8"}, {"X", Double.toString(xy.y)}, {"Y", Double.toString(xy.x)}};
		for (String[] t : typed) {
			clickRow(list, rowTitled(list, t[0]));
			type(t[1]);
		}
		click(a, R.id.btn_titleRight);
		assertTrue(message(), message().contains("带区号=39"));
		ok();
		giveBack(m, asked, a);
		VcMercatorArgv r = m.mercatorArgv;
		assertEquals(JniConstants.TMER_CT_BEIJING_1954, r.iCoordType);
		assertEquals(117, r.fMeridian, 1e-9);
		assertEquals(39, r.iBandCode);
		// The 35 m put into the false easting comes back as the Y offset, and the offset is
		// switched on.
		assertEquals(35, r.fOffsetY, 1e-3);
		assertTrue(r.bUseOffset);
	}

	@Test
	public void ovCoordCenterReturnsAConvertedCopyWhenGcjIsOff() {
		VcOvCoordCenter c = new VcOvCoordCenter();
		c.fUnit = 2;
		// fUnit 2 and iOffX 500 are not coordinates. The test checks they are carried unchanged
		// into the returned copy.
		c.iOffX = 500;
		OvCoordCenterActivity a = open(OvCoordCenterActivity.class, bundle("oOvCoordCenter", c));
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "经度"));
		type("116.4");
		clickRow(list, rowTitled(list, "纬度"));
		type("39.9");
		// Tapping the GCJ-02 row switches that setting before the screen returns its result.
		tapAt(list, rowTitled(list, "GCJ-02坐标"));
		click(a, R.id.btn_titleRight);
		VcOvCoordCenter r = (VcOvCoordCenter) result(a).getSerializable("oOvCoordCenter");
		// the GCJ-02 offset at Beijing: some hundreds of metres
		assertNotEquals(116.4, r.cLng, 1e-4);
		// The returned longitude moves by less than 0.01 degree, while the screen's own object
		// keeps 116.4 exactly. The conversion is therefore applied only to the returned copy.
		assertEquals(116.4, r.cLng, 0.01);
		assertEquals(2, r.fUnit, 0);
		assertEquals(500, r.iOffX);
		assertEquals(116.4, a.coordCenter.cLng, 1e-9);
	}

	@Test
	public void presetEllipsoidFillsAxisAndFlattening() {
		MerEllipsoidSetActivity a = open(MerEllipsoidSetActivity.class,
				bundle("fLongHalfAxis", 6378137.0, "fOblatenessInv", 298.257223563, "fElev", 0.0));
		tapAt(a.listView, 0);
		Intent asked = next(a);
		SingleCheckActivity pick = openStarted(SingleCheckActivity.class, asked);
		tapAt(pick.listView, 1);
		giveBack(a, asked, pick);
		click(a.titleBar.btnRight);
		Bundle r = result(a);
		// Krassovsky
		assertEquals(6378245, r.getDouble("fLongHalfAxis"), 1e-6);
		assertEquals(298.3, r.getDouble("fOblatenessInv"), 1e-9);
	}

	@Test
	public void planeCoordSetTakesTheSystemMercatorArguments() {
		// The display flag is set to the Mercator type before the screen opens, so the screen
		// takes the system Mercator arguments with meridian 120.
		JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_MERC);
		VcMercatorArgv argv = new VcMercatorArgv();
		argv.fMeridian = 120;
		JNIOMapSrv.SetMercatorArgv(argv);
		PlaneCoordSetActivity a = open(PlaneCoordSetActivity.class, bundle("iValueList", new int[] {CoordConst.ITEM_POINT_PLANE_COORD}));
		click(a, ResourceIds.btn_ok);
		VcPlaneCoordCfg cfg = (VcPlaneCoordCfg) result(a).getSerializable("oPlaneCoordSet");
		assertEquals(6, cfg.iCoordType);
		// The meridian 120 given to SetMercatorArgv reaches the returned config.
		assertEquals(120, cfg.maCfg.fMeridian, 1e-9);
	}

	@Test
	public void aSavedSchemeIsListedAndLoadedAgain() {
		MercatorCoordActivity m = mercator(JniConstants.TMER_CT_XIAN_1980, JniConstants.CONV_TYPE_SEVEN_PARAM, 114);
		press(m.listView, m.items, 43);
		// Row 43 saves the current arguments under the typed name. A second save with the same
		// name is refused with a message.
		type("方案A");
		press(m.listView, m.items, 43);
		type("方案A");
		assertTrue(message().contains("已存在同名的墨卡托投影坐标方案"));

		MercatorCoordActivity other = mercator(JniConstants.TMER_CT_CGCS2000, JniConstants.CONV_TYPE_SEVEN_PARAM, 0);
		press(other.listView, other.items, 42);
		Intent asked = next(other);
		MerCoordMgrActivity mgr = openStarted(MerCoordMgrActivity.class, asked);
		// rows renders each row as index, colon, texts, with rows separated by "|". The saved
		// scheme is therefore the first row.
		assertTrue(rows(mgr.listView), rows(mgr.listView).startsWith("0:方案A|"));
		tapAt(mgr.listView, 0);
		giveBack(other, asked, mgr);
		// Loading replaces this screen's CGCS2000 type and meridian 0 with the saved Xian 1980
		// type and meridian 114.
		assertEquals(114, other.mercatorArgv.fMeridian, 1e-9);
		assertEquals(JniConstants.TMER_CT_XIAN_1980, other.mercatorArgv.iCoordType);
	}

	@Test
	public void schemesPickedToSendAreTheCheckedOnes() {
		JNIOMapSrv.DbCfgAddMerArgvExt("A", new VcMercatorArgv());
		// Schemes A and B are added in this order, so row 1 is B.
		JNIOMapSrv.DbCfgAddMerArgvExt("B", new VcMercatorArgv());
		// as CompOsGroupSetActivity.pickMercatorCoord picks schemes to send
		MerCoordMgrActivity mgr = open(MerCoordMgrActivity.class, bundle("iSltType", 2, "bCompany", true));
		// Tapping row 1 checks only B, so the result holds exactly one scheme.
		tapAt(mgr.listView, 1);
		click(mgr, R.id.btn_titleRight);
		Bundle got = result(mgr);
		VcMercatorArgvExt[] sel = StringUtil.castArray(OvSerializableArray.gettSerializableArray(got, "oListMerExtSel"), VcMercatorArgvExt[].class);
		assertEquals(1, sel.length);
		assertEquals("B", StringUtil.fromBytes(sel[0].strName));
		// bCompany, passed in when the screen opened, comes back unchanged in the result.
		assertTrue(got.getBoolean("bCompany"));
	}
}
