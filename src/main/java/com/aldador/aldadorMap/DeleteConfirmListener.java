package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the row (a sign or a group) at pos of the sign tree is deleted. */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final SignManageTreeViewActivity2 act;
	final int msgType, pos;

	public DeleteConfirmListener(SignManageTreeViewActivity2 act, int msgType, int pos) {
		this.act = act;
		this.msgType = msgType;
		this.pos = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.deleteRows(msgType, act.treeRoot, pos);
	}
}
