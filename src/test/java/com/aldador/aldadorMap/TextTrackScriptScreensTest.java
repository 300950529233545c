/*
 * Drives pairs of screens where one starts another for a result. Each test opens the caller with
 * the extras it expects and triggers the start. It then takes the started intent with asked, opens
 * the callee from that intent with openStarted, and works the callee's widgets. Finally it hands
 * the result back with answer and checks the caller's fields or rows. Data the screens read from
 * the engine (search history, search classes, plugins, chat messages, tracks) is put into
 * EngineStore under string keys before the screen opens. keepChatHistory, trackAttr and addCommand
 * build these setups so several tests can share them.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.answer;
import static com.aldador.aldadorMap.MarkAttachShapeScreensTest.asked;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The text, search, plugin, attachment-option, track and script screens: each opened by its caller, used, and its result read back there. */
@RunWith(RobolectricTestRunner.class)
public class TextTrackScriptScreensTest {

	/**
	 * The import, summary and field screens below all lay their list out under this one id, so a
	 * single lookup serves each of them.
	 */
	static ListView list(android.app.Activity a) {
		return a.findViewById(R.id.listView_l);
	}

	@Test
	public void dbfAttrGivesTheImportTheNameFieldsChecked() {
		VcShpSet set = new VcShpSet();
		set.iTitleType = JNIODef.iTitleType_user;
		set.sName = new byte[][] { utf8("NAME") };
		set.sTableFiled = new byte[][] { utf8("NAME"), utf8("CODE") };
		set.sTableValue = new byte[][] { utf8("Lake"), utf8("7") };
		ShpImportOptActivity a = open(ShpImportOptActivity.class, bundle("strPath", "/data/a.shp", "oShpSet", set));
		// The set starts with NAME as its only name field, and the button in row 3 opens the field
		// picker.
		click(find(row(a.listView, 3), Button.class));
		IntentForResult r = asked(a, DbfAttrActivity.class);
		DbfAttrActivity d = openStarted(DbfAttrActivity.class, r.intent);
		// The picker's rows carry the value "Lake" given in sTableValue, not only the field names.
		assertTrue(rows(list(d)).contains("Lake"));
		// Tapping rows 0 and 1 turns NAME off and CODE on, so the import comes back with CODE as
		// its only name field.
		clickRow(list(d), 0);
		clickRow(list(d), 1);
		click(d, R.id.btn_titleRight);
		answer(a, r, d);
		assertEquals(1, a.shpSet.sName.length);
		assertEquals("CODE", StringUtil.bytesToString(a.shpSet.sName[0]));
	}

	@Test
	public void textInfoEditsTheFontSizeTheOsmImportUses() {
		OsmImportOptActivity a = open(OsmImportOptActivity.class, bundle("strPath", "/data/a.osm"));
		// Row 5 of the OSM import options opens the text editor prefilled with the caller's
		// current fontSize; the typed 30 replaces it once answered.
		clickRow(list(a), 5);
		IntentForResult r = asked(a, TextInfoActivity.class);
		TextInfoActivity t = openStarted(TextInfoActivity.class, r.intent);
		assertEquals(String.valueOf(a.fontSize), t.infoEdit.getText().toString());
		type(t, R.id.editText_info, "30");
		click(t, R.id.btn_titleRight);
		answer(a, r, t);
		assertEquals(30, a.fontSize);
	}

	@Test
	public void multiLineTextGivesTheAreaSummaryTheEditedComment() {
		BlockSummaryActivity a = open(BlockSummaryActivity.class, bundle("iLevel", 12, "idMap", 3));
		// The first row's button opens the comment editor; the answer sets contributeComment and
		// the list is redrawn, which is why the new text shows in its rows.
		click(find(row(list(a), 0), Button.class));
		IntentForResult r = asked(a, MultiLineTextActivity.class);
		MultiLineTextActivity m = openStarted(MultiLineTextActivity.class, r.intent);
		type(m, R.id.editText_info, "Best map");
		click(m, R.id.btn_titleRight);
		answer(a, r, m);
		assertEquals("Best map", a.contributeComment);
		assertTrue(rows(list(a)).contains("Best map"));
	}

