/*
 * Dialog button listener that renames a group with the text typed into the input field.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.widget.EditText;

/** Confirmed: the group gets the name entered. */
public class RenameGroupListener implements DialogInterface.OnClickListener {
	final SignManageTreeViewActivity2 act;
	final EditText input;
	final int msgType;
	final SignTreeNode group;

	public RenameGroupListener(SignManageTreeViewActivity2 act, EditText input, int msgType, SignTreeNode group) {
		this.act = act;
		this.input = input;
		this.msgType = msgType;
		this.group = group;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text is read only when the button is pressed, so it is whatever was typed by then;
		// msgType passes through unchanged.
		act.renameGroup(msgType, group, ViewUtil.getText(input));
	}
}
