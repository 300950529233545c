/*
 * Drives the media, web, search, weather, photo and route screens under Robolectric, each opened
 * with the bundle or intent its caller would pass, then clicks its buttons and reads back views,
 * shadows and the static state in AppContext and AppState. Activities are built with the
 * ScreenTests helpers, and the local file helper writes real files into the app cache directory so
 * media screens get working paths. Several tests also open a screen without its required extra and
 * check that it finishes itself at once.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import com.aldador.aldadorLib.LangUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Media, web, search and weather screens: each opened as the program opens it and used as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MediaWebScreensTest {

	/**
	 * Writes text as UTF-8 to name under the application cache directory and returns the file;
	 * parent directories are created first so nested names like pano/room.jpg work, and an
	 * existing file is overwritten.
	 */
	static File file(String name, String text) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	@Test
	public void searchTypedKeywordRunsOnTheMapWithoutReopeningTheSearch() {
		// The main map activity must exist first: the search acts on it, and its centre is the
		// position AppContext is expected to hold at the end.
		aldadorMapActivity m = main();
		SearchPosiActivity s = open(SearchPosiActivity.class, null);
		assertEquals(s.modeMapCenter, s.searchMode);
		assertEquals(0, AppContext.searchRange);
		click(s.searchButton); // nothing typed: nothing happens
		assertFalse(s.isFinishing());
		// Spaces around the keyword are kept in the input, yet the search still runs and the
		// screen finishes.
		s.inputEdit.setText("  coffee  ");
		click(s.searchButton);
		assertTrue(s.isFinishing());
		// A null next activity on the main screen shows the map handled the keyword itself instead
		// of starting another search screen.
		assertNull("the search screen was opened again", shadowOf(m).getNextStartedActivity());
		assertEquals(m.getCenterX(), AppContext.x);
		assertEquals(m.getCenterY(), AppContext.y);
	}

	@Test
	public void tiandituWebButtonLoadsThePageTheSettingNames() {
		String url = "http://127.0.0.1:8080/tianditu.html";
		// The URL is stored under tiandituWebUrl before main() so the key screen's web button can
		// read it; commit writes synchronously, so the value is there when the screens open.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("tiandituWebUrl", url).commit();
		main();
		SelTiandituApiKeyActivity k = open(SelTiandituApiKeyActivity.class, null);
		click(k.webButton);
		// WebActivity is built from the intent the key screen actually started, so the URL checked
		// is the one the button passed.
		WebActivity w = openStarted(WebActivity.class, shadowOf(k).getNextStartedActivity());
		assertEquals(url, shadowOf(w.webView).getLastLoadedUrl());
		assertTrue(w.webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void webScreenWithoutPageOrHtmlCloses() {
		// Only a title extra is given, with no page or HTML, so WebActivity must finish during
		// setup.
		WebActivity w = Robolectric.buildActivity(WebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.EXTRA_TITLE, "t")).setup().get();
		assertTrue(w.isFinishing());
	}

	@Test
	public void forecastShowsTheCityAndTheRealtimeTemperatureOfThatCity() {
		Bundle b = new Bundle();
		b.putString("strCityName", "Hangzhou");
		ForecastActivity f = open(ForecastActivity.class, b);
		assertEquals("Hangzhou", f.titleView.getText().toString());
		// The screen registers itself in AppState.forecastActivity, which is the route realtime
		// updates take to reach it.
		assertTrue(AppState.forecastActivity == f);
		// An update for another city must not put its temperature into the day-0 title.
		WeatherRealtime other = new WeatherRealtime();
		other.strCityName = "Paris".getBytes(StandardCharsets.UTF_8);
		other.strTgd1 = "9".getBytes(StandardCharsets.UTF_8);
		AppState.forecastActivity.updateRealtime(other);
		assertFalse(f.dayTitleView0.getText().toString().contains("9℃"));
		// An update for the screen's own city puts its strTgd1 value, 21 here, into the day-0
		// title in the expected format.
		WeatherRealtime w = new WeatherRealtime();
		w.strCityName = "Hangzhou".getBytes(StandardCharsets.UTF_8);
		w.strTgd1 = "21".getBytes(StandardCharsets.UTF_8);
		AppState.forecastActivity.updateRealtime(w);
		assertEquals("今天 (21℃)", f.dayTitleView0.getText().toString());
	}

	@Test
	public void panoramaServesOnlyFilesBesideTheOpenedImage() throws Exception {
		// Robolectric's MimeTypeMap knows no extensions by default, so jpg is mapped to image/jpeg
		// so the response type can be checked.
		shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		File img = file("pano/room.jpg", "JPEGDATA");
		// secret.txt sits in the cache root, one level above pano, the directory of the opened
		// image.
		file("secret.txt", "no");
		Bundle b = new Bundle();
		b.putString("strPath", img.getAbsolutePath());
		PanoramaActivity p = open(PanoramaActivity.class, b);
		assertEquals("file:///android_asset/panorama/Panorama.html", shadowOf(p.webView).getLastLoadedUrl());
		android.webkit.WebViewClient client = shadowOf(p.webView).getWebViewClient();
		// room.jpg resolves beside the opened image on the fixed virtual host, so a response is
		// returned.
		WebResourceResponse r = client.shouldInterceptRequest(p.webView, request("https://myvirtualhost/room.jpg"));
		assertNotNull(r);
		assertEquals("image/jpeg", r.getMimeType());
		// The ../ path leads out of the image's directory, so the client returns null and does not
		// serve the file.
		assertNull(client.shouldInterceptRequest(p.webView, request("https://myvirtualhost/../secret.txt")));
		Bundle none = new Bundle();
		// Without strPath there is nothing to show and the screen finishes.
		assertTrue(open(PanoramaActivity.class, none).isFinishing());
	}

	/**
	 * A minimal WebResourceRequest for calling shouldInterceptRequest directly: only the URL
	 * varies, and it is always a sub-frame GET with no redirect, gesture or headers.
	 */
	static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	@Test
	public void recordAudioPlaysTheVoiceMessageItWasGiven() throws Exception {
		File wav = file("voice.wav", "RIFF");
		// The shadow player has no duration for the path until one is registered; 65000 ms is 65
		// seconds, shown as 1:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
		Bundle b = new Bundle();
		b.putString("strPlayFile", wav.getAbsolutePath()); // as a chat voice message opens it
		RecordAudioActivity a = open(RecordAudioActivity.class, b);
		// Opened with a file to play, the screen starts in state 2 and hides the use button.
		assertEquals(2, a.recordState);
		assertEquals("1:05", a.recordInfoView.getText().toString());
		assertEquals(View.INVISIBLE, a.useButton.getVisibility());
		// The first click starts playback (state 3); the second stops it, returns to state 2 and
		// leaves mediaPlayer null.
		click(a.recordAudioView);
		assertEquals(3, a.recordState);
		assertTrue(a.mediaPlayer.isPlaying());
		click(a.recordAudioView);
		assertEquals(2, a.recordState);
		assertNull(a.mediaPlayer);
	}

	@Test
	public void videoScreenLoadsTheVideoFileAndClosesWithoutOne() {
		Bundle b = new Bundle();
		b.putString("strPath", "/sdcard/omap/clip.mp4");
		VideoActivity v = open(VideoActivity.class, b);
		assertEquals("file:///sdcard/omap/clip.mp4", shadowOf(v.webView).getLastLoadedUrl());
		assertTrue(open(VideoActivity.class, null).isFinishing());
	}

	@Test
	public void videoPlayerPlaysTheFileAndTouchTogglesFullScreen() {
		Bundle b = new Bundle();
		b.putString("strPath", "/sdcard/omap/clip.mp4");
		VideoPlayActivity v = open(VideoPlayActivity.class, b);
		// The player's current item is the file URI of strPath, and play-when-ready is set so it
		// starts as soon as it can.
		assertEquals(Uri.fromFile(new File("/sdcard/omap/clip.mp4")), v.exoPlayer.getCurrentMediaItem().localConfiguration.uri);
		assertTrue(v.exoPlayer.getPlayWhenReady());
		// Only the FLAG_FULLSCREEN bit is kept, read before setFullscreen so the assertions can
		// compare the window flag across the call.
		int before = v.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
		v.setFullscreen(true);
		assertEquals(0, v.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(before != 0);
		assertTrue(open(VideoPlayActivity.class, null).isFinishing());
	}

	@Test
	public void videoPlayerOpenedWithoutAFileClosesWithoutACrash() {
		VideoPlayActivity v = open(VideoPlayActivity.class, null);
		assertTrue(v.isFinishing());
		// leave is called on the already finishing activity; the test passes if that throws
		// nothing.
		leave(v);
	}

	@Test
	public void showImageWithoutImageDataSaysSoAndDisablesSaving() {
		// The memory data wraps the UTF-8 bytes of plain text, which cannot decode as an image, so
		// the screen shows the expected message and disables both the right and tool buttons.
		ShowImgActivity a = open(ShowImgActivity.class, bundle("oMemData", JNIOCommon.ByteArrayToMemData(utf8("no image"))));
		assertTrue(message().contains("不是图片数据"));
		assertFalse(a.btnRight.isEnabled());
		assertFalse(a.btnTool.isEnabled());
	}

	@Test
	public void photoScreenStartsTheCameraAndClosesWhenTheShotIsCancelled() {
		Bundle b = new Bundle();
		// iMillion must be forwarded unchanged to the camera intent.
		b.putInt("iMillion", 5);
		b.putInt("iVaue_data1", 1);
		PhotoShowActivity p = open(PhotoShowActivity.class, b);
		Intent cam = shadowOf(p).getNextStartedActivity();
		assertNotNull(cam);
		assertEquals("android.media.action.IMAGE_CAPTURE", cam.getAction());
		assertEquals(5, cam.getIntExtra("iMillion", 0));
		// output is the capture intent's extra naming where the camera writes the photo.
		assertNotNull(cam.getParcelableExtra("output"));
		shadowOf(p).receiveResult(cam, Activity.RESULT_CANCELED, null); // the first shot cancelled
		// With the first shot cancelled there is nothing to show, so the screen finishes.
		assertTrue(p.isFinishing());
	}

	@Test
	public void routeSearchNeedsBothEndsAndAPosition() {
		main();
		// SearchRoute is built without extras once main() has created the main activity.
		SearchRoute r = Robolectric.buildActivity(SearchRoute.class).setup().get();
		click(r.searchButton); // the end is not set
		assertEquals(LangUtil.get("UTF8_SEARCH_ADDRESS_UNAVAILABLE"), ShadowToast.getTextOfLatestToast());
		click(r.walkButton);
		// After the walk button, the route mode reads 4.
		assertEquals(4, r.getRouteMode());
		click(r.selectEndButton);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().performItemClick(null, 0, 0); // use my location
		// Idling the main looper runs work queued by the item click before the end button text is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(LangUtil.get("UTF8_MY_LOCATION"), r.endTextButton.getText().toString());
		click(r.searchButton); // no position yet
		assertEquals(LangUtil.get("UTF8_CANNOT_GET_MY_LOCATION"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeDetailSendsTheRouteBySms() {
		Bundle b = new Bundle();
		// index 0 selects the first route; the SMS body must equal getRouteInfo(0, false) from the
		// same screen.
		b.putInt("index", 0);
		DetailRoute d = open(DetailRoute.class, b);
		click(d.btn_send);
		Intent sms = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(d.getRouteInfo(0, false), sms.getStringExtra("sms_body"));
	}
}