	@Test
	public void searchHistoryGivesTheSearchItsCentre() {
		main();
		SrhHistory h = new SrhHistory();
		h.strName = utf8("Lake - Park");
		h.lng = 120.1;
		h.lat = 30.2;
		// Stored before the search screen opens, so the history screen finds this one entry as its
		// row 0.
		EngineStore.put("SrhHistory", new SrhHistory[] { h });
		SearchPosiActivity a = open(SearchPosiActivity.class, null);
		click(a.centerButton);
		// Entry 2 of the centre chooser opens the search history; picking row 0 puts that entry's
		// name on the centre button and switches searchMode to modeSearchHistory.
		shadowOf(dialog()).clickOnItem(2);
		IntentForResult r = asked(a, SearchHistoryActivity.class);
		SearchHistoryActivity s = openStarted(SearchHistoryActivity.class, r.intent);
		clickRow(s.listView, 0);
		answer(a, r, s);
		assertTrue(a.centerButton.getText().toString().contains("Lake - Park"));
		assertEquals(a.modeSearchHistory, a.searchMode);
	}

	@Test
	public void searchPosiDetailedSearchesTheClassPicked() {
		main();
		BaiduClass c = new BaiduClass();
		c.strName = utf8("Noodles");
		EngineStore.put("BaiduClass:2", new BaiduClass[] { c });
		// The own position is set before the screen opens, so the food search runs with a position
		// known.
		JNIOMapLib.SetMeSta(new double[] { 120.1, 30.2 }, 0, 0, 0, 0, 0, 0, true);
		SearchPosiActivity a = open(SearchPosiActivity.class, null);
		click(a, R.id.layout_food);
		IntentForResult r = asked(a, SearchPosiDetailedActivity.class);
		SearchPosiDetailedActivity d = openStarted(SearchPosiDetailedActivity.class, r.intent);
		clickRow(d.listView, 0);
		// The picked class name comes back as strQuery, and once the answer is handed back the
		// search screen finishes.
		assertEquals("Noodles", result(d).getString("strQuery"));
		answer(a, r, d);
		assertTrue(a.isFinishing());
	}

	@Test
	public void msgSrhPagesTheChatHistoryToTheMessageFound() {
		// 45 messages with the match at index 41: the search finds one row, and picking it moves
		// the chat from page 0 to page 2.
		keepChatHistory(45, 41);
		ChatActivity a = open(ChatActivity.class, bundle("lValud_idFnd", 12345L, "bHistory", true));
		assertEquals(0, a.pageCur);
		click(a.btnFindRecord);
		IntentForResult r = asked(a, MsgSrhActivity.class);
		MsgSrhActivity s = openStarted(MsgSrhActivity.class, r.intent);
		type(s, R.id.edit_serchFriend, "needle");
		click(s.searchButton);
		assertEquals(1, s.listView.getAdapter().getCount());
		clickRow(s.listView, 0);
		answer(a, r, s);
		assertEquals(2, a.pageCur);
	}

	/**
	 * A chat history with friend 12345 of count messages an hour apart, kept as the engine keeps
	 * delivered ones: message needle reads "the needle", the others "hay 0", "hay 1", ...
	 */
	static void keepChatHistory(int count, int needle) {
		long[] ids = new long[count];
		for (int i = 0; i < count; i++) {
			VcSrvMessage m = new VcSrvMessage();
			// Ids run 100, 101, ... so message i has id 100 + i; a needle at 39 has id 139, which
			// the selection test checks.
			ids[i] = m.idLog = 100 + i;
			m.iLogTm = 1700000000 + i * 3600;
			m.sContent = i == needle ? "the needle" : "hay " + i;
			// Each message is stored under its own id, and the id list stored below under the
			// friend's key 12345 gives the order the chat pages through.
			EngineStore.put("SrvMsg:" + m.idLog, m);
		}
		EngineStore.put("SrvMsgs:12345", ids);
	}

	@Test
	public void msgSrhSelectsAFoundMessageOnTheLastRowOfItsPage() {
		// With the match at index 39 instead, picking it lands on page 1, and the selected row is
		// the message with id 139.
		keepChatHistory(45, 39);
		ChatActivity a = open(ChatActivity.class, bundle("lValud_idFnd", 12345L, "bHistory", true));
		click(a.btnFindRecord);
		IntentForResult r = asked(a, MsgSrhActivity.class);
		MsgSrhActivity s = openStarted(MsgSrhActivity.class, r.intent);
		type(s, R.id.edit_serchFriend, "needle");
		click(s.searchButton);
		clickRow(s.listView, 0);
		answer(a, r, s);
		assertEquals(1, a.pageCur);
		assertEquals(139L, a.msgList.get(a.lvMsg.getSelectedItemPosition()).loginEventObj);
	}

