package com.aldador.aldadorLib;

import android.content.Context;

/**
 * Wait dialog for a server command (iCmd); closed when that command's reply arrives (see DataProgressDlg.dismissMe).
 */
public class CmdWaitDialog extends DataProgressDlg {
	public CmdWaitDialog(Context context) {
		super(context);
	}
	public CmdWaitDialog(Context context, int theme) {
		super(context, theme);
	}
	public boolean closeOnCmd(int cmd, Context context) { return dismissMe(cmd, context); }
}
