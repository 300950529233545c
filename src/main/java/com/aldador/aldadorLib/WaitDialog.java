package com.aldador.aldadorLib;

import android.content.Context;

/**
 * Wait dialog for a server command (iCmd); closed when that command's reply arrives (see DataProgressDlg.dismissMe).
 */
public class WaitDialog extends CmdWaitDialog {
	public WaitDialog(Context context) {
		super(context);
	}
	public WaitDialog(Context context, int theme) {
		super(context, theme);
	}
	public boolean closeForCmd(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean dismissIfCmd(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean handleCmd(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean closeIfCmd(int cmd, Context context) { return dismissMe(cmd, context); }
}