	@Test
	public void objConvPluginMgrSelectsThePluginForTheExport() {
		VcObjConvPlugin p = new VcObjConvPlugin();
		p.strName = utf8("Survey");
		p.iPluginType = -1;
		EngineStore.put("DbObjConvPlugin", new VcObjConvPlugin[] { p });
		MapObjExportOptActivity a = open(MapObjExportOptActivity.class, bundle("lpObjItem", 5L, "iObjType", 7));
		click(a, R.id.btn_fileType);
		// Entry 1 of the file type dialog is chosen before the plugin manager button is used;
		// picking the stored plugin in row 0 puts its name on pluginButton.
		shadowOf(dialog()).clickOnItem(1);
		click(a, R.id.btn_conv_plugin_mgr);
		IntentForResult r = asked(a, ObjConvPluginMgrActivity.class);
		ObjConvPluginMgrActivity m = openStarted(ObjConvPluginMgrActivity.class, r.intent);
		clickRow(m.listView, 0);
		answer(a, r, m);
		assertEquals("Survey", a.pluginButton.getText().toString());
	}

	@Test
	public void compOsObjAttaOptReturnsTheUploadChoiceWithTheAttachments() {
		// Two attachment ids with 2048 bytes in all: the options list shows the formatted size
		// followed by the count in brackets.
		CompOsObjAttaOptActivity o = open(CompOsObjAttaOptActivity.class, bundle("laAttaId", new long[] { 7, 8 }, "lAttaLen", 2048L, "bCompany", true));
		assertTrue(rows(o.listView).contains(JNIOCommon.hfmtbytes(2048) + "(2)"));
		// Tapping row 2 turns the upload choice on; the result carries bUpload and bMerge along
		// with the ids and length it was given.
		clickRow(o.listView, 2);
		click(o, R.id.btn_titleRight);
		Bundle b = result(o);
		assertTrue(b.getBoolean("bUpload"));
		assertTrue(b.getBoolean("bMerge"));
		assertEquals(2, b.getLongArray("laAttaId").length);
		assertEquals(2048L, b.getLong("lAttaLen"));
	}

	@Test
	public void mapTrackSetStopsTheRecordingWithTheTrack() {
		main();
		TrackScreensTest.storeTrack(212, "Walk", 30.1, 120.1, 30.2, 120.2, 30.3, 120.3);
		// The recording flag is 1 before the screen opens; deleting with bStopRecord set and
		// confirming leaves it at 3.
		JNIOMapSrv.SetRecordTrackFlag(1);
		// the extras SetGpsInfoActivity:340-344 passes (it opens the screen once the engine counts 3 points)
		MapTrackSetActivity t = open(MapTrackSetActivity.class, bundle("idObj", 212, "bStopRecord", true));
		assertEquals("Walk", ((android.widget.EditText) t.findViewById(R.id.edit_name)).getText().toString());
		click(t, R.id.btn_del);
		ok();
		assertEquals(3, JNIOMapSrv.GetRecordTrackFlag());
	}

	/** The track attribute screen as the track settings open it, showing the track the type given. */
	static SetTrackAttrActivity trackAttr(int showType) {
		// Line width 3 is inside the 1 to 30 range the attribute screen accepts, so callers differ
		// only in the show type.
		VcMapTrackDraw draw = new VcMapTrackDraw();
		draw.iLineWidth = 3;
		draw.iShowType = showType;
		return open(SetTrackAttrActivity.class, bundle("oDrawAttr", draw, "oTypeAttr", new VcMapTrackShowTypeAttr(), "idGroup", 0));
	}

