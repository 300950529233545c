package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.EngineKeepsObjectsTest.pickItem;
import static com.aldador.aldadorMap.ObjectImportScreensTest.putMark;
import static com.aldador.aldadorMap.ObjectTreeJobsTest.*;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.widget.ListView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.TextRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The favourites tab keeps a dragged mark's and folder's places in the engine's sign list (issue 62). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesOrderJobsTest {

	/** Drops row from of the tab's list on row to, as the list tells the tab when a row is dragged in move mode. */
	static void drag(SignManageTreeViewActivity2 tab, int from, int to) {
		DragListView lv = tab.listView;
		assertTrue(lv.getDraglvListener().isDragEnabled(lv));
		lv.getDraglvListener().onItemMoved(lv, lv.getAdapter(), from, to);
	}

	@Test
	public void aMarkDraggedToTheTopAndAFolderDraggedAboveAnotherStaySoWhenTheTabOpensAgain() {
		aldadorMapActivity m = main();
		ObjItemMgrPadActivity mgr = openManager();
		newFolder(mgr, "North");
		newFolder(mgr, "South");
		ListView list = list(openManager());
		putMark(2001, 1, "Gate");
		putMark(2002, 1, "Well");
		putMark(2003, 1, "Pier");
		putMark(2004, ((ListItem) list.getAdapter().getItem(at(list, "North[0]"))).objId, "Hill");
		putMark(2005, ((ListItem) list.getAdapter().getItem(at(list, "South[0]"))).objId, "Bay");
		putMark(2006, ((ListItem) list.getAdapter().getItem(at(list, "South[0]"))).objId, "Cove");
		click(m, R.id.linearLayout_l2); // the main toolbar's favourites button
		SignManageTreeViewActivity2 tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals("Gate|Well|Pier|North|South", names(tab));

		click(tab.btnOperate);
		pickItem(TextRes.get("UTF8_EDIT")); // move mode
		drag(tab, 2, 0);
		drag(tab, 4, 3);
		assertEquals("Pier|Gate|Well|South|North", names(tab));

		click(m, R.id.linearLayout_l2);
		tab = openStarted(SignManageTreeViewActivity2.class, next(m));
		assertEquals("Pier|Gate|Well|South|North", names(tab));
		tapAt(tab.listView, 3);
		assertEquals("Pier|Gate|Well|South|Bay|Cove|North", names(tab));
	}
}
