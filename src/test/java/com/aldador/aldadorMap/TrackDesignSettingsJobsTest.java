/*
 * Exercises the line-type pickers of the track attribute, search track attribute and design track
 * screens. It also checks the name field's end-of-text buttons, and that the design toolbar keeps
 * a shape's or track's name when its editor is left without saving. Each choice dialog is answered
 * through pick, and picture reads an image button's bitmap to tell whether the shown line pattern
 * changed. The search track screen and the design track screen hand their results back through the
 * static fields SrhMapSignActivity.trackAttr and DesignToolbarActivity.pendingTrack, which the
 * tests set or read around the screen.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Track attribute, design and settings jobs, each run from its screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackDesignSettingsJobsTest {

	/** Picks entry i of the choice dialog shown last. */
	static void pick(int i) {
		// Idling after the click runs what the dialog's listener posted to the main thread, so the
		// asserts that follow see the change.
		shadowOf(dialog()).clickOnItem(i);
		ShadowLooper.idleMainLooper();
	}

	/** The picture an image button shows (null: none). */
	static android.graphics.Bitmap picture(ImageButton b) {
		// Only bitmap drawables count; any other drawable reads as null, the same as no drawable.
		return b.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) b.getDrawable()).getBitmap() : null;
	}

	@Test
	public void trackAttrReturnsTheChosenLineType() {
		// as MapTrackSetPadActivity opens it
		VcMapTrackDraw draw = new VcMapTrackDraw();
		draw.iLineWidth = 3;
		// Starting from line type 1, dialog entry 2 comes back as iLineType 2: the entry index is
		// the type stored.
		draw.iLineType = 1;
		SetTrackAttrActivity a = open(SetTrackAttrActivity.class,
				bundle("oDrawAttr", draw, "oTypeAttr", new VcMapTrackShowTypeAttr(), "idGroup", 0));
		assertFalse(a.isFinishing());
		click(a, R.id.imgbtn_lineType);
		pick(2);
		click(a, R.id.title_right);
		assertEquals(2, ((VcMapTrackDraw) resultIntent(a).getSerializableExtra("oDrawAttr")).iLineType);
	}

	@Test
	public void srhTrackAttrShowsAndKeepsTheChosenLineType() {
		// The screen reads and writes the shared static trackAttr, so it must be set before the
		// screen opens.
		SrhMapSignActivity.trackAttr = new VcSrhTrackItemAttr();
		SrhMapSignActivity.trackAttr.iLineWidth = 4;
		SrhTrackAttrActivity a = open(SrhTrackAttrActivity.class, new Bundle());
		assertFalse(a.isFinishing());
		// The line type checkbox is ticked first; after confirming, bLineType is 1 alongside the
		// picked type 3.
		a.findViewById(R.id.check_lineType).performClick();
		ImageButton type = a.findViewById(R.id.imgbtn_lineType);
		android.graphics.Bitmap solid = picture(type);
		assertNotNull(solid);
		click(type);
		pick(3);
		// assertNotSame compares bitmap instances: picking entry 3 must draw a new pattern
		// picture.
		assertNotSame(solid, picture(type));
		a.rightTitleView.performClick();
		assertEquals(3, SrhMapSignActivity.trackAttr.iLineType);
		assertEquals(1, SrhMapSignActivity.trackAttr.bLineType);
	}

	@Test
	public void designTrackSavesTheChosenLineType() {
		DesignTrackSetActivity a = open(DesignTrackSetActivity.class, new Bundle());
		assertFalse(a.isFinishing());
		a.nameEdit.setText("Loop");
		a.widthEdit.setText("2");
		ImageButton pattern = a.findViewById(R.id.btn_pattern);
		assertNotNull(picture(pattern));
		click(pattern);
		pick(1);
		a.saveButton.performClick();
		assertTrue(a.isFinishing());
		// The saved track is read from the toolbar's static pendingTrack, where entry 1 is kept as
		// iLineType 1.
		assertEquals(1, DesignToolbarActivity.pendingTrack.mtd.iLineType);
	}

	@Test
	public void nameIconsPutTheCursorAtTheEndOfTheName() {
		DesignTrackSetActivity t = open(DesignTrackSetActivity.class, new Bundle());
		t.nameEdit.setText("Loop");
		t.nameEdit.setSelection(0);
		click(t, R.id.img_name);
		// Each name icon moves the cursor from 0 to the text's length: 4 for Loop and 5 for Field.
		assertEquals(4, t.nameEdit.getSelectionStart());
		DesignShapeSetActivity s = open(DesignShapeSetActivity.class, bundle("idGroup", 3, "iHotKeyValue", 5));
		EditText name = s.findViewById(R.id.edit_name);
		name.setText("Field");
		name.setSelection(0);
		click(s, R.id.img_insert_end);
		assertEquals(5, name.getSelectionStart());
	}

	@Test
	public void aDesignShapeLeftByItsToolbarKeepsItsName() {
		DesignToolbarActivity t = open(DesignToolbarActivity.class, null);
		click(t.shapeButton);
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = MarkAttachShapeScreensTest.asked(t, DesignShapeSetActivity.class);
		DesignShapeSetActivity s = openStarted(DesignShapeSetActivity.class, asked.intent);
		type(s, R.id.edit_name, "Pond");
		click(s, R.id.btn_rOk);
		MarkAttachShapeScreensTest.answer(t, asked, s);
		// The added shape is the list's last row; tapping it reopens the editor, whose first
		// toolbar image button leaves without saving.
		clickRow(t.listView, t.listView.getCount() - 1);
		DesignShapeSetActivity again = openStarted(DesignShapeSetActivity.class, MarkAttachShapeScreensTest.asked(t, DesignShapeSetActivity.class).intent);
		click(find(again.findViewById(R.id.toolbar), ImageButton.class));
		assertTrue(again.isFinishing());
		clickRow(t.listView, t.listView.getCount() - 1);
		DesignShapeSetActivity third = openStarted(DesignShapeSetActivity.class, MarkAttachShapeScreensTest.asked(t, DesignShapeSetActivity.class).intent);
		// The third opening still shows Pond, so leaving the second editor did not clear the kept
		// name.
		assertEquals("Pond", ((EditText) third.findViewById(R.id.edit_name)).getText().toString());
	}

	@Test
	public void aDesignTrackLeftByBackKeepsItsName() {
		DesignToolbarActivity t = open(DesignToolbarActivity.class, null);
		click(t.trackButton);
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = MarkAttachShapeScreensTest.asked(t, DesignTrackSetActivity.class);
		DesignTrackSetActivity a = openStarted(DesignTrackSetActivity.class, asked.intent);
		a.nameEdit.setText("Loop");
		a.widthEdit.setText("2");
		a.saveButton.performClick();
		MarkAttachShapeScreensTest.answer(t, asked, a);
		clickRow(t.listView, t.listView.getCount() - 1);
		DesignTrackSetActivity again = openStarted(DesignTrackSetActivity.class, MarkAttachShapeScreensTest.asked(t, DesignTrackSetActivity.class).intent);
		// Back leaves the second editor; the third opening must still show Loop.
		again.onBackPressed();
		assertTrue(again.isFinishing());
		clickRow(t.listView, t.listView.getCount() - 1);
		DesignTrackSetActivity third = openStarted(DesignTrackSetActivity.class, MarkAttachShapeScreensTest.asked(t, DesignTrackSetActivity.class).intent);
		assertEquals("Loop", third.nameEdit.getText().toString());
	}
}
