package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Manages the attachments of a mark and opens one by its id. */
public class SignAttachMgrActivity extends BaseActivity2 {
	static void open(Context context, long idAtta, int type, String ext) {
		Bundle b = new Bundle();
		b.putLong("idAtta", idAtta);
		b.putInt("iOpenType", type);
		b.putString("strExt", ext);
		context.startActivity(new Intent(context, SignAttachMgrActivity.class).putExtras(b));
	}
	public static void openImage(Context context, long idAtta, String name, int x, int y) { open(context, idAtta, 1, null); }
	public static void openAudioAttach(Context context, long idAtta, boolean speex) { open(context, idAtta, speex ? 3 : 2, null); }
	public static void openText(Context context, long idAtta) { open(context, idAtta, 4, null); }
	public static void openHtml(Context context, long idAtta) { open(context, idAtta, 5, null); }
	public static void openOffice(Context context, long idAtta, String ext) { open(context, idAtta, 6, ext); }

	/** The bytes of a file, or null when it cannot be read; lenOut[0] gets the length. */
	public static byte[] readAttachFile(Context context, String path, int[] lenOut) {
		try {
			byte[] buf = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
			if (lenOut != null)
				lenOut[0] = buf.length;
			return buf;
		} catch (java.io.IOException e) {
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
