package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the backup just written is read and its import page opens. */
public class BackupJumpListener implements DialogInterface.OnClickListener {
	final MapSignBakActivity act;

	public BackupJumpListener(MapSignBakActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.importFile(StringRes.format("%s/%s/%s", JNIOMapSrv.GetCfgPath(), act.backupDir, act.fileName));
	}
}
