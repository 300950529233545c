/*
 * Follows jobs across screens: a caller screen starts another for a result, the test opens the
 * started Intent with openStarted, acts on it, and answer hands its result back to the caller.
 * Rows are chosen by position, by item id or by title, and each test then checks the state the
 * caller keeps from the returned extras: a message, checked items, a flag, a track field or the
 * mark's extra info read back through JNIOMapSrv. Data the screens read is stored in EngineStore
 * or added through JNIOMapSrv before the first screen opens.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.ScreenTests.*;
import static com.aldador.aldadorMap.ProjectionScreensTest.answer;
import static com.aldador.aldadorMap.ProjectionScreensTest.asked;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Row ids, returned extras and the screens the rows open, each job from its caller. */
@RunWith(RobolectricTestRunner.class)
public class RowsExtrasJobsTest {

	/**
	 * A bound device with only its serial and machine id set.
	 */
	static UserVipBind device(int sn, long idMac) {
		UserVipBind b = new UserVipBind();
		b.iMacSn = sn;
		b.idMac = idMac;
		return b;
	}

	@Test
	public void aDeviceRowUnbindsThatDeviceAndTheStatusRowNone() {
		VcUserVipStatus s = new VcUserVipStatus();
		s.iVipLevel = 2;
		FriendsChatScreensTest.login(9, "me");
		// Signed in as user 9 before the screen opens, with VIP level 2 in the status it gets.
		VipDevManageActivity a = open(VipDevManageActivity.class, bundle("vipStatus", s));
		// The device list comes as the object of the reply to command 192: serials 11 and 12.
		replyObj(192, 0, new UserVipBind[] { device(11, 101), device(12, 102) });
		clickRow(a.listView, 0);
		assertNull(next(a));
		// With two devices delivered, row 2 is the one that starts a choice screen; picking its
		// row 1 and returning must name serial 12 in the message.
		clickRow(a.listView, 2);
		IntentForResult r = asked(a);
		SingleCheckActivity c = openStarted(SingleCheckActivity.class, r.intent);
		clickRow(c.listView, 1);
		answer(a, r, c);
		assertTrue(message(), message().contains("[12]"));
	}

	@Test
	public void marksFoundBySearchAreCheckedInThePicker() throws InterruptedException {
		ObjectImportScreensTest.putFolder(1, 0, "");
		ObjectImportScreensTest.putMark(3, 1, "Hill top");
		ObjectImportScreensTest.putMark(4, 1, "River");
		ObjectImportScreensTest.putMark(5, 1, "Hill foot");
		// as MarkGenTrackActivity opens the picker
		MapObjSelActivity pick = open(MapObjSelActivity.class, bundle("idObjType", 7, "bSignOnGroup", true, "bSelMore", true, "bGetSignId", true));
		// With one folder and three marks stored, four items means the list has finished filling.
		TrackScreensTest.waitFor(() -> pick.items.size() == 4);
		// The search button asks for VIP, which the stand-in refuses: started as it starts it.
		pick.startActivityForResult(new Intent(pick, SrhSelMapSignActivity.class)
				.putExtras(bundle("bSingle", false, "bSelAnyOne", false, "iCompFav", 0, "iObjType", 7)), 21113);
		IntentForResult r = asked(pick);
		SrhSelMapSignActivity srh = openStarted(SrhSelMapSignActivity.class, r.intent);
		type(srh, R.id.edit_srhTxtR, "Hill");
		click(srh, R.id.btn_srh);
		ListView found = srh.findViewById(R.id.listView);
		// Only the two marks whose names contain "Hill" are found, at positions 0 and 1.
		assertEquals("0:Hill top|\n1:Hill foot|\n", rows(found));
		clickRow(found, 0);
		clickRow(found, 1);
		click(srh, R.id.btn_titleRight);
		answer(pick, r, srh);
		StringBuilder checked = new StringBuilder();
		for (ListItem it : pick.items) if (it.checked) checked.append(it.objId).append(' ');
		// Marks 3 and 5 are the two found ones, listed in item order; each id is followed by a
		// space.
		assertEquals("3 5 ", checked.toString());
	}

	@Test
	public void relateProjectionsPickedForACompanyUploadStayCompany() {
		for (String n : new String[] { "Site A", "Site B" }) {
			VcOvRelateProj p = new VcOvRelateProj();
			p.strName = utf8(n);
			p.nPoint = 3;
			// Two projections of three points each, kept in the engine before the screen opens.
			JNIOMapSrv.AddOvRelateProjListInfo(p); // as the relate projection screens keep them
		}
		// as CompShareCloudMgrActivity opens a new company object
		CompOsGroupSetActivity a = open(CompOsGroupSetActivity.class, bundle("iType", 1, "idParent", 0L, "bCompany", true));
		// The row is found by its item id 41, so the test does not depend on that row's position.
		clickRow(a.listView, a.items.indexOf(ListItem.findById(a.items, 41)));
		EngineKeepsObjectsTest.pickItem(StringRes.getWithContext("单数", "关联点方案"));
		IntentForResult r = asked(a);
		RelateProjMgrActivity mgr = openStarted(RelateProjMgrActivity.class, r.intent);
		clickRow(mgr.listView, 0);
		clickRow(mgr.listView, 1);
		click(mgr.applyButton);
		answer(a, r, mgr);
		// The company flag given in the extras still holds after the picked projections come back.
		assertTrue(a.company);
	}

