/*
 * Progress dialog built on PendingRequest that only adds more names for the same reply check: each
 * of the eight methods below passes the command and context to the inherited dismissMe and returns
 * its result unchanged, so a caller can use whichever name it knows.
 */
package com.aldador.aldadorLib;

import android.content.Context;

/**
 * Progress dialog (a PendingRequest, so a WaitDialog) for a server command (iCmd); closed when that command's reply arrives (see DataProgressDlg.dismissMe).
 */
public class ProgressHandle extends PendingRequest {
	public ProgressHandle(Context context) {
		super(context);
	}
	public ProgressHandle(Context context, int theme) {
		super(context, theme);
	}
	/**
	 * checkReply below has the same body as the checkReply it overrides in PendingRequest, so both
	 * lead to dismissMe.
	 */
	public boolean handleResult(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean matchReply(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean checkReply(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean checkCmdDone(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean closeFor(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean closeOnCmd(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean checkCmd(int cmd, Context context) { return dismissMe(cmd, context); }
	public boolean onCmd(int cmd, Context context) { return dismissMe(cmd, context); }
}
