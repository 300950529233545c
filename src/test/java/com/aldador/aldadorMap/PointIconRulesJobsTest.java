package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.MapDisplayScreensTest.choose;
import static com.aldador.aldadorMap.MapDisplayScreensTest.pos;
import static com.aldador.aldadorMap.MapDisplayScreensTest.tap;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.answer;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.asked;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.putMark;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The engine's rules and lists that the point, mark and icon screens check against. */
@RunWith(RobolectricTestRunner.class)
public class PointIconRulesJobsTest {

	/** What the row titled title shows. */
	static String shown(ListView lv, String title) {
		// The row is found by its title and its texts are joined, so a row reads as title|value|.
		return texts(row(lv, pos(lv, title)));
	}

	@Test
	public void trackPointAltitudeTypedIsSavedAndAnOutOfRangeOneRefused() {
		main();
		TrackScreensTest.storeTrack(6, "Canal", 30.1, 120.1, 30.2, 120.2);
		MapTrackSetPadActivity t = open(MapTrackSetPadActivity.class, bundle("idObj", 6));
		click(t, R.id.btn_advFunc);
		MapTrackAdvanceActivity adv = openStarted(MapTrackAdvanceActivity.class, next(t));
		ShadowJNIOMapSrv.setVipLevel(1); // the account's VIP status, as the server holds it: 轨迹点编辑 is for VIPs
		String edit = StringRes.get("轨迹点编辑"), alti = StringRes.get("海拔");
		tap(adv.listView, edit);
		MapTrackPointActivity a = openStarted(MapTrackPointActivity.class, next(adv));
		tap(a.listView, alti);
		type("120");
		click(a.rightButton);
		assertEquals(StringRes.get("保存成功"), message());
		tap(adv.listView, edit);
		a = openStarted(MapTrackPointActivity.class, next(adv));
		// The reopened screen reads the altitude from the engine, so 120 here shows it was stored.
		assertEquals(alti + "|120|", shown(a.listView, alti));
		tap(a.listView, alti);
		type("100000");
		// 100000 lies outside -11000 to 30000, so the message names that range and the row still
		// shows the stored 120.
		assertEquals(StringRes.formatArgs(StringRes.get("海拔范围必须在(%1 - %2)之间"), -11000, 30000), message());
		assertEquals(alti + "|120|", shown(a.listView, alti));
	}

	@Test
	public void markTextZoomingWithTheMapKeepsItsBindLevel() {
		main();
		putMark(5, "Gate");
		MapMarkSetPadActivity a = open(MapMarkSetPadActivity.class, bundle("idObj", 5, "idGroup", 1));
		click(a.setStyleButton);
		IntentForResult r = asked(a, SignFontSetActivity.class);
		SignFontSetActivity s = openStarted(SignFontSetActivity.class, r.intent);
		// Row 0 takes the text size, typed as 20, before zooming with the map is turned on and the
		// bound level set to 15.
		clickRow(s.listView, 0);
		type("20");
		tap(s.listView, StringRes.translate("文字大小随地图缩放"));
		tap(s.listView, StringRes.translate("绑定地图级别"));
		choose(s, "15");
		click(s.rightButton);
		// The font screen's result goes back to the mark screen; only the OK click saves it with
		// the mark.
		answer(a, r, s);
		click(a.okButton);
		a = open(MapMarkSetPadActivity.class, bundle("idObj", 5, "idGroup", 1));
		click(a.setStyleButton);
		s = openStarted(SignFontSetActivity.class, asked(a, SignFontSetActivity.class).intent);
		// After reopening, zooming with the map must still be checked and the bound level still
		// 15.
		assertTrue(ListItem.findById(s.items, SignFontSetActivity.ITEM_FONT_ZOOM_WITH_MAP).checked);
		String bind = StringRes.translate("绑定地图级别");
		assertEquals(bind + "|15|", shown(s.listView, bind));
	}

	@Test
	public void customIconPickedForAMarkIsListedAmongTheRecentOnes() {
		main();
		putMark(5, "Gate");
		// a custom icon, as the custom icon screen (MapPicCustomSetActivity) saves it
		int flag = JNIOMapSrv.DbSetMapSignImg(0, utf8("Flag"), MarkAttachShapeScreensTest.png(), null, 0);
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 5));
		click(a.picButton);
		IntentForResult r = asked(a, MapPicSelectActivity.class);
		MapPicSelectActivity p = openStarted(MapPicSelectActivity.class, r.intent);
		click(p.customButton);
		// Only one custom icon exists, so the grid has one cell and position 0 is that icon.
		assertEquals(1, p.picGrid.getAdapter().getCount());
		p.picGrid.performItemClick(null, 0, 0);
		answer(a, r, p);
		click(a.okButton);
		assertEquals(flag, JNIOMapSrv.GetObjMapSign(5, true).pic.iSignPic);
		a = open(MapMarkSetActivity.class, bundle("idObj", 5));
		click(a.picButton);
		p = openStarted(MapPicSelectActivity.class, asked(a, MapPicSelectActivity.class).intent);
		// Reopened, the picker starts on the custom type and lists that icon once among the recent
		// ones.
		assertEquals(JNIODef.SIGN_PIC_TYPE_CUSTOM, p.picType);
		assertEquals(1, p.recentPics.size());
		assertEquals(flag, p.recentPics.get(0).signIdx);
		assertEquals(1, p.recentPicGrid.getAdapter().getCount());
	}
}
