/*
 * Dispatches a choice from the sign list's operate menu to the owning SignManageTreeViewActivity2.
 * Most choices call one activity method or open another screen. msgType is used only by the clear
 * choice, to tell deleteRows which rows it removes.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

import com.aldador.aldadorLib.TextRes;

/**
 * The sign list's operate menu: 0 edit (move mode), 1 hide all, 2 show all, 3 new group, 4 clear,
 * 5 search, 6 backup.
 */
public class OperateMenuListener implements DialogInterface.OnClickListener {
	final SignManageTreeViewActivity2 act;
	final int msgType;

	public OperateMenuListener(SignManageTreeViewActivity2 act, int msgType) {
		this.act = act;
		this.msgType = msgType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// Edit mode is entered by setting the activity's operateMode, relabelling the button
			// as Finish, then redrawing the tree so its rows are drawn again under the new mode.
			act.operateMode = 1;
			act.btnOperate.setText(TextRes.get("UTF8_FINISH"));
			act.treeAdapter.notifyDataSetChanged();
			break;
		case 1: act.setSignShow(0); break;
		case 2: act.setSignShow(1); break;
		case 3: act.showNewGroupDialog(); break;
		case 4:
			DialogUtil.showConfirm(act, null, TextRes.get("UTF8_SURE_TO_CONTINUE"), (d, w) -> {
				// Deletes from the last child down to index 0, so removing a row never shifts an
				// index still to be visited; the tree is reloaded once, after all deletions.
				for (int i = act.treeRoot.children.size() - 1; i >= 0; i--) act.deleteRows(msgType, act.treeRoot, i);
				act.reloadTree();
			});
			break;
		case 5: ViewUtil.startActivity(act, SrhMapSignActivity.class, null); break;
		case 6: ViewUtil.startActivity(act, MapSignBakActivity.class, null); break;
		default: break;
		}
	}
}
