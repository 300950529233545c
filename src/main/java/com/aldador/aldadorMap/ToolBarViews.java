/*
 * Looks up the five tool bar buttons, their five slot layouts and the whole bar's layout from the
 * activity's current content view. Many public aliases point at each of these views, so each
 * screen can use its own names for the slots. Every view that is found is kept in views, and
 * setListener walks that list to give one click listener to each Button in it. It must be built
 * after the activity's content view is set, because findViewById only searches that view; ids
 * missing from the layout leave their aliases null.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

/**
 * The five-slot tool bar at the bottom of a list screen (btn_toolbarMiddle1..5 in
 * linearLayout_toolbarMiddle1..5). Screens name the slots after what they do; a name is the
 * view of its slot.
 */
public class ToolBarViews {
	protected final Activity activity;
	/** Every button and layout found, for binding the click listener. */
	protected final ArrayList<View> views = new ArrayList<>();

	public Button firstButton, secondButton, thirdButton, fourthButton, fifthButton;
	public Button sixthButton, seventhButton, eighthButton;
	public Button btn1, btn2, btn3, btn4, btn5;
	public Button btnFirst, btnSecond, btnThird, btnFourth, btnFifth;
	public Button btnLeft, btnRight, btnConfirm, btnSettings, btnCancel;
	public Button addButton, editButton, defaultButton, deleteButton, invertButton;
	public Button newGroupButton, uploadButton, downloadButton, newGroup, download, attribute;
	public Button openButton, saveAsButton, exportDxfButton, exportDwgButton, modeButton;
	public Button spareButton, memberButton, ownerButton, ownerExtraButton, inviteButton, modifyButton, quitButton;
	public Button btnMore, btnSdcard, btnUp, btnSelDir, btnPermission;
	public Button okButton, backButton, retakeButton, leftExtraButton, rightExtraButton;
	public Button jumpButton, middleButton, quickEditButton, lastButton;
	public Button importButton, exportButton, shareButton;
	public View layout, toolbar, memberBar, extraView, selFolderView;
	public View inviteLayout, extraLayout, deleteLayout, quitLayout;

	public ToolBarViews(Activity act) {
		activity = act;
		Button b1 = button(R.id.btn_toolbarMiddle1);
		Button b2 = button(R.id.btn_toolbarMiddle2);
		Button b3 = button(R.id.btn_toolbarMiddle3);
		Button b4 = button(R.id.btn_toolbarMiddle4);
		Button b5 = button(R.id.btn_toolbarMiddle5);
		// Each chained assignment points every name on the line at the same slot view; for
		// example, addButton, okButton and btnMore are all slot 1.
		firstButton = btn1 = btnFirst = btnLeft = addButton = newGroupButton = openButton = inviteButton = btnMore = okButton = spareButton = b1;
		secondButton = btn2 = btnSecond = btnConfirm = editButton = uploadButton = saveAsButton = modifyButton = btnSdcard = backButton = memberButton = jumpButton = b2;
		thirdButton = btn3 = btnThird = btnSettings = defaultButton = downloadButton = exportDxfButton = btnUp = retakeButton = middleButton = ownerButton = b3;
		fourthButton = btn4 = btnFourth = btnCancel = deleteButton = exportDwgButton = btnSelDir = leftExtraButton = ownerExtraButton = quickEditButton = b4;
		fifthButton = btn5 = btnFifth = btnRight = invertButton = modeButton = btnPermission = rightExtraButton = quitButton = lastButton = b5;
		// The company cloud screen hides the first two buttons: upload, download, attributes are the other three.
		newGroup = b3;
		download = b4;
		attribute = b5;
		// These are plain extra aliases: import is slot 3, export slot 5 and share slot 2.
		importButton = b3;
		exportButton = b5;
		shareButton = b2;
		// The bar only has five slots, so the sixth to eighth names fall back on slots 1 to 3.
		sixthButton = b1;
		seventhButton = b2;
		eighthButton = b3;
		// The slot layouts are found here too, so screens can hide a whole slot, not just its
		// button.
		inviteLayout = view(R.id.linearLayout_toolbarMiddle1);
		extraLayout = view(R.id.linearLayout_toolbarMiddle2);
		selFolderView = extraView = view(R.id.linearLayout_toolbarMiddle3);
		deleteLayout = view(R.id.linearLayout_toolbarMiddle4);
		quitLayout = view(R.id.linearLayout_toolbarMiddle5);
		// This layout is also stored in views, but setListener skips anything that is not a
		// Button.
		layout = toolbar = memberBar = view(R.id.linearLayout_toolbarBtnTxtBtn);
	}

	protected View view(int id) {
		View v = activity.findViewById(id);
		// A missing id gives null, which is kept out of views, so setListener never meets a null
		// entry.
		if (v != null) views.add(v);
		return v;
	}

	protected Button button(int id) {
		// The cast assumes the id names a Button; a view of another class would throw
		// ClassCastException here.
		return (Button) view(id);
	}

	/** Sends the clicks of every button of the bar to the listener. */
	public void setListener(View.OnClickListener l) {
		// A listener set earlier on these buttons is replaced, because a view holds only one click
		// listener.
		for (View v : views)
			if (v instanceof Button) v.setOnClickListener(l);
	}
	/**
	 * These names all forward to setListener and differ only in name.
	 */
	public void setClickListener(View.OnClickListener l) { setListener(l); }
	public void setOnClickListener(View.OnClickListener l) { setListener(l); }
	public void bindClick(View.OnClickListener l) { setListener(l); }
	public void bindButtons(View.OnClickListener l) { setListener(l); }
	public void bindListeners(View.OnClickListener l) { setListener(l); }
	public void bindClickListener(View.OnClickListener l) { setListener(l); }
	public void bind(View.OnClickListener l) { setListener(l); }
	public void init(View.OnClickListener l) { setListener(l); }
	public void setup(View.OnClickListener l) { setListener(l); }
}
