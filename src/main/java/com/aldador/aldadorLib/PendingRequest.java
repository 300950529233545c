package com.aldador.aldadorLib;

import android.content.Context;

/**
 * Wait dialog of a request sent to the server (iCmd); closed when its reply arrives (see DataProgressDlg.dismissMe).
 */
public class PendingRequest extends WaitDialog {
	public PendingRequest(Context context) {
		super(context);
	}
	public PendingRequest(Context context, int theme) {
		super(context, theme);
	}
	public boolean closeForCmd(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean matches(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean handleCmd(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean checkReply(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean onReply(int cmd, Context context) { return dismissMe(cmd, context); }
}