	@Test
	public void relatePointsFromTheMapGoBackToTheCadTool() {
		CadToolActivity tool = open(CadToolActivity.class, bundle("iDxfBgClrModel", 0, "lLongData", 0L, "bNoUseCadTool", false, "strPath", "/sdcard/plan.dxf"));
		click(tool.viewTitle.rightButton);
		IntentForResult toImport = asked(tool);
		CadArgImportActivity imp = openStarted(CadArgImportActivity.class, toImport.intent);
		ListView list = imp.findViewById(ResourceIds.listViewItems);
		clickRow(list, rowTitled(list, "坐标设置"));
		IntentForResult toType = asked(imp);
		SingleCheckActivity type = openStarted(SingleCheckActivity.class, toType.intent);
		clickRow(type.listView, HelperSlipsTest.pos(type.listView, "关联点转换坐标"));
		answer(imp, toType, type);
		// The button is found depth first inside the view of the row with that title.
		click(find(row(list, rowTitled(list, "快速设置关联点")), Button.class));
		// OK on the dialog that lists the steps; the next screen started is the relate points
		// setting.
		ok(); // the steps, the first of which is [从地图提取关联点]
		IntentForResult toSet = asked(imp);
		RelateProjSetActivity set = openStarted(RelateProjSetActivity.class, toSet.intent);
		assertEquals("从地图提取关联点", set.mapButton.getText().toString());
		click(set.mapButton);
		answer(imp, toSet, set);
		answer(tool, toImport, imp);
		// The static flag is set and the tool's right title button is hidden once both results are
		// handed back.
		assertTrue(CadToolActivity.relatePrjOnMap);
		assertEquals(View.INVISIBLE, tool.viewTitle.rightButton.getVisibility());
	}

	@Test
	public void theTrackEditorSavesWhereTheDistanceStarts() {
		main();
		// A three-point track, shown with distances.
		VcMapTrack t = TrackScreensTest.storeTrack(6, "Canal", 30.1, 120.1, 30.2, 120.2, 30.3, 120.3);
		t.mtd.iShowType = IDefine.MAP_TRACK_SHOW_TYPE_DIST_DIST;
		EngineStore.put("MapTrack:6", t);
		MapTrackSetPadActivity pad = open(MapTrackSetPadActivity.class, TrackScreensTest.track(6));
		click(pad, R.id.btn_setTrackAttri);
		IntentForResult toAttr = asked(pad);
		SetTrackAttrActivity attr = openStarted(SetTrackAttrActivity.class, toAttr.intent);
		click(attr, R.id.btn_typeAddr);
		IntentForResult toOpt = asked(attr);
		WeightDistOptActivity w = openStarted(WeightDistOptActivity.class, toOpt.intent);
		type(w, R.id.edit_distStart, "4");
		click(w, R.id.btn_titleRight);
		// With three points the start must lie between 1 and 3, so 4 is refused with those bounds.
		assertEquals(StringRes.formatIndexed(StringRes.get("范围必须在(%1 - %2)之间"), 1, 3), message());
		type(w, R.id.edit_distStart, "3");
		click(w, R.id.btn_titleRight);
		answer(attr, toOpt, w);
		click(attr, R.id.title_right);
		answer(pad, toAttr, attr);
		// The entered 3 is saved as 2, one less than typed.
		assertEquals(2, pad.track.mtd.iAddDistStart);
	}

	@Test
	public void aCompassMarksAttachmentIconSetsTheCompass() {
		main();
		ShadowJNIOMapSrv.treeItem(1); // the favorites' root
		// The returned id is the stored compass, which the mark's extra info then points to.
		int compass = JNIOMapSrv.SaveCompassPng(utf8("Rose"), new byte[] { 1, 2, 3 }, 0);
		ObjectImportScreensTest.putMark(7, 1, "North");
		VcMapSign sign = EngineStore.get("MapSign:7");
		sign.ei = new VcMapSignExtInfo();
		sign.ei.idExt = compass; // the compass the mark shows, as the engine delivers it
		EngineStore.put("MapSign:7", sign);
		ObjItemMgrPadActivity mgr = open(ObjItemMgrPadActivity.class, bundle("idObj", 0));
		ListView list = mgr.findViewById(R.id.listView_objItem);
		assertTrue(rows(list), rows(list).startsWith("0:North"));
		// Tapping the picture of row 0 opens the compass setting for that mark.
		click(row(list, 0).findViewById(R.id.imageView_pic));
		IntentForResult r = asked(mgr);
		CompassSetActivity c = openStarted(CompassSetActivity.class, r.intent);
		clickRow(c.listView, 0);
		clickRow(c.listView, 3);
		// The row 3 click opened an input dialog; 30.5 is typed there as the rotate angle.
		type("30.5");
		click(c, R.id.btn_titleRight);
		answer(mgr, r, c);
		VcMapSignExtInfo ei = JNIOMapSrv.GetObjMapSign(7, true).ei;
		// Read back from the engine, so the values must have been saved, not only shown.
		assertEquals(30.5, ei.fMapRotateAngle, 1e-6);
		assertEquals(1, ei.bNoHotMapEvent);
	}
}
