package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;

import com.aldador.aldadorLib.ExportCallback;

/** Asks for the name of a file to save; see InputDialog.showFileNameInput. */
public class FileDialogUtil {
	public static AlertDialog showSaveDialog(Activity act, String name, String ext, ExportCallback cb) {
		return InputDialog.showFileNameInput(act, name, ext, cb);
	}
}
