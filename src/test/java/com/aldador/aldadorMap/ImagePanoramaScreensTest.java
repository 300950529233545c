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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Images, photos and the panorama (issue 28), and the area, HTTP map list, 3D view and distance scale screens (issue 32). */
@RunWith(RobolectricTestRunner.class)
public class ImagePanoramaScreensTest {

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
		assertEquals(2048, a.bitmap.getWidth()); // shown scaled to at most 2048
		assertEquals(1024, a.bitmap.getHeight());
		click(a.btnRight); // save as
		ok();
		assertArrayEquals(png, Files.readAllBytes(new File(oFun.getTempFilePath("Farm.png")).toPath()));
	}

	@Test
	public void aTakenPhotoIsResizedDatedAndSaved() throws Exception {
		main();
		JNIOMapSrv.DbCfgSetAttaImgPixel(1); // 1 million pixels, as the camera settings (SetCameraAlbumActivity) keep it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PhotoShowActivity p = open(PhotoShowActivity.class, bundle("iVaue_data1", 1));
		Intent cam = next(p);
		Uri out = cam.getParcelableExtra("output");
		File photo = new File(oFun.getAppPath(p, "/omap/otmp/"), out.getLastPathSegment());
		Files.write(photo.toPath(), image(2000, 1000, Bitmap.CompressFormat.JPEG)); // what the camera writes
		long before = System.currentTimeMillis() / 1000;
		shadowOf(p).receiveResult(cam, Activity.RESULT_OK, null);
		for (int i = 0; i < 500 && p.viewPager.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, p.viewPager.getAdapter().getCount());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), o);
		assertEquals((int) (2000 * Math.sqrt(0.5)), o.outWidth);
		assertEquals((int) (1000 * Math.sqrt(0.5)), o.outHeight);
		String t = new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
		long taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(t).getTime() / 1000;
		assertTrue(taken >= before - 1 && taken <= before + 60);
		click(p.topBinding.rightButton);
		assertEquals(photo.getPath(), result(p).getString("sImagePath"));
	}

	@Test
	public void panoramaPageIsShippedWithTheFunctionTheScreenCalls() throws Exception {
		PanoramaActivity p = open(PanoramaActivity.class, bundle("strPath", "/sdcard/pano/room.jpg"));
		String url = shadowOf(p.webView).getLastLoadedUrl();
		String page = new String(p.getAssets().open(url.replace("file:///android_asset/", "")).readAllBytes(), "UTF-8");
		shadowOf(p.webView).getWebViewClient().onPageFinished(p.webView, url);
		String js = shadowOf(p.webView).getLastEvaluatedJavascript();
		assertEquals("window.updatePanorama('https://myvirtualhost/room.jpg');", js);
		assertTrue(page.contains("window.updatePanorama = function (url)"));
	}
}
