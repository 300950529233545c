package com.aldador.aldadorMap;

import android.app.AlertDialog;

/**
 * Screen that waits on a command with a progress dialog: it hears the command events (see
 * CmdCallbackListener) and is told when the dialog is dismissed. onDialogDismissed is the call; the
 * other names are the same call. Returns whether the screen handled it.
 */
public interface DialogDismissListener extends CmdCallbackListener {
	default boolean onDialogDismissed(AlertDialog dialog) { return onProgressDialogDismissed(dialog); }
	default boolean onProgressDialogDismissed(AlertDialog dialog) { return onDialogDismiss(dialog); }
	default boolean onDialogDismiss(AlertDialog dialog) { return clearPendingDialog(dialog); }
	default boolean clearPendingDialog(AlertDialog dialog) { return consumeDialogDismiss(dialog); }
	default boolean consumeDialogDismiss(AlertDialog dialog) { return onDialogClose(dialog); }
	default boolean onDialogClose(AlertDialog dialog) { return onAlertDialogDismissed(dialog); }
	default boolean onAlertDialogDismissed(AlertDialog dialog) { return onDialogClosed(dialog); }
	default boolean onDialogClosed(AlertDialog dialog) { return false; }
	/** The user cancelled dialog; true when the screen handled it. */
	default boolean onDialogCancelled(AlertDialog dialog) { return false; }
}
