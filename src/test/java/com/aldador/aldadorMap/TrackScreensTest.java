/*
 * Opens the track, route, script and device-history screens one at a time, with the extras the
 * program passes, and drives one job on each. It then checks what comes out: a refusal message or
 * toast for out-of-range input, a result intent, a started intent, or the arguments a server send
 * left in EngineStore under a "Sent:" key. Objects the screens read from the engine are put into
 * EngineStore beforehand. storeTrack builds a track with its points and tree item, and
 * openEmptyScript builds an empty script, for reuse by other test classes. Screens that compute on
 * a worker thread are awaited with waitFor, which idles the main looper while polling.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.IL;
import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The track screens, each opened as the program opens it and used once. */
@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {

	/**
	 * Most screens here take only the object id under idObj; callers add further extras to the
	 * bundle returned.
	 */
	static Bundle track(int objId) {
		Bundle b = new Bundle();
		b.putInt("idObj", objId);
		return b;
	}

	/** Lets a worker thread of the screen end and its answer reach the main looper. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 20 ms, about two seconds; if the condition never holds the loop
		// simply ends and the caller's assertion reports it.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void trackDirOffsetChecksAngleAndCountThenReturnsThem() {
		MapTrackDirOffsetActivity a = open(MapTrackDirOffsetActivity.class, track(5));
		((EditText) a.findViewById(R.id.edit_angle)).setText("400");
		((EditText) a.findViewById(R.id.edit_inter)).setText("10");
		((EditText) a.findViewById(R.id.edit_num)).setText("3");
		// Angle 400 is past the 0 to 360 range, so the first confirm is refused; count 0 is
		// refused next; then 90, 10 and 3 come back as fAngle, fInterv and iVaue_data1.
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.formatArgs(StringRes.translate("角度范围必须在(%1 - %2)之间"), 0, 360), message());
		((EditText) a.findViewById(R.id.edit_angle)).setText("90");
		((EditText) a.findViewById(R.id.edit_num)).setText("0");
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.translate("数量必须大于0"), message());
		((EditText) a.findViewById(R.id.edit_num)).setText("3");
		click(a, R.id.btn_titleRight);
		Intent r = resultIntent(a);
		assertEquals(90.0, r.getDoubleExtra("fAngle", 0), 1e-9);
		assertEquals(10.0, r.getDoubleExtra("fInterv", 0), 1e-9);
		assertEquals(3, r.getIntExtra("iVaue_data1", 0));
	}

	@Test
	public void obj3dMoveTimeRefusesZeroAndReturnsTheWheelsTime() {
		Bundle b = new Bundle();
		b.putInt("imovetime", 25);
		MapObj3DMoveTimeActivity a = open(MapObj3DMoveTimeActivity.class, b);
		// imovetime counts tenths of a second: 25 shows as 2.5 seconds, and the tens and units
		// wheels give the digits of the value.
		assertEquals("2.5" + StringRes.get("秒"), ((TextView) a.findViewById(R.id.textView_timeInfo)).getText().toString());
		a.tensWheel.setCurrentItem(0);
		a.unitsWheel.setCurrentItem(0);
		// Both wheels at 0 make 0, below the 0.1 second floor; units 7 with tens 0 then returns 7,
		// that is 0.7 seconds.
		click(a, R.id.btn_confirm);
		assertEquals(StringRes.formatArgs(StringRes.get("跳转时间范围必须在(%1 - %2)之间"), 0.1, 10), message());
		a.unitsWheel.setCurrentItem(7);
		click(a, R.id.btn_confirm);
		assertEquals(7, resultIntent(a).getIntExtra("imovetime", 0));
	}

	@Test
	public void trackAltiGetReportsFailureForAMissingTrack() throws InterruptedException {
		// No track 77 is stored, so the height lookup fails and the worker writes the failure text
		// once it ends.
		MapTrackAltiGetActivity a = open(MapTrackAltiGetActivity.class, track(77));
		TextView info = a.findViewById(R.id.textView_info);
		waitFor(() -> info.getText().length() > 0);
		assertEquals(StringRes.tr("失败"), info.getText().toString());
	}

	@Test
	public void areaHighestAltKeepsButtonsOffWhileComputing() {
		Bundle b = track(9);
		GetAreaHighestAltActivity a = open(GetAreaHighestAltActivity.class, b);
		// Both buttons are disabled straight after opening, while the computation for track 9 has
		// not answered.
		assertFalse(a.getAltButton.isEnabled());
		assertFalse(a.addAtHighestButton.isEnabled());
		assertEquals(StringRes.get("在最高点处插入标签"), a.addAtHighestButton.getText().toString());
	}

	@Test
	public void routeDetailSendsTheDirectionsBySms() {
		MapRouteDetailActivity a = open(MapRouteDetailActivity.class, track(12));
		click(a, R.id.btn_titleRight);
		// The title button starts an SMS compose intent with no recipient and the directions as
		// sms_body.
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertNotNull(sms.getStringExtra("sms_body"));
	}

	@Test
	public void elevDrawSetRefusesOpacityOver100AndSavesAValidOne() {
		ElevDrawSetActivity a = open(ElevDrawSetActivity.class, null);
		// 150 is over the 0 to 100 opacity range, so saving shows the range and keeps the screen
		// open.
		a.smallOpacityEdit.setText("150");
		a.saveButton.performClick();
		assertEquals(StrUtil.formatArgs(StrUtil.translate("线条不透明度为%1-%2"), 0, 100), message());
		assertFalse(a.isFinishing());
		a.smallOpacityEdit.setText("40");
		a.mediumOpacityEdit.setText("50");
		a.largeOpacityEdit.setText("60");
		a.saveButton.performClick();
		assertTrue(a.isFinishing());
		// The accepted values are read back from the engine's altitude line settings, and a fresh
		// screen prefills 40 from them.
		ALtLineShowFlag saved = JNIOMapSrv.GetAltLineShowCfg();
		assertEquals(40, saved.iAlphaAltSmall);
		assertEquals(60, saved.iAlphaAltLarge);
		ElevDrawSetActivity again = open(ElevDrawSetActivity.class, null);
		assertEquals("40", again.smallOpacityEdit.getText().toString());
	}

	@Test
	public void downTrackOptRefusesTooFewCoinsAndReturnsTheChosenType() {
		PubTrackNeedInfo need = new PubTrackNeedInfo();
		// 5 coins against 10 needed: the shortage text is shown on the screen and the confirm
		// repeats it as a toast.
		need.nMyOb = 5;
		need.nNeedOb = 10;
		Bundle b = new Bundle();
		b.putSerializable("pubTrackNeedInfo", need);
		b.putInt("nObjDataLen", 2048);
		DownTrackOptActivity a = open(DownTrackOptActivity.class, b);
		String needText = ((TextView) a.findViewById(R.id.textView_needInfo)).getText().toString();
		assertTrue(needText.contains(StringRes.get("奥维币不足")));
		click(a, R.id.btn_titleRight);
		assertEquals(needText, ShadowToast.getTextOfLatestToast());
		// The same need object is changed and put again; with 20 coins the confirm returns type 2
		// and passes the data length through unchanged.
		need.nMyOb = 20;
		b.putSerializable("pubTrackNeedInfo", need);
		DownTrackOptActivity ok = open(DownTrackOptActivity.class, b);
		click(ok, R.id.btn_titleRight);
		Intent r = resultIntent(ok);
		assertEquals(2, r.getIntExtra("iObType", 0));
		assertEquals(2048, r.getIntExtra("nObjDataLen", 0));
	}

	@Test
	public void trackAttribRefusesAWideLineAndReturnsTheNewWidth() {
		Bundle b = new Bundle();
		b.putBoolean("bSetTmpTrackInfo", false);
		b.putInt("iLineWidth", 3);
		b.putInt("iLineAlpha", 80);
		SetTrackAttribActivity a = open(SetTrackAttribActivity.class, b);
		EditText width = a.findViewById(R.id.edit_lineWidth);
		assertEquals("3", width.getText().toString());
		// 40 is over the 1 to 30 pixel range; 5 is accepted, and the alpha 80 given on opening
		// comes back unchanged.
		width.setText("40");
		click(a, R.id.btn_titleRight);
		assertEquals(IL.fmtMl("UTF8_FMT_LINE_WIDTH_PIXEL_RANGE_D_D", 1, 30), ShadowToast.getTextOfLatestToast());
		width.setText("5");
		click(a, R.id.btn_titleRight);
		Intent r = resultIntent(a);
		assertEquals(5, r.getIntExtra("iLineWidth", 0));
		assertEquals(80, r.getIntExtra("iLineAlpha", 0));
	}

	@Test
	public void trackAdvanceOpensTheDetailOfItsTrack() {
		Bundle b = track(21);
		b.putInt("idGroup", 0);
		b.putString("strObjName", "Ridge walk");
		MapTrackAdvanceActivity a = open(MapTrackAdvanceActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		// Row 0 opens the detail screen with the same id and name the advanced screen was given.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MapTrackDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(21, next.getIntExtra("idObj", 0));
		assertEquals("Ridge walk", next.getStringExtra("strObjName"));
	}

	@Test
	public void trackDetailCsvExportStaysBehindTheVipCheck() {
		Bundle b = track(21);
		b.putString("strObjName", "Ridge walk");
		MapTrackDetailActivity a = open(MapTrackDetailActivity.class, b);
		// Exporting as CSV ends at the VIP check, whose message names the job.
		click(a, R.id.btn_titleRight);
		assertTrue(message().contains(StringRes.translate("导出为CSV")));
	}

	@Test
	public void trackClassAddsAReturnedClassAndSaves() {
		aldadorMapActivity main = main();
		// launch puts class index 2 in the extras, and the screen is then built from that very
		// intent.
		MapTrackClassActivity.launch(main, 2);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(2, started.getIntExtra("iClassIdx", 0));
		MapTrackClassActivity a = Robolectric.buildActivity(MapTrackClassActivity.class, started).setup().get();
		click(a, R.id.btn_toolLeft);
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(MapTrackClassLinkActivity.class.getName(), link.getComponent().getClassName());
		// The link screen is asked with index -1; the result handed back uses the same -1 with the
		// new class, which adds one row, and saving then finishes the screen.
		assertEquals(-1, link.getIntExtra("iClassIdx", 0));
		VcTrackClass c = new VcTrackClass();
		c.strClassName = StringUtil.toBytes("Hiking");
		shadowOf(a).receiveResult(link, Activity.RESULT_OK, new Intent().putExtra("iClassIdx", -1).putExtra("oClassInfo", c));
		assertEquals(1, ((ListView) a.findViewById(R.id.listView_l)).getAdapter().getCount());
		click(a, R.id.btn_titleRight);
		assertTrue(a.isFinishing());
	}

	static Bundle bundleOfClass(int idx) {
		Bundle b = new Bundle();
		b.putInt("iClassIdx", idx);
		return b;
	}

	@Test
	public void mileageStatisticsHasNothingToExportBeforeAQuery() {
		Bundle b = new Bundle();
		b.putLong("idDev", 861234567890123L);
		VcUnitList van = new VcUnitList();
		van.idUnit = 4242;
		van.strUname = StringUtil.toBytes("van");
		EngineStore.put("UnitList", new VcUnitList[] { van });
		MileageStatisticsActivity a = open(MileageStatisticsActivity.class, b);
		// Before any query the statistics list is empty, so export shows the no-entries message.
		a.btnExport.performClick();
		assertEquals(com.aldador.aldadorLib.LangUtil.translate("没有任何条目"), message());
	}

	@Test
	public void gpsDevEventRefusesAStartAfterTheEnd() {
		Bundle b = new Bundle();
		b.putLong("lValud_idFnd", 0);
		b.putLong("idDev", 4242);
		b.putInt("iBtm", 2000000);
		b.putInt("iEtm", 1000000);
		SrhSrvGpsDevEventActivity a = open(SrhSrvGpsDevEventActivity.class, b);
		// Start 2000000 after end 1000000 is refused before any request, so no SendGetUserDevEvent
		// arguments are recorded.
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("起始时间不能大于终止时间"), message());
		assertNull(EngineStore.get("Sent:SendGetUserDevEvent"));
	}

	@Test
	public void gpsTrackAsksTheServerForTheDevicesOfTheAccount() {
		aldadorMapActivity main = main();
		SrhSrvGpsTrackActivity.launch(main, 0, 4242);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(4242, started.getLongExtra("idDev", 0));
		// Building the screen with setup alone sends the request; its recorded arguments start
		// with 493 and 1.
		Robolectric.buildActivity(SrhSrvGpsTrackActivity.class, started).setup();
		Object[] sent = EngineStore.get("Sent:SendCmdByte");
		assertEquals(493, sent[0]);
		assertEquals(1, sent[1]);
	}

	@Test
	public void teamGpsHistoryAsksTheServerForTheTeam() {
		VcUserQunDetail team = new VcUserQunDetail();
		team.uqi = new VcUserQunInfo();
		team.uqi.idQun = 55;
		team.uqi.bTeam = 1;
		team.uqi.strName = StringUtil.toBytes("Trail team");
		// The team is stored both under its own key and in the id list before the history screen
		// opens.
		EngineStore.put("Qun:55", team);
		EngineStore.put("QunIds", new long[] { 55 });
		Bundle b = new Bundle();
		b.putLong("lValud_idQun", 55);
		TeamGpsHistoryActivity a = open(TeamGpsHistoryActivity.class, b);
		click(a, R.id.btn_titleRight);
		Object[] sent = EngineStore.get("Sent:SendCmdSrhQunHisSta");
		assertNotNull(sent);
		assertEquals(55L, sent[0]);
		// The first argument is the team id, and the third must be below the fourth.
		assertTrue((Integer) sent[2] < (Integer) sent[3]);
	}

	@Test
	public void ulHistoryPresetsTheStartAndLeavesWhenItCannotAsk() {
		main();
		UnitList u = new UnitList();
		u.idUnit = 31;
		FndListTabActivity.selectedUnit = u;
		GetUlHistoryActivity a = open(GetUlHistoryActivity.class, null);
		// The four-hour button sets the start to the end time minus four hours, so an end of 10:15
		// gives a start of 06:15; Calendar carries the subtraction across midnight into the
		// previous day.
		a.fourHourButton.performClick();
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(a.endYear, a.endMonth, a.endDay, a.endHour, a.endMinute);
		c.add(java.util.Calendar.HOUR_OF_DAY, -4);
		assertEquals(String.format("%02d:%02d", c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE)),
				((TextView) a.findViewById(R.id.edit_startTime)).getText().toString());
		// OK finishes the screen when it cannot ask for the history.
		a.okButton.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void trackPubSendsTheTrackForPublishing() {
		EngineStore.put("MapTrack:5", new VcMapTrack());
		VcObjItem item = new VcObjItem();
		item.iType = 8;
		item.lpObjBuf = 99;
		EngineStore.put("ObjItem:5", item);
		MapTrackPubActivity a = open(MapTrackPubActivity.class, track(5));
		click(a, R.id.btn_pub);
		Object[] sent = EngineStore.get("Sent:SendPubTrack");
		// The send uses the tree item's lpObjBuf 99, with 3 as its second argument.
		assertEquals(99L, sent[0]);
		assertEquals(3, sent[1]);
	}

	@Test
	public void userTrackSetAsksForTheSettingAndWaitsForIt() {
		UserTrackSetActivity a = open(UserTrackSetActivity.class, null);
		// Opening sends command 487 at once, and the title button stays disabled meanwhile.
		Object[] sent = EngineStore.get("Sent:SendCmd");
		assertEquals(487, sent[0]);
		assertFalse(a.findViewById(R.id.btn_titleRight).isEnabled());
	}

	@Test
	public void convTrackComposeAsksToPickTracksAndRefusesAnEmptyDelete() {
		ConvTrackComposeActivity a = open(ConvTrackComposeActivity.class, null);
		// Delete with nothing picked gives the no-selection toast; add opens the multi-select
		// object picker for type 8, the type the track items here carry.
		click(a, R.id.btn_toolMiddle);
		assertEquals(StringRes.translate("您没有选择任何条目"), ShadowToast.getTextOfLatestToast());
		click(a, R.id.btn_toolLeft);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(MapObjSelActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(8, pick.getIntExtra("idObjType", 0));
		assertTrue(pick.getBooleanExtra("bSelMore", false));
	}

	@Test
	public void designTrackRefusesALineWidthOutOfRange() {
		DesignTrackSetActivity a = open(DesignTrackSetActivity.class, new Bundle());
		a.nameEdit.setText("Loop");
		// Width 0 is below the 1 to 30 pixel range.
		a.widthEdit.setText("0");
		a.saveButton.performClick();
		assertEquals(StrUtil.fillPlaceholders(StrUtil.translate("线条宽度为%1-%2像素"), 1, 30), message());
	}

	@Test
	public void trackTourRefusesATooShortViewDistance() {
		Bundle b = new Bundle();
		b.putInt("iTourType", 1);
		b.putSerializable("VcOm3dPopTourText", new VcOm3dPopTourText());
		b.putSerializable("VcOm3dPopTourImg", new VcOm3dPopTourImg());
		b.putSerializable("VcOm3dTrackTrouSet", new VcOm3dTrackTrouSet());
		b.putSerializable("VcOm3dTrackTrouSetExt", new VcOm3dTrackTrouSetExt());
		b.putSerializable("VcOm3dPopTourVideo", new VcOm3dPopTourVideo());
		Set3dTrackTourActivity a = open(Set3dTrackTourActivity.class, b);
		// A view distance of 5 is refused with the range message, and the screen stays open.
		a.pointDistEdit.setText("5");
		a.okButton.performClick();
		assertEquals(StringRes.formatArgs(StringRes.translate("视点距离范围必须在(%1 - %2)之间"), 0, 1000000), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** A track the engine holds, with its tree item (handle = id) and the given points. */
	static VcMapTrack storeTrack(int objId, String name, double... latLng) {
		// Points come as lat, lng pairs: 6 values give 3 points, and the integer division drops a
		// trailing odd value.
		VcMapTrack t = EngineStore.newEmpty(VcMapTrack.class, 3);
		t.strName = StringUtil.toBytes(name);
		t.iOverlayIdx = 1;
		VcMapTrackPoint[] pts = new VcMapTrackPoint[latLng.length / 2];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new VcMapTrackPoint();
			pts[i].mp = new VcMapPoint();
			pts[i].mp.lat = latLng[2 * i];
			pts[i].mp.lng = latLng[2 * i + 1];
		}
		t.nMtp = pts.length;
		// pMtp links the track to its points stored under "Points:" + pMtp, so the points of track
		// 6 sit under Points:706.
		t.pMtp = 700 + objId;
		EngineStore.put("Points:" + t.pMtp, pts);
		EngineStore.put("MapTrack:" + objId, t);
		VcObjItem item = new VcObjItem();
		item.iType = 8;
		item.lpThis = objId;
		// The tree item uses the object id as both its handle and its object buffer, with type 8
		// like the other track items here.
		item.lpObjBuf = objId;
		EngineStore.put("ObjItem:" + objId, item);
		return t;
	}

	@Test
	public void trackClassMgrApplyStaysBehindTheVipCheck() {
		MapTrackClassMgrActivity a = open(MapTrackClassMgrActivity.class, bundleOfClass(1));
		// The apply button ends at the VIP check, whose message names the track attribute job.
		click(a, R.id.btn_toolMiddle);
		assertTrue(message().contains(StringRes.translate("轨迹属性设置")));
	}

	@Test
	public void trackStationSetStaysBehindTheVipCheck() {
		storeTrack(6, "Canal", 30.1, 120.1, 30.2, 120.2);
		Bundle b = track(6);
		b.putInt("idGroup", 0);
		MapTrackStationSetActivity a = open(MapTrackStationSetActivity.class, b);
		// The station job ends at the VIP check, whose message names it.
		a.btn_Ok.performClick();
		assertTrue(message().contains(StringRes.get("轨迹生成桩号")));
	}

	@Test
	public void trackMkObjStaysBehindTheVipCheck() {
		storeTrack(6, "Canal", 30.1, 120.1, 30.2, 120.2);
		MapTrackMkObjActivity a = open(MapTrackMkObjActivity.class, track(6));
		// Inserting labels or points on the track ends at the VIP check, whose message names the
		// job.
		a.ui.rightButton.performClick();
		assertTrue(message().contains(StringRes.get("在轨迹上插入标签或轨迹点")));
	}

	@Test
	public void trackPointStepsToTheNextPoint() {
		storeTrack(6, "Canal", 30.1, 120.1, 30.2, 120.2);
		MapTrackPointActivity a = open(MapTrackPointActivity.class, track(6));
		assertEquals(30.1, a.curPoint.mp.lat, 1e-9);
		// Next and prev step the current point by one, from 30.1 to 30.2 and back.
		a.nextButton.performClick();
		assertEquals(30.2, a.curPoint.mp.lat, 1e-9);
		a.prevButton.performClick();
		assertEquals(30.1, a.curPoint.mp.lat, 1e-9);
	}

	@Test
	public void trackPointJumpToANegativeNumberStaysOnTheFirstPoint() {
		storeTrack(6, "Canal", 30.1, 120.1, 30.2, 120.2);
		MapTrackPointActivity a = open(MapTrackPointActivity.class, track(6));
		click(a.bottomBar.jumpButton);
		// Jumping to -1 leaves the current point on the first, so next moves to the second point
		// at 30.2.
		type("-1");
		a.nextButton.performClick();
		assertEquals(30.2, a.curPoint.mp.lat, 1e-9);
	}

	@Test
	public void trackPointStaysOnItsPointAfterTheBatchEditorSaves() {
		storeTrack(6, "Canal", 30.1, 120.1, 30.2, 120.2, 30.3, 120.3);
		MapTrackPointActivity a = open(MapTrackPointActivity.class, track(6));
		// After moving to point 2 the batch editor is opened and saved; handing its result back
		// keeps the screen on 30.2 rather than returning to the first point.
		a.nextButton.performClick();
		click(a.bottomBar.quickEditButton);
		Intent started = next(a);
		PointBatchEditActivity2 edit = openStarted(PointBatchEditActivity2.class, started);
		click(edit.titleBar.rightButton);
		MapDisplayScreensTest.giveBack(a, started, edit);
		assertEquals(30.2, a.curPoint.mp.lat, 1e-9);
	}

	@Test
	public void trackSetPadShowsTheTrackAndOpensItsAdvancedFunctions() {
		main();
		storeTrack(6, "Canal", 30.1, 120.1, 30.2, 120.2);
		MapTrackSetPadActivity a = open(MapTrackSetPadActivity.class, track(6));
		EditText name = a.findViewById(R.id.edit_name);
		assertEquals("Canal", name.getText().toString());
		click(a, R.id.btn_advFunc);
		// The advanced functions button starts the advanced screen with the track's id and its
		// stored name.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MapTrackAdvanceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("idObj", 0));
		assertEquals("Canal", next.getStringExtra("strObjName"));
	}

	@Test
	public void routeSetPadOpensTheRouteDetail() {
		main();
		VcObjItem item = new VcObjItem();
		// A route is an item of type 11, with its directions stored under "MapDirections:" and the
		// same id.
		item.iType = 11;
		item.lpThis = 12;
		EngineStore.put("ObjItem:12", item);
		VcMapDirections route = EngineStore.newEmpty(VcMapDirections.class, 3);
		route.iOverlayIdx = 1;
		EngineStore.put("MapDirections:12", route);
		MapRouteSetPadActivity a = open(MapRouteSetPadActivity.class, track(12));
		click(a, R.id.btn_detailRoute);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MapRouteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("idObj", 0));
	}

	/** Opens the script editor on the empty script (object 14) that the engine holds. */
	static MapScriptSetPadActivity openEmptyScript() {
		main();
		VcObjItem item = new VcObjItem();
		// Type 53 with handle 14 makes the item a script, and a default VcMapScript is the empty
		// script it points to.
		item.iType = 53;
		item.lpThis = 14;
		EngineStore.put("ObjItem:14", item);
		EngineStore.put("MapScript:14", new VcMapScript());
		return open(MapScriptSetPadActivity.class, track(14));
	}

	@Test
	public void scriptSetPadRefusesToRunAnEmptyScript() {
		MapScriptSetPadActivity a = openEmptyScript();
		((EditText) a.findViewById(R.id.edit_script)).setText("");
		// With the text cleared, running shows the empty-script message.
		click(a, R.id.btn_run);
		assertEquals(StringRes.get("地图动画不能为空"), message());
	}

	@Test
	public void trackAttrRefusesAWideLineAndReturnsTheNewWidth() {
		Bundle b = new Bundle();
		VcMapTrackDraw draw = new VcMapTrackDraw();
		draw.iLineWidth = 3;
		b.putSerializable("oDrawAttr", draw);
		b.putSerializable("oTypeAttr", new VcMapTrackShowTypeAttr());
		b.putInt("idGroup", 0);
		SetTrackAttrActivity a = open(SetTrackAttrActivity.class, b);
		EditText width = a.findViewById(R.id.edit_lineWidth);
		// 40 is refused by toast and the screen stays open; 6 then comes back in the oDrawAttr
		// result.
		width.setText("40");
		click(a, R.id.title_right);
		assertEquals(StringRes.formatIndexed(StringRes.get("线条宽度为%1-%2像素"), 1, 30), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		width.setText("6");
		click(a, R.id.title_right);
		VcMapTrackDraw out = (VcMapTrackDraw) resultIntent(a).getSerializableExtra("oDrawAttr");
		assertEquals(6, out.iLineWidth);
	}

	@Test
	public void srhTrackAttrRefusesAWideLineAndKeepsAValidOne() {
		SrhMapSignActivity.trackAttr = new VcSrhTrackItemAttr();
		SrhTrackAttrActivity a = open(SrhTrackAttrActivity.class, new Bundle());
		EditText width = a.findViewById(R.id.edit_lineWidth);
		// This screen writes into the static trackAttr: the refused 40 is not kept, and the
		// accepted 4 is stored before the screen finishes.
		width.setText("40");
		a.rightTitleView.performClick();
		assertEquals(StringRes.formatArgs(StringRes.localize("线条宽度为%1-%2像素"), 1, 30), ShadowToast.getTextOfLatestToast());
		width.setText("4");
		a.rightTitleView.performClick();
		assertEquals(4, SrhMapSignActivity.trackAttr.iLineWidth);
		assertTrue(a.isFinishing());
	}

	@Test
	public void trackProfileReportsAMissingTrack() {
		Bundle b = track(33);
		b.putString("strObjName", "Gone");
		MapTrackProfileActivity a = open(MapTrackProfileActivity.class, b);
		// Track 33 is never stored, so saving to favourites shows that the track is missing or has
		// changed.
		a.m_btnSaveFav.performClick();
		assertEquals(StringRes.get("当前轨迹不存在或对象发生改变，无法查看剖面图"), message());
	}
}
