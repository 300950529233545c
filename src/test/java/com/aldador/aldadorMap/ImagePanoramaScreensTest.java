/*
 * Tests screens that show, take or save images, the panorama WebView page, and screens started for
 * a result through their caller: area selection, the HTTP proxy map list, the 3D view and the
 * distance scale. Each result screen is opened from the intent its caller started, acted on, and
 * answered back, and then the caller's fields or the engine store are checked. A hook run before
 * and after every test clears FileProvider's static cache, so file URIs are built for the current
 * test's folders.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** Images, photos and the panorama, and the area, HTTP map list, 3D view and distance scale screens. */
@RunWith(RobolectricTestRunner.class)
public class ImagePanoramaScreensTest {

	/** FileProvider keeps the folders of the first test that used it, while each test has its own. */
	@Before
	@After
	public void forgetFileProviderRoots() throws Exception {
		// Reaches the private static cache by reflection and empties it in place.
		java.lang.reflect.Field f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		f.setAccessible(true);
		((java.util.Map<?, ?>) f.get(null)).clear();
	}

	/**
	 * Encodes a blank w × h ARGB_8888 bitmap at quality 90. PNG ignores the quality, while JPEG
	 * uses it.
	 */
	static byte[] image(int w, int h, Bitmap.CompressFormat f) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(f, 90, out);
		return out.toByteArray();
	}

	@Test
	public void showImageShowsThePngItsCallerSendsAndSavesItUnderItsName() throws Exception {
		byte[] png = image(3000, 1500, Bitmap.CompressFormat.PNG);
		VcMemData m = JNIOCommon.ByteArrayToMemData(png); // as MapMarkSetActivity sends its QR code
		m.sData = "Farm.png";
		ShowImgActivity a = open(ShowImgActivity.class, bundle("oMemData", m, "qr", true));
		// 3000 is scaled to 2048, and the height keeps the 2:1 ratio: 1500 × 2048 / 3000 = 1024.
		assertEquals(2048, a.bitmap.getWidth()); // shown scaled to at most 2048
		assertEquals(1024, a.bitmap.getHeight());
		click(a.btnRight); // save as
		ok();
		// The saved file is byte for byte the PNG that was sent, not the scaled bitmap shown.
		assertArrayEquals(png, Files.readAllBytes(new File(oFun.getExportPathName("Farm.png")).toPath()));
	}

	@Test
	public void aTakenPhotoIsResizedDatedAndSaved() throws Exception {
		main();
		JNIOMapSrv.DbCfgSetAttaImgPixel(1); // 1 million pixels, as the camera settings (SetCameraAlbumActivity) keep it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PhotoShowActivity p = open(PhotoShowActivity.class, bundle("iVaue_data1", 1));
		Intent cam = next(p);
		// The camera intent names its output URI. The last segment of that URI is the file name in
		// the otmp folder, where the test writes the photo.
		Uri out = cam.getParcelableExtra("output");
		File photo = new File(oFun.getAppPath(p, "/omap/otmp/"), out.getLastPathSegment());
		// 2000 × 1000 is 2,000,000 pixels, twice the 1,000,000 allowed.
		Files.write(photo.toPath(), image(2000, 1000, Bitmap.CompressFormat.JPEG)); // what the camera writes
		long before = System.currentTimeMillis() / 1000;
		shadowOf(p).receiveResult(cam, Activity.RESULT_OK, null);
		// Polls up to 5 seconds, 10 ms apart, until the pager has a page.
		for (int i = 0; i < 500 && p.viewPager.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, p.viewPager.getAdapter().getCount());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), o);
		// Scaling by sqrt(1,000,000 / 2,000,000) = sqrt(0.5) brings the image to about a million
		// pixels: 2000 becomes 1414 and 1000 becomes 707.
		assertEquals((int) (2000 * Math.sqrt(0.5)), o.outWidth);
		assertEquals((int) (1000 * Math.sqrt(0.5)), o.outHeight);
		String t = new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
		// The EXIF date has no zone and is parsed in the default zone. The window from one second
		// before to 60 seconds after allows for truncation to whole seconds and for processing
		// time.
		long taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(t).getTime() / 1000;
		assertTrue(taken >= before - 1 && taken <= before + 60);
		click(p.topBinding.rightButton);
		// The result points at the same file, so the photo is resized and dated in place.
		assertEquals(photo.getPath(), result(p).getString("sImagePath"));
	}

	@Test
	public void panoramaPageIsShippedWithTheFunctionTheScreenCalls() throws Exception {
		PanoramaActivity p = open(PanoramaActivity.class, bundle("strPath", "/sdcard/pano/room.jpg"));
		String url = shadowOf(p.webView).getLastLoadedUrl();
		// The loaded URL is an asset URL; dropping its prefix gives the asset's path, which opens
		// the shipped page.
		String page = new String(p.getAssets().open(url.replace("file:///android_asset/", "")).readAllBytes(), "UTF-8");
		// Firing onPageFinished by hand makes the screen run its JavaScript.
		shadowOf(p.webView).getWebViewClient().onPageFinished(p.webView, url);
		String js = shadowOf(p.webView).getLastEvaluatedJavascript();
		// Only the file name room.jpg is kept, under the virtual host URL.
		assertEquals("window.updatePanorama('https://myvirtualhost/room.jpg');", js);
		// The shipped page must define the function the screen calls.
		assertTrue(page.contains("window.updatePanorama = function (url)"));
	}

	// ---- screens started for a result, each through its caller

	@Test
	public void unitRailAddsTheAreaPickedInAreaSelect() {
		// Area index 0 is Yard and index 1 is Farm, so the row clicked at position 1 is Farm.
		JNIOMapSrv.SetMapAreaInfo(0, utf8("Yard"), utf8(""), utf8(""), true, false, false, true);
		JNIOMapSrv.SetMapAreaInfo(1, utf8("Farm"), utf8(""), utf8(""), true, false, false, true);
		VcUnitList truck = new VcUnitList();
		truck.idUnit = 11;
		truck.strUname = utf8("truck");
		EngineStore.put("UnitList", new VcUnitList[] { truck });
		FndListTabActivity units = FriendGroupMapJobsTest.friendList(ErrorCodes.TYPE_UNIT, 11, "truck");
		units.friendListView.getOnItemLongClickListener().onItemLongClick(units.friendListView, null, 0, 0); // the unit's menu holds it for the unit screens
		UnitRailActivity a = open(UnitRailActivity.class, null);
		click(a, R.id.btn_addElectronicFence);
		IntentForResult r = MarkAttachShapeScreensTest.asked(a, AreaSelectActivity.class);
		AreaSelectActivity s = openStarted(AreaSelectActivity.class, r.intent);
		clickRow(s.listView, 1);
		MarkAttachShapeScreensTest.answer(a, r, s);
		// Exactly one area is added, and it is the one picked.
		assertEquals(1, a.areas.size());
		assertEquals("Farm", StringUtil.fromBytes(((MapArea) a.areas.get(0)).strName));
	}

	@Test
	public void httpProxyKeepsTheMapsPickedForIt() {
		VcCustomMap map = new VcCustomMap();
		map.idMap = JNIOMapSrv.GetCustomMapNewId();
		map.strName = utf8("Trails");
		JNIOMapSrv.SetCustomMapCfg(map, true);
		int menuId = MapMenuUtil.makeMenuId(MapMenuDef.MENU_CUSTOM_MAP, map.idMap);
		AppUtil.saveCusMapMenuIds(new int[] { menuId }); // the user's map menu, as the map menu keeps it
		JNIOMapSrv.SetHttpAgent(1, utf8("10.0.0.1"), 8080, 0, null, null, null, 0); // map downloads only
		SetHttpProxyActivity a = open(SetHttpProxyActivity.class, null);
		// Row 1 of the proxy settings is the map type; its picker lists the custom map "Trails"
		// first.
		clickRow(a.listView, 1); // map type
		IntentForResult r = MarkAttachShapeScreensTest.asked(a, SelHttpMapListActivity.class);
		SelHttpMapListActivity s = openStarted(SelHttpMapListActivity.class, r.intent);
		assertEquals("Trails", s.items.get(0).text);
		clickRow(s.listView, 0);
		click(s.rightButton);
		MarkAttachShapeScreensTest.answer(a, r, s);
		// One map is chosen, so the row counts 1.
		assertEquals(1, ((SettingItem) a.items.get(1)).selected); // chosen maps
		click(a.rightButton);
		VcHttpAgent kept = EngineStore.get("HttpAgent");
		// Saving keeps the chosen map's menu id and a count of 1.
		assertArrayEquals(new int[] { menuId }, kept.iHttpMap);
		assertEquals(1, kept.nHttpMap);
	}

	@Test
	public void markKeepsThe3dViewSetForIt() {
		main();
		MarkAttachShapeScreensTest.putMark(5, "Gate");
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 5));
		click(a, R.id.btn_3D);
		IntentForResult r = MarkAttachShapeScreensTest.asked(a, Set3dViewActivity.class);
		Set3dViewActivity v = openStarted(Set3dViewActivity.class, r.intent);
		type(v, R.id.edit_lng, "116.5");
		type(v, R.id.edit_lat, "39.75");
		type(v, R.id.edit_eyeDist, "800");
		click(v, R.id.btn_titleRight);
		MarkAttachShapeScreensTest.answer(a, r, v);
		// The caller's mark now holds the longitude, latitude and eye distance typed in the 3D
		// view screen.
		assertEquals(116.5, a.sign.mov3d.dViewLng, 1e-9);
		assertEquals(39.75, a.sign.mov3d.dViewLat, 1e-6);
		assertEquals(800, a.sign.mov3d.iEyeToView);
	}

	@Test
	public void modelShowsTheDistanceScaleSetForIt() {
		main();
		Set3dModelActivity a = open(Set3dModelActivity.class, bundle("bCreateModel", true, "strPath", "/sdcard/house.dae"));
		click(a.btnDistScale);
		IntentForResult r = MarkAttachShapeScreensTest.asked(a, SetDistScaleActivity.class);
		SetDistScaleActivity d = openStarted(SetDistScaleActivity.class, r.intent);
		type(d, R.id.edit_distScale, "2.5");
		click(d, R.id.btn_titleRight);
		MarkAttachShapeScreensTest.answer(a, r, d);
		// The scale typed as 2.5 is shown with two decimals.
		assertEquals("2.50", a.btnDistScale.getText().toString());
	}
}
