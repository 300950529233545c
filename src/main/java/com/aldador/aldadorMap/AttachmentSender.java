/*
 * download registers for engine commands 360 and 798, makes an attachment handle and feeds it the
 * first item. It shows a progress dialog only while work remains. Each matching callback passes
 * the engine's reply through DealCfaCmd to onState, which updates the text or ends. finish
 * unregisters, frees the handle, starts the attachment refresh and reports the result.
 */
package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** Downloads company-favorite attachments with a progress dialog (as ObjItemMgrPadActivity's cache download). */
public class AttachmentSender implements CmdCallbackListener {
	IntCallback cb;
	long hAtta;
	CfaProgressDialog dlg;
	/** Downloads attachments ids; cb gets 1 when all came, 0 on error or cancel. */
	public void download(Activity act, long[] ids, IntCallback cb) {
		this.cb = cb;
		OmCmdCallback.SetCmdCallbackExt(360, true, 0, this, true);
		OmCmdCallback.SetCmdCallbackExt(798, true, 0, this, true);
		JNICompOsData.InitCfaAttaInfo(hAtta = JNICompOsData.NewCompFavAtta(), ids);
		// If the first state is already an error or finish, finish has run and no dialog appears.
		// Cancelling the dialog reports 0.
		if (onState(JNICompOsData.GetCfaNextItem(hAtta)))
			dlg = PickerDialogs.showProgressDialog(act, v -> finish(0), StringRes.get("正在下载"), StringRes.format(" \n%s\n ", StringRes.get("正在下载")));
	}
	@Override
	public void onCmdCallback(CmdCallbackInfo i) {
		// Calls arriving after finish has cleared the handle are ignored.
		if (hAtta != 0 && (i.cmd == 360 || i.cmd == 798)) onState(JNICompOsData.DealCfaCmd(hAtta, i.subCmd, i.cmd, i.ret, i.dataLen, i.dataPtr));
	}
	/** True while the download goes on (updating the dialog's text); else it ends. */
	boolean onState(int state) {
		if (state != MapTypes.CFA_RET_ERROR && state != MapTypes.CFA_RET_FINISH) {
			// Only the text state shows engine text, and other ongoing states clear it.
			if (dlg != null) dlg.setText(state == MapTypes.CFA_RET_TEXT ? JNICompOsData.GetCfaShowText(hAtta, state) : null);
			return true;
		}
		finish(state == MapTypes.CFA_RET_FINISH ? 1 : 0);
		return false;
	}
	void finish(int result) {
		// A zeroed handle makes repeat calls do nothing, so cb gets one result.
		if (hAtta == 0) return;
		OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, true);
		OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, true);
		JNICompOsData.DelCompFavAtta(hAtta);
		hAtta = 0;
		JNIOMapSrv.StartAttachmentRefresh();
		if (dlg != null) dlg.dismiss(null);
		cb.onResult(result);
	}
}
