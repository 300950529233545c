package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.MimeTypeMap;

/** Opens a file in the app the system has for its type. */
public class FileOpenUtil {
	/** ext is the file's extension (without the dot); an apk is handed to the installer. */
	public static void openFile(Activity act, String path, String ext) {
		String e = ext == null ? "" : ext.toLowerCase();
		String mime = e.equals("apk") ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(oFun.fileUri(act, path), mime != null ? mime : "*/*");
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			act.startActivity(it);
		} catch (ActivityNotFoundException ex) {
			DialogUtil.showMessage(act, null, ex.getMessage());
		}
	}
}
