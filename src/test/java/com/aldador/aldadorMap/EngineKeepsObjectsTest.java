package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** What the object, track, map, licence and password screens hand the engine's stand-in is what they read back (issue 29). */
@RunWith(RobolectricTestRunner.class)
public class EngineKeepsObjectsTest {

	/** The texts (ListItem.text, else title) of the rows of the list, joined by '|'. */
	static String names(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ListItem it = (ListItem) lv.getAdapter().getItem(i);
			b.append(it.text != null && !it.text.isEmpty() ? it.text : it.title).append('|');
		}
		return b.toString();
	}

	/** The position of the row whose text or title is s. */
	static int rowNamed(ListView lv, String s) {
		String[] n = names(lv).split("\\|");
		for (int i = 0; i < n.length; i++) if (n[i].equals(s)) return i;
		throw new AssertionError("no row " + s + " in " + names(lv));
	}

	@Test
	public void aFolderMadeInThePickerTakesTheSavedTrackAndTheManagerListsBoth() {
		main();
		VcMapTrack t = new VcMapTrack();
		t.strName = utf8("Canal");
		t.pstrComment = new byte[0];
		t.mtd = new VcMapTrackDraw();
		t.iOverlayIdx = 1;
		EngineStore.put("MapTrack:6", t);
		VcObjItem item = new VcObjItem();
		item.idObj = 6;
		item.iType = 8;
		item.lpThis = item.lpObjBuf = 6;
		EngineStore.put("ObjItem:6", item);
		MapTrackSetPadActivity set = open(MapTrackSetPadActivity.class, bundle("idObj", 6));
		click(set, R.id.edit_group);
		IntentForResult asked = shadowOf(set).getNextStartedActivityForResult();
		MapGroupSelActivity sel = openStarted(MapGroupSelActivity.class, asked.intent);
		ListView tree = sel.findViewById(R.id.listView_l);
		tapAt(tree, 0);
		click(sel.groupViews.newButton);
		type("Roads");
		tapAt(tree, rowNamed(tree, "Roads"));
		click(sel, R.id.btn_titleRight);
		shadowOf(set).receiveResult(asked.intent, Activity.RESULT_OK, resultIntent(sel));
		type(set, R.id.edit_name, "Canal 2");
		click(set, R.id.btn_rOk);

		ObjItemMgrPadActivity mgr = open(ObjItemMgrPadActivity.class, bundle("idObj", 0));
		ListView list = mgr.findViewById(R.id.listView_objItem);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(names(list), names(list).startsWith("Roads[1]"));
		tapAt(list, 0);
		assertTrue(names(list), names(list).startsWith("Canal 2"));
	}
}