	@Test
	public void mapTrackEllipseGivesTheTrackItsEllipse() {
		SetTrackAttrActivity a = trackAttr(IDefine.MAP_TRACK_SHOW_TYPE_ELLIPSE);
		click(a, R.id.btn_typeAddr);
		IntentForResult r = asked(a, MapTrackEllipseActivity.class);
		MapTrackEllipseActivity e = openStarted(MapTrackEllipseActivity.class, r.intent);
		type(e, R.id.edit_lng, "120.5");
		// Latitude 95 is refused and the editor stays open; only after 30.5 is typed does it
		// answer.
		type(e, R.id.edit_lat, "95");
		type(e, R.id.edit_radius, "300");
		type(e, R.id.edit_radius2, "200");
		type(e, R.id.edit_angle, "30");
		click(e, R.id.btn_titleRight);
		assertTrue(!e.isFinishing());
		type(e, R.id.edit_lat, "30.5");
		click(e, R.id.btn_titleRight);
		answer(a, r, e);
		// The attribute screen has to be confirmed as well, since the ellipse reaches the test
		// only through its oTypeAttr result.
		click(a, R.id.title_right);
		VcMapTrackShowTypeAttr t = (VcMapTrackShowTypeAttr) result(a).getSerializable("oTypeAttr");
		assertTrue(t.bEllipse);
		assertEquals(300, t.ellipseAttr.dSemiMajor, 0);
		assertEquals(30.5, t.ellipseAttr.clat, 0);
	}

	@Test
	public void weightDistOptSetsWhereTheTrackDistanceStarts() {
		SetTrackAttrActivity a = trackAttr(IDefine.MAP_TRACK_SHOW_TYPE_DIST_DIST);
		click(a, R.id.btn_typeAddr);
		IntentForResult r = asked(a, WeightDistOptActivity.class);
		// the caller's extras, with the point count the engine gives for a stored track of 5 points
		WeightDistOptActivity w = open(WeightDistOptActivity.class, bundle("iAddDistStart", 0, "bAddDistDire", 0, "iNmtp", 5));
		// With 5 points, start 6 is refused; start 3 is accepted and comes back as iAddDistStart
		// 2, one less than typed, while the checkbox sets bAddDistDire to 1.
		type(w, R.id.edit_distStart, "6");
		click(w, R.id.btn_titleRight);
		assertTrue(!w.isFinishing());
		type(w, R.id.edit_distStart, "3");
		w.direCheck.performClick();
		click(w, R.id.btn_titleRight);
		answer(a, r, w);
		click(a, R.id.title_right);
		VcMapTrackDraw d = (VcMapTrackDraw) result(a).getSerializable("oDrawAttr");
		assertEquals(2, d.iAddDistStart);
		assertEquals(1, d.bAddDistDire);
	}

	@Test
	public void mapTrackClassLinkAddsTheClassToTheList() {
		MapTrackClassMgrActivity a = open(MapTrackClassMgrActivity.class, bundle("iClassIdx", 0));
		click(a, R.id.btn_toolLeft);
		IntentForResult r = asked(a, MapTrackClassLinkActivity.class);
		MapTrackClassLinkActivity c = openStarted(MapTrackClassLinkActivity.class, r.intent);
		type(c, R.id.edit_name, "River");
		// Row 1 of the link screen turns bCloseLineWidth on for the new class named River and
		// leaves bCloseLineClr at 0.
		clickRow(c.listView, 1);
		click(c, R.id.btn_titleRight);
		answer(a, r, c);
		assertEquals(1, a.trackClassList.size());
		assertEquals("River", StringUtil.bytesToString(a.trackClassList.get(0).strClassName));
		assertEquals(1, a.trackClassList.get(0).bCloseLineWidth);
		assertEquals(0, a.trackClassList.get(0).bCloseLineClr);
	}

	/** Adds the command picked second in the command list (an audio attachment) through the script's long-press menu. */
	static void addCommand(MapScriptSetPadActivity a) {
		// Entry 0 of the long-press menu opens the command list.
		a.findViewById(R.id.relativeLayout_script).performLongClick();
		shadowOf(dialog()).clickOnItem(0);
		IntentForResult r = asked(a, MapScriptCmdActivity.class);
		MapScriptCmdActivity c = openStarted(MapScriptCmdActivity.class, r.intent);
		clickRow(c.listView, 1);
		answer(a, r, c);
	}

	@Test
	public void mapScriptCmdInsertsTheCommandPicked() {
		MapScriptSetPadActivity a = TrackScreensTest.openEmptyScript();
		addCommand(a);
		// The empty script gains one command, the audio attachment picked from row 1.
		assertEquals(1, a.cmdCount);
		assertEquals(JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO, a.mapScriptCmds[0].iCmdID);
		leave(a); // the editor's commands are the screen's static list, which leaving it clears
	}
}
