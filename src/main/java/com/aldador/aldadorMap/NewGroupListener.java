/*
 * A dialog listener that passes the EditText's current text to the activity's addGroup on any
 * button it is attached to. The text is not trimmed or checked here.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.widget.EditText;

/** Confirmed: a group with the name entered is added. */
public class NewGroupListener implements DialogInterface.OnClickListener {
	final SignManageTreeViewActivity2 act;
	final EditText input;

	public NewGroupListener(SignManageTreeViewActivity2 act, EditText input) {
		this.act = act;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.addGroup(ViewUtil.getText(input));
	}
}
