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

/** Storage places and paths of the map data. */
public class StorageUtil {
	/** Directory of the map fonts, under the data path. */
	public static String getFontDir(Activity act) {
		return PathUtil.getDataPath(act) + "/font";
	}
	/** The omap data paths the app can use: internal storage first, then each external files dir; logged when bLog. */
	public static List<StoragePath> getStoragePaths(Activity act, boolean bLog) {
		List<StoragePath> list = new ArrayList<StoragePath>();
		list.add(new StoragePath(act.getFilesDir().getAbsolutePath() + "/omap", false));
		for (File f : act.getExternalFilesDirs(null)) {
			if (f == null) continue;
			list.add(new StoragePath(f.getAbsolutePath() + "/omap", Environment.isExternalStorageRemovable(f)));
		}
		if (bLog) {
			for (StoragePath p : list) LogUtil.write(true, "ovialMap_oStorage", "path: %s%s\r\n", p.path, p.removable ? " (removable)" : "");
		}
		return list;
	}
	/** Runs a shell command and returns its output, or null when it cannot run. */
	public static String runShellCommand(String cmd) {
		java.lang.Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
			final InputStream err = p.getErrorStream();
			new Thread(new Runnable() {
				public void run() {
					try {
						byte[] b = new byte[1024];
						while (err.read(b) >= 0) { }
					} catch (IOException e) {
					}
				}
			}).start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = p.getInputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			p.waitFor();
			return out.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (p != null) {
				closeQuietly(p.getOutputStream());
				closeQuietly(p.getInputStream());
				closeQuietly(p.getErrorStream());
				p.destroy();
			}
		}
	}
	private static void closeQuietly(Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
		}
	}
}
